/*
 * Runs a batch tag pass over the tracks selected on one of two screens, chosen by constructor:
 * mode 0 for ListTrackActivity, mode 1 for MainActivity. onPreExecute resets that screen's static
 * editedTracks and write-request lists, takes a wake lock and keeps the screen on. doInBackground
 * walks the selection and, per track, queues a delete, fills lyrics, or autotags through
 * fingerprint and online lookups, adding changed tracks to editedTracks. onPostExecute releases
 * the lock and applies editedTracks, either by queuing write requests on Android R and later or by
 * writing tags directly. Most state passes through statics on the two activities.
 */
package com.mitarix.mp3tageditor;

import app.acoustid.FingerprintChecker;
import app.fingerprint.Fingerprinter;
import app.fingerprint.FingerprintResult;
import app.library.ArtworkTrack;
import library.TrackInfo;
import app.library.QueueItem;
import app.library.Track;
import logging.Logger;
import app.storage.BackgroundTask;
import app.storage.StorageHelper;
import app.tagger.AlbumArtLoader;
import util.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;

import app.lyrics.LyricsLookup;
import com.mitarix.mp3tageditor.model.MusicProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Every callback branches on mode, so each screen's statics are touched only by its own branch.
 */
public final class BatchTagTask extends BackgroundTask {

    /**
     * The screen that started the task; each branch casts it to ListTrackActivity or MainActivity
     * to match mode.
     */
    public final BaseActivity activity;
    /**
     * The selected tracks, set when doInBackground starts; onPostExecute finds each edited track
     * in it by path, so it must be set before the apply step.
     */
    public ArrayList tracks;
    /**
     * Snapshot of the current track before lookups; a track is queued in editedTracks only when
     * the result no longer equals it. It is overwritten for each track.
     */
    public ArtworkTrack originalTrack;
    /**
     * Per-track flag: cleared at the start of each track and set only after a parse returns a
     * non-null autotag result.
     */
    public Boolean found;
    /**
     * The last lookup answer; an empty answer from the URL fetch skips parsing.
     */
    public String scriptResult;
    /**
     * 0 serves ListTrackActivity and 1 serves MainActivity; fixed by the constructor chosen.
     */
    public final int mode;
    public String fingerprint;
    /**
     * Fingerprint duration as text; it comes from an int, so it is never empty, and it is parsed
     * back to an int before the lookup.
     */
    public String duration;
    /**
     * Created in each constructor, acquired without timeout in onPreExecute and released in
     * onPostExecute or onCancelled, keeping the CPU running during the batch.
     */
    public final PowerManager.WakeLock wakeLock;

    /**
     * List-screen constructor: mode 0; the lock is only created here, not held.
     */
    public BatchTagTask(ListTrackActivity activity) {
        super(1);
        mode = 0;
        this.activity = activity;
        found = false;
        scriptResult = "";
        this.wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "TagEditorApp::MyWakelockTag");
    }

    /**
     * Main-screen constructor: mode 1, otherwise the same as the list-screen one.
     */
    public BatchTagTask(MainActivity activity) {
        super(1);
        mode = 1;
        this.activity = activity;
        found = false;
        scriptResult = "";
        this.wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "TagEditorApp::MyWakelockTag");
    }

    @Override
    public final void onPostExecute() {
        // Index into editedTracks; it is also stored as QueueItem.index so each queued write
        // request points back to its edited track.
        int count = 0;

        switch (mode) {
            case 0 -> {
                ListTrackActivity listActivity = (ListTrackActivity) activity;
                try {
                    // Releasing the lock and clearing keep-screen-on come first, so they happen
                    // even when nothing was edited and the method returns early.
                    wakeLock.release();
                    listActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    ArrayList listTracks = ListTrackActivity.loadedTracks;

                    // Reset UI mode
                    ListTrackAdapter adapter = listActivity.trackAdapter;
                    // Flips selection mode rather than setting it, so a batch started from
                    // selection mode ends outside it.
                    adapter.selectionMode = !adapter.isSelectionMode();
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();

                    ListTrackActivity.batchRunning = false;

                    // Clear selection
                    listActivity.trackAdapter.clearSelection();

                    // Vibrate
                    ((Vibrator) listActivity.appContext.getSystemService(Context.VIBRATOR_SERVICE))
                            .vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));

                    // Apply updated tags
                    if (ListTrackActivity.editedTracks.size() == 0) return;

                    // Each pass handles one edited track; an exception at any step ends the whole
                    // loop through the outer catch, leaving later tracks unapplied.
                    while (count < ListTrackActivity.editedTracks.size()) {
                        ArtworkTrack updated = (ArtworkTrack) ListTrackActivity.editedTracks.get(count);
                        // The edited track is matched by path in the selection; a path not found
                        // there gives index -1, get throws, and the apply step stops.
                        Track local = (Track) tracks.get(Utils.indexOfPath(updated.getPath(), tracks));

                        listActivity.musicProvider.getClass();
                        // The selection copy takes the new artist, title, album, genre and media
                        // id only while the path is still in MusicProvider.songs.
                        if (Utils.indexOfPath(updated.getPath(), MusicProvider.songs) != -1) {
                            local.setArtist(updated.getArtist());
                            local.setTitle(updated.getTitle());
                            local.setAlbum(updated.getAlbum());
                            local.setGenre(updated.getGenre());
                            local.setMediaId(updated.getMediaId());
                            local.setArtist(updated.getArtist());
                        }

                        listActivity.musicProvider.getClass();
                        // With MusicProvider.songs empty, nothing is written or deleted for this
                        // track.
                        if (MusicProvider.songs.size() <= 0) {
                            count++;
                            continue;
                        }

                        // From Android 11 (R) on, no file is written here: each track becomes a
                        // QueueItem holding its content URI from the media id, with hasWriteAccess
                        // false, and the queue is handed to requestWriteAccess after the loop.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            QueueItem item = new QueueItem();
                            item.uri = MusicProvider.getTrackUri(updated.getMediaId());
                            item.index = count;
                            item.hasWriteAccess = false;
                            ListTrackActivity.writeRequests.add(item);
                            listActivity.trackLaunchCount();
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            // Position of the track in the adapter's filtered list, or -1; used
                            // both to show the new tags and to remove the row in delete mode.
                            int index = Utils.indexOfPath(updated.getPath(), ListTrackAdapter.filteredItems);
                            // Tags are written to the file only in autotag or lyrics mode;
                            // delete-mode tracks skip straight to removal.
                            if (ListTrackActivity.autoTagEnabled || ListTrackActivity.lyricsMode) {
                                new AlbumArtLoader(listActivity.appContext);
                                AlbumArtLoader.writeTags(updated, updated.getPath());
                                if (index != -1) {
                                    ListTrackAdapter.filteredItems.set(index, updated);
                                }
                                Bitmap artwork = updated.artwork2;
                                // Stored album art changes only when this track carries a cover
                                // bitmap.
                                if (artwork != null) {
                                    listActivity.musicProvider.updateAlbumArt(updated, updated.getAlbumId(), artwork, false);
                                }
                                // The provider record is updated with the same tag values written
                                // to the file.
                                listActivity.musicProvider.updateTags(updated.getMediaId(), updated.getArtist(), updated.getTitle(), updated.getAlbum(), updated.getReleaseYear(), updated.getTrackNo(), updated.getDurationMs());
                                listActivity.trackLaunchCount();
                            }

                            // Delete mode here removes the track from MusicProvider.songs and from
                            // the filtered list where its path is found, and always calls
                            // deleteSong; unlike the main screen, this branch makes no file
                            // deletion call.
                            if (ListTrackActivity.deleteMode) {
                                listActivity.musicProvider.getClass();
                                // Each list is searched by path; a track missing from one list is left out of it.
                                int songIndex = Utils.indexOfPath(updated.getPath(), MusicProvider.songs);
                                if (songIndex != -1) {
                                    MusicProvider.songs.remove(songIndex);
                                }
                                listActivity.musicProvider.deleteSong(updated.getMediaId());
                                if (index != -1) {
                                    ListTrackAdapter.filteredItems.remove(index);
                                }
                                listActivity.trackAdapter.notifyDataSetChanged();
                            }
                        }
                        count++;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // One request for all queued tracks is made after the loop; on older
                        // Android the loop has already done the work.
                        ListTrackActivity.requestWriteAccess(listActivity, listActivity.activityInstance);
                    }

                } catch (Exception e) {
                    // Any failure in the apply step is only logged; nothing already applied is
                    // rolled back.
                    Logger.log(e.getLocalizedMessage());
                }
            }

            case 1 -> {
                MainActivity mainActivity = (MainActivity) activity;
                // The loop bound is fixed at this size, taken before any other step.
                int trackCount = MainActivity.editedTracks.size();
                try {
                    wakeLock.release();
                    mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    Mp3ListAdapter adapter = BaseActivity.songListAdapter;
                    // Same flip of selection mode as on the list screen; batchRunning is cleared
                    // here as well.
                    adapter.setSelectionMode(!adapter.isSelectionMode());
                    MainActivity.batchRunning = false;

                    // Unlike the list screen, an empty result returns before the vibration, so no
                    // buzz marks a run that changed nothing.
                    if (trackCount == 0) return;

                    ((Vibrator) mainActivity.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));

                    while (count < trackCount) {
                        ArtworkTrack updated = (ArtworkTrack) MainActivity.editedTracks.get(count);
                        Track local = (Track) tracks.get(Utils.indexOfPath(updated.getPath(), tracks));

                        // The selection copy is updated unconditionally here, without the
                        // MusicProvider.songs check that the list screen makes.
                        local.setArtist(updated.getArtist());
                        local.setTitle(updated.getTitle());
                        local.setAlbum(updated.getAlbum());
                        local.setGenre(updated.getGenre());
                        local.setMediaId(updated.getMediaId());
                        local.setArtist(updated.getArtist());
                        mainActivity.musicProvider.getClass();

                        if (MusicProvider.songs.size() <= 0) {
                            count++;
                            continue;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            QueueItem item = new QueueItem();
                            item.uri = MusicProvider.getTrackUri(updated.getMediaId());
                            item.index = count;
                            item.hasWriteAccess = false;
                            MainActivity.pendingWrites.add(item);
                            mainActivity.trackLaunchCount();
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            String filePath = updated.getPath();
                            MusicProvider.instance.getClass();
                            // Index of the file in MusicProvider.songs, or -1; used to replace the
                            // entry after writing and to remove it after deleting.
                            int idx = Utils.indexOfPath(filePath, MusicProvider.songs);

                            if (MainActivity.isAutoTag || MainActivity.isLyricsSearch) {
                                new AlbumArtLoader(mainActivity.context);
                                AlbumArtLoader.writeTags(updated, updated.getPath());
                                if (idx != -1) {
                                    mainActivity.musicProvider.getClass();
                                    // The songs entry is replaced by the edited track itself, so
                                    // the main list shows the new tags.
                                    MusicProvider.songs.set(idx, updated);
                                }
                                Bitmap cover = updated.artwork2;
                                if (cover != null) {
                                    mainActivity.musicProvider.updateAlbumArt(updated, updated.getAlbumId(), cover, false);
                                }
                                mainActivity.musicProvider.updateTags(updated.getMediaId(), updated.getArtist(), updated.getTitle(), updated.getAlbum(), updated.getReleaseYear(), updated.getTrackNo(), updated.getDurationMs());
                                mainActivity.trackLaunchCount();
                            }

                            if (MainActivity.isDeleteMode) {
                                new StorageHelper(mainActivity.context);
                                // The file is deleted first. Only when that succeeds are the songs
                                // entry and provider record removed, and then the provider is
                                // re-queried, re-sorted and the untagged count refreshed, once for
                                // each deleted track.
                                if (StorageHelper.deleteFileOrDocument(updated.getPath())) {
                                    mainActivity.musicProvider.getClass();
                                    // idx is -1 when the path is missing from songs; remove then
                                    // throws and the outer catch ends the loop.
                                    MusicProvider.songs.remove(idx);
                                    mainActivity.musicProvider.deleteSong(updated.getMediaId());
                                    MusicProvider provider = mainActivity.musicProvider;
                                    boolean premium = BaseActivity.isPremium;
                                    provider.queryTracks();
                                    MainActivity.applySortCriteria();
                                    mainActivity.updateUntaggedCount();
                                }
                            }
                        }
                        count++;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // As on the list screen, the queued writes are requested together after
                        // the loop.
                        MainActivity.requestMediaWriteAccess(mainActivity, mainActivity.activity);
                    }

                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Runs before doInBackground and starts each run with empty static editedTracks and write
     * lists, so results of an earlier run are not applied again.
     */
    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0 -> {
                ListTrackActivity.editedTracks = new ArrayList();
                ListTrackActivity.writeRequests = new ArrayList();
                ListTrackActivity activity = (ListTrackActivity) this.activity;
                // autotagResult starts as a TrackInfo of thirteen empty strings; per-track lookups
                // later overwrite it, possibly with null.
                TrackInfo fallbackTrack = new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");
                activity.autotagResult = fallbackTrack;
                // Held until onPostExecute or onCancelled releases it.
                this.wakeLock.acquire();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            case 1 -> {
                // The list screen sets batchRunning only in tagListTracks; the main screen sets it
                // here and again in tagMainTracks.
                MainActivity.batchRunning = true;
                MainActivity.editedTracks = new ArrayList();
                MainActivity.pendingWrites = new ArrayList();
                MainActivity activity = (MainActivity) this.activity;
                TrackInfo fallbackTrack = new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");
                activity.autotagResult = fallbackTrack;
                this.wakeLock.acquire();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Runs one full pass over the selection for the current mode; the per-track work is in
     * tagListTracks or tagMainTracks.
     */
    @Override
    public final void doInBackground() {
        switch (mode) {
            case 0 -> tagListTracks();
            case 1 -> tagMainTracks();
        }
    }

    /**
     * Stops the loop at its next check, clears the selection and drops the lock and the
     * keep-screen-on flag; editedTracks is not applied here.
     */
    @Override
    public final void onCancelled() {
        switch (mode) {
            case 0 -> {
                ListTrackActivity.batchRunning = false;
                ((ListTrackActivity) activity).trackAdapter.clearSelection();
                this.wakeLock.release();
                ((ListTrackActivity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            case 1 -> {
                MainActivity.batchRunning = false;
                BaseActivity.songListAdapter.clearSelection();
                this.wakeLock.release();
                ((MainActivity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Processes the list screen's selection one track at a time. Delete mode takes precedence,
     * then lyrics, then autotag, so each track goes through exactly one branch, and changed
     * results go to the static editedTracks. The loop tests batchRunning before each track, so
     * clearing it stops the run after the current track.
     */
    private void tagListTracks() {
        ListTrackActivity.batchRunning = true;
        ListTrackActivity activity = (ListTrackActivity) this.activity;
        ListTrackActivity.prepareAdapter(activity);
        // Snapshot of the selection, stored in the field for onPostExecute; index i into this list
        // is used throughout.
        tracks = ListTrackAdapter.getSelectedItems();
        for (int i = 0; i < tracks.size() && ListTrackActivity.batchRunning; i++) {
            try {
                Track local = (Track) tracks.get(i);
                // 1-based position for the progress text, for example 3 of 10 when i is 2.
                int index = i + 1;
                local.getClass();

                if (ListTrackActivity.isDeleteMode()) {
                    // Delete mode needs no lookup: the track is copied with empty tag extras and
                    // no artwork, and onPostExecute later uses its path and media id. No progress
                    // is shown for it on this screen.
                    ArtworkTrack dummy = new ArtworkTrack(local.getPath(), local.getArtist(), local.getTitle(), local.getAlbum(), local.getGenre(), local.getReleaseYear(), "", local.getTrackNumber(), "", "", "", "", "", local.getSize(), local.getDurationMs(), local.getMediaId(), null);
                    ListTrackActivity.editedTracks.add(dummy);
                    continue;

                } else if (ListTrackActivity.isLyricsEnabled() && ListTrackActivity.batchRunning) {
                    showProgress(activity.getString(R.string.toast_autotagging), index, tracks.size(), local.getDisplayName());

                    found = false;
                    new AlbumArtLoader(ListTrackActivity.getAppContext(activity));
                    // Reads the file's tags, then copies album id, media id, track number,
                    // duration and size from the library track.
                    ArtworkTrack track = AlbumArtLoader.readSong(local);
                    track.setAlbumId(local.getAlbumId());
                    track.setMediaId(local.getMediaId());
                    track.setTrackNumber(local.getTrackNumber());
                    track.setDurationMs(local.getDurationMs());
                    track.setSize(local.getSize());
                    // The snapshot is taken after those copies, so they do not count as changes;
                    // in the autotag branch it is taken before them.
                    originalTrack = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), track.getSize(), track.getDurationMs(), track.getMediaId(), track.getArtwork());

                    // A lookup runs when the track has no lyrics, or always when autotagEnabled is
                    // set. With autotagEnabled even an empty result is stored, so existing lyrics
                    // and an empty lookup give empty lyrics.
                    if (track.getLyrics().isEmpty() || BaseActivity.autotagEnabled) {
                        ArtworkTrack lyricsData = LyricsLookup.find(track, 1);
                        if (!lyricsData.getLyrics().isEmpty() || BaseActivity.autotagEnabled) {
                            track.setLyrics(lyricsData.getLyrics());
                        }
                    }

                    // Only a track whose fields differ from the snapshot is queued; the title is
                    // logged either way.
                    if (!originalTrack.equals(track)) {
                        ListTrackActivity.editedTracks.add(track);
                        Logger.log(track.getTitle());
                    } else {
                        Logger.log(track.getTitle());
                    }
                    continue;

                } else if (ListTrackActivity.isAutoTagEnabled() && ListTrackActivity.batchRunning) {
                    found = false;
                    showProgress(activity.getString(R.string.toast_autotagger), index, tracks.size(), local.getDisplayName());

                    new AlbumArtLoader(ListTrackActivity.getAppContext(activity));
                    ArtworkTrack track = AlbumArtLoader.readSong(local);
                    // This snapshot comes straight from the file read, before library fields are
                    // copied in.
                    originalTrack = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), track.getSize(), track.getDurationMs(), track.getMediaId(), track.getArtwork());
                    track.setAlbumId(local.getAlbumId());
                    track.setTrackNumber(local.getTrackNumber());
                    track.setDurationMs(local.getDurationMs());
                    track.setSize(local.getSize());

                    // found was just cleared, so the fingerprint path always runs for an autotag
                    // track.
                    if (!found) {
                        // The fingerprint result is read from FingerprintResult's static fields;
                        // the returned object is only stored on the activity.
                        ListTrackActivity.setFingerprinter(activity, Fingerprinter.compute(ListTrackActivity.getAppContext(activity), track.getPath()));
                        activity.fingerprinter.getClass();
                        // A usable fingerprint needs a non-null value and a duration other than
                        // -1.
                        boolean hasFingerprint = FingerprintResult.fingerprint != null && FingerprintResult.duration != -1;

                        if (hasFingerprint) {
                            int durationInt = 0;
                            activity.fingerprinter.getClass();
                            try {
                                durationInt = FingerprintResult.duration;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            duration = String.valueOf(durationInt);

                            activity.fingerprinter.getClass();
                            fingerprint = FingerprintResult.fingerprint;

                            BaseActivity.logEvent("LA_FingerprintOK");
                            Logger.mark();

                            // duration comes from an int, so only an empty fingerprint skips the
                            // lookup here; the text is parsed back, for example 215 to "215" to
                            // 215.
                            if (!fingerprint.isEmpty() && !duration.isEmpty()) {
                                int durationSec = Integer.parseInt(duration);
                                activity.fingerprinter.getClass();
                                // When the lookup succeeds, the recognised title and artist are
                                // then read from FingerprintResult.
                                boolean verified = FingerprintChecker.lookup(FingerprintResult.fingerprint, durationSec);

                                if (verified) {
                                    BaseActivity.logEvent("LA_AcusticIdOk");
                                    Logger.mark();
                                    String cleanTitle = FingerprintResult.title;
                                    String cleanArtist = FingerprintResult.artist;

                                    // Strip parenthesized suffixes from the recognized title and artist
                                    ListTrackActivity.getAppContext(activity);

                                    // Cuts at the first " (" if it is past the start, then at the
                                    // first "(" past the start. For example "Song (Live)" becomes
                                    // "Song", "Song(Edit)" becomes "Song", and "(Intro) Song"
                                    // stays whole because its "(" is at index 0.
                                    int titleSpaceParen = cleanTitle.indexOf(" (");
                                    if (!cleanTitle.isEmpty() && titleSpaceParen > 0) {
                                        cleanTitle = cleanTitle.substring(0, titleSpaceParen);
                                    }
                                    int titleParen = cleanTitle.indexOf("(");
                                    if (!cleanTitle.isEmpty() && titleParen > 0) {
                                        cleanTitle = cleanTitle.substring(0, titleParen);
                                    }

                                    ListTrackActivity.getAppContext(activity);
                                    int artistSpaceParen = cleanArtist.indexOf(" (");
                                    if (!cleanArtist.isEmpty() && artistSpaceParen > 0) {
                                        cleanArtist = cleanArtist.substring(0, artistSpaceParen);
                                    }
                                    int artistParen = cleanArtist.indexOf("(");
                                    if (!cleanArtist.isEmpty() && artistParen > 0) {
                                        cleanArtist = cleanArtist.substring(0, artistParen);
                                    }

                                    // The cleaned names replace the file's names before any
                                    // search, so the fallback search below also uses them when
                                    // this path finds nothing.
                                    track.setTitle(cleanTitle);
                                    track.setArtist(cleanArtist);
                                    scriptResult = "";

                                    // Two sources are tried in order: parseTracksXml over the
                                    // buildItunesXml answer, then, if that gives null, the script
                                    // URL fetch. A non-null parse sets found.
                                    if (!cleanTitle.isEmpty() && !cleanArtist.isEmpty()) {
                                        scriptResult = BaseActivity.buildItunesXml(track.getArtist(), track.getTitle());
                                        activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                                        if (ListTrackActivity.getAutotagResult(activity) != null) {
                                            found = true;
                                            BaseActivity.logEvent("LA_TrackFoundScriptFingerprint_IT");
                                            Logger.mark();
                                        } else {
                                            BaseActivity.logEvent("LA_TrackNotFoundScriptFingerprint_IT");
                                            Logger.mark();
                                        }

                                        if (!found) {
                                            scriptResult = Utils.fetchUrl(autotagScriptUrl(track.getArtist(), track.getAlbum(), track.getTitle()));
                                            // An empty fetch answer skips parsing, leaving
                                            // autotagResult as the null from the first source.
                                            if (!scriptResult.isEmpty()) {
                                                activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                                                if (ListTrackActivity.getAutotagResult(activity) != null) {
                                                    found = true;
                                                    BaseActivity.logEvent("LA_TrackFoundScriptFingerprint_Z");
                                                    Logger.mark();
                                                } else {
                                                    found = false;
                                                    BaseActivity.logEvent("LA_TrackNotFoundScriptFingerprint_Z");
                                                    Logger.mark();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    BaseActivity.logEvent("LA_acusticIdNotFound");
                                    Logger.mark();
                                }
                            }
                        } else {
                            BaseActivity.logEvent("LA_FingerprintNotFound");
                            Logger.mark();
                        }
                    }

                    // Fallback when the fingerprint path found nothing: the same two sources with
                    // the track's current artist and title, both of which must be non-empty.
                    if (!found) {
                        scriptResult = "";

                        if (!track.getArtist().isEmpty() && !track.getTitle().isEmpty()) {
                            scriptResult = BaseActivity.buildItunesXml(track.getArtist(), track.getTitle());
                            activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                            if (ListTrackActivity.getAutotagResult(activity) != null) {
                                found = true;
                                BaseActivity.logEvent("LA_TrackFoundScript_IT");
                                Logger.mark();
                            } else {
                                BaseActivity.logEvent("LA_TrackNotFoundScript_IT");
                                Logger.mark();
                            }

                            if (!found) {
                                scriptResult = Utils.fetchUrl(autotagScriptUrl(track.getArtist(), track.getAlbum(), track.getTitle()));
                                if (!scriptResult.isEmpty()) {
                                    activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                                    if (ListTrackActivity.getAutotagResult(activity) != null) {
                                        found = true;
                                        BaseActivity.logEvent("LA_TrackFoundScript_Z");
                                        Logger.mark();
                                    } else {
                                        found = false;
                                        BaseActivity.logEvent("LA_TrackNotFoundScript_Z");
                                        Logger.mark();
                                    }
                                }
                            }
                        }

                        BaseActivity.logEvent("LA_TrackNotFoundAtAll");
                        Logger.mark();
                    } else {
                        // Reached only when the fingerprint path matched.
                        Logger.logMatch(i, track.getArtist(), track.getTitle(), track.getAlbum());
                    }

                    if (!found) {
                        BaseActivity.logEvent("LA_TrackNotFoundAtAll");
                        Logger.mark();
                    }

                    if (found) {
                        // The result starts from the track as read, with size, duration and media
                        // id taken from the library track.
                        ArtworkTrack updated = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), local.getSize(), local.getDurationMs(), local.getMediaId(), track.getArtwork());
                        Bitmap artwork = null;
                        TrackInfo autotag = ListTrackActivity.getAutotagResult(activity);
                        if (autotag != null) {
                            // Each non-empty field of the lookup result overrides the track's;
                            // empty ones keep what the file had.
                            if (!autotag.getTitle().isEmpty()) updated.setTitle(autotag.getTitle());
                            if (!autotag.getArtist().isEmpty()) updated.setArtist(autotag.getArtist());
                            if (!autotag.getAlbum().isEmpty()) updated.setAlbum(autotag.getAlbum());
                            if (!autotag.getGenre().isEmpty()) updated.setGenre(autotag.getGenre());
                            if (!autotag.getYear().isEmpty()) updated.releaseYear2 = autotag.getYear();
                            if (!autotag.getTrackNo().isEmpty()) updated.trackNo = autotag.getTrackNo();
                            if (!autotag.getAlbumArtist().isEmpty()) updated.albumArtist = autotag.getAlbumArtist();
                            if (!autotag.getSortKey().isEmpty()) updated.sortKey = autotag.getSortKey();
                            if (!autotag.getDiscNumber().isEmpty()) updated.discNumber = autotag.getDiscNumber();
                            if (!autotag.getLyrics().isEmpty()) updated.setLyrics(autotag.getLyrics());

                            // A cover URL is downloaded and, when it decodes, saved as JPEG in
                            // albumthumbs under the app files directory, named by media id, and
                            // attached as artwork2.
                            if (!autotag.artworkUrl.isEmpty()) {
                                String localCover = ListTrackActivity.getAppContext(activity).getFilesDir().getPath() + "/albumthumbs/" + local.getMediaId();
                                artwork = Utils.loadBitmap(autotag.artworkUrl);
                                if (artwork != null) {
                                    new StorageHelper(ListTrackActivity.getAppContext(activity));
                                    StorageHelper.saveBitmapJpeg(localCover, artwork);
                                    updated.artwork2 = artwork;
                                }
                            }
                        } else {
                            Logger.mark();
                        }

                        // The selection entry at i takes the new names and media id; its artwork
                        // is set even when no cover was loaded, which leaves it null.
                        Track matchedTrack = (Track) tracks.get(i);
                        ((Track) tracks.get(i)).setArtist(updated.getArtist());
                        ((Track) tracks.get(i)).setTitle(updated.getTitle());
                        ((Track) tracks.get(i)).setAlbum(updated.getAlbum());
                        ((Track) tracks.get(i)).setGenre(updated.getGenre());
                        ((Track) tracks.get(i)).setMediaId(updated.getMediaId());
                        ((Track) tracks.get(i)).setArtist(updated.getArtist());
                        ((Track) tracks.get(i)).artwork = artwork;

                        // Same change test as the lyrics branch: unchanged results are not queued.
                        if (!originalTrack.equals(updated)) {
                            ListTrackActivity.editedTracks.add(updated);
                            Logger.log(updated.getTitle());
                        } else {
                            Logger.log(updated.getTitle());
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure affects only the current track; the loop moves on to the next.
                Logger.log(ex.getLocalizedMessage());
                ex.getMessage();
            }
        }
    }

    /**
     * Main-screen twin of tagListTracks, using MainActivity's statics and MA_ events. The
     * differences are that delete mode shows progress, the lyrics branch reports whether lyrics
     * were found, and the autotag branch also copies the media id. The selection entry also takes
     * the track number.
     */
    private void tagMainTracks() {
        MainActivity.batchRunning = true;
        tracks = Mp3ListAdapter.getSelectedItems();
        MainActivity activity = (MainActivity) this.activity;
        for (int i = 0; i < tracks.size() && MainActivity.batchRunning; i++) {
            try {
                Track local = (Track) tracks.get(i);
                local.getClass();

                if (MainActivity.isDeleteMode()) {
                    showProgress(activity.getString(R.string.toast_deleting), i + 1, tracks.size(), local.getDisplayName());
                    ArtworkTrack dummy = new ArtworkTrack(local.getPath(), local.getArtist(), local.getTitle(), local.getAlbum(), local.getGenre(), local.getReleaseYear(), "", local.getTrackNumber(), "", "", "", "", "", local.getSize(), local.getDurationMs(), local.getMediaId(), null);
                    MainActivity.editedTracks.add(dummy);
                    continue;

                } else if (MainActivity.isLyricsSearch() && MainActivity.batchRunning) {
                    // Progress arguments are passed as an array: 1-based position, total and
                    // display name.
                    Object[] arg = new Object[]{i + 1, tracks.size(), local.getDisplayName()};
                    showProgress(activity.getString(R.string.toast_autotagging), arg);

                    found = false;
                    new AlbumArtLoader(MainActivity.contextOf(activity));
                    ArtworkTrack track = AlbumArtLoader.readSong(local);
                    track.setAlbumId(local.getAlbumId());
                    track.setMediaId(local.getMediaId());
                    track.setTrackNumber(local.getTrackNumber());
                    track.setDurationMs(local.getDurationMs());
                    track.setSize(local.getSize());

                    originalTrack = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), track.getSize(), track.getDurationMs(), track.getMediaId(), track.getArtwork());

                    if (track.getLyrics().isEmpty() || BaseActivity.autotagEnabled) {
                        ArtworkTrack lyricsData = LyricsLookup.find(track, 1);
                        if (!lyricsData.getLyrics().isEmpty() || BaseActivity.autotagEnabled) {
                            // The done message also appears when autotagEnabled stores an empty
                            // result.
                            showProgress(activity.getString(R.string.toast_lyrics_done), i + 1, tracks.size(), local.getDisplayName());
                            track.setLyrics(lyricsData.getLyrics());
                        } else {
                            showProgress(activity.getString(R.string.toast_lyrics_not_found), i + 1, tracks.size(), local.getDisplayName());
                        }
                    }

                    if (!originalTrack.equals(track)) {
                        MainActivity.editedTracks.add(track);
                        Logger.log(track.getTitle());
                    } else {
                        Logger.log(track.getTitle());
                    }
                    continue;

                } else if (MainActivity.isAutoTag() && MainActivity.batchRunning) {
                    found = false;
                    showProgress(activity.getString(R.string.toast_autotagger), i + 1, tracks.size(), local.getDisplayName());

                    new AlbumArtLoader(MainActivity.contextOf(activity));
                    ArtworkTrack track = AlbumArtLoader.readSong(local);
                    // As in tagListTracks, this snapshot comes before the copied library fields.
                    originalTrack = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), track.getSize(), track.getDurationMs(), track.getMediaId(), track.getArtwork());
                    track.setAlbumId(local.getAlbumId());
                    track.setMediaId(local.getMediaId());
                    track.setTrackNumber(local.getTrackNumber());
                    track.setDurationMs(local.getDurationMs());
                    track.setSize(local.getSize());

                    if (!found) {
                        MainActivity.setFingerprinter(activity, Fingerprinter.compute(MainActivity.contextOf(activity), track.getPath()));
                        activity.fingerprinter.getClass();
                        boolean hasFingerprint = FingerprintResult.fingerprint != null && FingerprintResult.duration != -1;

                        if (hasFingerprint) {
                            int durationInt = 0;
                            activity.fingerprinter.getClass();
                            try {
                                durationInt = FingerprintResult.duration;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            duration = String.valueOf(durationInt);

                            activity.fingerprinter.getClass();
                            fingerprint = FingerprintResult.fingerprint;

                            BaseActivity.logEvent("MA_FingerprintOK");
                            Logger.mark();

                            if (!fingerprint.isEmpty() && !duration.isEmpty()) {
                                int durationSec = Integer.parseInt(duration);
                                activity.fingerprinter.getClass();
                                boolean verified = FingerprintChecker.lookup(FingerprintResult.fingerprint, durationSec);

                                if (verified) {
                                    BaseActivity.logEvent("MA_AcusticIdOk");
                                    Logger.mark();
                                    String cleanTitle = FingerprintResult.title;
                                    String cleanArtist = FingerprintResult.artist;

                                    // Strip parenthesized suffixes from the recognized title and artist
                                    MainActivity.contextOf(activity);

                                    // Same parenthesis trimming as in tagListTracks.
                                    int titleSpaceParen = cleanTitle.indexOf(" (");
                                    if (!cleanTitle.isEmpty() && titleSpaceParen > 0) {
                                        cleanTitle = cleanTitle.substring(0, titleSpaceParen);
                                    }
                                    int titleParen = cleanTitle.indexOf("(");
                                    if (!cleanTitle.isEmpty() && titleParen > 0) {
                                        cleanTitle = cleanTitle.substring(0, titleParen);
                                    }

                                    MainActivity.contextOf(activity);
                                    int artistSpaceParen = cleanArtist.indexOf(" (");
                                    if (!cleanArtist.isEmpty() && artistSpaceParen > 0) {
                                        cleanArtist = cleanArtist.substring(0, artistSpaceParen);
                                    }
                                    int artistParen = cleanArtist.indexOf("(");
                                    if (!cleanArtist.isEmpty() && artistParen > 0) {
                                        cleanArtist = cleanArtist.substring(0, artistParen);
                                    }

                                    track.setTitle(cleanTitle);
                                    track.setArtist(cleanArtist);
                                    scriptResult = "";

                                    if (!cleanTitle.isEmpty() && !cleanArtist.isEmpty()) {
                                        scriptResult = BaseActivity.buildItunesXml(track.getArtist(), track.getTitle());
                                        activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                                        if (MainActivity.getAutotagResult(activity) != null) {
                                            found = true;
                                            BaseActivity.logEvent("MA_TrackFoundScriptFingerprint_IT");
                                            Logger.mark();
                                        } else {
                                            BaseActivity.logEvent("MA_TrackNotFoundScriptFingerprint_IT");
                                            Logger.mark();
                                        }

                                        if (!found) {
                                            scriptResult = Utils.fetchUrl(autotagScriptUrl(track.getArtist(), track.getAlbum(), track.getTitle()));
                                            if (!scriptResult.isEmpty()) {
                                                activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                                                if (MainActivity.getAutotagResult(activity) != null) {
                                                    found = true;
                                                    BaseActivity.logEvent("MA_TrackFoundScriptFingerprint_Z");
                                                    Logger.mark();
                                                } else {
                                                    found = false;
                                                    BaseActivity.logEvent("MA_TrackNotFoundScriptFingerprint_Z");
                                                    Logger.mark();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    BaseActivity.logEvent("MA_acusticIdNotFound");
                                    Logger.mark();
                                }
                            }
                        } else {
                            BaseActivity.logEvent("MA_FingerprintNotFound");
                            Logger.mark();
                        }
                    }

                    // Fallback search with the current artist and title, as in tagListTracks.
                    if (!found) {
                        scriptResult = "";

                        if (!track.getArtist().isEmpty() && !track.getTitle().isEmpty()) {
                            scriptResult = BaseActivity.buildItunesXml(track.getArtist(), track.getTitle());
                            activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                            if (MainActivity.getAutotagResult(activity) != null) {
                                found = true;
                                BaseActivity.logEvent("MA_TrackFoundScript_IT");
                                Logger.mark();
                            } else {
                                BaseActivity.logEvent("MA_TrackNotFoundScript_IT");
                                Logger.mark();
                            }

                            if (!found) {
                                scriptResult = Utils.fetchUrl(autotagScriptUrl(track.getArtist(), track.getAlbum(), track.getTitle()));
                                if (!scriptResult.isEmpty()) {
                                    activity.autotagResult = BaseActivity.parseTracksXml(track, scriptResult);
                                    if (MainActivity.getAutotagResult(activity) != null) {
                                        found = true;
                                        BaseActivity.logEvent("MA_TrackFoundScript_Z");
                                        Logger.mark();
                                    } else {
                                        found = false;
                                        BaseActivity.logEvent("MA_TrackNotFoundScript_Z");
                                        Logger.mark();
                                    }
                                }
                            }
                        }

                        BaseActivity.logEvent("MA_TrackNotFoundAtAll");
                        Logger.mark();
                    } else {
                        Logger.logMatch(i, track.getArtist(), track.getTitle(), track.getAlbum());
                    }

                    if (!found) {
                        BaseActivity.logEvent("MA_TrackNotFoundAtAll");
                        Logger.mark();
                    }

                    if (found) {
                        // As on the list screen, the result starts from the file values with the
                        // library size, duration and media id.
                        ArtworkTrack updated = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), local.getSize(), local.getDurationMs(), local.getMediaId(), track.getArtwork());
                        Bitmap artwork = null;
                        TrackInfo autotag = MainActivity.getAutotagResult(activity);
                        if (autotag != null) {
                            if (!autotag.getTitle().isEmpty()) updated.setTitle(autotag.getTitle());
                            if (!autotag.getArtist().isEmpty()) updated.setArtist(autotag.getArtist());
                            if (!autotag.getAlbum().isEmpty()) updated.setAlbum(autotag.getAlbum());
                            if (!autotag.getGenre().isEmpty()) updated.setGenre(autotag.getGenre());
                            if (!autotag.getYear().isEmpty()) updated.releaseYear2 = autotag.getYear();
                            if (!autotag.getTrackNo().isEmpty()) updated.trackNo = autotag.getTrackNo();
                            if (!autotag.getAlbumArtist().isEmpty()) updated.albumArtist = autotag.getAlbumArtist();
                            if (!autotag.getSortKey().isEmpty()) updated.sortKey = autotag.getSortKey();
                            if (!autotag.getDiscNumber().isEmpty()) updated.discNumber = autotag.getDiscNumber();
                            if (!autotag.getLyrics().isEmpty()) updated.setLyrics(autotag.getLyrics());

                            // Here the cover is downloaded before its path is built, the reverse
                            // of the list screen, with the same outcome.
                            if (!autotag.artworkUrl.isEmpty()) {
                                artwork = Utils.loadBitmap(autotag.artworkUrl);
                                MainActivity.contextOf(activity).getFilesDir().getPath();
                                // Cover path: the files directory, then albumthumbs, then the
                                // library track's media id.
                                String localCover = MainActivity.contextOf(activity).getFilesDir().getPath() + "/albumthumbs/" + local.getMediaId();
                                if (artwork != null) {
                                    new StorageHelper(MainActivity.contextOf(activity));
                                    StorageHelper.saveBitmapJpeg(localCover, artwork);
                                    updated.artwork2 = artwork;
                                }
                            }
                        } else {
                            Logger.mark();
                        }

                        // Unlike the list screen, the track number is copied into the selection
                        // entry too.
                        Track matchedTrack = (Track) tracks.get(i);
                        ((Track) tracks.get(i)).setArtist(updated.getArtist());
                        ((Track) tracks.get(i)).setTitle(updated.getTitle());
                        ((Track) tracks.get(i)).setAlbum(updated.getAlbum());
                        ((Track) tracks.get(i)).setTrackNumber(updated.getTrackNumber());
                        ((Track) tracks.get(i)).setGenre(updated.getGenre());
                        ((Track) tracks.get(i)).setMediaId(updated.getMediaId());
                        ((Track) tracks.get(i)).setArtist(updated.getArtist());
                        ((Track) tracks.get(i)).artwork = artwork;

                        if (!originalTrack.equals(updated)) {
                            MainActivity.editedTracks.add(updated);
                            Logger.log(updated.getTitle());
                        } else {
                            Logger.log(updated.getTitle());
                        }
                    }
                }
            } catch (Exception ex) {
                // A per-track failure is logged and the loop continues.
                Logger.log(ex.getLocalizedMessage());
                ex.getMessage();
            }
        }
    }

    /**
     * Builds the fallback lookup URL with artist, album and title as UTF-8 form-encoded query
     * values. String.valueOf turns a null argument into the text null, and spaces become plus
     * signs, so "Night Song" gives Night+Song.
     */
    private static String autotagScriptUrl(String artist, String album, String title) throws UnsupportedEncodingException {
        return "http://music.tagservice.example/z_scripts/z_autotag.php?artist=" + URLEncoder.encode(String.valueOf(artist), "UTF-8")
                + "&album=" + URLEncoder.encode(String.valueOf(album), "UTF-8")
                + "&tracktitle=" + URLEncoder.encode(String.valueOf(title), "UTF-8");
    }

}
