/*
 * Robolectric tests that drive the grouping screen and the track list screen the way the main
 * screen opens them. They check group counts and totals, titles and sort order, search filtering,
 * selection through the bottom sheet, the intents the sheet's buttons start, and deletion when one
 * file has no write grant. Each test starts from setUp, which takes the sample folder from
 * TestHost and resets the statics the screens share. The helpers then launch MainActivity, poll
 * the main looper until the library load has produced the expected track rows, and build each
 * following activity from the intent the previous one started. Screens pass data through statics
 * such as MusicProvider.songs, SortByTagActivity.sortItems and the adapters' selectedItems, so the
 * tests read those directly.
 */
package com.mitarix.mp3tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import util.Utils;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.library.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The groupings (SortByTagActivity) and track lists (ListTrackActivity), opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private Application app;
    private MainActivity main;
    /**
     * Folder returned by TestHost.setUp that holds the sample files; tests copy files into it and
     * compare group paths and sizes against it.
     */
    private File folder;

    @Before
    public void setUp() {
        // Runs first so the sample files are in place before any activity is built.
        folder = TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // The app keeps its state in statics, which outlive one test in the same class loader.
        BaseActivity.isPremium = false;
        BaseActivity.busy = false;
        BaseActivity.checkboxesEnabled = false;
        BaseActivity.notificationEnabled = false;
        MainActivity.filterText = "";
        // Fresh empty lists and cleared selections, so a test never sees tracks or selected rows
        // left over from the previous test.
        MusicProvider.songs = new ArrayList();
        Mp3ListAdapter.filteredItems = new ArrayList();
        Mp3ListAdapter.selectedItems.clear();
        ListTrackAdapter.selectedItems.clear();
    }

    private static void settle() {
        // Runs every main-looper task that falls due within one second of test-clock time, so
        // posted UI work and short delays finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the main screen grouped by artist (criterion 1), so its list holds header rows too. */
    private void launchMain(int tracks) {
        // The flag stored as true marks the first run as over, so no intro screen is started;
        // criterion 1 makes the list hold a header row per artist ahead of its tracks.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_isAppFirstTime", true).putInt("pref_sortingCriteria", 1).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The library finishes loading asynchronously, so this loop idles the looper and sleeps 10
        // ms per round, for at most 1000 rounds (about 10 s), until trackRows() reaches the
        // expected count. The assertion after the loop fails the test if the count is never
        // reached.
        for (int i = 0; i < 1000 && SortByTagActivity.trackRows().size() < tracks; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(tracks, SortByTagActivity.trackRows().size());
        settle();
        // Drops the intents queued during launch, so next(main, ...) sees only the intent started
        // by the test's own click.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Starts the activity that `from` asked for, after checking that it is `type`. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes one intent off the shadow's queue; if nothing was started the result is
        // null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the real intent, so the new activity sees the extras its caller put in.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private SortByTagActivity openGroups(int mainButton) {
        // Five is the number of sample tracks in the folder from TestHost.
        return openGroups(mainButton, 5);
    }

    private SortByTagActivity openGroups(int mainButton, int tracks) {
        launchMain(tracks);
        BaseActivity.notificationEnabled = false;
        main.findViewById(mainButton).performClick();
        return next(main, SortByTagActivity.class);
    }

    private static Track track(String fileName) {
        // Finds a loaded track by file name. The leading "/" keeps "sample.ogg" from also matching
        // "copy-sample.ogg".
        for (Track track : (List<Track>) MusicProvider.songs) {
            if (track.getPath().endsWith("/" + fileName)) return track;
        }
        throw new AssertionError(fileName);
    }

    private static TagInfo group(String name) {
        // An album group keeps its album in album and its artist in title (ORCHARD and Apple Seed
        // in the first test), so both fields are tried.
        for (TagInfo info : SortByTagActivity.sortItems) {
            if (name.equals(info.title) || name.equals(info.album)) return info;
        }
        throw new AssertionError(name);
    }

    private static void tapGroup(SortByTagActivity sort, String name) {
        // Searches the adapter's current items, binds a fresh view holder to the matching position
        // and clicks its item view, which stands in for a tap on a laid-out row. The test fails if
        // no item has that name.
        for (int i = 0; i < sort.sortAdapter.getItemCount(); i++) {
            TagInfo info = (TagInfo) sort.sortAdapter.items.get(i);
            if (name.equals(info.title) || name.equals(info.album)) {
                RecyclerView.ViewHolder holder = sort.sortAdapter.onCreateViewHolder(sort.recyclerView, 0);
                sort.sortAdapter.onBindViewHolder(holder, i);
                holder.itemView.performClick();
                return;
            }
        }
        fail(name);
    }

    private static String subtitle(BaseActivity activity) {
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    private static List<String> titles(ListTrackActivity list) {
        List<String> titles = new ArrayList<>();
        // Reads titles in adapter order, so tests can assert the sort order as well as the
        // contents.
        for (int i = 0; i < list.trackAdapter.getCount(); i++) {
            titles.add(((Track) list.trackAdapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private ListTrackActivity openFolderList() {
        SortByTagActivity sort = openGroups(R.id.imgBtnSortByFolder);
        // A folder group is named by the parent directory path, so this opens the sample folder's
        // list.
        tapGroup(sort, new File(track("tagged.mp3").getPath()).getParent());
        return next(sort, ListTrackActivity.class);
    }

    private static View row(ListTrackActivity list, int position) {
        // A null convertView makes the adapter build a fresh row for the position.
        return list.trackAdapter.getView(position, null, list.trackListView);
    }

    private static void longPress(ListTrackActivity list, int position) {
        ListView lv = list.trackListView;
        // Calls the registered long-click listener directly with a freshly built row, standing in
        // for a long press on the list.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, position), position, 0);
        settle();
    }

    private static String count() {
        // selectedCountText is static, so it shows the count set by whichever ListTrackActivity
        // updated it last.
        return ListTrackActivity.selectedCountText.getText().toString();
    }

    @Test
    public void groupsByArtistAlbumAndFolderWithCountsAndTotals() throws IOException {
        // A subfolder with copies of two samples: the media store lists the whole tree.
        File sub = new File(folder, "more");
        sub.mkdir();
        for (String name : new String[] {"sample.flac", "sample.ogg"}) {
            Files.copy(new File(folder, name).toPath(), new File(sub, "copy-" + name).toPath());
        }
        // Seven tracks: the five samples plus the two copies in the subfolder.
        SortByTagActivity sort = openGroups(R.id.imgBtnSortByArtist, 7);
        assertEquals(new File(sub, "copy-sample.ogg").getPath(), track("copy-sample.ogg").getPath());
        String total = sort.getString(R.string.total);
        // The subtitle counts groups, not tracks: the seven tracks fall into five artist groups.
        assertEquals(total + " 5", subtitle(sort));
        assertEquals(5, sort.sortAdapter.getItemCount());
        TagInfo artist = group("SAMPLE ARTIST");
        // A group with one track uses the singular track label.
        assertEquals("1 " + sort.getString(R.string.track), artist.trackCount);
        // The group's thumbnail is named by the media id of its track, here tagged.mp3.
        assertEquals(track("tagged.mp3").getMediaId(), artist.thumbFileName);

        sort.findViewById(R.id.sortActivityAlbumsButton).performClick();
        assertEquals(total + " 5", subtitle(sort));
        TagInfo album = group("ORCHARD");
        assertEquals("Apple Seed", album.title);
        assertEquals(track("sample.m4a").getMediaId(), album.thumbFileName);

        sort.findViewById(R.id.sortActivityFoldersButton).performClick();
        // Two folder groups: the sample folder and its subfolder.
        assertEquals(total + " 2", subtitle(sort));
        TagInfo dir = group(folder.getPath());
        // Only the five files directly in the folder are counted; the two copies belong to the
        // subfolder's group.
        assertEquals("5 " + sort.getString(R.string.tracks), dir.trackCount);
        long size = 0;
        // The folder's own files only (0.02 MB; 0.03 MB with the subfolder's): the subfolder has
        // its own group.
        for (File file : folder.listFiles()) size += file.isFile() ? file.length() : 0;
        assertEquals(Utils.formatSize(size), dir.totalSize);
        assertEquals("2 " + sort.getString(R.string.tracks), group(sub.getPath()).trackCount);

        // Cancel finishes the screen, and the main list refers to the library list itself again
        // (the same instance, not a copy).
        sort.findViewById(R.id.sortActivityCancelButton).performClick();
        assertTrue(sort.isFinishing());
        assertSame(MusicProvider.songs, Mp3ListAdapter.filteredItems);
    }

    @Test
    public void searchFiltersTheGroupsAndCloseShowsThemAll() {
        SortByTagActivity sort = openGroups(R.id.imgBtnSortByArtist);
        Menu menu = sort.toolbar.getMenu();
        // Expanding the search item must show the same SearchView instance that the activity keeps
        // in its field.
        assertTrue(menu.performIdentifierAction(R.id.searchButton, 0));
        assertSame(sort.searchView, menu.findItem(R.id.searchButton).getActionView());
        // Without submitting, the groups are already filtered as the text is typed.
        sort.searchView.setQuery("apple", false);
        assertEquals(1, sort.sortAdapter.getItemCount());
        assertEquals("APPLE SEED", ((TagInfo) sort.sortAdapter.items.get(0)).title);
        // Submitting also stores the text in the static query.
        sort.searchView.setQuery("band", true);
        assertEquals("band", SortByTagActivity.query);
        assertEquals(1, sort.sortAdapter.getItemCount());
        assertEquals("VORBIS BAND", ((TagInfo) sort.sortAdapter.items.get(0)).title);
        // The close button clears the filter and all five artist groups return.
        sort.searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals(5, sort.sortAdapter.getItemCount());
    }

    @Test
    public void tappingAGroupListsItsTracksSortedUnderItsName() {
        SortByTagActivity sort = openGroups(R.id.imgBtnSortByArtist);
        tapGroup(sort, "SAMPLE ARTIST");
        ListTrackActivity byArtist = next(sort, ListTrackActivity.class);
        // The list title keeps the tags' own case, while the group rows are upper case.
        assertEquals("Sample Artist", byArtist.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("First Song"), titles(byArtist));

        sort.findViewById(R.id.sortActivityAlbumsButton).performClick();
        tapGroup(sort, "ORCHARD");
        ListTrackActivity byAlbum = next(sort, ListTrackActivity.class);
        // An album list is titled with the album, a dash, then the artist.
        assertEquals("Orchard - Apple Seed", byAlbum.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Tree Song"), titles(byAlbum));

        // A folder outside the storage roots opens with its own path; its tracks sort by year.
        sort.findViewById(R.id.sortActivityFoldersButton).performClick();
        tapGroup(sort, new File(track("tagged.mp3").getPath()).getParent());
        ListTrackActivity byFolder = next(sort, ListTrackActivity.class);
        assertEquals(3, byFolder.getIntent().getIntExtra("LAYOUT_TYPE", 0));
        // With these titles the expected order is Lossless Tune, Open Wave, First Song, Tree Song,
        // untagged.
        assertEquals(List.of("Lossless Tune", "Open Wave", "First Song", "Tree Song", "untagged"), titles(byFolder));

        // Back on the main screen, All tracks shows the saved sort again: 5 artist headers, 5 tracks.
        main.findViewById(R.id.imgBtnClearFilter).performClick();
        assertSame(MusicProvider.songs, Mp3ListAdapter.filteredItems);
        assertEquals(10, Mp3ListAdapter.filteredItems.size());
    }

    @Test
    public void missingInfoListsTracksWithoutTagsOrArt() throws IOException {
        launchMain(5);
        File thumbs = new File(app.getFilesDir(), "albumthumbs");
        thumbs.mkdirs();
        // Every track except the .ogg one gets an empty thumbnail file, so only the .ogg track
        // lacks art.
        for (Track track : (List<Track>) MusicProvider.songs) {
            File thumb = new File(thumbs, track.getMediaId());
            if (track.getPath().endsWith(".ogg")) {
                thumb.delete();
            } else {
                new FileOutputStream(thumb).close();
            }
        }
        assertTrue(main.navigationView.getMenu().performIdentifierAction(R.id.nav_missing_tags, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListTrackActivity list = next(main, ListTrackActivity.class);
        assertEquals(list.getString(R.string.missing_info), list.getSupportActionBar().getTitle().toString());
        // untagged is listed for its missing tags, and Open Wave (the .ogg track) for its missing
        // thumbnail; the order is not asserted.
        assertEquals(Set.of("untagged", "Open Wave"), new HashSet<>(titles(list)));
    }

    @Test
    public void tapSelectionAndBackInAList() {
        ListTrackActivity list = openFolderList();
        ListView lv = list.trackListView;
        Track first = (Track) list.trackAdapter.getItem(0);
        // Outside selection mode a tap opens the editor for the tapped track, with its index in
        // MP3INDEX.
        lv.performItemClick(row(list, 0), 0, 0);
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(first.getPath(), ((Track) editor.getSerializableExtra("MP3INFO")).getPath());
        assertEquals(0, editor.getIntExtra("MP3INDEX", -1));
        // Runs the editor from this intent and saves a new title; the list's first row then shows
        // it.
        Mp3ActivityTest.saveTitle(editor, "Edited Song");
        assertEquals("Edited Song", titles(list).get(0));

        // A long press starts a selection of one and expands the bottom sheet.
        longPress(list, 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, ListTrackActivity.bottomSheetBehavior.getState());
        assertEquals("1", count());
        // Once a selection exists, a tap adds the row to it and no editor is started.
        lv.performItemClick(row(list, 1), 1, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("2", count());
        ((CheckBox) row(list, 2).findViewById(R.id.list_row_checkbox)).performClick();
        assertEquals("3", count());
        // Select all selects every row of this list, five tracks.
        list.findViewById(R.id.select_all_icon).performClick();
        assertEquals(5, ListTrackAdapter.selectedItems.size());
        assertEquals("5", count());
        // Deselecting everything empties the selection and hides the sheet.
        list.findViewById(R.id.deselect_all_icon).performClick();
        settle();
        assertEquals(0, ListTrackAdapter.selectedItems.size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, ListTrackActivity.bottomSheetBehavior.getState());

        longPress(list, 3);
        // With a selection active, the first back press only clears it and hides the sheet; the
        // second one finishes the list.
        list.onBackPressed();
        settle();
        assertFalse(list.isFinishing());
        assertEquals(0, ListTrackAdapter.selectedItems.size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, ListTrackActivity.bottomSheetBehavior.getState());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void sheetActionsOpenTheEditorThePlayerAndTheGroupings() {
        ListTrackActivity list = openFolderList();
        longPress(list, 0);
        list.trackListView.performItemClick(row(list, 1), 1, 0);
        Set<String> selected = new HashSet<>();
        // Keeps the two selected paths to compare with what the editor receives.
        for (Object track : ListTrackAdapter.selectedItems) selected.add(((Track) track).getPath());

        list.findViewById(R.id.manual_tag_icon).performClick();
        Intent manual = shadowOf(list).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.hasExtra("LIST_ADAPTER"));
        Set<String> edited = new HashSet<>();
        // Compared as sets, since the test does not fix the order of the selection.
        for (Track track : (List<Track>) manual.getSerializableExtra("MP3LIST")) edited.add(track.getPath());
        assertEquals(selected, edited);

        list.findViewById(R.id.player_icon).performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Player...", player.getStringExtra("PLAYERACTIONBARTITLE"));
        assertEquals(2, ((List<?>) player.getSerializableExtra("MP3LIST")).size());

        // The sort1, sort2 and sort3 buttons start grouping screens for artist, album and folder;
        // each getNextStartedActivity call takes one of those intents.
        list.findViewById(R.id.sort1).performClick();
        assertEquals("TAG_ARTIST", shadowOf(list).getNextStartedActivity().getStringExtra("TAGTYPE"));
        list.findViewById(R.id.sort2).performClick();
        assertEquals("TAG_ALBUM", shadowOf(list).getNextStartedActivity().getStringExtra("TAGTYPE"));
        list.findViewById(R.id.sort3).performClick();
        assertEquals("TAG_FOLDER", shadowOf(list).getNextStartedActivity().getStringExtra("TAGTYPE"));

        // Without premium, more than three tracks are refused, as on the main screen.
        list.findViewById(R.id.select_all_icon).performClick();
        list.findViewById(R.id.manual_tag_icon).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        // The refusal also clears the selection.
        assertEquals(0, ListTrackAdapter.selectedItems.size());
    }

    @Test
    public void searchInAListFiltersTheRowsAndCloseShowsThemAll() {
        ListTrackActivity list = openFolderList();
        Menu menu = list.toolbar.getMenu();
        assertTrue(menu.performIdentifierAction(R.id.searchButton, 0));
        SearchView searchView = (SearchView) menu.findItem(R.id.searchButton).getActionView();
        // "orchard" matches Tree Song through its album; "wave" below matches a title.
        searchView.setQuery("orchard", false);
        assertEquals(List.of("Tree Song"), titles(list));
        searchView.setQuery("wave", true);
        assertEquals(List.of("Open Wave"), titles(list));
        searchView.findViewById(R.id.search_close_btn).performClick();
        // Closing the search brings back all five rows.
        assertEquals(5, list.trackAdapter.getCount());
    }

    @Test
    public void loadFoldersCountsATrackOutsideTheStorageRootsInItsOwnFolder() {
        // The storage root is the external files dir cut at "/Android"; here that root is
        // /sdcard0.
        String root = app.getExternalFilesDirs(null)[0].getPath();
        root = root.substring(0, root.lastIndexOf("/Android"));
        List<Track> songs = new ArrayList<>();
        songs.add(new Track(root + "/Music/a.mp3", "A", "a", "X", "1", "", "1", "1000", "0", "", "", null));
        songs.add(new Track("/other/b.mp3", "B", "b", "Y", "2", "", "2", "2000", "0", "", "", null));
        // The library is replaced by two hand-made tracks, one under the root and one outside it,
        // and the grouping screen is built directly with TAGTYPE, without launching the main
        // screen.
        MusicProvider.songs = songs;
        String one = "1 " + app.getString(R.string.track);
        // The same with a second storage volume that is not mounted (a null entry).
        for (Class<? extends SortByTagActivity> screen : List.of(SortByTagActivity.class, EjectedCardSort.class)) {
            Intent intent = new Intent(app, screen).putExtra("TAGTYPE", "TAG_FOLDER");
            Robolectric.buildActivity(screen, intent).setup();
            Map<String, String> counts = new HashMap<>();
            for (TagInfo info : SortByTagActivity.sortItems) counts.put(info.title, info.trackCount);
            // The track under the root is grouped as /sdcard0/Music; the one outside keeps its own
            // folder, /other; each group has one track.
            assertEquals(Map.of("/sdcard0/Music", one, "/other", one), counts);
        }
    }

    /** A device whose second storage volume (an SD card) is not mounted. */
    public static class EjectedCardSort extends SortByTagActivity {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // Keeps the real first directory and adds null as the second entry, which is what
            // getExternalFilesDirs returns for a volume that is not available.
            return new File[] {super.getExternalFilesDirs(type)[0], null};
        }
    }

    @Test
    @Config(shadows = TestHost.WriteGrants.class)
    public void deleteInAListRemovesTheWritableFileFirstAndTheOtherOnceAllowed() throws InterruptedException {
        launchMain(5);
        File flac = new File(folder, "sample.flac"), ogg = new File(folder, "sample.ogg");
        // The WriteGrants shadow denies write access to the .ogg track's URI; the .flac file stays
        // writable.
        TestHost.WriteGrants.denied.add(MusicProvider.getTrackUri(track(ogg.getName()).getMediaId()));
        // Opens the folder list directly with the sample folder as filter, without going through
        // the grouping screen.
        Intent open = new Intent(app, ListTrackActivity.class).putExtra("FILTER", folder.getPath()).putExtra("LAYOUT_TYPE", 3);
        ListTrackActivity list = Robolectric.buildActivity(ListTrackActivity.class, open).setup().get();
        List<String> rows = titles(list);
        // Positions are looked up by title, because the row order comes from the list's sort.
        longPress(list, rows.indexOf("Lossless Tune"));
        list.trackListView.performItemClick(row(list, rows.indexOf("Open Wave")), rows.indexOf("Open Wave"), 0);
        list.findViewById(R.id.delete_icon).performClick();
        // After this click, the loop below waits (at most 1000 rounds of idle plus 20 ms, about 20
        // s) for the latest dialog to close, because the deletion finishes asynchronously.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
        assertFalse(flac.exists());
        assertTrue("deleted before the user allowed it", ogg.exists());
        // The denied .ogg file leads to an intent-sender request with code 55 instead of being
        // deleted; an OK result for that code deletes it and refreshes the rows.
        assertEquals(55, shadowOf(list).getLastIntentSenderRequest().requestCode);
        list.onActivityResult(55, Activity.RESULT_OK, null);
        assertFalse(ogg.exists());
        assertEquals(List.of("First Song", "Tree Song", "untagged"), titles(list));
    }
}
