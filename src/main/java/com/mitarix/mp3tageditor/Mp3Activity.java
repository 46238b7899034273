/*
 * Edits the tags of one audio track, or of a list of tracks in turn. onCreate takes the track from
 * the MP3INFO, PLAYERINFO or MP3LIST extra, reads its tags into editedTag, copies them into
 * originalTag as the baseline, and builds a pager whose first fragment holds the edit fields. A
 * save runs compareEditedTags against that baseline, then saveTrackTags writes the file and
 * patches the in-memory song lists. On API 30 and up, a missing write grant first goes to a system
 * request whose answer arrives in onActivityResult with code 55. Much of the state is static, so
 * it outlives the restart that moves a batch to its next track.
 */
package com.mitarix.mp3tageditor;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import cache.EmptyCallback;
import app.fingerprint.Fingerprinter;
import app.library.ArtworkTrack;
import app.library.Track;
import library.TrackInfo;
import logging.Logger;
import app.player.ui.PlayerTrack;
import app.storage.ClipboardHelper;
import app.storage.StorageHelper;
import app.tagger.AlbumArtLoader;
import progress.TaskRunner;
import ui.TrackPagerAdapter;
import util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Mp3Activity extends BaseActivity
{
    /**
     * The one callback the save button hands to saveTags, which forwards it to onClickSaveTag as a
     * TagUpdateCallback.
     */
    public static final EmptyCallback saveCallback = new EmptyCallback(16);

    public Fingerprinter fingerprinter;
    public String fingerprint;
    public String fingerprintDuration;
    public String autotagResponse;
    /**
     * Points to this instance once onCreate runs. onClickSaveTag checks and requests write access
     * through it, and saveTrackTags builds its AlbumArtLoader from it, so both need onCreate to
     * have run first.
     */
    public Mp3Activity activity;
    /**
     * Application context set in onCreate. It is used for the artwork cache folder, the vibrator
     * service and toasts, so it must be set before any of those paths run.
     */
    public static Context appContext;
    /**
     * Set to the window's content view near the end of onCreate. The save listener captures the
     * value read at the start of onCreate, which is whatever an earlier run left, or null on the
     * first.
     */
    public static View contentRootView;
    /**
     * The track whose file is open. Its album id, media id, duration and size are copied onto
     * editedTag before a save and onto list entries after one. Being static, it keeps its value
     * across the batch restart and when a PLAYERINFO path is not found.
     */
    public static Track currentTrackInfo;
    /**
     * Filled in onCreate only when a track was selected. Index 0 is then the EditTagFragment that
     * openLyrics, updateEditFragment and compareEditedTags cast and read.
     */
    public static TrackPagerAdapter pagerAdapter;
    public static ViewPager viewPager;
    /**
     * Position in tracksToEdit of the track on screen. It is static because a batch advances by
     * finishing this activity, incrementing it and starting the same intent again; the new
     * instance's onCreate reads it. The end of a batch or a back-out resets it to 0.
     */
    public static int currentIndex;
    /**
     * Status of the last writeTags call: 0 on success and, after remapping, -1 or -3 on failure.
     * logSaveResult turns these codes into event names.
     */
    public static int saveResult;
    /**
     * Whether the track's media entry may be written. onCreate sets it true; on API 30 and up,
     * onClickSaveTag replaces it with the result of checkUriPermission.
     */
    public static boolean canWriteMedia = false;
    /**
     * False while a save waits for the API 30 write request (55); onActivityResult sets it once the
     * write is done, and TaskThread then closes the screen.
     */
    public static boolean finishAfterSave = true;
    /**
     * True when the edit fields or the artwork differ from originalTag. compareEditedTags
     * recomputes it, and it is cleared after a write or when a batch ends.
     */
    public static Boolean tagsChanged = Boolean.FALSE;
    /**
     * When more than one track is in tracksToEdit, true makes a save move on to the next track
     * instead of staying on this one.
     */
    public static Boolean batchMode = Boolean.FALSE;
    public static Boolean resultPending = Boolean.FALSE;
    /**
     * Set by onBackPressed. A write grant that arrives while it is true closes the screen after
     * saving, and the flag is cleared again.
     */
    public static Boolean leavingActivity = Boolean.FALSE;
    /**
     * Created in onCreate after the click listeners are attached but before any of them can fire.
     * Every sheet icon and label listener, and dispatchTouchEvent, hide the sheet through it.
     */
    public static BottomSheetBehavior bottomSheetBehavior = null;
    public static Boolean bottomSheetOpen = Boolean.FALSE;
    /**
     * Set by compareEditedTags when it is called with mode 1, which is the mode onBackPressed
     * uses.
     */
    public static Boolean autotagRequested = Boolean.FALSE;
    /**
     * Working copy of the tags shown in the editor. artwork2 holds its cover bitmap, which the
     * image pick, paste, copy and gallery actions read or replace.
     */
    public static ArtworkTrack editedTag;
    /**
     * Baseline that the edits are compared with. It is rebuilt from editedTag when the file is
     * loaded and again just before each write.
     */
    public static ArtworkTrack originalTag;
    /**
     * The baseline before the last save moved it; a denied write request (55) puts it back.
     */
    public static ArtworkTrack baselineBeforeSave;
    /**
     * Raw list of Track objects being edited. It has one entry for a single track and may be empty
     * when a PLAYERINFO path is not found.
     */
    public ArrayList tracksToEdit;
    public boolean matchFound = false;
    public boolean openedFromPlayer = false;
    /**
     * Final and set to false in the constructor, so the success toasts in onClickSaveTag show
     * whenever saveResult is 0.
     */
    public final Boolean suppressSaveToast;
    public String savedTitle;
    public String savedArtist;
    public String savedAlbum;
    public ArtworkTrack lyricsResult;

    public Mp3Activity()
    {
        new ArrayList();
        new ArrayList();
        this.suppressSaveToast = false;
        this.lyricsResult = null;
        new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Runs LyricsFetchTask for the first pager fragment under the lyrics progress dialog, then
     * focuses and scrolls to the lyrics field. The scroll is requested right after the task is
     * handed to runTaskWithProgress, not when lyrics arrive. The cast needs an EditTagFragment at
     * index 0, which onCreate adds only when a track was selected.
     */
    public static void openLyrics(final Mp3Activity mp3Activity) {
        EditTagFragment editTagFragment = (EditTagFragment) pagerAdapter.fragments.get(0);

        final LyricsFetchTask lyricsFetchTask = new LyricsFetchTask(mp3Activity, editTagFragment);
        mp3Activity.runTaskWithProgress(R.string.lyrics_progress, lyricsFetchTask);
        mp3Activity.scrollToField(0);
    }

    public static void pickImageFromStorage(final Mp3Activity mp3Activity) {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        mp3Activity.startActivityForResult(Intent.createChooser(intent, mp3Activity.getString(R.string.pick_image)), 1);
    }

    /**
     * getMediaId() goes through Long.parseLong. A non-numeric value throws NumberFormatException
     * after openedFromPlayer is already set. The activity finishes after starting the player, so
     * it is not left behind it.
     */
    public static void openPlayer(final Mp3Activity mp3Activity) {
        mp3Activity.openedFromPlayer = true;
        final ArrayList list = new ArrayList();
        // The list is built from currentTrackInfo, not editedTag, so the player receives the title
        // and artist the track was opened with.
        list.add(new PlayerTrack(Mp3Activity.currentTrackInfo.getPath(), Mp3Activity.currentTrackInfo.getTitle(), Mp3Activity.currentTrackInfo.getArtist(), Mp3Activity.currentTrackInfo.getDurationMs(), Long.parseLong(Mp3Activity.currentTrackInfo.getMediaId())));
        final Intent intent = new Intent(mp3Activity, PlayerActivity.class);
        intent.putExtra("MP3LIST", list);
        intent.putExtra("PLAYERACTIONBARTITLE", "");
        intent.putExtra("CALLEDFROMACTIVTY", "MP3ACTIVITY");
        // If a PlayerActivity is already in the task, CLEAR_TOP closes the activities above it
        // rather than stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mp3Activity.startActivity(intent);
        mp3Activity.finish();
        BaseActivity.logEvent("Mp3ActivityPlayer");
    }

    /**
     * Only the URI text goes on the clipboard, not the image bytes. It names a file under
     * filesDir/albumthumbs, keyed by editedTag's mediaId value, into which the current cover is
     * written first.
     */
    public static void copyImageToClipboard(final Mp3Activity mp3Activity) {
        // The helper is constructed before ClipboardHelper.clipboard is read below; the instance
        // itself is not kept.
        new ClipboardHelper(mp3Activity);
        final String path = Mp3Activity.appContext.getFilesDir().getPath() + "/albumthumbs/" + Mp3Activity.editedTag.getMediaId();
        StorageHelper.saveBitmapIfNotNull(path, Mp3Activity.editedTag.artwork2);
        // The bare file path is parsed as a Uri with no scheme; for example, a media id of 42
        // gives a path ending in albumthumbs/42. pasteImageFromClipboard reads it back from the
        // first clip item.
        final ClipData clipData = ClipData.newRawUri("Image label", Uri.parse(path));
        ClipboardHelper.clipboard.setPrimaryClip(clipData);
    }

    /**
     * Takes the URI of the first clip item, lets the artwork view load it, and captures what the
     * view draws as the new editedTag.artwork2. A clip with no URI, such as plain text, leaves the
     * artwork untouched. Any exception is printed and no toast appears.
     */
    public static void pasteImageFromClipboard(final Mp3Activity mp3Activity) {
        try {
            new ClipboardHelper(mp3Activity);
            final ClipData primaryClip = ClipboardHelper.clipboard.getPrimaryClip();

            Uri image_uri = null;
            if (primaryClip != null) {
                image_uri = primaryClip.getItemAt(0).getUri();
            }
            if (image_uri != null) {
                final ImageView artwork = (ImageView) mp3Activity.findViewById(R.id.imageViewArt);
                artwork.setImageURI(image_uri);
                // An existing cover only sets the capture size. Without one, the view's drawable
                // supplies it, and a drawable that is missing or is not a BitmapDrawable throws
                // into the catch.
                final Bitmap bitmap = Mp3Activity.editedTag.artwork2 != null ? Mp3Activity.editedTag.artwork2 : ((BitmapDrawable) artwork.getDrawable()).getBitmap();
                artwork.setDrawingCacheEnabled(true);
                // Laid out square at the current artwork's width, or the pasted picture's when
                // there is none, e.g. a 500×300 bitmap gives a 500×500 capture. A clip whose file
                // can't be read throws into the catch, and no toast shows.
                artwork.layout(0, 0, bitmap.getWidth(), bitmap.getWidth());
                artwork.buildDrawingCache(true);
                // Copied before the drawing cache is switched off on the next line, which releases
                // the cached bitmap.
                final Bitmap pastedArtwork = Bitmap.createBitmap(artwork.getDrawingCache());
                artwork.setDrawingCacheEnabled(false);
                Mp3Activity.editedTag.artwork2 = pastedArtwork;
                Toast.makeText(mp3Activity.getApplicationContext(), "Image pasted from clipboard.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the save button's click to onClickSaveTag together with the given callback.
     */
    public static void saveTags(final Mp3Activity mp3Activity, final View view, final EmptyCallback callback) {
        mp3Activity.onClickSaveTag(view, callback);
    }

    /**
     * Calls onShown on the first pager fragment. A missing or mistyped fragment is logged instead
     * of thrown.
     */
    public static void updateEditFragment() {
        try {
            ((EditTagFragment) Mp3Activity.pagerAdapter.fragments.get(0)).onShown();
        }
        catch (Exception ex) {
            Logger.log(ex.getLocalizedMessage());
        }
    }

    /**
     * Compares the first fragment's field text with originalTag and sets tagsChanged. Comparisons
     * ignore case, so "Rock" against "rock" gives 0 and counts as unchanged. Artwork decides the
     * flag first; after that, any nonzero text difference can only raise it, never clear it. Mode
     * 1 also sets autotagRequested.
     */
    public static void compareEditedTags(final int mode) {
        try {
            // Starts from false, so an exception in a getter or comparison below leaves the result
            // as unchanged. For example, a null artist in originalTag makes compareToIgnoreCase
            // throw before any flag is raised.
            Mp3Activity.tagsChanged = false;
            ((BaseInfoFragment) Mp3Activity.pagerAdapter.fragments.get(0)).onHidden();
            final BaseInfoFragment baseInfoFragment = (BaseInfoFragment) Mp3Activity.pagerAdapter.fragments.get(0);
            // Each local below is compared with the originalTag getter on its own Diff line.
            // Adding a field therefore means adding both lines and a term in the final test.
            final String artist = baseInfoFragment.getTextOf(R.id.edit_artist);
            final String album = baseInfoFragment.getTextOf(R.id.edit_album);
            final String genre = baseInfoFragment.getTextOf(R.id.edit_genre1);
            final String trackNumber = baseInfoFragment.getTextOf(R.id.edit_year2);
            final String year = baseInfoFragment.getTextOf(R.id.edit_genre2);
            final String disc = baseInfoFragment.getTextOf(R.id.editComment);
            final String albumArtist = baseInfoFragment.getTextOf(R.id.album_key);
            final String composer = baseInfoFragment.getTextOf(R.id.sort_key);
            final String title = baseInfoFragment.getTextOf(R.id.edit_title1);
            final String lyrics = baseInfoFragment.getTextOf(R.id.editUnsynchronisedTags);
            final int artistDiff = artist.compareToIgnoreCase(Mp3Activity.originalTag.getArtist());
            final int albumDiff = album.compareToIgnoreCase(Mp3Activity.originalTag.getAlbum());
            final int genreDiff = genre.compareToIgnoreCase(Mp3Activity.originalTag.getGenre());
            final int trackNumberDiff = trackNumber.compareToIgnoreCase(Mp3Activity.originalTag.getTrackNo());
            final int yearDiff = year.compareToIgnoreCase(Mp3Activity.originalTag.getReleaseYear());
            final int discDiff = disc.compareToIgnoreCase(Mp3Activity.originalTag.getDiscNumber());
            final int albumArtistDiff = albumArtist.compareToIgnoreCase(Mp3Activity.originalTag.getAlbumArtist());
            final int composerDiff = composer.compareToIgnoreCase(Mp3Activity.originalTag.getSortKey());
            final int titleDiff = title.compareToIgnoreCase(Mp3Activity.originalTag.getTitle());
            int lyricsDiff = 0;
            int artworkDiff;
            // Here any missing cover counts as a change. The block below then compares two present
            // covers with artworkEquals and overrides this result when both are absent. For
            // example, a cover added to a track that had none keeps tagsChanged true, because
            // neither branch below matches.
            if (Mp3Activity.editedTag.artwork2 != null && Mp3Activity.originalTag.artwork2 != null) {
                artworkDiff = 0;
            }
            else {
                Mp3Activity.tagsChanged = true;
                Logger.log();
                artworkDiff = 1;
            }
            if (Mp3Activity.editedTag.artwork2 != null && Mp3Activity.originalTag.artwork2 != null) {
                if (!Mp3Activity.editedTag.artworkEquals(Mp3Activity.originalTag)) {
                    Mp3Activity.tagsChanged = true;
                    Logger.log();
                    artworkDiff = 1;
                }
            }
            else if (Mp3Activity.editedTag.artwork2 == null && Mp3Activity.originalTag.artwork2 == null) {
                // No artwork on either side counts as unchanged
                Mp3Activity.tagsChanged = false;
                Logger.log();
                artworkDiff = 0;
            }
            lyricsDiff = lyrics.compareToIgnoreCase(Mp3Activity.originalTag.getLyrics());
            if (lyricsDiff != 0) {
                Logger.log();
            }
            Logger.log(artistDiff, albumDiff, genreDiff, trackNumberDiff, yearDiff, albumArtistDiff, albumArtistDiff, composerDiff, titleDiff, lyricsDiff, artworkDiff);
            // artworkDiff is not part of this test. An artwork change has already set tagsChanged
            // above, and this branch only ever sets the flag to true.
            if (artistDiff == 0 && albumDiff == 0 && genreDiff == 0 && trackNumberDiff == 0 && yearDiff == 0 && discDiff == 0 && albumArtistDiff == 0 && composerDiff == 0 && titleDiff == 0 && lyricsDiff == 0) {
                Logger.log();
            }
            else {
                Mp3Activity.tagsChanged = true;
                Logger.log();
            }
            // Mode 0 comes from the save path and leaves autotagRequested as it is.
            if (mode == 1) {
                Mp3Activity.autotagRequested = true;
            }
        }
        catch (Exception ex) {
            Logger.log(ex.getLocalizedMessage());
            Logger.log(ex.getLocalizedMessage());
        }
    }

    /**
     * Blank placeholder with no artwork. onCreate replaces it right away with the tags read from
     * the file.
     */
    public static void resetEditedTag() {
        Mp3Activity.editedTag = new ArtworkTrack("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", (Bitmap)null);
    }

    /**
     * Maps a save status to an analytics event: 0 saved, 1 not changed, -1 error, -2 missing
     * artist or title, -3 external card error. Any other value logs nothing.
     */
    public static void logSaveResult(int result) {
        if (result == 0) {
            BaseActivity.logEvent("Mp3ActivitySaveTags");
        }
        else if (result == 1) {
            BaseActivity.logEvent("Mp3ActivitySaveTagsNotChanged");
        }
        else if (result == -1) {
            BaseActivity.logEvent("Mp3ActivitySaveTagsError");
        }
        else if (result == -2) {
            BaseActivity.logEvent("Mp3ActivitSaveTagsMissingArtistTitleError");
        }
        else if (result == -3) {
            BaseActivity.logEvent("Mp3ActivityExternalSDCardError");
        }
    }

    /**
     * Save path for the save button. It refreshes tagsChanged and, when nothing changed, only
     * shows a toast. Otherwise it moves the baseline to the edited values, then writes at once
     * below API 30. On API 30 and up it writes only when a write grant exists; without one it asks
     * for it, and the write happens later in onActivityResult.
     */
    private void onClickSaveTag(final View view, final TagUpdateCallback tagUpdateCallback) {
        compareEditedTags(0);
        // Copied from currentTrackInfo before originalTag is rebuilt, so the baseline and the
        // edited tag hold the same album id, media id, duration and size.
        Mp3Activity.editedTag.setAlbumId(Mp3Activity.currentTrackInfo.getAlbumId());
        Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
        Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
        Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());

        if (Mp3Activity.tagsChanged) {
            // The baseline moves to the edited values before the write, so a later comparison
            // against the same field text finds no change.
            // If the write request is denied, onActivityResult puts the old one back.
            Mp3Activity.baselineBeforeSave = Mp3Activity.originalTag;
            Mp3Activity.originalTag = new ArtworkTrack(Mp3Activity.editedTag.getPath(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getGenre(), Mp3Activity.editedTag.getReleaseYear(), Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getTrackNumber(),  Mp3Activity.editedTag.getAlbumArtist(), Mp3Activity.editedTag.getSortKey(), Mp3Activity.editedTag.getDiscNumber(), Mp3Activity.editedTag.getLyrics(), Mp3Activity.editedTag.composer, Mp3Activity.editedTag.getSize(), Mp3Activity.editedTag.getDurationMs(), Mp3Activity.editedTag.getMediaId(), Mp3Activity.editedTag.artwork2);

            // On API 30 and up, the write check is made against the track's MediaStore content
            // Uri, built from its media id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final Uri contentUri = MusicProvider.getTrackUri(Mp3Activity.editedTag.getMediaId());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // checkUriPermission returns 0 (PERMISSION_GRANTED) when access exists.
                    // FLAG_GRANT_WRITE_URI_PERMISSION asks about write access only.
                    if (Mp3Activity.this.activity.checkUriPermission(contentUri, Binder.getCallingPid(), Binder.getCallingUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                        Logger.log();
                        Mp3Activity.canWriteMedia = false;
                    }
                    else {
                        Mp3Activity.canWriteMedia = true;
                        Logger.log();
                    }
                    final ArrayList<Uri> list = new ArrayList<Uri>();
                    list.add(contentUri);
                    if (!Mp3Activity.canWriteMedia) {
                        // Ask the user for write access; the result arrives with request code 55
                        final PendingIntent writeRequest = MediaStore.createWriteRequest(Mp3Activity.this.activity.getContentResolver(), list);
                        if (Mp3Activity.this.activity.checkUriPermission(contentUri, Binder.getCallingPid(), Binder.getCallingUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                            Mp3Activity.canWriteMedia = false;
                        }
                        try {
                            // Request code 55 routes the user's answer to onActivityResult. If
                            // sending fails, the exception is only logged and canWriteMedia stays
                            // false, so nothing is written in this call.
                            Mp3Activity.this.activity.startIntentSenderForResult(writeRequest.getIntentSender(), 55, null, 0, 0, 0);
                        }
                        catch (IntentSender.SendIntentException ex) {
                            Logger.log(ex.getLocalizedMessage());
                        }
                    }
                }
                // When access was missing, nothing is written in this call; the write runs in
                // onActivityResult once the user allows it.
                Mp3Activity.finishAfterSave = Mp3Activity.canWriteMedia;
                if (Mp3Activity.canWriteMedia) {
                    if (Mp3Activity.tagsChanged) {
                        // The argument 4 only marks this call site in the log.
                        saveTrackTags(4);
                    }
                    // Reported only once the file is written.
                    if (!suppressSaveToast && Mp3Activity.saveResult == 0) {
                        Toast.makeText(Mp3Activity.this.getApplicationContext(), "Track successfully saved.", Toast.LENGTH_SHORT).show();
                    }

                    Logger.log();
                    // Batch advance: finishing, bumping the static currentIndex and restarting the
                    // same intent makes the new instance load the next track, and zero transitions
                    // hide the swap. For example, with three tracks, the saves at index 0 and 1
                    // restart with 1 and 2, and the save at 2 empties the list, resets the index
                    // and goes back.
                    if (Mp3Activity.this.tracksToEdit.size() > 1 && Mp3Activity.batchMode) {
                        if (Mp3Activity.currentIndex < Mp3Activity.this.tracksToEdit.size() - 1) {
                            Logger.log();
                            this.finish();
                            this.overridePendingTransition(0, 0);
                            ++Mp3Activity.currentIndex;
                            this.startActivity(this.getIntent());
                            this.overridePendingTransition(0, 0);
                        }
                        else if (Mp3Activity.this.tracksToEdit.size() == Mp3Activity.currentIndex + 1) {
                            Mp3Activity.this.tracksToEdit = new ArrayList();
                            Mp3Activity.currentIndex = 0;
                            Logger.log();
                            this.onBackPressed();
                        }
                    }
                }
            }
            else {
                // Below API 30 the file is written directly, without a permission round trip.
                MusicProvider.getTrackUri(Mp3Activity.editedTag.getMediaId());
                Logger.log();
                saveTrackTags(5);
                if (!suppressSaveToast && Mp3Activity.saveResult == 0) {
                    Toast.makeText(this.getApplicationContext(), "Track successfully saved.", Toast.LENGTH_SHORT).show();
                }
                Mp3Activity.tagsChanged = false;
            }
        }
        else {
            // Nothing is written and the baseline is left as it was.
            BaseActivity.logEvent("Mp3ActivityNothingChanged");
            Toast.makeText(this.getApplicationContext(), "Tags are not changed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With an empty BaseActivity.tracks, the task runs with mode 0 under a progress dialog.
     * Otherwise it is handed to TaskRunner with mode 1. onCreate resets tracks to an empty
     * list.
     */
    public final void startAutotag() {
        if (BaseActivity.tracks.size() == 0) {
            this.runTaskWithProgress(R.string.autotag_progress, new AutotagTask(this, 0));
        }
        else {
            final AutotagTask task = new AutotagTask(this, 1);
            new TaskRunner(this.taskContext, task).execute();
        }
    }

    /**
     * Sets the toolbar title and subtitle from a track. If the artist or title contains
     * "<unknown>", the title falls back to the display name. Otherwise a non-empty artist gives
     * "Title - Artist", so "Song" and "Band" give "Song - Band", and an empty artist leaves the
     * title as it was. The subtitle is the file name, "a.mp3" for /music/a.mp3, or empty without a
     * path. A null track or a missing action bar is caught and logged.
     */
    public final void updateActionBarTitle(final Track track) {
        try {
            if (track.getArtist() != null && track.getTitle() != null) {
                String name;
                if (track.path == null) {
                    name = "";

                } else {
                    name = new File(track.path).getName();
                }
                if (name != null) {
                    if (track.getArtist().contains("<unknown>") || track.getTitle().contains("<unknown>")) {
                        this.getSupportActionBar().setTitle(track.getDisplayName());
                    }
                    else if (!track.getArtist().isEmpty()) {
                        this.getSupportActionBar().setTitle(track.getTitle() + " - " + track.getArtist());
                    }
                    String subtitle;

                    if (track.path == null) {
                        subtitle = "";
                    } else {
                        subtitle = new File(track.path).getName();
                    }
                    this.getSupportActionBar().setSubtitle(subtitle);
                }
            }
        }
        catch (Exception ex) {
            Logger.log(ex.getLocalizedMessage());
        }
    }

    /**
     * Writes editedTag to the file and, on success, into the in-memory track lists. caller is only
     * logged, except that 0 also reports the result through logSaveResult. saveResult is static
     * and can still be read after the call.
     */
    public final void saveTrackTags(final int caller) {
        // Cleared before the write so that the status reflects this call's writeTags result.
        saveResult = 0;
        try {
            // The media id comes from currentTrackInfo, the track the screen opened, so the list
            // lookups and updateTags below use the stored entry's id.
            Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
            new AlbumArtLoader(this.activity);

            saveResult = AlbumArtLoader.writeTags(Mp3Activity.editedTag, Mp3Activity.editedTag.getPath());

            Mp3Activity.editedTag.setDurationMs(Mp3Activity.editedTag.getDurationMs());
            Mp3Activity.editedTag.setSize(Mp3Activity.editedTag.getSize());
            // Cleared whatever saveResult turns out to be. The next compareEditedTags recomputes
            // it against originalTag, which onClickSaveTag has already moved to the edited values.
            Mp3Activity.tagsChanged = false;
            Logger.log(caller);
            if (saveResult != 0) {
                Logger.log();
            }
            else {
                // When the screen was opened from the list screen, the edited tag replaces the
                // entry with the matching path in the filtered list and also in
                // MusicProvider.songs. A path missing from the filtered list skips this block.
                if (Mp3Activity.this.getIntent().hasExtra("LIST_ADAPTER")) {
                    final int listIndex = Utils.indexOfPath(Mp3Activity.editedTag.getPath(), ListTrackAdapter.filteredItems);
                    if (listIndex != -1 && ListTrackAdapter.filteredItems.size() > 0) {
                        // Duration and size are restored from currentTrackInfo before the object
                        // is stored, so list entries keep the values the track was opened with.
                        Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                        Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                        ListTrackAdapter.filteredItems.set(listIndex, Mp3Activity.editedTag);
                        final int songIndex = Utils.indexOfPath(Mp3Activity.editedTag.getPath(), MusicProvider.songs);
                        if (songIndex != -1) {
                            MusicProvider.songs.set(songIndex, Mp3Activity.editedTag);
                        }
                        Logger.log(Mp3Activity.editedTag.getAlbum());
                    }
                }
                // Runs for every caller on success. MusicProvider.songs gets the edited tag at its
                // path, and MusicProvider.instance receives the new cover, when there is one, and
                // the text tags under the current media id.
                final String path = Mp3Activity.editedTag.getPath();
                final int songIndex = Utils.indexOfPath(path, MusicProvider.songs);
                if (songIndex != -1) {
                    if (MusicProvider.songs.size() > 0) {
                        Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                        Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                        MusicProvider.songs.set(songIndex, Mp3Activity.editedTag);

                        if (Mp3Activity.editedTag.artwork2 != null) {
                            MusicProvider.instance.updateAlbumArt(Mp3Activity.editedTag, Mp3Activity.currentTrackInfo.getAlbumId(), Mp3Activity.editedTag.artwork2, false);
                        }
                        MusicProvider.instance.updateTags(Mp3Activity.currentTrackInfo.getMediaId(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getReleaseYear(),  Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getDurationMs());
                    }
                }
            }
            // A -2 from writeTags is reported as -3. logSaveResult logs that as the external SD card
            // error, not as the missing artist/title error.
            if (Mp3Activity.saveResult == -2) {
                Mp3Activity.saveResult = -3;
            }
            else if (Mp3Activity.saveResult == -1) {
                Mp3Activity.saveResult = -1;
            }
            Boolean vibrate = true;
            // Any status except -3 vibrates: 0 and -1 both give a 50 ms pulse. For -3,
            // showPermissionRationale is called with the path and 2, and there is no pulse
            // whatever it returns.
            if (Mp3Activity.saveResult == -3 && !this.showPermissionRationale(Mp3Activity.editedTag.getPath(), 2)) {
                vibrate = false;
            }
            if (Mp3Activity.saveResult != -3 && vibrate) {
                ((Vibrator) Mp3Activity.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            // Only a successful save counts toward launch tracking. Once pref_count, read after
            // trackLaunchCount runs, exceeds 29 (that is, from 30 on), each save also logs a
            // trial-limit event tagged with the app version.
            if (Mp3Activity.saveResult == 0) {
                this.trackLaunchCount();
                if (PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getInt("pref_count", 0) > 29) {
                    BaseActivity.appVersion = Utils.getAppVersion(this);
                    BaseActivity.logEvent("TrialLimitReachedSingleSave_v" + BaseActivity.appVersion);
                }

                Logger.log(Mp3Activity.editedTag.getTitle());
                if (caller == 0) {
                    logSaveResult(Mp3Activity.saveResult);
                }
            }
        }
        catch (Exception ex) {

            Logger.log(ex.getLocalizedMessage());
        }
    }

    /**
     * Clears the current focus, then focuses field 0 (lyricsField) or field 1 (the artwork); any
     * other value only clears focus. A scroll is posted only when the target is not visible, so a
     * field already on screen stays where it is.
     */
    public final void scrollToField(int field) {
        View scrollView = this.getCurrentFocus();
        if (scrollView != null) {
            scrollView.clearFocus();
        }
        scrollView = this.findViewById(R.id.edit_scroll);
        TextView lyricsField = (TextView)this.findViewById(R.id.editUnsynchronisedTags2);
        ImageView artwork = (ImageView)this.findViewById(R.id.imageViewArt);
        Rect r = new Rect();
        if (field == 0) {
            lyricsField.requestFocus();

            scrollView.getHitRect(r);

            // getLocalVisibleRect writes the field's own visible part into r and returns false
            // when no part of the field is on screen.
            if (!lyricsField.getLocalVisibleRect(r)) {
                // Posted to this thread's looper so that the scroll runs after this call returns,
                // not during it.
                new Handler().post(new ScrollToFieldRunnable(scrollView, 7, lyricsField));
            }
        }
        if (field == 1) {
            artwork.requestFocus();

            scrollView.getHitRect(r);

            if (!artwork.getLocalVisibleRect(r)) {
                new Handler().post(new ScrollToFieldRunnable(scrollView, 8, artwork));
            }
        }
    }

    /**
     * Every touch still reaches the normal dispatch. Before that, a touch whose y lies above the
     * bottom of sheet_threshold clears focus and hides the sheet. For example, with the
     * threshold's bottom at 600, a touch at y 400 hides the sheet and one at y 800 does not.
     */
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        final Rect rect = new Rect();
        this.getWindow().getDecorView().getGlobalVisibleRect(rect);
        final int touchY = (int) motionEvent.getY();
        this.findViewById(R.id.sheet_threshold).getGlobalVisibleRect(rect);
        if (touchY < rect.bottom) {
            final View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Handles two request codes: 1 for the picked image and 55 for the MediaStore write request.
     * Code 1 returns before the super call; every other result reaches it unless it closes the
     * screen first.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Logger.log();
        // Request code 1: image picked from storage
        if (requestCode == 1) {
            try {
                // A null intent makes getData throw into the outer catch, which only logs. A null
                // Uri returns quietly.
                Uri targetUri = intent.getData();
                Bitmap bitmap;
                if (targetUri == null) {
                    return;
                }
                else {
                    try {
                        final InputStream stream = this.getContentResolver().openInputStream(targetUri);
                        // decodeStream returns null for data it cannot decode, and that null is
                        // stored, leaving the track with no cover. An unreadable Uri instead
                        // reaches the inner catch and shows the load-failed toast.
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        Mp3Activity.editedTag.artwork2 = bitmap;
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());

                        Toast.makeText(this.getApplicationContext(), R.string.image_load_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (Exception ex) {
                Logger.log(ex.getLocalizedMessage());
            }
            return;
        }
        // Request code 55: media write access granted
        if (requestCode == 55 && requestCode != 1 && resultCode == RESULT_OK) {
            Mp3Activity.resultPending = true;
            // Without a track list nothing is written, and the screen closes through
            // onBackPressed.
            if (this.tracksToEdit == null) {
                Logger.log();
                Mp3Activity.tagsChanged = false;
                Mp3Activity.resultPending = true;
                this.onBackPressed();
                return;
            }
            Logger.log();
            // Single-track mode writes now, provided currentIndex is still inside the list. The
            // arguments 1, 2 and 3 only mark call sites in the log.
            if (!Mp3Activity.batchMode) {
                if (this.tracksToEdit != null && Mp3Activity.currentIndex < this.tracksToEdit.size()) {
                    this.saveTrackTags(1);
                    Logger.log();
                }
            }
            else if (Mp3Activity.batchMode && this.tracksToEdit != null) {
                // Batch mode saves, then either restarts for the next track or, on the last one,
                // empties the list, resets the index and backs out, in the same way as
                // onClickSaveTag.
                if (Mp3Activity.currentIndex < this.tracksToEdit.size() - 1) {
                    Logger.log();
                    this.saveTrackTags(2);
                    this.finish();
                    this.overridePendingTransition(0, 0);
                    ++Mp3Activity.currentIndex;
                    this.startActivity(this.getIntent());
                    this.overridePendingTransition(0, 0);
                }
                else {
                    Logger.log();
                    this.saveTrackTags(3);
                    this.tracksToEdit = new ArrayList();
                    Mp3Activity.currentIndex = 0;
                    Mp3Activity.tagsChanged = false;

                    this.onBackPressed();
                }
            }
            Mp3Activity.finishAfterSave = true;
            // leavingActivity is true when onBackPressed has run since onCreate. The batch state
            // is then reset and the screen goes back again after the write.
            if (Mp3Activity.leavingActivity) {
                Logger.log();
                this.tracksToEdit = new ArrayList();
                Mp3Activity.currentIndex = 0;
                Mp3Activity.leavingActivity = false;
                Mp3Activity.tagsChanged = false;
                this.onBackPressed();
                return;
            }
            else {
                Mp3Activity.resultPending = true;

                Logger.log();
            }
        }
        else {
            Logger.log();
            Logger.log();
            // A denied write request saved nothing, so the edits count as unsaved again.
            if (requestCode == 55) {
                Mp3Activity.originalTag = Mp3Activity.baselineBeforeSave;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Checks for unsaved edits with mode 1 before leaving. With changes, it logs and shows a
     * Save/Discard dialog handled by UnsavedChangesListener, and the screen stays open. Without
     * changes, it hands the press to the framework. leavingActivity is set first so that a write
     * grant arriving later knows the user was leaving.
     */
    @Override
    public final void onBackPressed() {
        Mp3Activity.leavingActivity = true;
        this.invalidateOptionsMenu();
        compareEditedTags(1);
        if (Mp3Activity.tagsChanged) {
            Logger.log();
            BaseActivity.logEvent("Mp3ActivityChangesNotSaved");
            CustomDialogTwoButtons.showDialog(this, this.getString(R.string.unsaved_changes_message), this.getString(R.string.unsaved_changes_title), "Save", "Discard", new UnsavedChangesListener(this, 1));
        }
        else {
            if (!this.getIntent().hasExtra("LIST_ADAPTER")) {
                Logger.log();
                super.onBackPressed();
            }
            else if (this.getIntent().hasExtra("LIST_ADAPTER")) {
                Logger.log();
                super.onBackPressed();
            }
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_mp3);
        // Per-screen flags start over: there is no pending result, and write access is assumed
        // until onClickSaveTag checks it on API 30 and up.
        Mp3Activity.resultPending = false;
        Mp3Activity.canWriteMedia = true;
        final View rootView = Mp3Activity.contentRootView;
        final ImageButton sheetButton = (ImageButton) this.findViewById(R.id.button_open_sheet);
        final ImageButton autotagButton = (ImageButton) this.findViewById(R.id.button_autotag);
        final ImageButton lyricsButton = (ImageButton) this.findViewById(R.id.button_lyrics);
        final ImageButton playButton = (ImageButton) this.findViewById(R.id.button_play);
        final ImageButton saveButton = (ImageButton) this.findViewById(R.id.button_save);
        // The bottom toolbar buttons. Save and autotag first switch the pager to the edit tab,
        // whose fields compareEditedTags reads.
        sheetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                Mp3Activity.bottomSheetOpen = true;
            }
        });
        autotagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.viewPager.setCurrentItem(0);
                Mp3Activity.this.startAutotag();
                BaseActivity.logEvent("IconMp3ActivityAutotagger");
                Mp3Activity.this.scrollToField(1);
            }
        });
        lyricsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openLyrics(Mp3Activity.this);
                BaseActivity.logEvent("IconMp3ActivityAddLyrics");
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openPlayer(Mp3Activity.this);
                BaseActivity.logEvent("IconMp3ActivityPlayer");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.viewPager.setCurrentItem(0);
                Mp3Activity.saveTags(Mp3Activity.this, rootView, Mp3Activity.saveCallback);
                BaseActivity.logEvent("IconMp3ActivitySave");
            }
        });
        final ImageView autotagIcon = (ImageView) this.findViewById(R.id.sheet_icon_autotag);
        final ImageView lyricsIcon = (ImageView) this.findViewById(R.id.sheet_icon_lyrics);
        final ImageView storageIcon = (ImageView) this.findViewById(R.id.sheet_icon_storage);
        final ImageView galleryIcon = (ImageView) this.findViewById(R.id.sheet_icon_gallery);
        final ImageView webIcon = (ImageView) this.findViewById(R.id.sheet_icon_web);
        final ImageView playIcon = (ImageView) this.findViewById(R.id.sheet_icon_play);
        final ImageView copyIcon = (ImageView) this.findViewById(R.id.sheet_icon_copy);
        final ImageView pasteIcon = (ImageView) this.findViewById(R.id.sheet_icon_paste);
        final TextView autotagText = (TextView) this.findViewById(R.id.sheet_text_autotag);
        final TextView lyricsText = (TextView) this.findViewById(R.id.sheet_text_lyrics);
        final TextView storageText = (TextView) this.findViewById(R.id.sheet_text_storage);
        final TextView galleryText = (TextView) this.findViewById(R.id.sheet_text_gallery);
        final TextView webText = (TextView) this.findViewById(R.id.sheet_text_web);
        final TextView playText = (TextView) this.findViewById(R.id.sheet_text_play);
        final TextView copyText = (TextView) this.findViewById(R.id.sheet_text_copy);
        final TextView pasteText = (TextView) this.findViewById(R.id.sheet_text_paste);
        // Each sheet icon and its text label run the same action, and each hides the sheet first.
        // The two web searches differ only in the query they build.
        autotagIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                Mp3Activity.this.startAutotag();
                BaseActivity.logEvent("Mp3ActivityAutotag");
            }
        });
        lyricsIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                openLyrics(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddLyrics");
            }
        });
        storageIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                pickImageFromStorage(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddImageFromStorage");
            }
        });
        galleryIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                // insertImage returns null when nothing was saved, e.g. for a track without a cover.
                if (MediaStore.Images.Media.insertImage(Mp3Activity.this.getContentResolver(), Mp3Activity.editedTag.artwork2, "ok", "ok") != null) {
                    Toast.makeText(Mp3Activity.appContext, R.string.image_saved_to_gallery, Toast.LENGTH_SHORT).show();
                }
                BaseActivity.logEvent("Mp3ActivitySaveImageToGallery");
            }
        });
        webIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                try {
                    // Searches images for title, artist and "++cover", URL-encoded as UTF-8. For
                    // example, "Song Band++cover" becomes "Song+Band%2B%2Bcover". An encoding
                    // failure or the lack of an app to open the link is swallowed.
                    final String url = "http://www.google.com/search?q=" + URLEncoder.encode(Mp3Activity.currentTrackInfo.getTitle() + " " + Mp3Activity.currentTrackInfo.getArtist() + "++cover", "UTF-8") + "&udm=2";
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    Mp3Activity.this.startActivity(intent);
                    BaseActivity.logEvent("Mp3ActivitySearchWeb");
                }
                catch (Exception ex) {}
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                openPlayer(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityPlayTrack");
            }
        });
        copyIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                copyImageToClipboard(Mp3Activity.this);
                BaseActivity.logEvent("CopyToClipboard");
            }
        });
        pasteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                pasteImageFromClipboard(Mp3Activity.this);
                BaseActivity.logEvent("PasteFromClipboard");
            }
        });
        autotagText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                Mp3Activity.this.startAutotag();
            }
        });
        lyricsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                openLyrics(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddLyrics");
            }
        });
        storageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                pickImageFromStorage(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddImageFromStorage");
            }
        });
        galleryText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                // insertImage returns null when nothing was saved, e.g. for a track without a cover.
                if (MediaStore.Images.Media.insertImage(Mp3Activity.this.getContentResolver(), Mp3Activity.editedTag.artwork2, "ok", "ok") != null) {
                    Toast.makeText(Mp3Activity.appContext, R.string.image_saved_to_gallery, Toast.LENGTH_SHORT).show();
                }
                BaseActivity.logEvent("Mp3ActivitySaveImageToGallery");
            }
        });
        webText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                try {
                    // The label's search uses artist, title and album instead; for example, "Band
                    // Song Album" is encoded as "Band+Song+Album".
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com/search?tbm=isch&q=" + URLEncoder.encode(Mp3Activity.currentTrackInfo.getArtist() + " " + Mp3Activity.currentTrackInfo.getTitle() + " " + Mp3Activity.currentTrackInfo.getAlbum(), "UTF-8")));
                    Mp3Activity.this.startActivity(intent);
                    BaseActivity.logEvent("Mp3ActivitySearchWeb");
                }
                catch (Exception ex) {}
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                openPlayer(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityPlayTrack");
            }
        });
        copyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                copyImageToClipboard(Mp3Activity.this);
                BaseActivity.logEvent("CopyToClipboard");
            }
        });
        pasteText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                Mp3Activity.bottomSheetOpen = false;
                pasteImageFromClipboard(Mp3Activity.this);
                BaseActivity.logEvent("PasteFromClipboard");
            }
        });
        // Created after the listeners above are attached. They read it only when clicked, by which
        // time it is set.
        Mp3Activity.bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout)this.findViewById(R.id.editor_sheet));
        Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // appContext and activity are assigned here, before the track is loaded, because the save,
        // copy and autotag paths read them.
        this.activity = this;
        Mp3Activity.appContext = this.getApplicationContext();
        this.activity = this;
        Mp3Activity.contentRootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        Mp3Activity.tagsChanged = false;
        Mp3Activity.leavingActivity = false;
        this.tracksToEdit = new ArrayList();
        BaseActivity.tracks = new ArrayList();
        final FloatingActionButton floatingActionButton = (FloatingActionButton) this.findViewById(R.id.batch_fab);
        // The batch button stays hidden unless the MP3LIST extra holds more than one track.
        floatingActionButton.setOnClickListener(new BatchFabListener(this));
        floatingActionButton.setVisibility(View.GONE);
        // The first of three extras present selects the track. MP3INFO carries the Track itself,
        // PLAYERINFO carries a path looked up in MusicProvider.songs, and MP3LIST carries a whole
        // list indexed by the static currentIndex.
        if (this.getIntent().hasExtra("MP3INFO")) {
            this.tracksToEdit = new ArrayList();
            Mp3Activity.currentTrackInfo = (Track) this.getIntent().getSerializableExtra("MP3INFO");
            this.tracksToEdit.add(Mp3Activity.currentTrackInfo);
        }
        else if (this.getIntent().hasExtra("PLAYERINFO")) {
            this.openedFromPlayer = true;
            final String path = ((PlayerTrack) this.getIntent().getSerializableExtra("PLAYERINFO")).path;
            final int index = Utils.indexOfPath(path, MusicProvider.songs);
            // If the path is not in songs, currentTrackInfo keeps its earlier static value and
            // tracksToEdit stays empty.
            if (index != -1) {
                Mp3Activity.currentTrackInfo = (Track) MusicProvider.songs.get(index);
                this.tracksToEdit.add(Mp3Activity.currentTrackInfo);
            }
        }
        else if (this.getIntent().hasExtra("MP3LIST")) {
            this.tracksToEdit = new ArrayList();
            this.tracksToEdit = (ArrayList)this.getIntent().getSerializableExtra("MP3LIST");
            Mp3Activity.tagsChanged = false;
            if (this.tracksToEdit.size() > 1) {
                floatingActionButton.setVisibility(View.VISIBLE);
            }
            else {
                floatingActionButton.setVisibility(View.GONE);
            }
            try {
                // An index past the end, such as 3 for a three-track list, clears the batch state
                // and finishes. finish does not stop onCreate, so the rest still runs with the
                // earlier currentTrackInfo. An empty list throws on get(0) and takes the catch.
                if (Mp3Activity.currentIndex == 0) {
                    Mp3Activity.currentTrackInfo = (Track) this.tracksToEdit.get(Mp3Activity.currentIndex);
                }
                if (Mp3Activity.currentIndex < this.tracksToEdit.size()) {
                    Mp3Activity.currentTrackInfo = (Track) this.tracksToEdit.get(Mp3Activity.currentIndex);
                }
                else {
                    Logger.log(Mp3Activity.currentIndex, this.tracksToEdit.size());
                    this.tracksToEdit = new ArrayList();
                    Mp3Activity.currentIndex = 0;
                    Mp3Activity.tagsChanged = false;
                    this.finish();
                }
            }
            catch (Exception ex) {
                // Any failure here, such as an empty list or an entry that is not a Track, resets
                // the batch state and finishes the same way.
                Logger.log(Mp3Activity.currentIndex, this.tracksToEdit.size(), ex.getMessage());
                this.tracksToEdit = new ArrayList();
                Mp3Activity.currentIndex = 0;
                Mp3Activity.tagsChanged = false;
                Mp3Activity.resultPending = true;
                this.tracksToEdit = new ArrayList();
                Mp3Activity.currentIndex = 0;
                Mp3Activity.tagsChanged = false;
                Mp3Activity.resultPending = true;
                this.finish();
            }
        }
        this.getIntent().getIntExtra("MP3INDEX", 0);
        final Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // currentTrackInfo can still be null here, for instance on a first start whose PLAYERINFO
        // path was not found; updateActionBarTitle catches that.
        this.updateActionBarTitle(Mp3Activity.currentTrackInfo);
        // The pager gets its two tabs, edit then info, only when a track was selected. The edit
        // tab must stay at index 0 for every fragments.get(0) cast in this class.
        Mp3Activity.pagerAdapter = new TrackPagerAdapter(this.getSupportFragmentManager(), this);

        if (Mp3Activity.currentTrackInfo != null) {
            final EditTagFragment editTagFragment = new EditTagFragment();
            Mp3Activity.pagerAdapter.fragments.add(editTagFragment);
            Mp3Activity.pagerAdapter.titles.add(Mp3Activity.pagerAdapter.context.getString(R.string.tab_edit));
            final TrackInfoFragment trackInfoFragment = new TrackInfoFragment();
            Mp3Activity.pagerAdapter.fragments.add(trackInfoFragment);
            Mp3Activity.pagerAdapter.titles.add(Mp3Activity.pagerAdapter.context.getString(R.string.tab_info));
            final TabLayout tabLayout = (TabLayout)this.findViewById(R.id.editor_tabs);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            (Mp3Activity.viewPager = (ViewPager) this.findViewById(R.id.editor_pager)).setAdapter(Mp3Activity.pagerAdapter);
            tabLayout.setupWithViewPager(Mp3Activity.viewPager);
            Mp3Activity.viewPager.setCurrentItem(0);
            final TabSelectedListener tabSelectedListener = new TabSelectedListener();
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            // REFRESH_ACTIVITY "1" reloads the file like the normal path. It then logs the
            // saveResult left by the previous instance, retitles from the file's tags, and starts
            // autotag when BaseActivity.autotagDialogEnabled is true and tracksToEdit is not
            // empty. Any other value reloads nothing, so editedTag and originalTag stay as the
            // earlier instance left them.
            if (this.getIntent().hasExtra("REFRESH_ACTIVITY")) {
                final String refresh = this.getIntent().getStringExtra("REFRESH_ACTIVITY");
                if (refresh.equals("1")) {
                    resetEditedTag();
                    new AlbumArtLoader(Mp3Activity.appContext);
                    Mp3Activity.editedTag = AlbumArtLoader.readSong(Mp3Activity.currentTrackInfo);
                    Mp3Activity.editedTag.setAlbumId(Mp3Activity.currentTrackInfo.getAlbumId());
                    Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
                    Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                    Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                    Mp3Activity.originalTag = new ArtworkTrack(Mp3Activity.editedTag.getPath(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getGenre(), Mp3Activity.editedTag.getReleaseYear(), Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getTrackNumber(),  Mp3Activity.editedTag.getAlbumArtist(), Mp3Activity.editedTag.getSortKey(), Mp3Activity.editedTag.getDiscNumber(), Mp3Activity.editedTag.getLyrics(), Mp3Activity.editedTag.composer, Mp3Activity.editedTag.getSize(), Mp3Activity.editedTag.getDurationMs(), Mp3Activity.editedTag.getMediaId(), Mp3Activity.editedTag.artwork2);
                    logSaveResult(Mp3Activity.saveResult);
                    this.updateActionBarTitle(Mp3Activity.editedTag);
                    if (BaseActivity.autotagDialogEnabled && this.tracksToEdit.size() > 0) {
                        this.startAutotag();
                        BaseActivity.logEvent("Mp3ActivityAutotagShowDialog");
                    }
                    else {
                        BaseActivity.logEvent("Mp3ActivityAutotagShowDialogHidden");
                    }
                }
            }
            else {
                // Normal load: the file's tags go into editedTag, and the stored entry's ids,
                // duration and size are copied over. originalTag then becomes a field-by-field
                // copy, so compareEditedTags finds no change until the user edits something.
                resetEditedTag();
                new AlbumArtLoader(Mp3Activity.appContext);
                Mp3Activity.editedTag = AlbumArtLoader.readSong(Mp3Activity.currentTrackInfo);
                Mp3Activity.editedTag.setAlbumId(Mp3Activity.currentTrackInfo.getAlbumId());
                Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
                Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                Mp3Activity.originalTag = new ArtworkTrack(Mp3Activity.editedTag.getPath(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getGenre(), Mp3Activity.editedTag.getReleaseYear(), Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getTrackNumber(), Mp3Activity.editedTag.getAlbumArtist(), Mp3Activity.editedTag.getSortKey(), Mp3Activity.editedTag.getDiscNumber(), Mp3Activity.editedTag.getLyrics(), Mp3Activity.editedTag.composer, Mp3Activity.editedTag.getSize(), Mp3Activity.editedTag.getDurationMs(), Mp3Activity.editedTag.getMediaId(), Mp3Activity.editedTag.artwork2);
            }

        }
        // A banner ad loads only when there is exactly one track; batches and an empty list hide
        // the ad view.
        if (tracksToEdit.size() == 1) {
            this.loadBannerAd();
        }
        else {
            ((AdView)this.findViewById(R.id.adView)).setVisibility(View.GONE);
        }
    }

    /**
     * Every pause asks for an interstitial ad, including the pause before a batch restart or
     * before the player opens.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.showInterstitialAd();
    }
}
