/*
 * Drives the auto-tag, lyrics and delete features end to end under Robolectric: tests start the
 * screens, select rows by long click, tap the toolbar icons, then run the main looper until the
 * job's progress dialog closes. Results are checked in three places: the file's tags read back
 * with jaudiotagger, the media store title, and the row in MainActivity.songList. Other tests call
 * BatchTagTask, AutotagActivity and BaseActivity's XML parsing directly. The app's lists and flags
 * live in statics, so setUp resets them before every test, and no test may rely on the order the
 * tests run in.
 */
package com.mitarix.mp3tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.mitarix.mp3tageditor.model.MusicProvider;

import app.library.ArtworkTrack;
import app.library.Track;
import library.TrackInfo;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The auto-tag, lyrics and delete jobs, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class AutotagJobsTest {

    private File folder;

    @Before
    public void setUp() {
        folder = TestHost.setUp();
        // The app keeps its lists in statics, which outlive one test in the same class loader:
        // a main screen started with last test's rows would list the files of its folder.
        BaseActivity.busy = false;
        MainActivity.filterText = "";
        MusicProvider.songs = new ArrayList();
        Mp3ListAdapter.filteredItems = new ArrayList();
        Mp3ListAdapter.itemCache.clear();
        Mp3ListAdapter.selectedItems.clear();
    }

    @Test
    public void batchAutotagFromMainScreenTagsTheUntaggedFileFromItsFingerprint() throws Exception {
        MainActivity main = startMain();
        // A long click on the untagged sample's row selects it for the batch job.
        main.onItemLongClick(null, null, rowOf("untagged.mp3"), 0);
        // The tap starts the job. getLatestDialog is read only after the tap, so the dialog waited
        // on is the job's progress dialog.
        main.findViewById(R.id.ImgAutoTag).performClick();
        waitFor(ShadowDialog.getLatestDialog());
        // When the job asked for write consent, it is answered here, before any tag is read back.
        grantWrites(main);

        Tag tag = tagOf("untagged.mp3");
        assertEquals("Blue Tone", tag.getFirst(FieldKey.TITLE));
        assertEquals("Night Echo", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Evening Signals", tag.getFirst(FieldKey.ALBUM));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        // The media store row and the on-screen row must show the new title too, not only the
        // file.
        assertEquals("Blue Tone", mediaStoreTitle("untagged.mp3"));
        assertEquals("Blue Tone", ((Track) MainActivity.songList.getAdapter().getItem(rowOf("untagged.mp3"))).getTitle());
        // The other samples are not touched.
        assertEquals("First Song", tagOf("tagged.mp3").getFirst(FieldKey.TITLE));
    }

    @Test
    public void batchLyricsFromTrackListWritesTheFoundLyrics() throws Exception {
        startMain();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ListTrackActivity.class)
                .putExtra("FILTER", "Sample Artist").putExtra("LAYOUT_TYPE", 1);
        ListTrackActivity list = Robolectric.buildActivity(ListTrackActivity.class, open).setup().get();
        // Row 0 of the artist-filtered list is selected for the lyrics job.
        list.onItemLongClick(null, null, 0, 0);
        list.findViewById(R.id.lyrics_icon).performClick();
        waitFor(ShadowDialog.getLatestDialog());
        // This is the same consent step as grantWrites, written inline because that helper takes a
        // MainActivity.
        if (shadowOf(list).getLastIntentSenderRequest() != null) {
            list.onActivityResult(55, Activity.RESULT_OK, null);
        }

        assertEquals("First line of the first song\nand the second one",
                tagOf("tagged.mp3").getFirst(FieldKey.LYRICS));
        // The lyrics job leaves the other tags as they were.
        assertEquals("Sample Album", tagOf("tagged.mp3").getFirst(FieldKey.ALBUM));
    }

    @Test
    public void deleteFromMainScreenRemovesTheFileAndItsRow() throws Exception {
        MainActivity main = startMain();
        main.onItemLongClick(null, null, rowOf("sample.ogg"), 0);
        main.findViewById(R.id.ImgDelete).performClick();
        // The confirmation is answered through its buttonCancel view. The delete then runs under a
        // new progress dialog, which is fetched after the tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        waitFor(ShadowDialog.getLatestDialog());
        grantWrites(main);

        // Only the chosen file is gone, and its media store row and list row are removed with it.
        assertFalse(new File(folder, "sample.ogg").exists());
        assertTrue(new File(folder, "tagged.mp3").exists());
        assertNull(mediaStoreTitle("sample.ogg"));
        assertEquals(-1, indexOfRow("sample.ogg"));
    }

    @Test
    public void autotagResultsReachTheirOwnTracksAndACancelLetsTheScreenSleep() throws Exception {
        MainActivity main = startMain();
        Track first = (Track) MainActivity.songList.getAdapter().getItem(rowOf("tagged.mp3"));
        Track second = (Track) MainActivity.songList.getAdapter().getItem(rowOf("untagged.mp3"));
        // The task is run step by step on the test thread: onPreExecute, then the selected tracks
        // and results are set by hand, then onPostExecute applies them.
        BatchTagTask task = new BatchTagTask(main);
        task.onPreExecute();
        task.tracks = new ArrayList(Arrays.asList(first, second));
        // Only the second selected track came back changed.
        MainActivity.editedTracks.add(changed(second));
        // Only second may get Blue Tone. first, at position 0 of the list, keeps its title, so
        // results are not paired by position.
        task.onPostExecute();
        assertEquals("First Song", first.getTitle());
        assertEquals("Blue Tone", second.getTitle());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ListTrackActivity.class)
                .putExtra("FILTER", "Sample Artist").putExtra("LAYOUT_TYPE", 1);
        ListTrackActivity list = Robolectric.buildActivity(ListTrackActivity.class, open).setup().get();
        // A cancel from the track list releases the wake lock and the keep-screen-on flag.
        BatchTagTask cancelled = new BatchTagTask(list);
        // cancel comes after onPreExecute, the step it has to undo.
        cancelled.onPreExecute();
        cancelled.cancel();
        assertFalse(cancelled.wakeLock.isHeld());
        // The keep-screen-on bit must be clear in the window's flags.
        assertEquals(0, list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Track flac = (Track) MainActivity.songList.getAdapter().getItem(rowOf("sample.flac"));
        Track ogg = (Track) MainActivity.songList.getAdapter().getItem(rowOf("sample.ogg"));
        BatchTagTask fromList = new BatchTagTask(list);
        fromList.onPreExecute();
        fromList.tracks = new ArrayList(Arrays.asList(flac, ogg));
        // A task started from the track list reads ListTrackActivity.editedTracks, a separate list
        // from MainActivity's.
        ListTrackActivity.editedTracks.add(changed(ogg));
        fromList.onPostExecute();
        // The flac sample keeps the title it was listed with.
        assertEquals("Lossless Tune", flac.getTitle());
        assertEquals("Blue Tone", ogg.getTitle());
    }

    /**
     * Builds a result with a new artist, title and album but with the original track's path, size,
     * duration and media id, so it can be matched back to that track.
     */
    private static ArtworkTrack changed(Track track) {
        return new ArtworkTrack(track.getPath(), "Night Echo", "Blue Tone", "Evening Signals", "", "", "", "", "", "", "", "", "",
                track.getSize(), track.getDurationMs(), track.getMediaId(), null);
    }

    @Test
    public void aRowClickTakesOnlyItsOwnCoverAndIsIgnoredWithoutAPosition() {
        Bitmap earlier = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A cover left over from an earlier click. A later row must not pick it up.
        AutotagViewAdapter.clickedCover = earlier;
        Mp3Activity.editedTag = new ArtworkTrack("/music/a.mp3", "Old", "Old", "", "", "", "", "", "", "", "", "", "", "", "", "9", null);
        ArrayList<TrackInfo> list = new ArrayList<>();
        list.add(new TrackInfo("/music/a.mp3", "Night Echo", "Blue Tone", "Evening Signals", "Ambient", "2018", "7", "",
                "", "", "", "", ""));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AutotagActivity.class).putExtra("TRACKLIST", list);
        AutotagActivity chooser = Robolectric.buildActivity(AutotagActivity.class, open).setup().get();
        chooser.findViewById(R.id.button2).performClick();
        RecyclerView rows = chooser.findViewById(R.id.recyclerview);
        // A row whose holder has no adapter position, as during a list update.
        rows.getAdapter().onCreateViewHolder(rows, 1).itemView.performClick();
        assertEquals("Old", Mp3Activity.editedTag.getTitle());
        assertFalse(chooser.isFinishing());

        // A RecyclerView binds rows only during layout, so measuring and laying it out at 480 by
        // 800 is what makes position 0 findable.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // The row still shows its placeholder: no cover is taken, not the earlier click's.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click on the bound row does copy the candidate's title.
        assertEquals("Blue Tone", Mp3Activity.editedTag.getTitle());
        assertNull(Mp3Activity.editedTag.artwork2);
    }

    @Test
    public void openingTheEditorAutotagsAndOffersTheCandidates() throws Exception {
        startMain();
        Track song = (Track) MainActivity.songList.getAdapter().getItem(rowOf("tagged.mp3"));
        // Opened as a row tap opens it; with pref_autotagdialog (on by default) the open runs the search.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Mp3Activity.class)
                .putExtra("MP3INFO", song).putExtra("MP3INDEX", 0).putExtra("REFRESH_ACTIVITY", "1");
        // setup runs the lifecycle that starts the search, and the search's progress dialog is
        // awaited next.
        Mp3Activity editor = Robolectric.buildActivity(Mp3Activity.class, open).setup().get();
        waitFor(ShadowDialog.getLatestDialog());

        // Among the intents the editor started, the AutotagActivity one carries the candidates.
        Intent chooser = started(editor, AutotagActivity.class);
        assertEquals("0", chooser.getStringExtra("TYPE"));
        assertNotNull(chooser.getSerializableExtra("ORIGINALTRACK"));
        ArrayList candidates = (ArrayList) chooser.getSerializableExtra("TRACKLIST");
        // The search by title also finds "Other Artist", whom the artist filter drops.
        assertEquals(1, candidates.size());
        TrackInfo found = (TrackInfo) candidates.get(0);
        assertEquals("Sample Album Deluxe", found.getAlbum());
        assertEquals("Pop", found.getGenre());
        // The candidate keeps the edited file's path, so a choice applies back to the right file.
        assertEquals(song.getPath(), found.getPath());
    }

    @Test
    public void choosingACandidateCopiesItsTagsIntoTheEditedTags() {
        Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Mp3Activity.editedTag = new ArtworkTrack("/music/a.mp3", "Old", "Old", "", "", "", "", "", "", "", "", "", "", "", "", "9", cover);
        ArrayList<TrackInfo> list = new ArrayList<>();
        list.add(new TrackInfo("/music/a.mp3", "Night Echo", "Blue Tone", "Evening Signals", "Ambient", "2018", "7", "",
                "Echo Band", "Composer", "1", "Blue tone ringing", "Writer"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AutotagActivity.class).putExtra("TRACKLIST", list);
        AutotagActivity chooser = Robolectric.buildActivity(AutotagActivity.class, open).setup().get();
        // button3 selects the Tags choice that the final checks depend on.
        chooser.findViewById(R.id.button3).performClick();
        RecyclerView rows = chooser.findViewById(R.id.recyclerview);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        ArtworkTrack edited = Mp3Activity.editedTag;
        assertEquals("Blue Tone", edited.getTitle());
        assertEquals("Night Echo", edited.getArtist());
        assertEquals("Evening Signals", edited.getAlbum());
        assertEquals("2018", edited.getReleaseYear());
        assertEquals("7", edited.getTrackNo());
        assertEquals("Echo Band", edited.getAlbumArtist());
        assertEquals("1", edited.getDiscNumber());
        assertEquals("Blue tone ringing", edited.getLyrics());
        assertEquals("Writer", edited.getComposer());
        // "Tags" copies no cover: the editor's own stays.
        assertSame(cover, edited.artwork2);
        // Choosing a candidate also closes the chooser.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void itunesSearchKeepsOnlyResultsWhoseArtistStartsWithTheSearchedOne() {
        String xml = BaseActivity.buildItunesXml("sample", "First Song");
        // The artist match ignores case: sample is a prefix of Sample Artist only when case is not
        // compared. That result is kept, while Other Artist is dropped.
        assertTrue(xml.contains("<Artist>Sample Artist</Artist>"));
        assertFalse(xml.contains("Other Artist"));
        assertTrue(xml.contains("/art/1001/300x300bb.jpg"));
        // "Artist" is inside "Sample Artist" and "Other Artist" but starts neither.
        assertFalse(BaseActivity.buildItunesXml("Artist", "First Song").contains("<Track>"));
    }

    @Test
    public void parseTracksXmlFillsTheCandidateAndKeepsTheLast() {
        ArtworkTrack tags = new ArtworkTrack("/music/a.mp3", "", "", "", "", "", "", "", "Album Artist", "Composer", "2", "Words", "", "", "", "5", null);
        String xml = "<Autotag><Tracks><Track><TrackName>One</TrackName></Track>"
                + "<Track><TrackName>Two</TrackName><Artist>Band</Artist><Album>Record</Album>"
                + "<PictureURL>http://x/art.jpg</PictureURL><Genre>Rock</Genre><TrackNumber>4</TrackNumber>"
                + "<Year>1999</Year><DiscCount>2</DiscCount><TrackCount>12</TrackCount></Track></Tracks></Autotag>";
        // Two Track elements give two entries in BaseActivity.tracks, and the value returned is
        // the last one built.
        TrackInfo last = BaseActivity.parseTracksXml(tags, xml);

        assertEquals(2, BaseActivity.tracks.size());
        assertEquals("Two", last.getTitle());
        assertEquals("Band", last.getArtist());
        assertEquals("Record", last.getAlbum());
        assertEquals("http://x/art.jpg", last.artworkUrl);
        assertEquals("Rock", last.getGenre());
        assertEquals("4", last.getTrackNo());
        assertEquals("1999", last.getYear());
        assertEquals("2", last.getDiscsTotal());
        assertEquals("12", last.tracksTotal);
        // Path, album artist, composer (as sort key) and lyrics are not in the XML. They come from
        // the editor tags passed in.
        assertEquals("/music/a.mp3", last.getPath());
        assertEquals("Album Artist", last.getAlbumArtist());
        assertEquals("Composer", last.getSortKey());
        assertEquals("Words", last.getLyrics());
        // XML with no Track element, and text that is not XML at all, both return null instead of
        // throwing.
        assertNull(BaseActivity.parseTracksXml(tags, "<Autotag><Tracks></Tracks></Autotag>"));
        assertNull(BaseActivity.parseTracksXml(tags, ""));
    }

    /** Runs the main looper until the task's progress dialog is gone (its after-step has run). */
    private static void waitFor(Dialog progress) throws InterruptedException {
        // Polls at most 1000 times with 20 ms sleeps, about 20 seconds, running queued main-thread
        // work on each pass.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs work posted while the dialog was closing. The assert then fails a
        // test whose job never finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("task still running", progress.isShowing());
    }

    /** The user allows the system's write request (request code 55), when one was asked. */
    private static void grantWrites(MainActivity main) {
        if (shadowOf(main).getLastIntentSenderRequest() != null) {
            main.onActivityResult(55, Activity.RESULT_OK, null);
        }
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes each intent it returns, so intents before the match are
        // used up. An intent with no component is skipped.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Starts the main screen as the launcher does and waits until it lists this test's samples. */
    private MainActivity startMain() throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, until the list shows the samples. It returns even if
        // the row never appears, which leaves rowOf to fail with a named file.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && indexOfRow("tagged.mp3") == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return main;
    }

    private int indexOfRow(String fileName) {
        Adapter rows = MainActivity.songList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Track row = (Track) rows.getItem(i);
            // Header rows carry a non-empty albumId and the same path as their track, so they are
            // skipped. The path is compared in full against this test's folder.
            if (row.getAlbumId().isEmpty() && row.getPath().equals(new File(folder, fileName).getPath())) {
                return i;
            }
        }
        return -1;
    }

    private int rowOf(String fileName) {
        int row = indexOfRow(fileName);
        assertTrue(fileName + " is not listed", row != -1);
        return row;
    }

    private Tag tagOf(String fileName) throws Exception {
        // Reads the file from disk on every call, so it sees what the jobs wrote.
        return AudioFileIO.read(new File(folder, fileName)).getTag();
    }

    private static String mediaStoreTitle(String fileName) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_data", "title"}, null, null, null)) {
            // Scans every audio row. Matching on a slash plus the name keeps tagged.mp3 from
            // matching the path of untagged.mp3. A file with no row gives null.
            while (c.moveToNext()) {
                if (c.getString(0).endsWith("/" + fileName)) {
                    return c.getString(1);
                }
            }
        }
        return null;
    }
}
