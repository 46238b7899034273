/*
 * Drives Mp3Activity, the tag editor, under Robolectric against the audio files that
 * TestHost.setUp places in a folder. It checks results both on screen and by reading the files
 * back with jaudiotagger. Each test builds an Intent that carries a Track copied from
 * MainActivity's MusicProvider rows. It opens the editor through start, which runs the lifecycle
 * and drains the main looper, then types into fields and clicks buttons. A save may end in a media
 * store write request with code 55, which grantWrite answers as a user who allows it. Some editor
 * state is static, including currentIndex, batchMode, editedTag and saveResult, so setUp resets
 * the first two before every test.
 */
package com.mitarix.mp3tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.library.Track;
import app.player.ui.PlayerTrack;

import com.google.android.material.tabs.TabLayout;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tag editor, opened as the main list and the track lists open it. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {
    /**
     * View ids for each field, named after the value each view shows in
     * openOneTrackFillsTheEditPageAndTitle; for example, the view behind TRACK shows "3" and the
     * one behind YEAR shows "2019". The tests read and type only through these names.
     */
    private static final int ARTIST = R.id.edit_artist, TITLE = R.id.edit_title1, ALBUM = R.id.edit_album,
            TRACK = R.id.edit_year2, YEAR = R.id.edit_genre2, GENRE = R.id.edit_genre1, ALBUM_ARTIST = R.id.album_key,
            COMPOSER = R.id.sort_key, DISC = R.id.editComment, LYRICS = R.id.editUnsynchronisedTags;
    /**
     * Folder that holds the test audio files, as returned by TestHost.setUp; tag reads the saved
     * files from here.
     */
    private File folder;

    /** A device where this app holds no write grant on the track's media uri yet (API 30 and up). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoWriteGrant extends ShadowContextImpl {
        /**
         * Denies every uri permission check, so a save cannot write directly and must go through
         * the write request with code 55.
         */
        @Implementation
        protected int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    @Before
    public void setUp() {
        folder = TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // The user has turned off the automatic tag search on opening.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_autotagdialog", false).commit();
        // currentIndex and batchMode are static on Mp3Activity and would carry over from one test
        // to the next, so each test starts at index 0 outside batch mode.
        Mp3Activity.currentIndex = 0;
        Mp3Activity.batchMode = false;
    }

    /** A row of MusicProvider's list, copied as MainActivity.onItemClick copies it. */
    private Track track(String name) {
        // The activity is only built, never set up; it serves just to load preferences and query
        // the provider.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).get();
        host.loadPreferences();
        for (Object o : host.musicProvider.queryTracks()) {
            Track t = (Track) o;
            if (new File(t.getPath()).getName().equals(name)) {
                // A new Track built field by field, so the intent carries an object separate from
                // the provider's row.
                return new Track(t.getPath(), t.getArtist(), t.getTitle(), t.getAlbum(), t.getMediaId(), t.getTrackNumber(),
                        t.getSize(), t.getDurationMs(), t.getReleaseYear(), t.getDateAddedText());
            }
        }
        // No row has that file name, so the test fails here with the name as its message.
        throw new AssertionError(name);
    }

    private static Mp3Activity start(Intent intent) {
        // setup() runs create, start and resume; idling the main looper afterwards runs whatever
        // the editor posted while opening, so the fields are filled when this returns.
        Mp3Activity activity = Robolectric.buildActivity(Mp3Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Mp3Activity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3Activity.class);
        // MP3INFO carries the single track and MP3INDEX its place, while REFRESH_ACTIVITY is "1"
        // as every caller here sets it.
        intent.putExtra("MP3INFO", track(name));
        intent.putExtra("MP3INDEX", 0);
        intent.putExtra("REFRESH_ACTIVITY", "1");
        return start(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Answers the media store's write request (55) as a user who allows it, when one was made. */
    private static void grantWrite(Mp3Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Only a request with code 55 is answered; with no request, as when the save wrote
        // directly, the looper is simply drained.
        if (request != null && request.requestCode == 55) {
            activity.onActivityResult(55, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor as a screen's intent asks, types a new title and saves it, as the user would. */
    static void saveTitle(Intent intent, String title) {
        // This static helper is called from other screens' tests, so it sets the same state setUp
        // does instead of relying on it, and it also clears BaseActivity.autotagDialogEnabled
        // directly.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_autotagdialog", false).commit();
        BaseActivity.autotagDialogEnabled = false;
        Mp3Activity.currentIndex = 0;
        Mp3Activity.batchMode = false;
        Mp3Activity editor = start(intent);
        type(editor, TITLE, title);
        editor.findViewById(R.id.button_save).performClick();
        grantWrite(editor);
    }

    private String tag(String name, FieldKey key) throws Exception {
        // Reads the file from disk on each call, so the value is what a save actually wrote rather
        // than what the editor holds.
        return AudioFileIO.read(new File(folder, name)).getTag().getFirst(key);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with a 25 ms sleep each, about 10 seconds, and drains the main
        // looper each round so results posted from a background thread get delivered. On timeout
        // it just returns, and the caller's assert reports the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void clickDialogButton(int id) {
        // Clicks a view inside the most recently shown dialog, then drains the looper so whatever
        // the click posts also runs.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openOneTrackFillsTheEditPageAndTitle() {
        Mp3Activity activity = open("tagged.mp3");
        assertEquals("Sample Artist", text(activity, ARTIST));
        assertEquals("First Song", text(activity, TITLE));
        assertEquals("Sample Album", text(activity, ALBUM));
        assertEquals("3", text(activity, TRACK));
        assertEquals("2019", text(activity, YEAR));
        assertEquals("Rock", text(activity, GENRE));
        assertEquals("Sample Band", text(activity, ALBUM_ARTIST));
        assertEquals("Sam Writer", text(activity, COMPOSER));
        assertEquals("1", text(activity, DISC));
        // The action bar title is the title, then " - ", then the artist; the subtitle is the file
        // name.
        assertEquals("First Song - Sample Artist", activity.getSupportActionBar().getTitle().toString());
        assertEquals("tagged.mp3", activity.getSupportActionBar().getSubtitle().toString());
        TabLayout tabs = activity.findViewById(R.id.editor_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Edit", tabs.getTabAt(0).getText().toString());
        assertEquals("Info", tabs.getTabAt(1).getText().toString());
    }

    @Test
    @Config(shadows = NoWriteGrant.class)
    public void saveAsksForWriteAccessThenWritesTheFileAndReopeningShowsIt() throws Exception {
        Mp3Activity activity = open("tagged.mp3");
        type(activity, TITLE, "Second Song");
        type(activity, GENRE, "Jazz");
        activity.findViewById(R.id.button_save).performClick();
        // Without a grant the click only raises the write request, so the file keeps its old title
        // until grantWrite answers.
        assertEquals(55, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals("First Song", tag("tagged.mp3", FieldKey.TITLE));
        grantWrite(activity);
        assertEquals("Second Song", tag("tagged.mp3", FieldKey.TITLE));
        assertEquals("Jazz", tag("tagged.mp3", FieldKey.GENRE));
        // A field that was not edited keeps its value through the save.
        assertEquals("Sample Band", tag("tagged.mp3", FieldKey.ALBUM_ARTIST));
        // pref_count reads 1 after this first save, starting from the default of 0.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_count", 0));
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        Mp3Activity again = open("tagged.mp3");
        assertEquals("Second Song", text(again, TITLE));
        assertEquals("Second Song - Sample Artist", again.getSupportActionBar().getTitle().toString());
        again.findViewById(R.id.button_save).performClick();
        // Saving with nothing changed only shows this toast.
        assertEquals("Tags are not changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TestHost.WriteGrants.class)
    public void saveReportsSuccessOnlyWhenTheFileIsWritten() throws Exception {
        Mp3Activity activity = open("tagged.mp3");
        type(activity, TITLE, "Second Song");
        activity.findViewById(R.id.button_save).performClick();
        // Under the WriteGrants shadow the save writes at once, with no request to answer.
        assertEquals("Second Song", tag("tagged.mp3", FieldKey.TITLE));
        assertEquals("Track successfully saved.", ShadowToast.getTextOfLatestToast());

        Mp3Activity gone = open("untagged.mp3");
        // The file is deleted after the editor has opened it, so the save that follows cannot
        // write it.
        assertTrue(new File(folder, "untagged.mp3").delete());
        type(gone, TITLE, "Lost");
        ShadowToast.reset();
        gone.findViewById(R.id.button_save).performClick();
        // The failed save leaves saveResult at -3 and must not show the success toast. The reset
        // above clears the earlier toast, so showedToast sees only this save's toasts.
        assertEquals(-3, Mp3Activity.saveResult);
        assertFalse(ShadowToast.showedToast("Track successfully saved."));
    }

    @Test
    public void saveFromAFilteredListReplacesThatSongInTheMainList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3Activity.class);
        intent.putExtra("MP3INFO", track("tagged.mp3"));
        ArrayList<Track> songs = new ArrayList<>();
        songs.add(track("sample.flac"));
        songs.add(track("tagged.mp3"));
        // The main list holds the flac at 0 and the mp3 at 1, while the filtered list holds only
        // the mp3. LIST_ADAPTER 0 points at the mp3 in the filtered list, not at its place 1 in
        // the main list.
        MusicProvider.songs = songs;
        ListTrackAdapter.filteredItems = new ArrayList<>(songs.subList(1, 2));
        intent.putExtra("LIST_ADAPTER", 0);
        intent.putExtra("REFRESH_ACTIVITY", "1");
        saveTitle(intent, "Second Song");
        // After the save, both the filtered row and main row 1 carry the new title, while main row
        // 0 keeps its own.
        assertEquals("Second Song", ((Track) ListTrackAdapter.filteredItems.get(0)).getTitle());
        assertEquals("Lossless Tune", songs.get(0).getTitle());
        assertEquals("Second Song", songs.get(1).getTitle());
    }

    @Test
    public void saveKeepsAnM4aWithoutTrackNumber() throws Exception {
        Mp3Activity activity = open("sample.m4a");
        // A cleared track number must not stop the m4a from saving the other edited field.
        type(activity, TRACK, "");
        type(activity, ALBUM, "Grove");
        activity.findViewById(R.id.button_save).performClick();
        grantWrite(activity);
        assertEquals("Grove", tag("sample.m4a", FieldKey.ALBUM));
    }

    @Test
    public void infoTabShowsTheAudioHeader() {
        Mp3Activity activity = open("sample.flac");
        ((TabLayout) activity.findViewById(R.id.editor_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting tab 1 moves the static viewPager to page 1.
        assertEquals(1, Mp3Activity.viewPager.getCurrentItem());
        assertEquals(new File(folder, "sample.flac").getPath(), text(activity, R.id.info_path));
        // Only the unit is checked, since the number depends on the file's size.
        assertTrue(text(activity, R.id.info_size).endsWith(" MB"));
        // The one-second sample is shown as 0:01.
        assertEquals("0:01", text(activity, R.id.info_duration));
        assertEquals("8000 Hz", text(activity, R.id.info_sample_rate));
        assertEquals("Yes", text(activity, R.id.info_lossless));
    }

    @Test
    @Config(shadows = NoWriteGrant.class)
    public void backWithUnsavedChangesAsksToSaveOrDiscard() throws Exception {
        Mp3Activity activity = open("tagged.mp3");
        type(activity, ARTIST, "Someone Else");
        // Back with an edit pending opens a dialog instead of finishing; Cancel then discards the
        // edit and finishes, leaving the file unchanged.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        clickDialogButton(R.id.buttonCancel);
        assertTrue(activity.isFinishing());
        assertEquals("Sample Artist", tag("tagged.mp3", FieldKey.ARTIST));

        Mp3Activity again = open("tagged.mp3");
        type(again, ARTIST, "Someone Else");
        again.onBackPressed();
        // OK saves, which under NoWriteGrant raises the write request, and the editor finishes
        // only after grantWrite answers it.
        clickDialogButton(R.id.buttonOk);
        assertFalse(again.isFinishing());
        grantWrite(again);
        assertTrue(again.isFinishing());
        assertEquals("Someone Else", tag("tagged.mp3", FieldKey.ARTIST));

        // Saved, but the write request denied: the edit is still unsaved, so back asks again.
        Mp3Activity denied = open("tagged.mp3");
        type(denied, ARTIST, "Third Name");
        denied.findViewById(R.id.button_save).performClick();
        // The user refuses the write request.
        denied.onActivityResult(55, Activity.RESULT_CANCELED, null);
        denied.onBackPressed();
        assertFalse(denied.isFinishing());
        // The refused save leaves the file with the value from the previous step.
        assertEquals("Someone Else", tag("tagged.mp3", FieldKey.ARTIST));
    }

    @Test
    public void batchFabStepsThroughTheTracksAndSavesChanges() throws Exception {
        ArrayList<Track> list = new ArrayList<>();
        list.add(track("tagged.mp3"));
        list.add(track("sample.flac"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3Activity.class);
        // MP3LIST makes a batch of both tracks starting at index 0, which shows the batch fab.
        intent.putExtra("MP3LIST", list);
        intent.putExtra("MP3INDEX", 0);
        intent.putExtra("REFRESH_ACTIVITY", "1");
        Mp3Activity first = start(intent);
        View fab = first.findViewById(R.id.batch_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // With nothing changed, the fab finishes this editor and starts a new Mp3Activity for the
        // next track, with no dialog.
        fab.performClick();
        assertTrue(first.isFinishing());

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), next.getComponent().getClassName());
        // The started intent is opened as the next editor, as the system would open it.
        Mp3Activity second = start(next);
        assertEquals("Lossless Tune - Flac Player", second.getSupportActionBar().getTitle().toString());
        type(second, ALBUM, "Muddy Sounds");
        // With an edit pending, the fab asks first and OK saves through the write request. On this
        // last track the editor then finishes and currentIndex returns to 0.
        second.findViewById(R.id.batch_fab).performClick();
        clickDialogButton(R.id.buttonOk);
        grantWrite(second);
        assertEquals("Muddy Sounds", tag("sample.flac", FieldKey.ALBUM));
        assertTrue(second.isFinishing());
        assertEquals(0, Mp3Activity.currentIndex);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverSheetActions() throws Exception {
        // A track without a cover copies no picture, so pasting that clip pastes nothing and says
        // nothing.
        Mp3Activity bare = open("untagged.mp3");
        bare.findViewById(R.id.sheet_icon_copy).performClick();
        bare.findViewById(R.id.sheet_icon_paste).performClick();
        assertFalse(ShadowToast.showedToast("Image pasted from clipboard."));

        Mp3Activity activity = open("tagged.mp3");
        // The button opens the cover sheet and sets the static bottomSheetOpen.
        activity.findViewById(R.id.button_open_sheet).performClick();
        assertTrue(Mp3Activity.bottomSheetOpen);

        activity.findViewById(R.id.sheet_icon_storage).performClick();
        // Storage goes through a chooser whose inner intent is a GET_CONTENT pick.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Object before = Mp3Activity.editedTag.artwork2;
        // Request code 1 returns the picked image, which the editor loads into editedTag.artwork2
        // as a new object.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/art.jpg"))));
        assertNotNull(Mp3Activity.editedTag.artwork2);
        assertNotSame(before, Mp3Activity.editedTag.artwork2);

        activity.findViewById(R.id.sheet_icon_gallery).performClick();
        // After the gallery action, the media store's images table is expected to hold one row.
        try (Cursor gallery = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, gallery.getCount());
        }

        activity.findViewById(R.id.sheet_icon_web).performClick();
        Uri web = shadowOf(activity).getNextStartedActivity().getData();
        // The web search opens a uri whose q starts with the title and artist and whose udm
        // parameter is "2".
        assertEquals("2", web.getQueryParameter("udm"));
        assertTrue(web.getQueryParameter("q").startsWith("First Song Sample Artist"));

        activity.findViewById(R.id.sheet_icon_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String id = Mp3Activity.currentTrackInfo.getMediaId();
        // Copy puts a uri on the clipboard whose path ends in albumthumbs/ followed by the track's
        // media id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getUri().getPath().endsWith("/albumthumbs/" + id));
        activity.findViewById(R.id.sheet_icon_paste).performClick();
        assertEquals("Image pasted from clipboard.", ShadowToast.getTextOfLatestToast());

        // Play starts PlayerActivity with an MP3LIST queue whose first entry is this file, and it
        // finishes the editor.
        activity.findViewById(R.id.sheet_icon_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<?> queue = (ArrayList<?>) play.getSerializableExtra("MP3LIST");
        assertEquals(new File(folder, "tagged.mp3").getPath(), ((PlayerTrack) queue.get(0)).path);
        assertTrue(activity.isFinishing());

        // The copied cover (the picked one, cached nowhere before the copy) pastes into a track
        // without a cover, and saving writes that picture into the file.
        Mp3Activity untagged = open("untagged.mp3");
        untagged.findViewById(R.id.sheet_icon_paste).performClick();
        untagged.findViewById(R.id.button_save).performClick();
        grantWrite(untagged);
        // The artwork is read back from the saved file, not from the editor.
        byte[] saved = AudioFileIO.read(new File(folder, "untagged.mp3")).getTag().getFirstArtwork().getBinaryData();
        Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The saved picture is expected to be 100 pixels wide, and its centre pixel is sampled for
        // colour.
        assertEquals(100, picture.getWidth());
        int color = picture.getPixel(50, 50);
        // stubs/art.jpg is solid #C14020; JPEG may move each channel a little.
        assertTrue(Math.abs(Color.red(color) - 0xC1) < 12 && Math.abs(Color.green(color) - 0x40) < 12 && Math.abs(Color.blue(color) - 0x20) < 12);
    }

    @Test
    public void getLyricsFillsTheFieldAndSavingWritesThem() throws Exception {
        Mp3Activity activity = open("tagged.mp3");
        activity.findViewById(R.id.button_lyrics).performClick();
        // Lyrics arrive in the background, so the test polls until the field is no longer empty.
        waitFor(() -> !text(activity, LYRICS).isEmpty());
        assertEquals("First line of the first song\nand the second one", text(activity, LYRICS));
        assertEquals("Lyrics found.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_save).performClick();
        grantWrite(activity);
        assertEquals("First line of the first song\nand the second one", tag("tagged.mp3", FieldKey.LYRICS));

        Mp3Activity untagged = open("untagged.mp3");
        untagged.findViewById(R.id.button_lyrics).performClick();
        // For the untagged file the search ends in a "Nothing found" toast, and the field stays
        // empty.
        waitFor(() -> ShadowToast.showedToast("Nothing found"));
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(untagged, LYRICS));
    }
}
