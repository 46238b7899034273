/*
 * Lists the library tracks that match one artist, album, folder or a "missing info" rule, and lets
 * the user pick tracks and start auto-tagging, lyrics lookup, manual editing, playback or deletion
 * from a bottom sheet. loadTracks reads the intent extras, queries MusicProvider, filters and
 * sorts into loadedTracks, and onCreate builds the adapter on that list. The selection is the
 * static ListTrackAdapter.selectedItems: a long press enters selection mode and sets busy, so
 * later taps toggle rows instead of opening them. Writes go through requestWriteAccess, which
 * splits writeRequests by URI permission, applies the writable edits via applyTagEdits and asks
 * the system for the rest; onActivityResult applies the granted ones and reloads. editedTracks and
 * writeRequests must be filled, and the two URI lists created, before applyTagEdits runs.
 */
package com.mitarix.mp3tageditor;

import app.library.Track;
import library.TrackInfo;
import app.library.ArtworkTrack;
import app.library.QueueItem;
import app.player.ui.PlayerTrack;
import app.storage.SortItemComparator;
import app.storage.StorageHelper;
import logging.Logger;
import search.QueryTextListener;
import app.tagger.AlbumArtLoader;
import util.Utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ListTrackActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /** Request code of the system dialog that grants write access to media files. */
    private static final int REQUEST_WRITE_ACCESS = 55;

    /**
     * Set to this in onCreate so the anonymous click listeners and the static helpers can reach
     * the running activity.
     */
    public ListTrackActivity activityInstance;
    /**
     * Static, set in onCreate to the window's content view; the search close button uses it to
     * hide the keyboard.
     */
    @SuppressLint({"StaticFieldLeak", "SuspiciousIndentation"})
    public static View contentView;
    /**
     * Starts as a TrackInfo of thirteen empty strings and is handed out through getAutotagResult.
     */
    public TrackInfo autotagResult = new TrackInfo(
            "", "", "", "",
            "", "", "",
            "",
            "", "", "", "",
            ""
    );
    public ListTrackAdapter trackAdapter;
    /**
     * Assigned only through setFingerprinter.
     */
    public app.fingerprint.Fingerprinter fingerprinter;
    public Context appContext;
    /**
     * Built at field initialisation, before onCreate runs, with this activity as its argument.
     */
    public final MusicProvider musicProvider = new MusicProvider(this);

    public static TrackInfo getAutotagResult(ListTrackActivity activity) {
        return activity.autotagResult;
    }

    public static void setFingerprinter(ListTrackActivity activity, app.fingerprint.Fingerprinter fingerprinter) {
        activity.fingerprinter = fingerprinter;
    }

    public static Context getAppContext(ListTrackActivity activity) {
        return activity.appContext;
    }

    /**
     * Static label showing how many rows are selected; select all, confirmSelection, long press
     * and tap in selection mode each rewrite it from selectedItems.size().
     */
    public static TextView selectedCountText;
    /**
     * Both delete handlers open the confirmation dialog only while this is false.
     */
    public Boolean deleteInProgress = Boolean.FALSE;
    /**
     * Static; hidden when the screen opens, expanded on long press and select all, and hidden
     * again when an action starts or back leaves selection mode.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    public ListView trackListView;
    /**
     * Cleared whenever the trial limit stops a batch of more than three tracks.
     */
    public static boolean batchRunning;
    /**
     * Set in onCreate, either straight from the LAYOUT_TYPE extra or from the return value of
     * loadTracks, which can be -1.
     */
    public static int layoutType;
    /**
     * Holds the provider's full list during loadTracks and then the filtered, sorted list, which
     * is the list the adapter shows.
     */
    public static ArrayList loadedTracks;
    public ArrayList filteredTracks = null;
    public static String searchQuery = "";

    /** Tag sets that are waiting to be written or deleted. */
    public static ArrayList editedTracks = new ArrayList<>();
    /** Write requests that point into {@link #editedTracks}. */
    public static ArrayList writeRequests = new ArrayList<>();
    /**
     * Recreated by each requestWriteAccess call on Android 11 and later, and handed to
     * MediaStore.createWriteRequest; onActivityResult empties it once the user grants access.
     */
    public static ArrayList urisNeedingPermission;
    /**
     * applyTagEdits touches only requests whose URI is in this list; onActivityResult adds the
     * newly granted URIs to it.
     */
    public static ArrayList urisWithPermission;
    /**
     * Written by applyTagEdits; it counts the writable URIs.
     */
    public static int processedCount = 0;

    public static void prepareAdapter(ListTrackActivity activity) {
        ListTrackAdapter adapter = activity.trackAdapter;
    }

    /**
     * Builds loadedTracks from the provider's tracks, filtered by the FILTER extra according to
     * LAYOUT_TYPE: 1 artist, 2 album, 3 parent folder, 4 missing info. Any other layout type
     * leaves loadedTracks empty.
     */
    public final int loadTracks() {
        try {
            // filterValue is static, so when the intent has no FILTER extra the value from the
            // previous screen stays and is used for matching.
            if (getIntent().hasExtra("FILTER")) {
                filterValue = getIntent().getStringExtra("FILTER");
            }
            // This local shadows the static layoutType; loadTracks never writes the static field,
            // onCreate does that from the return value.
            int layoutType = 0;
            if (getIntent().hasExtra("LAYOUT_TYPE")) {
                layoutType = getIntent().getIntExtra("LAYOUT_TYPE", 0);
            }
            loadedTracks = new ArrayList<>();
            // Replaces the list created on the line above. queryTracks also replaces the main
            // screen's sorted list, which is put back.
            List mainTracks = MusicProvider.songs;
            loadedTracks = MusicProvider.instance.queryTracks();
            MusicProvider.setSongs(mainTracks);
            // A fresh list on each call, so reloading never doubles entries.
            filteredTracks = new ArrayList();
            String album = "";
            String artist = "";
            // The action bar title takes the artist of the last matching track; with no match it
            // becomes an empty string.
            if (layoutType == 1) {
                for (Track track : (ArrayList<Track>) loadedTracks) {
                    String trackArtistName = track.getArtist();
                    if (trackArtistName == null) {
                        trackArtistName = track.getArtist();
                    }
                    // equalsIgnoreCase already ignores case, and a null filterValue matches
                    // nothing, leaving the list empty.
                    if (trackArtistName.toLowerCase().equalsIgnoreCase(filterValue)) {
                        artist = track.getArtist();
                        filteredTracks.add(track);
                    }
                }
                getSupportActionBar().setTitle(artist);
            }
            if (layoutType == 2) {
                for (Track track : (ArrayList<Track>) loadedTracks) {
                    String trackAlbumName = track.getAlbum();
                    if (trackAlbumName == null) {
                        trackAlbumName = track.getAlbum();
                    }
                    if (trackAlbumName.toLowerCase().equalsIgnoreCase(filterValue)) {
                        filteredTracks.add(track);
                        album = track.getAlbum();
                        artist = track.getArtist();
                    }
                }
                // Title is album then artist of the last match, for example album "Blue" by "Ann"
                // gives "Blue - Ann"; with no match it is " - ".
                getSupportActionBar().setTitle(album + " - " + artist);
            }
            if (layoutType == 3) {
                for (Track track : (ArrayList<Track>) loadedTracks) {
                    new StorageHelper(appContext);
                    String trackPath = track.getPath();
                    // getParent drops the file name and trailing separator, so
                    // "/sdcard/Music/a.mp3" gives "/sdcard/Music" and FILTER must be written in
                    // that form to match.
                    String directory = new File(trackPath).getParent();
                    if (directory.toLowerCase().equalsIgnoreCase(filterValue)) {
                        filteredTracks.add(track);
                    }
                }
                getSupportActionBar().setTitle(filterValue);
            }
            if (layoutType == 4) {
                // Tracks without cached artwork or with an empty/unknown title, artist or album
                for (Track track : (ArrayList<Track>) loadedTracks) {
                    Boolean fileExists = false;
                    String trackArtistName = track.getArtist();
                    String trackName = track.getTitle();
                    String albumName = track.getAlbum();
                    // The cached artwork file is looked up by the value of getMediaId(), not by
                    // album.
                    String path = appContext.getFilesDir().getPath() + "/albumthumbs/" + track.getMediaId();
                    // appContext must already be set here; onCreate assigns it before calling
                    // loadTracks.
                    File file = new File(path);
                    if (file.exists()) {
                        fileExists = true;
                    }
                    // One failing check is enough: a track with artwork and title "Song" but
                    // artist "<unknown>" is listed, and so is a fully tagged track with no cached
                    // artwork file.
                    if (fileExists == false || trackName.isEmpty() || trackName.equalsIgnoreCase("<unknown>") || trackArtistName.isEmpty() || trackArtistName.equalsIgnoreCase("<unknown>") || albumName.isEmpty() || albumName.equalsIgnoreCase("<unknown>")) {
                        filteredTracks.add(track);
                    }
                }
                getSupportActionBar().setTitle(getString(R.string.missing_info));
            }
            // Only the kept tracks are sorted; afterwards loadedTracks and filteredTracks are the
            // same list object, so a change through one shows in the other.
            Collections.sort(filteredTracks, new SortItemComparator(5));
            loadedTracks = filteredTracks;

        } catch (Exception e) {
            // If the throw comes after queryTracks, loadedTracks still holds the whole unfiltered
            // provider list and onCreate builds the adapter from it.
            return -1;
        }

        // Returns the layout type the intent asked for, as the local above read it. It is -1
        // if any step throws, including a null artist, album or title, or a path without a parent
        // directory.
        return getIntent().getIntExtra("LAYOUT_TYPE", 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_track2);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        this.getResources().getStringArray(R.array.array_supported_file_types);
        trackListView = findViewById(R.id.listView2);
        // Must run before loadTracks, which reads appContext for the "missing info" layout.
        appContext = getApplicationContext();
        activityInstance = this;
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // With LIST_ADAPTER present the layout type comes straight from the extra, so a failing
        // loadTracks does not turn it into -1; without it the -1 is kept.
        if (getIntent().hasExtra("LIST_ADAPTER")) {
            layoutType = getIntent().getIntExtra("LAYOUT_TYPE", 0);
            this.loadTracks();
        } else {
            layoutType = loadTracks();
        }
        // Built only after loadTracks so the adapter is given the filtered list, not the empty one
        // from the start of the method.
        trackAdapter = new ListTrackAdapter(this, loadedTracks);
        trackListView.setAdapter(trackAdapter);
        trackListView.setOnItemClickListener(this);
        trackListView.setOnItemLongClickListener(this);
        ImageButton sortMenu = findViewById(R.id.sortmenu);
        ImageButton artistButton = findViewById(R.id.sort1);
        ImageButton albumButton = findViewById(R.id.sort2);
        ImageButton folderButton = findViewById(R.id.sort3);
        // The three sort buttons each hand off to a method on activityInstance and pass no data of
        // their own.
        artistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityInstance.openSortByArtist();
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityInstance.openSortByAlbum();
            }
        });
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityInstance.openSortByFolder();
            }
        });

        // The action sheet stays hidden until something is selected.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        ImageView selectAll = findViewById(R.id.select_all_icon);
        ImageView deselectAll = findViewById(R.id.deselect_all_icon);
        ImageView autoTagIcon = findViewById(R.id.auto_tag_icon);
        ImageView manualTagIcon = findViewById(R.id.manual_tag_icon);
        ImageView lyricsIcon = findViewById(R.id.lyrics_icon);
        ImageView playerIcon = findViewById(R.id.player_icon);
        ImageView deleteIcon = findViewById(R.id.delete_icon);
        TextView autoTagText = findViewById(R.id.autoTagText);
        TextView manualTagText = findViewById(R.id.manualTagText);
        TextView lyricsText = findViewById(R.id.lyricsText);
        TextView playerText = findViewById(R.id.playerText);
        TextView deleteText = findViewById(R.id.deleteText);
        // The delete icon and label start hidden; this method never shows them again.
        deleteIcon.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
        selectedCountText = findViewById(R.id.selectedCountText);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log();
                // Selects every track the list shows.
                HashSet selectedItems = ListTrackAdapter.selectedItems;
                // selectedItems is a set, so rows already picked are not counted twice: with 2 of
                // 5 visible rows selected, select all leaves 5.
                selectedItems.addAll(ListTrackAdapter.filteredItems);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                trackAdapter.notifyDataSetChanged();
                selectedCountText.setText(String.valueOf(selectedItems.size()));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        deselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAdapter.clearSelection();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        autoTagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A true result means the trial limit stopped the action and the selection was
                // already cleared.
                if (confirmSelection(activityInstance, 0)) {
                    return;
                }

                // Exactly one of the three mode flags is true before the batch starts; this
                // handler picks auto-tagging.
                autoTagEnabled = true;
                deleteMode = false;
                lyricsMode = false;
                logEvent("LA_MenuAutotagMain");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                checkSelectionAndTag(activityInstance);
            }
        });
        manualTagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmSelection(activityInstance, 1)) {
                    return;
                }

                trackList = ListTrackAdapter.getSelectedItems();

                // For example 4 selected tracks without premium show the limit dialog, flip
                // selection mode, clear the selection and hide the sheet; 3 or fewer go on to the
                // editor.
                if (trackList.size() > 3 && !isPremium) {
                    showTrialLimitDialog(getString(R.string.string_trial_limit_messaage));
                    logEvent("MainActivitLimityMoreThanAllowedSelected");
                    batchRunning = false;
                    trackAdapter.selectionMode = !trackAdapter.isSelectionMode();
                    trackAdapter.clearSelection();
                    trackAdapter.notifyDataSetChanged();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    return;
                }

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                openManualTagEditor(activityInstance);
                logEvent("LA_MenuManuallyTag");
            }
        });
        lyricsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmSelection(activityInstance, 0)) {
                    return;
                }

                // Same path as auto-tag, but with the lyrics flag as the only one set.
                lyricsMode = true;
                autoTagEnabled = false;
                deleteMode = false;
                logEvent("LA_MenuLyricsMain");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                checkSelectionAndTag(activityInstance);
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("LA_Delete");

                // Deletion always goes through the confirmation dialog first.
                if (!deleteInProgress) {
                    showDeleteConfirmation();
                }
            }
        });
        playerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                // openPlayer decides from the selection and the music service whether to open,
                // resume or only show a message.
                openPlayer(activityInstance);
                logEvent("LA_PlayerInvoked");
            }
        });
        // The text labels repeat the handlers of the icons beside them, so both parts of a sheet
        // entry act the same.
        autoTagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmSelection(activityInstance, 0)) {
                    return;
                }

                autoTagEnabled = true;
                deleteMode = false;
                lyricsMode = false;
                logEvent("LA_MenuAutotagMain");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                checkSelectionAndTag(activityInstance);
            }
        });
        manualTagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmSelection(activityInstance, 1)) {
                    return;
                }

                // Unlike the icon's handler, this one opens the editor right after
                // confirmSelection, with no check on the number selected.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                openManualTagEditor(activityInstance);
                logEvent("LA_MenuManuallyTag");
            }
        });
        lyricsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmSelection(activityInstance, 0)) {
                    return;
                }

                lyricsMode = true;
                autoTagEnabled = false;
                deleteMode = false;
                logEvent("LA_MenuLyricsMain");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                checkSelectionAndTag(activityInstance);
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("LA_Delete");

                if (!deleteInProgress) {
                    showDeleteConfirmation();
                }
            }
        });
        playerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                openPlayer(activityInstance);
                logEvent("LA_PlayerInvoked");
            }
        });
        loadBannerAd();
    }

    /**
     * Returns true when the action must not go on because of the trial limit.
     * Mode 1 is the manual editor, mode 0 the automatic actions.
     */
    public static boolean confirmSelection(ListTrackActivity activity, int mode) {
        // The count label is refreshed before any check, so it is right even when the action is
        // stopped.
        TextView countText = selectedCountText;
        HashSet selectedItems = ListTrackAdapter.selectedItems;
        countText.setText(String.valueOf(selectedItems.size()));
        // Mode 1 consults the trial limit only when more than one track is selected, so one track
        // always goes on; mode 0 consults it whatever the count, and mode 1 with a false check
        // falls through to false.
        if (selectedItems.size() > 1 && mode == 1) {
            if (activity.checkTrialLimit(activity.getString(2131951669))) {
                activity.trackAdapter.clearSelection();
                return true;
            }
        } else if (mode == 0 && activity.checkTrialLimit(activity.getString(2131951669))) {
            activity.trackAdapter.clearSelection();
            activity.checkTrialLimit(activity.getString(2131951669));
            return true;
        }
        return false;
    }

    public static void checkSelectionAndTag(ListTrackActivity activity) {
        // trackList is filled from the adapter's current selection and is the list the limit is
        // checked against.
        trackList = ListTrackAdapter.getSelectedItems();
        if (trackList.size() > 3 && !isPremium) {
            activity.showTrialLimitDialog(activity.getString(R.string.string_trial_limit_messaage));
            logEvent("MainActivitLimityMoreThanAllowedSelected");
            batchRunning = false;
            ListTrackAdapter adapter = activity.trackAdapter;
            adapter.selectionMode = !adapter.isSelectionMode();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        } else {
            // Under the limit, or with premium, the batch runs behind a progress indicator; the
            // mode flags set by the caller are already in place.
            activity.runTaskWithProgress(R.string.progress_working, new BatchTagTask(activity));
        }
    }

    public static void openManualTagEditor(ListTrackActivity activity) {
        ArrayList list = new ArrayList<>();
        trackList = new ArrayList<>();
        trackList = ListTrackAdapter.getSelectedItems();
        Logger.log(trackList.size());
        for (int i = 0; i < trackList.size(); i++) {
            Track track = (Track) trackList.get(i);
            // Each selected track is copied into a new Track built from ten of its fields, and the
            // copies go to the editor as MP3LIST starting at index 0.
            list.add(new Track(
                    track.getPath(),
                    track.getArtist(),
                    track.getTitle(),
                    track.getAlbum(),
                    track.getMediaId(),
                    track.getTrackNumber(),
                    track.getSize(),
                    track.getDurationMs(),
                    track.getReleaseYear(),
                    track.getDateAddedText()
            ));
        }
        Intent intent = new Intent(activity, Mp3Activity.class);
        intent.putExtra("MP3LIST", list);
        intent.putExtra("MP3INDEX", 0);
        intent.putExtra("LIST_ADAPTER", 0);
        intent.putExtra("REFRESH_ACTIVITY", "1");
        activity.startActivity(intent);
    }

    public static void openPlayer(ListTrackActivity activity) {
        new ArrayList<>();
        ArrayList list = new ArrayList<>();
        ArrayList selected = ListTrackAdapter.getSelectedItems();
        for (int i = 0; i < selected.size(); i++) {
            Track track = (Track) selected.get(i);
            String path = track.getPath();
            // A mediaId that is not a number throws NumberFormatException here, and nothing in this
            // method catches it.
            long mediaId = Long.parseLong(track.getMediaId());
            String title = track.getTitle();
            String artist = track.getArtist();
            String durationMs = track.getDurationMs();
            // i always equals the list size here, so add(i, …) appends in selection order.
            list.add(i, new PlayerTrack(path, title, artist, durationMs, mediaId));
        }
        // Service running with nothing selected brings the existing player screen to the front;
        // any non-empty selection opens the player with the new list whether the service runs or
        // not.
        if (activity.isMusicServiceRunning() && list.size() == 0) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else if (activity.isMusicServiceRunning() && list.size() > 0) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("MP3LIST", list);
            intent.putExtra("PLAYERACTIONBARTITLE", "Player...");
            intent.putExtra("CALLEDFROMACTIVTY", "DUMMY");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else if (!activity.isMusicServiceRunning() && list.size() == 0) {
            // Only this case, no service and no selection, stays on this screen and shows a
            // message.
            Toast.makeText(activity.appContext, R.string.select_one_or_more_tracks, Toast.LENGTH_SHORT).show();
        } else if (!activity.isMusicServiceRunning() && list.size() > 0) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("MP3LIST", list);
            intent.putExtra("PLAYERACTIONBARTITLE", "Player...");
            intent.putExtra("CALLEDFROMACTIVTY", "DUMMY");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Applies the pending edits whose files are already writable and asks the
     * system for write access to the others.
     */
    public static void requestWriteAccess(ListTrackActivity activity, ListTrackActivity target) {
        // Below Android 11 nothing happens here, and the URI lists keep whatever they held before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            urisNeedingPermission = new ArrayList<>();
            urisWithPermission = new ArrayList<>();
            try {
                if (writeRequests != null && writeRequests.size() != 0) {
                    for (int i = 0; i < writeRequests.size(); i++) {
                        QueueItem request = (QueueItem) writeRequests.get(i);
                        // Called outside a binder transaction, the calling pid and uid are this
                        // app's own, so the check asks whether the app itself may write the URI.
                        if (target.checkUriPermission(request.uri, Binder.getCallingPid(), Binder.getCallingUid(),
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                            request.hasWriteAccess = Boolean.FALSE;
                        } else {
                            request.hasWriteAccess = Boolean.TRUE;
                        }
                        if (!request.hasWriteAccess) {
                            urisNeedingPermission.add(request.uri);
                        } else {
                            urisWithPermission.add(request.uri);
                        }
                    }
                    // applyTagEdits walks all of writeRequests but applies only the writable
                    // ones.
                    if (urisWithPermission.size() > 0) {
                        // The writable edits are applied before the system dialog is shown, so
                        // they do not wait for the user's answer.
                        activity.applyTagEdits(target);
                    }
                    if (urisNeedingPermission.size() > 0) {
                        Logger.log();
                        // The system dialog's answer arrives in target's onActivityResult under
                        // REQUEST_WRITE_ACCESS.
                        PendingIntent pendingIntent = MediaStore.createWriteRequest(target.getContentResolver(), urisNeedingPermission);
                        try {
                            target.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_WRITE_ACCESS, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Logger.log(e.getLocalizedMessage());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
    }

    /** Writes the pending tags to their files, or deletes the files in delete mode. */
    public final void applyTagEdits(ListTrackActivity activity) {
        MusicProvider provider = MusicProvider.instance;
        for (int i = 0; i < writeRequests.size(); i++) {
            QueueItem request = (QueueItem) writeRequests.get(i);
            // index is a position in editedTracks, so both static lists must stay in step.
            ArtworkTrack tags = (ArtworkTrack) editedTracks.get(request.index);
            // A request whose file is no longer in the adapter's list gets -1 and is skipped, as
            // is one whose URI is not writable yet.
            int index = Utils.indexOfPath(tags.getPath(), ListTrackAdapter.filteredItems);
            if (index != -1 && urisWithPermission.contains(request.uri)) {
                // The static deleteMode flag decides whether each request writes tags or deletes
                // the file.
                if (!deleteMode) {
                    new AlbumArtLoader(activity);
                    // The file is written first; the in-memory lists are only updated afterwards.
                    AlbumArtLoader.writeTags(tags, tags.getPath());
                    tags.setDurationMs(tags.getDurationMs());
                    tags.setSize(tags.getSize());
                    // The edited tags replace the row in the adapter list and, when the path is
                    // found, the entry in the provider's song list.
                    ListTrackAdapter.filteredItems.set(index, tags);
                    String path = tags.getPath();
                    int providerIndex = Utils.indexOfPath(path, MusicProvider.songs);
                    if (providerIndex != -1) {
                        MusicProvider.songs.set(providerIndex, tags);
                    }
                    Bitmap bitmap = tags.artwork2;
                    if (bitmap != null) {
                        // Artwork is updated only when the edit carries a bitmap.
                        provider.updateAlbumArt(tags, tags.getAlbumId(), bitmap, Boolean.FALSE);
                    }
                    provider.updateTags(tags.getMediaId(), tags.getArtist(), tags.getTitle(), tags.getAlbum(),
                            tags.getReleaseYear(), tags.getTrackNo(), tags.getDurationMs());
                } else {
                    new StorageHelper(appContext);
                    // Lists and provider records change only if the delete succeeded; a failed
                    // delete leaves the track listed.
                    if (StorageHelper.deleteFileOrDocument(tags.getPath())) {
                        int providerIndex = Utils.indexOfPath(tags.getPath(), MusicProvider.songs);
                        if (providerIndex != -1) {
                            MusicProvider.songs.remove(providerIndex);
                        }
                        provider.deleteSong(tags.getMediaId());
                        // Removing shifts later rows, but each request looks its row up again by
                        // path, so later requests still find the right index.
                        ListTrackAdapter.filteredItems.remove(index);
                        trackAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // These lists are null until requestWriteAccess has run.
        // Counts only the writable URIs. For example, 2 writable and 3 pending gives 2; after
        // the user allows the rest, 5.
        processedCount = urisWithPermission.size();
        if (urisNeedingPermission.size() == 0 && urisWithPermission.size() > 0) {
            Toast.makeText(activity, processedCount + " " + activity.getString(R.string.updated_automatically), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, processedCount + " " + activity.getString(R.string.updated_automatically), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (requestCode == REQUEST_WRITE_ACCESS && resultCode == RESULT_OK) {
                // On approval every pending URI becomes writable and the pending list is emptied
                // before the edits are applied again.
                urisWithPermission.addAll(urisNeedingPermission);
                urisNeedingPermission.clear();
                applyTagEdits(activityInstance);
                // The list is then rebuilt from the provider so it shows the written tags.
                reloadLibrary();
            } else {
                // A cancelled dialog only logs; the pending edits stay queued and nothing is
                // written.
                logEvent("MA_PermisionDilaogCanceled");
                Logger.log();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Lists this screen's tracks again after the files were written. */
    public final void reloadLibrary() {
        // A new adapter is created instead of notifying the old one, so the filter and sort run
        // again on fresh provider data.
        loadTracks();
        trackAdapter = new ListTrackAdapter(this, loadedTracks);
        trackListView.setAdapter(trackAdapter);
    }

    @Override
    public final void onBackPressed() {
        // The first back press leaves selection mode and hides the sheet; only a back press
        // outside selection mode closes the screen.
        if (this.trackAdapter.isSelectionMode()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            ListTrackAdapter adapter = this.trackAdapter;
            adapter.selectionMode = false;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            this.trackAdapter.clearSelection();
            this.trackAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        notificationEnabled = true;
        // The selection is cleared each time the screen comes back, for example after returning
        // from the editor.
        trackAdapter.clearSelection();
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.searchButton);
        item.setVisible(true);
        final SearchView searchView = (SearchView) item.getActionView();

        ImageView deleteIcon = findViewById(R.id.delete_icon);

        searchView.addOnAttachStateChangeListener(new ListSearchAttachListener(this, deleteIcon));
        // Typing in the search box is handled by QueryTextListener, built with this activity and a
        // fixed mode argument.
        searchView.setOnQueryTextListener(new QueryTextListener(this, 28));
        final View closeButton = searchView.findViewById(R.id.search_close_btn);
        // The close button hides the keyboard, hides itself and collapses the search view.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

                closeButton.setVisibility(View.GONE);
                Utils.hideKeyboard(appContext, contentView);
                searchView.onActionViewCollapsed();
            }
        });

        return true;
    }

    public final void showDeleteConfirmation() {
        String message;
        logEvent("TrialLimitReachedDialog_v" + appVersion);
        message = "Are you sure you want to delete the selected music?";
        // The Yes/No dialog hands the answer to DeleteDialogCallback, built with this activity and
        // a fixed argument.
        CustomDialogTwoButtons.showDialog(this, message, "Deletion", "No", "Yes", new DeleteDialogCallback(this, 2));
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A long press always starts a fresh selection holding just the pressed row.
        trackAdapter.selectionMode = true;
        trackAdapter.clearSelection();
        trackAdapter.notifyDataSetChanged();

        trackAdapter.toggleSelection(position);

        checkboxesEnabled = true;

        // busy makes later taps toggle rows instead of opening the editor.
        busy = true;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        selectedCountText.setText(String.valueOf(ListTrackAdapter.selectedItems.size()));
        // Returning true consumes the long press, so no tap event follows it.
        return true;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!busy) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            Track track = (Track) this.trackAdapter.getItem(position);
            // Only tracks with an empty album id are opened; any other tap ends here with the
            // sheet hidden.
            if (!track.getAlbumId().isEmpty()) {
                return;
            }
            Track mp3Track = new Track(
                    track.getPath(),
                    track.getArtist(),
                    track.getTitle(),
                    track.getAlbum(),
                    track.getMediaId(),
                    track.getTrackNumber(),
                    track.getSize(),
                    track.getDurationMs(),
                    track.getReleaseYear(),
                    track.getDateAddedText()
            );

            Intent intent = new Intent(this, Mp3Activity.class);

            // A single copied Track is sent as MP3INFO together with its list position.
            intent.putExtra("MP3INFO", mp3Track);
            intent.putExtra("MP3INDEX", position);
            intent.putExtra("LIST_ADAPTER", 0);

            intent.putExtra("REFRESH_ACTIVITY", "1");

            startActivity(intent);
        }
        // In selection mode a tap toggles the row and the count label follows the set's new size.
        if (busy) {
            trackAdapter.toggleSelection(position);
            selectedCountText.setText(String.valueOf(ListTrackAdapter.selectedItems.size()));
        }
    }

    public static boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Each action handler sets one of these three static flags to true and the other two to false;
     * the static getters below expose them.
     */
    public static boolean autoTagEnabled = false;
    public static boolean deleteMode = false;
    public static boolean lyricsMode = false;
    /**
     * Static, so it outlives this screen and carries the last FILTER over to the next one that has
     * none.
     */
    public static String filterValue = null;

    public static boolean isAutoTagEnabled() {
        return autoTagEnabled;
    }

    public static boolean isLyricsEnabled() {
        return lyricsMode;
    }
}
