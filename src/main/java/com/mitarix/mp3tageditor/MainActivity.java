/*
 * Shows the device's audio tracks in a list and starts tag editing, lyrics search, deletion or
 * playback for the tracks the user selects. The list is bound to the static
 * BaseActivity.songListAdapter, and the static Mp3ListAdapter.filteredItems and
 * Mp3ListAdapter.selectedItems decide what is shown and what each action works on. A long press
 * turns on selection and opens a bottom sheet. Its buttons set the static isAutoTag,
 * isLyricsSearch and isDeleteMode flags, then canStartAction gates the action and startAction
 * either opens the editor or runs BatchTagTask. On Android 11 and later, queued file changes in
 * pendingWrites are applied by requestMediaWriteAccess and applyPendingChanges: writable items are
 * applied at once, and the rest wait for a system write request that returns with code 55 to
 * onActivityResult.
 */
package com.mitarix.mp3tageditor;

import androidx.appcompat.app.ActionBar;
import app.tagger.AlbumArtLoader;
import cache.EmptyCallback;
import logging.Logger;
import permissions.PermissionRequester;
import app.player.ui.PlayerTrack;
import app.storage.StorageHelper;
import thumbnails.ThumbnailCleaner;
import app.library.QueueItem;
import app.library.Track;
import library.TrackInfo;
import app.library.ArtworkTrack;
import util.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Many fields are static, so other classes and later instances share them. Each new instance
 * rebinds bottomSheet, songList and selectedCountView to its own views in onCreate.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public app.fingerprint.Fingerprinter fingerprinter;
    public DrawerLayout drawerLayout;
    /**
     * context and activity both point to this instance and stay null until onCreate runs.
     * onActivityResult passes activity to applyPendingChanges, and contextOf returns context.
     */
    public MainActivity context;
    public MainActivity activity;
    /**
     * Bound in onCreate to the newest instance's sheet. It starts hidden and is expanded by a long
     * press or by select-all.
     */
    public static BottomSheetBehavior bottomSheet;
    public String[] groupTitles;
    /**
     * Empty means the full list is shown. A non-empty value hides the search and sort menu items,
     * and with PLAYER_PLAY it becomes the toolbar title.
     */
    public static String filterText = "";
    public static ListView songList;
    /**
     * While this is true, the delete icon and the delete label both ignore taps.
     */
    public Boolean deleteLocked = false;
    /**
     * QueueItem.index points into this list, and applyPendingChanges casts each element it reads
     * to ArtworkTrack.
     */
    public static ArrayList editedTracks = new ArrayList<>();
    public final MusicProvider musicProvider = new MusicProvider(this);
    public String actionTitle;
    public SharedPreferences defaultPreferences;
    public long lastBackPressTime;
    public static boolean isAutoTag;
    public static boolean isLyricsSearch;
    /**
     * applyPendingChanges reads this flag to decide whether a dequeued item is written back or
     * deleted.
     */
    public static boolean isDeleteMode;
    /**
     * Cleared on back press, on any EXITPLAYERACTIVITY extra, and when startAction refuses a
     * selection that is too large.
     */
    public static boolean batchRunning;

    /**
     * Holds QueueItem entries. applyPendingChanges removes each entry as it is applied.
     */
    public static ArrayList pendingWrites = new ArrayList<>();
    /**
     * Rebuilt by every requestMediaWriteAccess call on Android 11 and later. applyPendingChanges
     * reads the sizes of this list and ungrantedUris, so it expects that method to have run first.
     */
    public static ArrayList<Uri> grantedUris;
    public static ArrayList<Uri> ungrantedUris;
    /**
     * Holds the number of items the last applyPendingChanges call took off the queue, and that
     * number is shown in its toast.
     */
    public static int updatedCount = 0;
    public static boolean isAutoTag() {
        return isAutoTag;
    }

    public static boolean isLyricsSearch() {
        return isLyricsSearch;
    }

    public static boolean isDeleteMode() {
        return isDeleteMode;
    }

    public NavigationView navigationView;
    public View contentView;

    /**
     * Intent extras tune the screen as it is created: FILTER, PLAYER, EXITPLAYERACTIVITY,
     * ACTION_BAR_TITLE, SORT_TYPE, PLAYER_PLAY and PROGRAM_PURCHASED. The title steps run in
     * order, so a later step overrides an earlier one.
     */
    public final void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout would
        // inflate with the default theme.
        setTheme(R.style.AppThemeA);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        this.activity = this;
        this.groupTitles = this.getResources().getStringArray(R.array.search_groups);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.navigationView = (NavigationView) this.findViewById(R.id.navigation_view);
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // setSupportActionBar must come before getSupportActionBar, or the next line would get no
        // action bar. updateUntaggedCount depends on the same action bar.
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setTitle(this.groupTitles[0]);
        this.loadPreferences();
        // The adapter is kept in the static songListAdapter, which the static helpers below depend
        // on.
        songListAdapter = new Mp3ListAdapter(this, this.musicProvider, new EmptyCallback(15));

        // Background thread the adapter uses to load album thumbnails
        try {
            songListAdapter.imageThread = new HandlerThread("get-images");
            songListAdapter.imageThread.start();
            Looper looper = songListAdapter.imageThread.getLooper();
            new Handler(looper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        songList = (ListView) this.findViewById(R.id.lv_songs);
        songList.setAdapter(songListAdapter);
        songList.setOnItemClickListener(this);
        songList.setOnItemLongClickListener(this);
        // An empty FILTER value reloads every track through queryTracks. A non-empty value is only
        // stored in filterText.
        if (this.getIntent().hasExtra("FILTER")) {
            filterText = this.getIntent().getStringExtra("FILTER");
            if (filterText.isEmpty()) {
                Mp3ListAdapter.filteredItems = MusicProvider.instance.queryTracks();
                songListAdapter.notifyDataSetChanged();
            }
        }

        // With PLAYER set to "1", the player opens at once for whatever is selected at that
        // moment. See openPlayer for what happens when nothing is selected.
        if (this.getIntent().hasExtra("PLAYER")) {
            String playerExtra = this.getIntent().getStringExtra("PLAYER");
            if (playerExtra.equals("1")) {
                this.openPlayer();
            }
        }

        // Any EXITPLAYERACTIVITY extra clears the batch-running flag. The value "2" also resets the
        // list filter to empty.
        if (this.getIntent().hasExtra("EXITPLAYERACTIVITY")) {
            String exitExtra = this.getIntent().getStringExtra("EXITPLAYERACTIVITY");
            batchRunning = false;
            if (exitExtra.equals("2")) {
                Mp3ListAdapter.filterItems("");
            }
        }

        // Without ACTION_BAR_TITLE, the first search group title is used. That title also becomes
        // the player title passed on by openPlayer.
        if (this.getIntent().hasExtra("ACTION_BAR_TITLE")) {
            this.actionTitle = this.getIntent().getStringExtra("ACTION_BAR_TITLE");
            this.getSupportActionBar().setTitle(this.actionTitle);
        } else {
            this.actionTitle = this.groupTitles[0];
            this.getSupportActionBar().setTitle(this.groupTitles[0]);
        }

        // SORT_TYPE only needs to be present, whatever its value. It replaces the drawer toggle
        // with a back arrow, and then neither the drawer listener nor the navigation item listener
        // is installed.
        if (this.getIntent().hasExtra("SORT_TYPE")) {
            this.toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        } else {
            // The navigation view is brought to the front so that it draws above the content and
            // gets the touches while open.
            navigationView.bringToFront();
            this.navigationView.setNavigationItemSelectedListener(new MainActivityCallback(this));
            ActionBarDrawerToggle toggle = new MainDrawerToggle(this, this.drawerLayout, this.toolbar);
            this.drawerLayout.setDrawerListener(toggle);
            toggle.syncState();
        }
        // This runs after the ACTION_BAR_TITLE step, so a non-empty filter text overrides that
        // title.
        if (getIntent().hasExtra("PLAYER_PLAY")) {
            if (!filterText.isEmpty()) {
                getSupportActionBar().setTitle(filterText);
            }
        }

        // The restart dialog uses DeleteDialogCallback with mode 0, and confirmDelete uses the
        // same callback class with mode 1.
        if (getIntent().hasExtra("PROGRAM_PURCHASED")) {
            Utils.logFields(BaseActivity.purchaseFields);
            BaseActivity.logEvent("BillingProgramPurchased");
            CustomDialogTwoButtons.showDialog(this, getString(R.string.app_restarted_trial_version_changed), getString(R.string.yes),
                    getString(R.string.restart_now), getString(R.string.cancel), new DeleteDialogCallback(this, 0));
        }


        ImageButton imgBtnClearFilter = (ImageButton) findViewById(R.id.imgBtnClearFilter);
        ImageButton imgBtnSortByArtist = (ImageButton) findViewById(R.id.imgBtnSortByArtist);
        ImageButton imgBtnSortByAlbum = (ImageButton) findViewById(R.id.imgBtnSortByAlbum);
        ImageButton imgBtnSortByFolder = (ImageButton) findViewById(R.id.imgBtnSortByFolder);

        // Clearing the filter shows the whole of MusicProvider.songs again.
        imgBtnClearFilter.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showAllTracks();
                    }
                }
        );
        imgBtnSortByArtist.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        openSortByArtist();
                    }
                }
        );
        imgBtnSortByAlbum.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        openSortByAlbum();
                    }
                }
        );
        imgBtnSortByFolder.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        openSortByFolder();
                    }
                }
        );
        // defaultPreferences is only assigned here, after loadPreferences has already run above.
        // firstRunDone defaults to false when the key is absent.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        BaseActivity.firstRunDone = this.defaultPreferences.getBoolean("pref_isAppFirstTime", false);

        bottomSheet = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN); // Hide at First
        ImageView ImgcheckAll = (ImageView) findViewById(R.id.ImgcheckAll);
        ImageView ImgcloseSheet = (ImageView) findViewById(R.id.ImgcloseSheet);
        ImageView ImgAutoTag = (ImageView) findViewById(R.id.ImgAutoTag);
        ImageView ImgManualTag = (ImageView) findViewById(R.id.ImgManualTag);
        ImageView ImgLyricsTag = (ImageView) findViewById(R.id.ImgLyricsTag);
        ImageView ImgOpenPlayer = (ImageView) findViewById(R.id.ImgOpenPlayer);
        ImageView ImgDelete = (ImageView) findViewById(R.id.ImgDelete);
        final TextView txtAutoTag = (TextView) findViewById(R.id.txtAutoTag);
        TextView txtManualTag = (TextView) findViewById(R.id.txtManualTag);
        TextView txtPlayer = (TextView) findViewById(R.id.txtPlayer);
        TextView txtLyricsTag = (TextView) findViewById(R.id.txtLyricsTag);
        TextView txtDelete = (TextView) findViewById(R.id.txtDelete);
        selectedCountView = (TextView) findViewById(R.id.txtCount);

        // Select-all picks only tracks with an empty album id, the same test updateUntaggedCount
        // uses to count untagged tracks. selectedItems is a HashSet holding the same objects, so
        // pressing it again does not add a track twice.
        ImgcheckAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.debug();
                Mp3ListAdapter adapter = BaseActivity.songListAdapter;
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Select every listed track that has no album id
                for (int i = 0; i < Mp3ListAdapter.filteredItems.size(); i++) {
                    if (((Track) Mp3ListAdapter.filteredItems.get(i)).getAlbumId().isEmpty()) {
                        Mp3ListAdapter.selectedItems.add((Track) Mp3ListAdapter.filteredItems.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                selectedCountView.setText(String.valueOf(Mp3ListAdapter.selectedItems.size()));
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        ImgcloseSheet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                songListAdapter.clearSelection();
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // For auto-tag, canStartAction runs before the mode flags are set, so a blocked tap leaves
        // the previous flags in place.
        ImgAutoTag.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (canStartAction(MainActivity.this, 0)) return;
                isAutoTag = true;
                isDeleteMode = false;
                isLyricsSearch = false;
                BaseActivity.logEvent("MA_MenuAutotagMain");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Mode 0 runs BatchTagTask under a progress dialog, unless more than three tracks
                // are selected without premium.
                MainActivity.startAction(MainActivity.this, 0);

                Logger.debug();
            }
        });
        // Manual tagging clears all three flags before the trial check, so the flags are reset
        // even when the action is blocked. Mode 1 only checks the trial limit when more than one
        // track is selected.
        ImgManualTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isLyricsSearch = false;
                isAutoTag = false;
                isDeleteMode = false;
                if (canStartAction(MainActivity.this, 1)) return;
                BaseActivity.logEvent("MA_MenuManuallyTag");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                MainActivity.startAction(MainActivity.this, 1);
            }
        });
        // Lyrics search goes the same way as auto-tag. The only difference is which flag is set,
        // and BatchTagTask receives this activity.
        ImgLyricsTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canStartAction(MainActivity.this, 0)) return;
                isLyricsSearch = true;
                isAutoTag = false;
                isDeleteMode = false;
                BaseActivity.logEvent("MA_MenuLyricsSearch");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                MainActivity.startAction(MainActivity.this, 0);


            }
        });
        // Delete only opens a confirmation dialog. The deletion itself happens later, through
        // DeleteDialogCallback.
        ImgDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!deleteLocked) {
                    confirmDelete();
                }
            }
        });
        ImgOpenPlayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.logEvent("MA_PlayerCalled");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                openPlayer();
            }
        });
        // The text labels repeat the icon handlers line for line, so any change to an action must
        // be made in both places.
        txtAutoTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canStartAction(MainActivity.this, 0)) return;
                isAutoTag = true;
                isDeleteMode = false;
                isLyricsSearch = false;
                BaseActivity.logEvent("MA_MenuAutotagMain");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                MainActivity.startAction(MainActivity.this, 0);
            }
        });
        txtManualTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isLyricsSearch = false;
                isAutoTag = false;
                isDeleteMode = false;
                if (canStartAction(MainActivity.this, 1)) return;
                BaseActivity.logEvent("MA_MenuManuallyTag");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                MainActivity.startAction(MainActivity.this, 1);
            }
        });
        txtLyricsTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canStartAction(MainActivity.this, 0)) return;
                isLyricsSearch = true;
                isAutoTag = false;
                isDeleteMode = false;
                BaseActivity.logEvent("MA_MenuLyricsSearch");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                MainActivity.startAction(MainActivity.this, 0);
            }
        });
        txtDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!deleteLocked) {
                    confirmDelete();
                }
            }
        });
        txtPlayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.logEvent("MA_PlayerInvoked");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                openPlayer();
            }
        });
    }

    public final void onResume() {


        super.onResume();
        // Settings changed on another screen take effect on return, in the list and the editor.
        this.loadPreferences();
        songListAdapter.notifyDataSetChanged();
        // This runs on every resume. Android 13 and later ask for READ_MEDIA_AUDIO, and older
        // versions ask for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, the permission callback is a MainSearchListener. Older
            // versions get a MainActivityCallback.
            PermissionRequester.request(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new MainSearchListener(this));
        }

        //Android 12L (API level 32) and older
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            PermissionRequester.request(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new MainActivityCallback(this));
        }

    }

    /**
     * On Android 13 and later, every receiver registered through this activity is marked exported,
     * so it can receive broadcasts from outside the app. Older versions use the plain overload,
     * which has no such flag.
     */
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        final MenuItem sortItem = menu.findItem(R.id.action_sort_tracks);
        final ImageView deleteIcon = (ImageView) findViewById(R.id.ImgDelete);

        // Search and sort are offered only on the unfiltered list. A filtered view hides both menu
        // items.
        if (filterText.isEmpty()) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.setVisible(true);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.addOnAttachStateChangeListener(new SearchViewAttachListener(this, sortItem, deleteIcon));
            searchView.setOnQueryTextListener(new MainSearchListener(this));
            final View closeButton = searchView.findViewById(R.id.search_close_btn);
            // The close button hides the keyboard and itself, then collapses the search item. item
            // and searchItem are the same menu entry.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close keyboard
                    Utils.hideKeyboard(context, songList);

                    // Hide search close btn
                    closeButton.setVisibility(View.GONE);
                    // Close the SearchView
                    item.collapseActionView();
                }
            });

        } else {
            item.setVisible(false);
            sortItem.setVisible(false);
        }
        return true;
    }


    public final void onDestroy() {
        // This screen's own adapter: songListAdapter is shared and may belong to a newer instance.
        Mp3ListAdapter adapter = (Mp3ListAdapter) ((ListView) findViewById(R.id.lv_songs)).getAdapter();
        try {
            // quit stops the image looper, and join waits until the thread ends. Any exception,
            // such as a null thread or an interrupt, is only printed, so super.onDestroy still
            // runs.
            adapter.imageThread.quit();
            adapter.imageThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapter.imageThread.quit();
            adapter.imageThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * When busy is false, a tap clears the selection and opens the editor for that one track, but
     * only if its album id is empty. Other tracks do nothing. When busy is true, the tap toggles
     * the track's selection instead.
     */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!BaseActivity.busy) {
            songListAdapter.clearSelection();
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN); // hide bottom sheet
            Track oldSongTags = (Track) this.songListAdapter.getItem(position);
            if (oldSongTags.getAlbumId().isEmpty()) {
                // The editor gets a new Track that carries the same ten fields, so it does not
                // hold the list's own object.
                Track songTags = new Track(oldSongTags.getPath(), oldSongTags.getArtist(), oldSongTags.getTitle(), oldSongTags.getAlbum(), oldSongTags.getMediaId(), oldSongTags.getTrackNumber(), oldSongTags.getSize(),
                        oldSongTags.getDurationMs(), oldSongTags.getReleaseYear(), oldSongTags.getDateAddedText());
                Intent intent = new Intent(this, Mp3Activity.class);
                intent.putExtra("MP3INFO", songTags);
                intent.putExtra("MP3INDEX", position);
                intent.putExtra("REFRESH_ACTIVITY", "1");
                startActivity(intent);
            }
        } else {
            songListAdapter.toggleSelection(position);
            selectedCountView.setText(String.valueOf(Mp3ListAdapter.selectedItems.size()));
        }

    }

    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press sets busy to true, so later taps toggle selection instead of opening the
        // editor. Returning true consumes the press, so no click follows it.
        songListAdapter.setSelectionMode(true);
        songListAdapter.toggleSelection(position);
        checkboxesEnabled = true;
        busy = true;
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        selectedCountView.setText(String.valueOf(Mp3ListAdapter.selectedItems.size()));
        return true;
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort_tracks) {
            songListAdapter.clearSelection();
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            // The selection is cleared and the sheet hidden before the sort dialog opens. The
            // untagged subtitle is then refreshed.
            SortingSheetDialogFragment bottomSheetDialog = new SortingSheetDialogFragment();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            bottomSheetDialog.show(mFragmentManager, "BS_DIALOG");
            updateUntaggedCount();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Presses are handled in order: close the drawer, then leave a non-empty selection, then exit
     * on a second press within 2000 ms. The first two return before lastBackPressTime is updated,
     * so they never count toward the double press. For example, a toast press at 10000 followed by
     * a press at 11500 exits, because 12000 is greater than 11500. A second press at 12500 only
     * shows the toast again.
     */
    public final void onBackPressed() {
        batchRunning = false; // if back button was pressed
        if (drawerLayout.isDrawerOpen(navigationView)) {
            this.drawerLayout.closeDrawers();
            return;
        } else if (songListAdapter.isSelectionMode() && Mp3ListAdapter.selectedItems.size() > 0) {
            songListAdapter.setSelectionMode(false);
            songListAdapter.clearSelection();
            songListAdapter.notifyDataSetChanged();
            return;

        } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // Before finishAffinity closes every activity in this task's affinity, the image
            // thread is stopped the same way onDestroy does it.
            super.onBackPressed();
            Mp3ListAdapter adapter = songListAdapter;
            try {
                adapter.imageThread.quit();
                adapter.imageThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.finishAffinity();

        } else {
            Toast.makeText(this.getApplicationContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }


    /**
     * Closing a panel with nothing selected leaves selection mode. A panel closed with items still
     * selected keeps selection mode on.
     */
    public final void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        if (Mp3ListAdapter.getSelectedItems().size() == 0) {
            songListAdapter.setSelectionMode(false);
        }
    }

    public final void confirmDelete() {
        BaseActivity.logEvent("TrialLimitReachedDialog_v" + BaseActivity.appVersion);
        // The confirmation uses DeleteDialogCallback with mode 1, and "No" and "Yes" are passed as
        // the two button labels.
        CustomDialogTwoButtons.showDialog(this, "Are you sure you want to delete the selected music?", "Deletion",
                "No", "Yes", new DeleteDialogCallback(this,1));

    }
    /**
     * Any exception from clearThumbnailCache is logged by its message and swallowed, so callers
     * never see it.
     */
    public static void clearThumbnailsSafely(MainActivity activity, int mode) {
        try {
            activity.clearThumbnailCache(mode);
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
    }


    /**
     * Only direct children of filesDir/albumthumbs are deleted, and each delete result is ignored.
     * File.delete fails on a subdirectory that is not empty, so such a directory stays.
     */
    public final void clearThumbnailCache(Integer mode) {
        new StorageHelper(this);
        String path = this.getFilesDir().getPath() + "/albumthumbs";
        File cacheDir = new File(path);
        if (cacheDir.isDirectory()) {
            String[] children = cacheDir.list();
            for (int i = 0; i < children.length; ++i) {
                File f = new File(cacheDir, children[i]);
                f.delete();
            }
        }
        // Value 1 reloads results behind a progress dialog, while any other value cleans
        // thumbnails on a new background thread. A null mode throws on unboxing.
        if (mode == 1) {
            this.runTaskWithProgress(R.string.progress_rescan, new SearchResultsLoader(this, mode));
        } else {
            Thread t = new Thread(new ThumbnailCleaner(mode));
            t.start();
        }
    }

    /**
     * Counts the tracks in MusicProvider.songs with an empty album id, and shows and returns that
     * count. For example, 10 songs with 3 empty ids give the subtitle "untagged 3" and the return
     * value "3". requireNonNull relies on the toolbar installed in onCreate.
     */
    public final String updateUntaggedCount() {
        int songTagCount = 0;
        for (int i = 0; i < MusicProvider.songs.size(); i++) {
            if (((Track) MusicProvider.songs.get(i)).getAlbumId().isEmpty()) {
                songTagCount++;
            }
        }
        String untagged = String.valueOf(songTagCount);
        ActionBar safeActionBar = getSupportActionBar();
        Objects.requireNonNull(safeActionBar);
        safeActionBar.setSubtitle(getString(R.string.untagged) + " " + untagged);
        return untagged;
    }


    /**
     * Sorts the full song list by pref_sortingCriteria, which defaults to 2, and stores the result
     * in both MusicProvider and filteredItems. Any filter in place is replaced by the whole sorted
     * list. BaseActivity.preferences and songListAdapter must already be set.
     */
    public static void applySortCriteria() {
        BaseActivity.sortingCriteria = BaseActivity.preferences.getInt("pref_sortingCriteria", 2);
        List<Track> sortedTracks = Mp3ListAdapter.sortItemsByField(BaseActivity.sortingCriteria, MusicProvider.songs);
        MusicProvider.setSongs(sortedTracks);
        Mp3ListAdapter.filteredItems = sortedTracks;
        songListAdapter.notifyDataSetChanged();
        BaseActivity.logEvent("ACTIVE_SORT_" + BaseActivity.sortingCriteria);
    }

    /**
     * filteredItems then refers to the same list object as MusicProvider.songs, so later changes
     * to songs show up in the list too. The adapter is also bound to the static songList again.
     */
    public static void showAllTracks() {
        Mp3ListAdapter.filteredItems = MusicProvider.songs;
        songListAdapter.notifyDataSetChanged();
        songListAdapter.notifyDataSetChanged();
        songList.setAdapter(songListAdapter);
    }

    /**
     * Each selected track's mediaId must parse as a long. An empty or non-numeric mediaId throws
     * NumberFormatException before any intent is sent.
     */
    public final void openPlayer() {

        // The queue follows the order of getSelectedItems. Each track's mediaId is parsed into the
        // long id that PlayerTrack takes.
        ArrayList<PlayerTrack> playerQueue = new ArrayList<>();
        ArrayList<Track> selectedTracks = Mp3ListAdapter.getSelectedItems();
        for (int i = 0; i < selectedTracks.size(); i++) {
            Track track = selectedTracks.get(i);
            PlayerTrack playertrack = new PlayerTrack(
                    track.getPath(),
                    track.getTitle(),
                    track.getArtist(),
                    track.getDurationMs(),
                    Long.parseLong(track.getMediaId())
            );
            // Inserting at i is the same as appending here, because i always equals the current
            // queue size.
            playerQueue.add(i, playertrack);
        }
        // Player already running and nothing selected: bring it to the front
        if (isMusicServiceRunning() && playerQueue.size() == 0) {
            Intent intent = new Intent(this, PlayerActivity.class);
            // REORDER_TO_FRONT brings an existing PlayerActivity forward without new tracks or a
            // new title.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        // Player already running: hand it the selected tracks
        else if (isMusicServiceRunning() && playerQueue.size() > 0) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("MP3LIST", playerQueue);
            intent.putExtra("PLAYERACTIONBARTITLE", actionTitle);
            intent.putExtra("CALLEDFROMACTIVTY", "MAINACTIVITY");
            // CLEAR_TOP finishes any activities above an existing PlayerActivity in this task
            // before it receives the new list.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // No player running and nothing selected
        else if (!isMusicServiceRunning() && playerQueue.size() == 0) {
            Toast.makeText(context, R.string.select_one_or_more_tracks, Toast.LENGTH_SHORT).show();
        }
        // Start the player with the selected tracks
        else if (!isMusicServiceRunning() && playerQueue.size() > 0) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("MP3LIST", playerQueue);
            intent.putExtra("PLAYERACTIONBARTITLE", actionTitle);
            intent.putExtra("CALLEDFROMACTIVTY", "MAINACTIVITY");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // Applies the queued tag edits or deletions to the loaded song list
    public final void applyPendingChanges(MainActivity mainActivity) {
        MusicProvider provider = MusicProvider.instance;
        // Only the items writable now are applied, and each leaves the queue, so the others wait
        // for the user's answer to the write request and none is applied twice.
        int appliedCount = 0;
        // remove(i--) keeps the index on the element that moved into the freed slot. For example,
        // with [A writable, B not, C writable]: A is removed and i goes back to 0, B is skipped at
        // 0, C is removed at 1, and [B] is left.
        for (int i = 0; i < pendingWrites.size(); i++) {
            QueueItem item = (QueueItem) pendingWrites.get(i);
            if (!item.hasWriteAccess) {
                continue;
            }
            pendingWrites.remove(i--);
            appliedCount++;
            // index points into editedTracks, not into MusicProvider.songs. The song position is
            // found by path, and -1 means the track is no longer listed, so the item is skipped.
            ArtworkTrack track = (ArtworkTrack) editedTracks.get(item.index);
            int index = Utils.indexOfPath(track.getPath(), MusicProvider.songs);

            // A dequeued item whose path is no longer listed is still counted in appliedCount. Its
            // change is simply not made.
            if (index != -1 && MusicProvider.songs.size() > 0 && !isDeleteMode) {
                new AlbumArtLoader(mainActivity);
                // In write mode, the tags are written to the file first and the list entry is
                // replaced. Then the provider's album art (only when artwork2 is set) and its tag
                // fields are updated.
                AlbumArtLoader.writeTags(track, track.getPath());
                track.setDurationMs(track.getDurationMs());
                track.setSize(track.getSize());
                MusicProvider.songs.set(index, track);
                if (track.artwork2 != null) {
                    provider.updateAlbumArt(track, track.getAlbumId(), track.artwork2, false);
                }
                provider.updateTags(track.getMediaId(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getReleaseYear(), track.getTrackNo(), track.getDurationMs());
            } else if (index != -1 && MusicProvider.songs.size() > 0 && isDeleteMode) {
                new StorageHelper(this.context);
                // The list and provider entries are dropped only when the file deletion reports
                // success. A failed deletion has already left the queue and been counted. After a
                // success, the list is re-queried, re-sorted and its subtitle recounted.
                if (StorageHelper.deleteFileOrDocument(track.getPath())) {
                    MusicProvider.songs.remove(index);
                    provider.deleteSong(track.getMediaId());
                    provider.queryTracks();
                   applySortCriteria();
                    updateUntaggedCount();
                }
            }
        }

        // The toast counts the items this call applied: the granted ones at once, the others when
        // the user allows the write request.
        int successCount = grantedUris.size();
        int failedCount = ungrantedUris.size();
        updatedCount = appliedCount;

        if (ungrantedUris.size() == 0 && grantedUris.size() > 0) {
            Toast.makeText(mainActivity, updatedCount + " " + mainActivity.getString(R.string.updated_automatically), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mainActivity, updatedCount + " " + mainActivity.getString(R.string.updated_automatically), Toast.LENGTH_SHORT).show();
        }
    }
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 marks pref_IsAskedForPermission as true before the result is checked, so a
        // cancelled request also counts as asked.
        if (requestCode == 0) {
            PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                    .edit()
                    .putBoolean("pref_IsAskedForPermission", true).apply();
            this.loadPreferences();
        }

        if (requestCode == 0 || requestCode == 1) {
            // A cancelled code 0 returns quietly. A cancelled code 1 finishes this activity, and a
            // successful code 1 also finishes it further down.
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == 0) {
                    return;
                } else if (requestCode == 1) {
                    this.finish();
                    return;
                }
            }

            Uri treeUri = data.getData();
            // Only the read and write grant bits of the returned flags are kept.
            // takePersistableUriPermission keeps access to the chosen tree after the app restarts.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.grantUriPermission(this.getPackageName(), treeUri, takeFlags);
            this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            Toast.makeText(this.context, R.string.documentfile_immediately_accessible, Toast.LENGTH_SHORT).show();

            List<UriPermission> persistedUris = StorageHelper.appContext.getContentResolver().getPersistedUriPermissions();

            for (int i = 0; i < persistedUris.size(); i++) {
                String uriString = Objects.toString(persistedUris.get(i).getUri());
            }

            persistedUris.size();
            if (persistedUris.size() > 0) {
                persistedUris.get(0).getUri();

            }

            // Log Event
            BaseActivity.logEvent("PermissionGrantedMainActivity");

            if (requestCode == 1) {
                finish();
            }
        }
        // The else branch runs for every result that is not an OK answer to code 55, whatever its
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11
            if (requestCode == 55
                    && resultCode == Activity.RESULT_OK) {
                // The user allowed the write request: the items still queued may now be written.
                for (Object queued : pendingWrites) {
                    ((QueueItem) queued).hasWriteAccess = true;
                }
                applyPendingChanges(activity);
                showInterstitialAd();

            } else {
                BaseActivity.logEvent("MA_PermisionDilaogCanceled");
                Logger.debug();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Returns true when the trial limit blocks the action
    public static boolean canStartAction(MainActivity activity, int preferredEditSearch) {
        TextView selectedAmountView = selectedCountView;
        HashSet selectedTracks = Mp3ListAdapter.selectedItems;
        selectedAmountView.setText(String.valueOf(selectedTracks.size()));

        // Selected tracks
        if (selectedTracks.size() > 1 && preferredEditSearch == 1) {
            if (activity.checkTrialLimit(activity.getString(R.string.please_purchase))) {
                BaseActivity.songListAdapter.clearSelection();
                return true;
            }
        } else {
            if (preferredEditSearch == 0) {
                if (activity.checkTrialLimit(activity.getString(R.string.please_purchase))) {
                    BaseActivity.songListAdapter.clearSelection();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * More than three selected tracks without premium show the limit dialog whatever the mode, so
     * exactly three are allowed. Otherwise, mode 1 opens the editor and any other mode runs
     * BatchTagTask under a progress dialog.
     */
    public static void startAction(MainActivity activity, int preferredEditSearch) {
        BaseActivity.trackList = Mp3ListAdapter.getSelectedItems();

        if (BaseActivity.trackList.size() > 3 && !BaseActivity.isPremium) {
            activity.showTrialLimitDialog(activity.getString(R.string.you_exceeded_allowed_selection));
            BaseActivity.logEvent("MainActivitLimityMoreThanAllowedSelected");
            batchRunning = false;
            // The selection mode is flipped from its current state, not set to a fixed value.
            BaseActivity.songListAdapter.setSelectionMode(!BaseActivity.songListAdapter.isSelectionMode());
        } else if (preferredEditSearch == 1) {
            ArrayList editorTracks = new ArrayList<Track>();
            BaseActivity.trackList = new ArrayList<>();
            BaseActivity.trackList = Mp3ListAdapter.getSelectedItems();

            for (int i = 0; i < BaseActivity.trackList.size(); i++) {
                // Each selected track is copied into a new Track with the same ten fields. The
                // editor then starts at index 0 of that copy list.
                Track trackCopy = new Track(
                        ((Track) BaseActivity.trackList.get(i)).getPath(),
                        ((Track) BaseActivity.trackList.get(i)).getArtist(),
                        ((Track) BaseActivity.trackList.get(i)).getTitle(),
                        ((Track) BaseActivity.trackList.get(i)).getAlbum(),
                        ((Track) BaseActivity.trackList.get(i)).getMediaId(),
                        ((Track) BaseActivity.trackList.get(i)).getTrackNumber(),
                        ((Track) BaseActivity.trackList.get(i)).getSize(),
                        ((Track) BaseActivity.trackList.get(i)).getDurationMs(),
                        ((Track) BaseActivity.trackList.get(i)).getReleaseYear(),
                        ((Track) BaseActivity.trackList.get(i)).getDateAddedText());

                editorTracks.add(trackCopy);
            }
            Intent intent;
            intent = new Intent(activity, Mp3Activity.class);
            intent.putExtra("MP3LIST", editorTracks);
            intent.putExtra("MP3INDEX", 0);
            intent.putExtra("REFRESH_ACTIVITY", "1");
            activity.startActivity(intent);
            // The selection is cleared after the editor starts, since the intent already holds the
            // copies.
            BaseActivity.songListAdapter.clearSelection();
        } else {
            activity.runTaskWithProgress(R.string.progress_working, new BatchTagTask(activity));

        }
    }

    /**
     * pref_Registered or isPremium turns ads off and hides the purchase menu item. Otherwise
     * isPremium is set to false and the item is shown.
     */
    public static void applyRegistrationState(MainActivity activity) {
        if (PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext())
                .getBoolean("pref_Registered", false)) {
            BaseActivity.disableAds();
            activity.updatePurchaseMenuItem(true);
        } else if (BaseActivity.isPremium) {
            BaseActivity.disableAds();
            activity.updatePurchaseMenuItem(true);
        } else {
            BaseActivity.isPremium = false;
            activity.updatePurchaseMenuItem(false);
        }
    }

    public final void updatePurchaseMenuItem(boolean registered) {
        navigationView.getMenu().findItem(R.id.nav_purchase).setVisible(!registered);
    }

    // "Restart now" after a purchase: the main screen starts afresh, so the premium state reloads.
    public final void restartMainScreen() {
        songListAdapter.clearSelection();
        // The selection is cleared first because selectedItems is static and would carry over into
        // the new instance. NEW_TASK with CLEAR_TASK empties the task and starts MainActivity as
        // its root.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    // The delete confirmation runs the selected tracks through startAction with delete mode set.
    public static void deleteSelectedTracks(MainActivity activity, int preferredEditSearch) {
        // The same selection limit and mode rules of startAction apply here as to tagging.
        startAction(activity, preferredEditSearch);
    }

    public final void refreshViews() {
        loadBannerAd();
    }

    /**
     * Static accessors that take the instance as a parameter. contextOf returns null for an
     * instance whose onCreate has not run.
     */
    public static void setFingerprinter(MainActivity activity, app.fingerprint.Fingerprinter fingerprinter) {
        activity.fingerprinter = fingerprinter;
    }

    public static Context contextOf(MainActivity c) {
        return c.context;
    }

    /**
     * Bound in onCreate and shows the size of selectedItems. canStartAction and the selection
     * handlers rewrite it.
     */
    public static TextView selectedCountView;

    /**
     * Starts as thirteen empty fields; BatchTagTask stores the parsed auto-tag result here.
     */
    public TrackInfo autotagResult = new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");

    public static TrackInfo getAutotagResult(MainActivity c) {
        return c.autotagResult;
    }


    // Splits the queued writes into granted and ungranted URIs and asks for write access where missing
    public static void requestMediaWriteAccess(MainActivity mainActivity, MainActivity target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11
            // Both lists are reset even when the queue turns out to be empty, so the next
            // applyPendingChanges sees empty lists.
            ungrantedUris = new ArrayList<>();
            grantedUris = new ArrayList<>();
            try {
                if (pendingWrites == null || pendingWrites.size() == 0) {
                    return;
                }

                for (int i = 0; i < pendingWrites.size(); i++) {
                    QueueItem item = (QueueItem) pendingWrites.get(i);
                    // Check if the permission is already granted
                    Uri uri = item.uri;

                    // Outside a binder call, getCallingPid and getCallingUid return this process's
                    // own ids, so the check is against the app's own access.
                    int permission = target.checkUriPermission(
                            uri,
                            Binder.getCallingPid(),
                            Binder.getCallingUid(),
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    );
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        item.hasWriteAccess = false;
                        ungrantedUris.add(item.uri);
                    } else {
                        item.hasWriteAccess = true;
                        grantedUris.add(item.uri);
                    }
                }
                // Granted writes are applied right away. onActivityResult with code 55 calls
                // applyPendingChanges again for the ones left, once the user allows them.
                if (grantedUris.size() > 0) {
                    // The granted items are applied before the system dialog is shown, so they do
                    // not wait on the user's answer.
                    mainActivity.applyPendingChanges(target);
                }

                if (ungrantedUris.size() > 0) {
                    // Ask for write access to all ungranted URIs in one request
                    Logger.debug();
                    try {
                        // A single system dialog asks the user about every ungranted URI, and the
                        // answer comes back to onActivityResult with code 55.
                        PendingIntent pendingIntent = MediaStore.createWriteRequest(target.getContentResolver(), ungrantedUris);
                        target.startIntentSenderForResult(
                                pendingIntent.getIntentSender(),
                                55,
                                null,
                                0, 0, 0);
                    } catch (IntentSender.SendIntentException ie) {
                        Logger.error(ie.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                // Any exception stops the method at that point, and only its message is logged.
                Logger.error(e.getLocalizedMessage());
            }
        }
    }

}
