/*
 * Shows the library's tracks grouped by artist, album or folder in a RecyclerView. The grouping is
 * picked from the TAGTYPE intent extra at start and can be switched with toolbar buttons. Each
 * load method builds lowercased keys from trackRows(), removes duplicates through a HashSet and
 * counts each key's tracks with Collections.frequency. It then fills the static sortItems list,
 * sets the action bar subtitle to the number of groups and sorts the list. Because
 * SortByTagAdapter is handed sortItems, a load must run before the adapter is built, and every
 * switch builds a new adapter on the new list.
 */
package com.mitarix.mp3tageditor;

import search.QueryTextListener;
import util.Utils;
import app.library.Track;
import app.storage.SortItemComparator;
import logging.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitarix.mp3tageditor.model.MusicProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class SortByTagActivity extends BaseActivity {
    public SortByTagAdapter sortAdapter;
    public Context appContext;
    /**
     * Set to 1 for artists, 2 for albums and 3 for folders. It stays 0 if the extra matches none
     * of the three, which also gives the two-column grid layout.
     */
    public int tagType;
    public String[] tabTitles;
    public RecyclerView recyclerView;
    public List<Track> tracks;
    public SearchView searchView;

    /**
     * Each load replaces this with a new list rather than clearing it, so an adapter holding the
     * old list keeps the old contents until it is given the new one.
     */
    public static ArrayList<TagInfo> sortItems;
    public static String query = "";
    /**
     * folderPaths and folderLabels are parallel lists: index i pairs a storage root with its
     * "/sdcard<i>" label. The folder click listener relies on that pairing.
     * A root without an "/Android" folder to cut at (or a null one) is its own label.
     */
    @SuppressLint("StaticFieldLeak")
    public static ArrayList<String> folderPaths = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    public static ArrayList<String> folderLabels = new ArrayList<>();
    
    /**
     * MusicProvider.songs without the group header rows that a grouping sort inserts (those with
     * a non-empty album id).
     */
    public static List<Track> trackRows() {
        List<Track> rows = new ArrayList<>();
        for (Track track : (List<Track>) MusicProvider.songs) {
            if (track.getAlbumId().isEmpty()) {
                rows.add(track);
            }
        }
        return rows;
    }

    /**
     * Makes one entry per distinct lowercased "album|artist" key. For example, tracks
     * ("Blue","Ann"), ("blue","ANN") and ("Red","Ann") give "blue|ann" twice and "red|ann" once,
     * so two entries with counts 2 and 1. Any exception is logged, and sortItems keeps whatever
     * was added before it.
     */
    public final void loadAlbums() {
        try {
            tracks = trackRows();
            sortItems = new ArrayList<>();
            ArrayList<String> concatAlbumArtist = new ArrayList<>();
            // Keeps every key, repeats included, so frequency can still count them after the first
            // list is deduplicated.
            ArrayList<String> concatAlbumArtistDuplicate = new ArrayList<>();
            for (Track track : tracks) {
                concatAlbumArtist.add(track.getAlbum().toLowerCase(Locale.ROOT) + "|" + track.getArtist().toLowerCase(Locale.ROOT));
                concatAlbumArtistDuplicate.add(track.getAlbum().toLowerCase(Locale.ROOT) + "|" + track.getArtist().toLowerCase(Locale.ROOT));
            }
            //remove duplicate album/artist pairs
            Set<String> afterConversion = new HashSet<>();
            // HashSet order is arbitrary, so the entries only get a fixed order from the sort at
            // the end.
            afterConversion.addAll(concatAlbumArtist);
            concatAlbumArtist.clear();           // for removal of older data
            concatAlbumArtist.addAll(afterConversion);
            //get number of tracks per album
            for (int i = 0; i < concatAlbumArtist.size(); i++) {
                int itemCount = Collections.frequency(concatAlbumArtistDuplicate, concatAlbumArtist.get(i));
                // Each key came from at least one track, so itemCount is at least 1, and the
                // singular string is used only when it is exactly 1.
                @SuppressLint({"StringFormatInvalid", "LocalSuppress"}) String totalTracks = String.valueOf(itemCount) + " " + (itemCount > 1 ? getString(R.string.tracks) : getString(R.string.track));
                String artist = "", mediaId = "";
                for (Track track : tracks) {
                    // Case-insensitive, so the first track whose original-case pair matches the
                    // lowercased key supplies the artist and thumbnail shown.
                    if ((track.getAlbum() + "|" + track.getArtist()).equalsIgnoreCase(concatAlbumArtist.get(i))) {
                        artist = track.getArtist();
                        mediaId = track.getMediaId();
                        // Once a track matches, the key is cut to its album part so it can become
                        // the label. For example, "blue|ann" becomes "blue" and then "BLUE".
                        concatAlbumArtist.set(i, concatAlbumArtist.get(i).substring(0, concatAlbumArtist.get(i).indexOf("|")));
                        break;
                    }
                }
                TagInfo sortItem = new TagInfo();
                // The album label loses its original case, while the title keeps the artist's case
                // as written on the first matching track.
                sortItem.album = concatAlbumArtist.get(i).toUpperCase(Locale.ROOT);
                sortItem.title = artist;
                sortItem.thumbFileName = mediaId;
                sortItem.trackCount = totalTracks;
                sortItems.add(sortItem);
            }
            // This is the number of distinct groups, not tracks, and it is what the subtitle
            // shows.
            int trackCount = sortItems.size();
            //show the item count in the subtitle
            getSupportActionBar().setSubtitle(getString(R.string.total) + " " + String.valueOf(trackCount));
            Collections.sort(sortItems, new SortItemComparator(6));
            BaseActivity.logEvent("SortActivityGetAlbum");
        }
        catch (Exception error) {
            Logger.log(error.getLocalizedMessage());
        }
    }

    /**
     * Same steps as loadAlbums but keyed on the lowercased artist alone. Thumbnail and album come from
     * the first matching track.
     */
    public final void loadArtists() {
        try {
            tracks = new ArrayList<>();
            sortItems = new ArrayList<>();
            tracks = trackRows();
            ArrayList<String> artists = new ArrayList<>();
            ArrayList<String> artistsDuplicate = new ArrayList<>();
            for (Track track : tracks) {
                artists.add(track.getArtist().toLowerCase(Locale.ROOT));
                artistsDuplicate.add(track.getArtist().toLowerCase(Locale.ROOT));
            }
            //remove duplicate artist
            Set<String> afterConversion = new HashSet<>();
            afterConversion.addAll(artists);
            artists.clear();           // for removal of older data
            artists.addAll(afterConversion);
            //get number of tracks per artist
            for (int i = 0; i < artists.size(); i++) {
                int itemCount = Collections.frequency(artistsDuplicate, artists.get(i));
                @SuppressLint({"StringFormatInvalid", "LocalSuppress"}) String totalTracks = String.valueOf(itemCount) + " " + (itemCount > 1 ? getString(R.string.tracks) : getString(R.string.track));
                String mediaId = "", album = "";
                for (Track track : tracks) {
                    if (track.getArtist().equalsIgnoreCase(artists.get(i))) {
                        mediaId = track.getMediaId();
                        album = track.getAlbum();
                        break;
                    }
                }
                // The label is the uppercased artist key, so "ann" becomes "ANN". The album and
                // thumbnail id come from the first track by that artist.
                sortItems.add(new TagInfo(artists.get(i).toUpperCase(Locale.ROOT), mediaId, totalTracks, album, 1));
            }
            int trackCount = sortItems.size();
            //show the item count in the subtitle
            getSupportActionBar().setSubtitle(getString(R.string.total) + " " + String.valueOf(trackCount));
            Collections.sort(sortItems, new SortItemComparator(8));
            BaseActivity.logEvent("SortActivityGetArtist");
        }
        catch (Exception error) {
            Logger.log(error.getLocalizedMessage());
        }
    }
    
    /**
     * Groups tracks by parent folder and sums their file sizes. It also rebuilds the static root
     * and label lists that the click listener uses later.
     */
    public final void loadFolders() {
        try {
            sortItems = new ArrayList<>();
            ArrayList<String> folderNames = new ArrayList<>();
            ArrayList<String> realFolderPaths = new ArrayList<>();
            ArrayList<String> folderNamesDuplicate = new ArrayList<>();
            // New lists on each call mean roots from an earlier call never remain, and the two
            // lists start empty and in step.
            folderPaths = new ArrayList<>();
            folderLabels = new ArrayList<>();
            //storage roots, shown as /sdcard<index> in folder names
            File[] externalStorage = getExternalFilesDirs(null);
            tracks = trackRows();
            if (externalStorage != null) {
                if (externalStorage.length > 0 && externalStorage[0] != null) {
                    for (int i = 0; i < externalStorage.length; i++) {
                        folderPaths.add(String.valueOf(externalStorage[i]));
                        // For example, "/storage/emulated/0/Android/data/p/files" is cut to
                        // "/storage/emulated/0" and labelled "/sdcard0". lastIndexOf returns -1
                        // when "/Android" is missing, and 0 when it starts the path; both fall to
                        // the else branch.
                        int endPath = folderPaths.get(i).lastIndexOf("/Android");
                        if (endPath > 0) {
                            folderPaths.set(i, folderPaths.get(i).substring(0, endPath));
                            // add(i, …) inserts at index i, which is the list's end because
                            // exactly one label is added per loop index. This keeps the labels
                            // aligned with folderPaths.
                            folderLabels.add(i, "/sdcard" + i);
                        } else {
                            folderLabels.add(i, folderPaths.get(i));
                        }
                    }
                }
                String filePath = "", dirPath;
                for (Track track : tracks) {
                    filePath = track.getPath();
                    // The first root found anywhere in the path (contains, not a prefix test) is
                    // swapped for its label. So "/storage/emulated/0/Music/a.mp3" becomes
                    // "/sdcard0/Music/a.mp3", with parent "/sdcard0/Music".
                    for (int i = 0; i < folderPaths.size(); i++) {
                        if (track.getPath().contains(folderPaths.get(i))) {
                            filePath = track.getPath().replace(folderPaths.get(i), folderLabels.get(i));
                            break;
                        }
                    }
                    dirPath = new File(filePath).getParent();
                    folderNames.add(dirPath);
                    folderNamesDuplicate.add(dirPath);
                }
            }
            // Without a root list, raw parent directories are used instead; with one, the loop
            // above already gave them, labelled or not.
            if (externalStorage == null) {
                for (Track track : tracks) {
                    String filePath = track.getPath();
                    folderNames.add(new File(filePath).getParent());
                    filePath = track.getPath();
                    folderNamesDuplicate.add(new File(filePath).getParent());
                }
            }
            //remove duplicate folder names
            Set<String> afterConversion = new HashSet<>();
            afterConversion.addAll(folderNames);
            folderNames.clear();
            // Both lists are filled from the same set, one after the other, so index j names the
            // same folder in each. The real path at j is then rebuilt below.
            realFolderPaths.clear();
            folderNames.addAll(afterConversion);
            realFolderPaths.addAll(afterConversion);
            //get number of tracks per folder
            for (int i = 0; i < folderNames.size(); i++) {
                int itemCount = Collections.frequency(folderNamesDuplicate, folderNames.get(i));
                @SuppressLint({"StringFormatInvalid", "LocalSuppress"}) String totalTracks = String.valueOf(itemCount) + " " + (itemCount > 1 ? getString(R.string.tracks) : getString(R.string.track));

                // Each labelled name is turned back into its real path by replacing the label with
                // its root. For example, "/sdcard0/Music" becomes "/storage/emulated/0/Music",
                // which is what the size sum compares against.
                for (int j = 0; j < folderNames.size(); j++) {
                    for (int k = 0; k < folderPaths.size(); k++) {
                        if (folderNames.get(j).contains(folderLabels.get(k))) {
                            String realPath = folderNames.get(j).replace(folderLabels.get(k), folderPaths.get(k));
                            realFolderPaths.set(j, realPath);
                        }
                    }
                }

                // Sizes are stored as strings and parsed as long. A non-numeric size throws, which
                // ends the load in the catch block with only the folders added so far.
                long totalSize = 0;
                for (int j = 0; j < tracks.size(); j++) {
                    Track currentItem = tracks.get(j);
                    String trackSize;
                    // Matching is by the parent folder's real path, as the count above.
                    if (new File(currentItem.getPath()).getParent().equals(realFolderPaths.get(i))) {
                        trackSize = currentItem.getSize();
                        // Tracks with an empty size are left out of the sum rather than
                        // parsed.
                        if (trackSize != null && !trackSize.isEmpty()) {
                            totalSize = totalSize + Long.valueOf(currentItem.getSize());
                        }
                    }
                }
                // A folder entry shows the labelled name, the track count and the summed size
                // formatted by Utils.formatSize.
                sortItems.add(new TagInfo(folderNames.get(i), totalTracks, Utils.formatSize(totalSize), "", 2));
            }
            int trackCount = sortItems.size();
            getSupportActionBar().setSubtitle(getString(R.string.total) + " " + String.valueOf(trackCount));
            Collections.sort(sortItems, new SortItemComparator(7));
            BaseActivity.logEvent("SortActivityGetFolder");
        }
        catch (Exception error) {
            Logger.log(error.getLocalizedMessage());
        }
    }
    
    @Override
    public final void onBackPressed() {
        // Counts the track rows with the same empty-album-id test as trackRows, so the subtitle
        // shows the total number of tracks again instead of the group count.
        int itemCount = 0;
        for (int i = 0; i < MusicProvider.songs.size(); i++) {
            if (((Track) MusicProvider.songs.get(i)).getAlbumId().isEmpty()) {
                itemCount = itemCount + 1;
            }
        }
        String totalTracks = String.valueOf(itemCount);
        Objects.requireNonNull(getSupportActionBar()).setSubtitle(getString(R.string.total) + " " + totalTracks);
        super.onBackPressed();
    }

    @SuppressLint({"SetTextI18n", "LocalSuppress"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_tag_layout);
        toolbar = findViewById(R.id.toolbar);
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        tabTitles = getResources().getStringArray(R.array.sortTabs);
        getSupportActionBar().setTitle(tabTitles[1]);
        
        recyclerView = findViewById(R.id.sortTagsRecyclerView);
        appContext = getApplicationContext();

        // The extra picks the first grouping and the matching title from the sortTabs array.
        // Indexes 1 to 3 line up with tagType 1 to 3.
        String sortItemType = getIntent().getStringExtra("TAGTYPE");
        if (sortItemType.equals("TAG_ARTIST")) {
            getSupportActionBar().setTitle(tabTitles[1]);
            loadArtists();
            tagType = 1;
        }
        else if (sortItemType.equals("TAG_ALBUM")) {
            getSupportActionBar().setTitle(tabTitles[2]);
            loadAlbums();
            tagType = 2;
        }
        else if (sortItemType.equals("TAG_FOLDER")) {
            getSupportActionBar().setTitle(tabTitles[3]);
            loadFolders();
            tagType = 3;
        }

        // Artists and albums use a two-column grid. Folders use a vertical list.
        if (tagType != 3) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        else {
            // reverseLayout puts the first item at the bottom, and stackFromEnd anchors the items
            // to the bottom edge as well.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        sortAdapter = new SortByTagAdapter(this, sortItems, tagType);
        recyclerView.setAdapter(this.sortAdapter);
        ImageButton closeButton = findViewById(R.id.sortActivityCancelButton);
        ImageButton artistButton = findViewById(R.id.sortActivityArtistsButton);
        ImageButton albumButton = findViewById(R.id.sortActivityAlbumsButton);
        ImageButton folderButton = findViewById(R.id.sortActivityFoldersButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks MainActivity to show all tracks before this screen closes.
                MainActivity.showAllTracks();
                finish();
            }
        });

        // The guard skips the reload when artists are already shown. Otherwise the list is
        // rebuilt, the title is reset, and a new adapter with tagType 1 is set on a two-column
        // grid.
        artistButton.setOnClickListener(v -> {
            if (tagType != 1) {
                getSupportActionBar().setTitle(tabTitles[1]);
                loadArtists();
                tagType = 1;
                sortAdapter.items = sortItems;
                sortAdapter.notifyDataSetChanged();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                sortAdapter = new SortByTagAdapter(appContext, sortItems, tagType);
                recyclerView.setAdapter(sortAdapter);
            }
        });

        albumButton.setOnClickListener(v -> {
            // tagType is set before loadAlbums here, unlike the artist button, but neither load
            // method reads it.
            if (tagType != 2) {
                getSupportActionBar().setTitle(tabTitles[2]);
                tagType = 2;
                loadAlbums();
                sortAdapter.items = sortItems;
                sortAdapter.notifyDataSetChanged();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                sortAdapter = new SortByTagAdapter(appContext, sortItems, tagType);
                recyclerView.setAdapter(sortAdapter);
            }
        });

        // Unlike the other two buttons, this one has no guard and reloads on every tap. It also
        // shows folders in a one-column grid rather than the reversed list used in onCreate.
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportActionBar().setTitle(tabTitles[3]);
                tagType = 3;
                loadFolders();
                sortAdapter.items = sortItems;
                sortAdapter.notifyDataSetChanged();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(SortByTagActivity.this, 1);
                recyclerView.setLayoutManager(gridLayoutManager);
                sortAdapter = new SortByTagAdapter(appContext, sortItems, tagType);
                recyclerView.setAdapter(sortAdapter);
            }
        });
        loadBannerAd();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The search item is made visible, and its SearchView is kept in a field for later use.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        menu.findItem(R.id.searchButton);
        MenuItem searchItem = menu.findItem(R.id.searchButton);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) searchItem.getActionView();
        this.searchView = searchView;
        View closeButton = searchView.findViewById(R.id.search_close_btn);
        // Hides the keyboard, hides the close button and collapses the search field.
        final View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                closeButton.setVisibility(View.GONE);
                menu.findItem(R.id.searchButton);
                searchView.onActionViewCollapsed();
            }
        };
        closeButton.setOnClickListener(closeClickListener);
        // Attach and detach events of the search view are passed to SortSearchAttachListener with
        // this activity.
        searchView.addOnAttachStateChangeListener(new SortSearchAttachListener(this));
        // Query text changes go to QueryTextListener, built with this activity and the value 22.
        final QueryTextListener queryTextHandler = new QueryTextListener(this, 22);
        searchView.setOnQueryTextListener(queryTextHandler);
        // replaces the listener set above
        closeButton.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            closeButton.setVisibility(View.GONE);
            searchView.onActionViewCollapsed();
        });

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When the flag is set, the activity restarts itself with the same intent. The flag is
        // cleared first so the new instance does not restart again, and the zero transitions
        // remove the animation.
        if (BaseActivity.notificationEnabled) {
            BaseActivity.notificationEnabled = false;
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }
}
