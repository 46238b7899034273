/*
 * Robolectric tests of MainActivity as the launcher starts it. They cover the library list with
 * its header rows, the permission screen, search, the sort sheet, selection and the bottom-sheet
 * actions, deletion when one file has no write grant, the drawer items, back handling, the
 * preferences and the first-run intro. setUp resets the statics the screens share. launch then
 * stores the first-run flag and sort criterion, builds the activity and polls the main looper
 * until Mp3ListAdapter.filteredItems holds at least five rows. Rows are read from that static list
 * and their views are built straight from the adapter, and started screens are checked through the
 * intents the shadow records.
 */
package com.mitarix.mp3tageditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.library.Track;
import app.player.ui.PlayerTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Titles of the five sample tracks; the header rows are not included.
     */
    private static final String[] TITLES = {"First Song", "Lossless Tune", "Tree Song", "Open Wave", "untagged"};
    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so a test can pause and resume the same activity and see settings take effect.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The app keeps its state in statics, which outlive one test in the same class loader.
        BaseActivity.isPremium = false;
        BaseActivity.adsEnabled = true;
        BaseActivity.busy = false;
        BaseActivity.checkboxesEnabled = false;
        MainActivity.filterText = "";
        MainActivity.isAutoTag = false;
        MainActivity.isLyricsSearch = false;
        MusicProvider.songs = new ArrayList();
        Mp3ListAdapter.filteredItems = new ArrayList();
        Mp3ListAdapter.selectedItems.clear();
        Mp3ListAdapter.itemCache.clear();
    }

    private void launch(boolean firstRun, int criterion) {
        // The first-run flag is stored negated: false means the app has not run before, which
        // leads to the intro. In the tests below, criterion 1 gives artist headers and criterion 3
        // gives album headers.
        prefs.edit().putBoolean("pref_isAppFirstTime", !firstRun).putInt("pref_sortingCriteria", criterion).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = controller.get();
        // The load finishes asynchronously; at least five rows are needed, and header rows make
        // the list longer than that.
        await(() -> rows().size() >= 5);
        settle();
        // On a first run the queued intents are kept, so the test can find the intro among them.
        if (!firstRun) shadowOf(main).clearNextStartedActivities();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void await(BooleanSupplier done) {
        // Idles the main looper and sleeps 10 ms per round, for at most 1000 rounds (about 10 s),
        // then fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<Track> rows() {
        return (List<Track>) Mp3ListAdapter.filteredItems;
    }

    /**
     * Header rows carry the group name in album id while track rows have an empty one; this
     * returns the first track row, or -1 if there is none.
     */
    private int firstTrackRow() {
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i).getAlbumId().isEmpty()) return i;
        }
        return -1;
    }

    private View row(int position) {
        // songListAdapter is static; a null convertView makes it build a fresh row for the
        // position.
        return BaseActivity.songListAdapter.getView(position, null, MainActivity.songList);
    }

    private void longPress(int position) {
        MainActivity.songList.getOnItemLongClickListener().onItemLongClick(MainActivity.songList, row(position), position, 0);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static CustomDialogTwoButtons latestTwoButtonDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is a CustomDialogTwoButtons, so the cast below
        // cannot fail.
        assertTrue(dialog instanceof CustomDialogTwoButtons);
        return (CustomDialogTwoButtons) dialog;
    }

    @Test
    public void launchListsTheSampleTracksWithHeadersAndTheUntaggedCount() {
        launch(false, 1);
        Set<String> titles = new HashSet<>();
        Set<String> headers = new HashSet<>();
        String group = null;
        for (Track track : rows()) {
            // A header row starts a group, and every track row after it must have that group's
            // artist, ignoring case.
            if (!track.getAlbumId().isEmpty()) {
                // add returns false for a duplicate, so each artist header may appear only once.
                assertTrue(headers.add(track.getAlbumId().toLowerCase()));
                group = track.getAlbumId();
            } else {
                assertTrue(track.getArtist().equalsIgnoreCase(group));
                titles.add(track.getTitle());
            }
        }
        assertEquals(Set.of(TITLES), titles);
        assertEquals(5, headers.size());
        // Every track row is counted, tagged or not, and the label says so.
        assertEquals("Tracks: 5", main.getSupportActionBar().getSubtitle().toString());
        int position = firstTrackRow();
        // The track row's artistTextView shows the track's title.
        assertEquals(rows().get(position).getTitle(), ((TextView) row(position).findViewById(R.id.artistTextView)).getText().toString());
    }

    @Test
    public void launchWithoutAccessAsksThroughThePermissionScreen() {
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_AUDIO");
        prefs.edit().putBoolean("pref_isAppFirstTime", true).commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(app, MainActivity.class.getName())).setup().get();
        // Without read access no rows are loaded, and the permission screen is started with the
        // single audio permission.
        assertTrue(rows().isEmpty());
        Intent ask = nextStarted();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        String[] asked = ask.getStringArrayExtra("PERMISSIONS");
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_AUDIO"}, asked);
        shadowOf(app).grantPermissions(asked);
        // Once the permission is granted and its result reported, the library loads and the rows
        // appear.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        await(() -> rows().size() >= 5);
    }

    @Test
    public void searchFiltersLocksDeleteAndCloses() {
        launch(false, 2);
        Menu menu = main.toolbar.getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_search, 0));
        // Expanding the search sets deleteLocked and hides the sort action; closing the search
        // reverses both.
        assertTrue(main.deleteLocked);
        assertFalse(menu.findItem(R.id.action_sort_tracks).isVisible());
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The title Lossless Tune does not contain "flac", yet this query keeps only that row, so
        // the filter looks beyond titles.
        searchView.setQuery("flac", false);
        assertEquals(1, rows().size());
        assertEquals("Lossless Tune", rows().get(0).getTitle());
        searchView.setQuery("tree", true);
        assertEquals(1, rows().size());
        assertEquals("Tree Song", rows().get(0).getTitle());
        searchView.findViewById(R.id.search_close_btn).performClick();
        assertFalse(menu.findItem(R.id.action_search).isActionViewExpanded());
        assertFalse(main.deleteLocked);
        assertTrue(menu.findItem(R.id.action_sort_tracks).isVisible());
    }

    @Test
    public void sortSheetSavesTheCriterionAndGroupsByAlbum() {
        launch(false, 2);
        assertTrue(main.toolbar.getMenu().performIdentifierAction(R.id.action_sort_tracks, 0));
        settle();
        // The sort sheet is found through the fragment tag BS_DIALOG.
        SortingSheetDialogFragment sheet = (SortingSheetDialogFragment) main.getSupportFragmentManager().findFragmentByTag("BS_DIALOG");
        assertTrue(sheet.radioCriteria2.isChecked());
        // Tapping a label checks its radio button.
        sheet.labelCriteria3.performClick();
        assertTrue(sheet.radioCriteria3.isChecked());
        // The sheet's button_cancel saves the checked criterion (3) and dismisses the sheet.
        sheet.rootView.findViewById(R.id.button_cancel).performClick();
        settle();
        assertEquals(3, prefs.getInt("pref_sortingCriteria", 0));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("BS_DIALOG"));
        // Reference equality: after the re-sort, the main list is the library list itself.
        assertTrue(Mp3ListAdapter.filteredItems == MusicProvider.songs);
        Set<String> albums = new HashSet<>();
        String group = null;
        for (Track track : rows()) {
            if (!track.getAlbumId().isEmpty()) {
                group = track.getAlbumId();
                assertTrue(albums.add(group.toLowerCase()));
            } else {
                assertTrue(track.getAlbum().equalsIgnoreCase(group));
            }
        }
        // One row per track plus one header per album.
        assertEquals(5 + albums.size(), rows().size());
    }

    @Test
    public void selectionByLongPressCheckboxSelectAllAndClose() {
        launch(false, 1);
        int first = firstTrackRow();
        // A long press enters selection mode with one row selected and expands the sheet.
        longPress(first);
        settle();
        assertTrue(BaseActivity.songListAdapter.isSelectionMode());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, MainActivity.bottomSheet.getState());
        assertEquals("1", MainActivity.selectedCountView.getText().toString());
        // The last row is always a track, since each header comes before its tracks.
        int other = rows().size() - 1;
        ((CheckBox) row(other).findViewById(R.id.checkbox)).performClick();
        assertEquals(2, Mp3ListAdapter.selectedItems.size());
        assertEquals("2", MainActivity.selectedCountView.getText().toString());
        // Check-all selects the five tracks and not the header rows.
        click(R.id.ImgcheckAll);
        assertEquals(5, Mp3ListAdapter.selectedItems.size());
        assertEquals("5", MainActivity.selectedCountView.getText().toString());
        click(R.id.ImgcloseSheet);
        settle();
        assertEquals(0, Mp3ListAdapter.selectedItems.size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, MainActivity.bottomSheet.getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapManualTagAndPlayerOpenTheirScreensWithTheTracks() {
        launch(false, 2);
        Track track = rows().get(0);
        // Outside selection mode a tap opens the editor for that row, with its index in MP3INDEX.
        MainActivity.songList.performItemClick(row(0), 0, 0);
        Intent editor = nextStarted();
        assertEquals(Mp3Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(track.getPath(), ((Track) editor.getSerializableExtra("MP3INFO")).getPath());
        assertEquals(0, editor.getIntExtra("MP3INDEX", -1));
        // A track without a cover (native graphics: a missing thumbnail decodes to null, as on a
        // device), edited and saved: its row shows the new title.
        int flac = 0;
        while (!rows().get(flac).getPath().endsWith("sample.flac")) flac++;
        MainActivity.songList.performItemClick(row(flac), flac, 0);
        Mp3ActivityTest.saveTitle(nextStarted(), "Edited Song");
        assertEquals("Edited Song", ((TextView) row(flac).findViewById(R.id.artistTextView)).getText().toString());

        // A long press on row 0 then manual tag sends only that track, as a list of one.
        longPress(0);
        click(R.id.ImgManualTag);
        Intent manual = nextStarted();
        assertEquals(Mp3Activity.class.getName(), manual.getComponent().getClassName());
        List<Track> list = (List<Track>) manual.getSerializableExtra("MP3LIST");
        assertEquals(track.getPath(), list.get(0).getPath());
        assertEquals(1, list.size());

        longPress(0);
        click(R.id.ImgOpenPlayer);
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("MAINACTIVITY", player.getStringExtra("CALLEDFROMACTIVTY"));
        PlayerTrack played = ((List<PlayerTrack>) player.getSerializableExtra("MP3LIST")).get(0);
        assertEquals(track.getPath(), played.path);
        // The player receives the media id parsed as a long.
        assertEquals(Long.parseLong(track.getMediaId()), played.id);

        // With the sheet closed, nothing is selected, so the player button shows a toast and
        // starts nothing.
        click(R.id.ImgcloseSheet);
        click(R.id.txtPlayer);
        assertNull(nextStarted());
        assertEquals(main.getString(R.string.select_one_or_more_tracks), ShadowToast.getTextOfLatestToast());
    }

    private int rowOf(String fileName) {
        // Linear search; it throws IndexOutOfBoundsException if no row has that file name.
        int i = 0;
        while (!rows().get(i).getPath().endsWith(fileName)) i++;
        return i;
    }

    @Test
    @Config(shadows = TestHost.WriteGrants.class)
    public void deleteWritesTheGrantedFileAtOnceAndTheOtherOnlyWhenTheUserAllowsIt() {
        launch(false, 2);
        Track granted = rows().get(rowOf("sample.ogg"));
        Track asked = rows().get(rowOf("sample.flac"));
        // Write access to the .flac file's URI is denied, while the .ogg file stays writable.
        TestHost.WriteGrants.denied.add(MusicProvider.getTrackUri(asked.getMediaId()));
        longPress(rowOf("sample.ogg"));
        ((CheckBox) row(rowOf("sample.flac")).findViewById(R.id.checkbox)).performClick();
        click(R.id.ImgDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        // Waits until the app asks for the user's consent through an intent sender, which follows
        // once the writable file is done.
        await(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        String updated = " " + main.getString(R.string.updated_automatically);
        assertFalse(new File(granted.getPath()).exists());
        assertTrue(new File(asked.getPath()).exists());
        // The toast reports one file; after the OK result with code 55 the denied file is deleted
        // too, and the toast again reports one.
        assertEquals("1" + updated, ShadowToast.getTextOfLatestToast());
        main.onActivityResult(55, Activity.RESULT_OK, null);
        assertFalse(new File(asked.getPath()).exists());
        assertEquals("1" + updated, ShadowToast.getTextOfLatestToast());
        // Three of the five track rows remain.
        assertEquals(3, rows().stream().filter(track -> track.getAlbumId().isEmpty()).count());
    }

    private Intent drawer(int id) {
        // Opens the drawer item, idles the looper, then takes the intent it started, if any.
        assertTrue(main.navigationView.getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        launch(false, 2);
        assertEquals(AboutUsActivity.class.getName(), drawer(R.id.nav_about).getComponent().getClassName());
        assertEquals("TAG_ALBUM", drawer(R.id.nav_album).getStringExtra("TAGTYPE"));
        assertEquals("TAG_ARTIST", drawer(R.id.nav_artist).getStringExtra("TAGTYPE"));
        Intent folder = drawer(R.id.nav_folder);
        assertEquals(SortByTagActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("TAG_FOLDER", folder.getStringExtra("TAGTYPE"));
        Intent missing = drawer(R.id.nav_missing_tags);
        assertEquals(ListTrackActivity.class.getName(), missing.getComponent().getClassName());
        assertEquals(4, missing.getIntExtra("LAYOUT_TYPE", 0));
        assertEquals(PreferenceActivity.class.getName(), drawer(R.id.nav_preferences).getComponent().getClassName());
        assertEquals(BillingActivity.class.getName(), drawer(R.id.nav_purchase).getComponent().getClassName());
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // rate item falls back to the market-not-found toast.
        shadowOf(app).checkActivities(true);
        drawer(R.id.nav_rate);
        assertEquals(main.getString(R.string.str_market_not_found), ShadowToast.getTextOfLatestToast());

        // Filters the list to a new instance; refresh-all then restores the library list itself.
        Mp3ListAdapter.filterItems("flac");
        drawer(R.id.nav_refresh_all);
        assertTrue(Mp3ListAdapter.filteredItems == MusicProvider.songs);

        // Once the registered flag is stored, applyRegistrationState hides the purchase item.
        prefs.edit().putBoolean("pref_Registered", true).commit();
        MainActivity.applyRegistrationState(main);
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_purchase).isVisible());
    }

    @Test
    public void rescanReloadsTheLibraryWithSubtitles() {
        launch(false, 1);
        drawer(R.id.nav_rescan);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ProgressDialog is shown while the rescan runs; the test waits until it closes.
        assertTrue(progress instanceof android.app.ProgressDialog);
        await(() -> !progress.isShowing());
        List<Track> tracks = new ArrayList<>();
        // MusicProvider.songs also holds the header rows, so only rows with an empty album id are
        // kept.
        for (Track track : (List<Track>) MusicProvider.songs) {
            if (track.getAlbumId().isEmpty()) tracks.add(track);
        }
        assertEquals(5, tracks.size());
        for (Track track : tracks) {
            assertFalse(track.getSubtitle().isEmpty());
        }
        assertTrue(Mp3ListAdapter.filteredItems == MusicProvider.songs);
    }

    @Test
    public void trialAndSelectionLimitsShowTheirDialogsAndStartNothing() {
        // With pref_count at 30, auto-tag and lyrics show the purchase dialog instead of starting
        // their work.
        prefs.edit().putInt("pref_count", 30).commit();
        launch(false, 2);
        longPress(0);
        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.ImgAutoTag);
        // Exactly one more dialog is shown.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.please_purchase), latestTwoButtonDialog().message);
        assertFalse(MainActivity.isAutoTag);
        // The dialog's OK button starts the billing screen.
        latestTwoButtonDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(BillingActivity.class.getName(), nextStarted().getComponent().getClassName());

        longPress(0);
        click(R.id.ImgLyricsTag);
        assertFalse(MainActivity.isLyricsSearch);
        assertEquals(main.getString(R.string.please_purchase), latestTwoButtonDialog().message);

        // With pref_count at 0 the trial check passes, but all five tracks are more than a
        // non-premium user may select, so the limit dialog appears and nothing starts.
        prefs.edit().putInt("pref_count", 0).commit();
        longPress(0);
        click(R.id.ImgcheckAll);
        click(R.id.ImgAutoTag);
        assertEquals(main.getString(R.string.you_exceeded_allowed_selection), latestTwoButtonDialog().message);
        assertNull(nextStarted());
    }

    @Test
    public void backClosesTheDrawerThenEndsTheSelectionThenExitsOnTheSecondPress() {
        launch(false, 2);
        // The 2 s window counts from the test clock's start, which is near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        longPress(0);
        // With the drawer open, back only closes the drawer and keeps the selection.
        main.drawerLayout.openDrawer(main.navigationView, false);
        main.onBackPressed();
        assertEquals(1, Mp3ListAdapter.selectedItems.size());
        main.drawerLayout.closeDrawer(main.navigationView, false);
        // The next back press clears the selection without showing the exit toast.
        main.onBackPressed();
        assertEquals(0, Mp3ListAdapter.selectedItems.size());
        assertNull(ShadowToast.getLatestToast());
        // Only then does back show the exit toast; a second press within the window finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void preferencesHoldTheSwitchesAndTheFolderPickerPersistsItsGrant() {
        launch(false, 2);
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The three switches must exist as checkbox preferences.
        for (String key : new String[] {"pref_Autotag", "pref_Lyrics", "pref_autotagdialog"}) {
            assertTrue(settings.findPreference(key) instanceof CheckBoxPreference);
        }
        ((CheckBoxPreference) settings.findPreference("pref_Checkboxes")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("pref_autotagdialog")).setChecked(false);
        // Back on the main screen the settings hold at once: rows show their checkboxes, and the
        // editor opens without the auto-tag dialog.
        controller.pause().resume();
        assertEquals(View.VISIBLE, row(firstTrackRow()).findViewById(R.id.checkbox).getVisibility());
        assertFalse(BaseActivity.autotagDialogEnabled);
        // The storage preference opens PermissionStorageActivity.
        Intent storage = settings.findPreference("pref_storage").getIntent();
        assertEquals(PermissionStorageActivity.class.getName(), storage.getComponent().getClassName());

        PermissionStorageActivity picker = Robolectric.buildActivity(PermissionStorageActivity.class, storage).setup().get();
        // The picker asks for a document tree with request code 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic");
        Intent result = new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Returns a tree with read and write flags; the picker persists the grant and finishes.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(tree, picker.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void firstRunStartsTheIntroWhoseButtonsPageAndFinish() {
        launch(true, 2);
        // After the launch the app has stored the flag as true.
        assertTrue(prefs.getBoolean("pref_isAppFirstTime", false));
        Intent intro = shadowOf(main).getNextStartedActivity();
        // Skips other started intents until the intro's intent is found, or until the queue is
        // empty.
        while (intro != null && !SliderActivity.class.getName().equals(intro.getComponent().getClassName())) {
            intro = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(intro);
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, intro).setup().get();
        ViewPager pager = slider.findViewById(R.id.view_pager);
        // Three dots, one per intro page.
        assertEquals(3, slider.dotsLayout.getChildCount());
        slider.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        slider.findViewById(R.id.btn_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the last page the next button is hidden and the skip button shows the skip text; skip
        // finishes the intro.
        assertEquals(View.GONE, slider.findViewById(R.id.btn_next).getVisibility());
        assertEquals(slider.getString(R.string.skip), ((Button) slider.findViewById(R.id.btn_skip)).getText().toString());
        slider.findViewById(R.id.btn_skip).performClick();
        assertTrue(slider.isFinishing());
    }
}
