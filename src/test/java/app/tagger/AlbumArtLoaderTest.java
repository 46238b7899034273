/*
 * Round-trips each sample audio file through AlbumArtLoader: a Track is built from the file's
 * media store row, readSong turns it into an ArtworkTrack, every editable field is changed,
 * writeTags saves it, and a second readSong must return the new values. setUp must run first,
 * because the sample folder comes from TestHost.setUp and the loader is constructed before any
 * static call. A last test pushes a track list through an Intent parcel to check that it survives
 * serialization.
 */
package app.tagger;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.provider.MediaStore;

import app.library.ArtworkTrack;
import app.library.Track;

import com.mitarix.mp3tageditor.TestHost;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's save: readSong, edit the fields, writeTags (a private copy written back to the
 * media store's file), then readSong sees the edits. One pass per sample format.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtLoaderTest {

    private File folder;

    @Before
    public void setUp() {
        folder = TestHost.setUp();
        // The instance is not kept, so only what the constructor does counts for the static calls
        // below.
        new AlbumArtLoader(RuntimeEnvironment.getApplication());
    }

    /** A Track as MusicProvider.queryTracks builds it: mediaId holds the MediaStore _id. */
    private static Track mediaTrack(File file) {
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data"}, "_data = ?", new String[] {file.getAbsolutePath()}, null)) {
            // The projection is read by position: column 1 is _data, the path, and column 0 is
            // _id, which goes in as the fifth argument, the media id. A file without a media store
            // row leaves moveToFirst false, and the getString calls then fail.
            c.moveToFirst();
            return new Track(c.getString(1), "", "", "", c.getString(0), "", "", "", "", "", "", null);
        }
    }

    private void roundTrip(String name, String trackNumber, String expectedTrack) {
        Track track = mediaTrack(new File(folder, name));
        ArtworkTrack tag = AlbumArtLoader.readSong(track);
        // writeTags receives only the tag and the path, so the media store id from the row is
        // copied into the tag by hand.
        tag.setMediaId(track.getMediaId());
        tag.setArtist("New Artist");
        tag.setTitle("New Title");
        tag.setAlbum("New Album");
        tag.setGenre("Jazz");
        tag.releaseYear2 = "1999";
        tag.trackNo = trackNumber;
        tag.albumArtist = "Album Artist";
        tag.sortKey = "Composer";
        tag.discNumber = "2";
        tag.setLyrics("la la");

        // A result of 0 is the success the test demands. The file name is the assert message, so a
        // failing format is named.
        assertEquals(name, 0, AlbumArtLoader.writeTags(tag, track.getPath()));

        // The track is read again from the same media store row, so the values come from the
        // written file and not from the edited object.
        ArtworkTrack saved = AlbumArtLoader.readSong(track);
        assertEquals(name, "New Artist", saved.getArtist());
        assertEquals(name, "New Title", saved.getTitle());
        assertEquals(name, "New Album", saved.getAlbum());
        assertEquals(name, "Jazz", saved.getGenre());
        assertEquals(name, "1999", saved.getReleaseYear());
        assertEquals(name, expectedTrack, saved.getTrackNo());
        assertEquals(name, "Album Artist", saved.getAlbumArtist());
        assertEquals(name, "Composer", saved.getSortKey());
        assertEquals(name, "2", saved.getDiscNumber());
        assertEquals(name, "la la", saved.getLyrics());
    }

    @Test
    public void savedTagsReadBackInEveryFormat() {
        // Both an mp3 that already has tags and one with none must accept the full set of fields.
        roundTrip("tagged.mp3", "7", "7");
        roundTrip("untagged.mp3", "7", "7");
        roundTrip("sample.flac", "7", "7");
        roundTrip("sample.ogg", "7", "7");
    }

    /** An empty track number is skipped for m4a (MP4 takes numbers only), and the rest is saved. */
    @Test
    public void m4aWithEmptyTrackNumberStillSaves() {
        // The sample's own track number, 5, is what reads back, which shows that the empty value
        // left the old one in place.
        roundTrip("sample.m4a", "", "5");
    }

    /** Tracks with artwork pass as a serializable extra (MP3LIST), without their bitmaps. */
    @Test
    public void tracksWithArtworkPassAsAnExtra() {
        Bitmap art = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ArrayList<Track> list = new ArrayList<>();
        list.add(new Track("/m/a.mp3", "A", "T", "B", "1", "", "", "", "", "", "", art));
        list.add(new ArtworkTrack("/m/b.mp3", "A", "T", "B", "", "", "", "", "", "", "", "", "", "", "", "2", art));
        Parcel parcel = Parcel.obtain();
        // Writing the Intent to a parcel and rebuilding it from position 0 forces the list through
        // serialization, as a handoff between screens does.
        new Intent().putExtra("MP3LIST", list).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArrayList<?> passed = (ArrayList<?>) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("MP3LIST");

        // The second element, an ArtworkTrack read back as a Track, still reports its path after
        // the trip.
        assertEquals("/m/b.mp3", ((Track) passed.get(1)).getPath());
    }
}
