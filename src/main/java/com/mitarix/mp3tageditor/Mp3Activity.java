package com.mitarix.mp3tageditor;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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

import callbacks.EmptyCallback;
import app.fingerprint.Fingerprinter;
import app.library.ArtworkTrack;
import app.library.Track;
import library.TrackInfo;
import logging.Logger;
import app.player.ui.PlayerTrack;
import app.storage.ClipboardHelper;
import app.storage.StorageHelper;
import progress.TaskContext;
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
    public static final EmptyCallback tagCache = new EmptyCallback(16);

    public Fingerprinter fingerprinter;
    public String fingerprint;
    public String fingerprintDuration;
    public String autotagResponse;
    public Mp3Activity activity;
    public static Context appContext;
    public static View contentRootView;
    /**
     * Track and edit state is static and shared across instances, because batch saving finishes
     * this activity and starts a fresh one from the same intent.
     */
    public static Track currentTrackInfo;
    public static TrackPagerAdapter pagerAdapter;
    public static ViewPager viewPager;
    /**
     * Static so that the batch position survives that restart. onCreate reads it to pick the track
     * from MP3LIST.
     */
    public static int currentIndex;
    public static int saveResult;
    public static boolean canWriteMedia = false;
    /**
     * False while a save waits for the API 30 write request (55); onActivityResult sets it once the
     * write is done, and TaskThread then closes the screen.
     */
    public static boolean finishAfterSave = true;
    public static Boolean tagsChanged = Boolean.FALSE;
    public static Boolean batchMode = Boolean.FALSE;
    public static Boolean resultPending = Boolean.FALSE;
    public static Boolean leavingActivity = Boolean.FALSE;
    public static BottomSheetBehavior bottomSheetBehavior = null;
    public static Boolean bottomSheetOpen = Boolean.FALSE;
    public static Boolean autotagRequested = Boolean.FALSE;
    public static ArtworkTrack editedTag;
    public static ArtworkTrack originalTag;
    /**
     * The baseline before the last save moved it; a denied write request (55) puts it back.
     */
    public static ArtworkTrack baselineBeforeSave;
    public ArrayList trackList2;
    public boolean saveInProgress = false;
    public boolean openedFromPlayer = false;
    public final Boolean suppressSaveToast;
    public String savedTitle;
    public String savedArtist;
    public String savedAlbum;
    public ArtworkTrack tagSnapshot;

    public Mp3Activity()
    {
        new ArrayList();
        new ArrayList();
        this.suppressSaveToast = false;
        this.tagSnapshot = null;
        new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Needs the edit fragment at index 0. After the task starts, it scrolls to the lyrics field.
     */
    public static void openLyrics(final Mp3Activity mp3Activity) {
        EditTagFragment editTagFragment = (EditTagFragment) pagerAdapter.fragments.get(0);

        final LyricsFetchTask lyricsFetchTask = new LyricsFetchTask(mp3Activity, editTagFragment);
        mp3Activity.runTaskWithProgress(2131951853, lyricsFetchTask);
        mp3Activity.scrollToField(0);
    }

    /**
     * Request code 1 is handled in onActivityResult.
     */
    public static void pickImageFromStorage(final Mp3Activity mp3Activity) {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        mp3Activity.startActivityForResult(Intent.createChooser(intent, (CharSequence)mp3Activity.getString(2131951767)), 1);
    }

    /**
     * getMediaId() goes through Long.parseLong. A non-numeric value throws NumberFormatException
     * after openedFromPlayer is already set. The activity finishes after starting the player, so
     * it is not left behind it.
     */
    public static void openPlayer(final Mp3Activity mp3Activity) {
        mp3Activity.openedFromPlayer = true;
        final ArrayList list = new ArrayList();
        list.add(new PlayerTrack(Mp3Activity.currentTrackInfo.getPath(), Mp3Activity.currentTrackInfo.getTitle(), Mp3Activity.currentTrackInfo.getArtist(), Mp3Activity.currentTrackInfo.getDurationMs(), Long.parseLong(Mp3Activity.currentTrackInfo.getMediaId())));
        final Intent intent = new Intent((Context)mp3Activity, (Class)PlayerActivity.class);
        intent.putExtra("MP3LIST", list);
        intent.putExtra("PLAYERACTIONBARTITLE", "");
        intent.putExtra("CALLEDFROMACTIVTY", "MP3ACTIVITY");
        intent.addFlags(67108864);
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
        new ClipboardHelper((Context)mp3Activity);
        final String path = Mp3Activity.appContext.getFilesDir().getPath() + "/albumthumbs/" + Mp3Activity.editedTag.getMediaId();
        StorageHelper.saveBitmapIfNotNull(path, Mp3Activity.editedTag.artwork2);
        final ClipData clipData = ClipData.newRawUri((CharSequence)"Image label", Uri.parse(path));
        ClipboardHelper.clipboard.setPrimaryClip(clipData);
    }

    /**
     * Only the clip's first item is used. No clip, or an item without a URI, leaves the artwork
     * unchanged.
     */
    public static void pasteImageFromClipboard(final Mp3Activity mp3Activity) {
        try {
            new ClipboardHelper((Context)mp3Activity);
            final ClipData primaryClip = ClipboardHelper.clipboard.getPrimaryClip();

            Uri image_uri = null;
            if (primaryClip != null) {
                image_uri = primaryClip.getItemAt(0).getUri();
            }
            if (image_uri != null) {
                final ImageView artwork = (ImageView) mp3Activity.findViewById(2131361999);
                artwork.setImageURI(image_uri);
                final Bitmap bitmap = Mp3Activity.editedTag.artwork2 != null ? Mp3Activity.editedTag.artwork2 : ((BitmapDrawable) artwork.getDrawable()).getBitmap();
                artwork.setDrawingCacheEnabled(true);
                // Laid out square at the current artwork's width, or the pasted picture's when
                // there is none, e.g. a 500×300 bitmap gives a 500×500 capture. A clip whose file
                // can't be read throws into the catch, and no toast shows.
                artwork.layout(0, 0, bitmap.getWidth(), bitmap.getWidth());
                artwork.buildDrawingCache(true);
                // Copied before the drawing cache is disabled, because disabling it releases the
                // cached bitmap.
                final Bitmap cm_artwork = Bitmap.createBitmap(artwork.getDrawingCache());
                artwork.setDrawingCacheEnabled(false);
                Mp3Activity.editedTag.artwork2 = cm_artwork;
                Toast.makeText(mp3Activity.getApplicationContext(), (CharSequence)"Image pasted from clipboard.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveTags(final Mp3Activity mp3Activity, final View view, final EmptyCallback resultCache) {
        mp3Activity.onClickSaveTag(view, resultCache);
    }

    /**
     * Errors, such as an empty fragment list, are only logged.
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
     * Sets tagsChanged by comparing the edit fragment's fields with originalTag, ignoring case.
     * Any exception, such as a null field in originalTag, is only logged and leaves tagsChanged as
     * far as it had got; if it is thrown before the artwork check, that is false. Only
     * onBackPressed passes 1, which also sets autotagRequested.
     */
    public static void compareEditedTags(final int n) {
        try {
            // Reset first so that a true left over from an earlier call cannot outlive a
            // comparison that finds no differences.
            Mp3Activity.tagsChanged = false;
            ((BaseInfoFragment) Mp3Activity.pagerAdapter.fragments.get(0)).onHidden();
            final BaseInfoFragment baseInfoFragment = (BaseInfoFragment) Mp3Activity.pagerAdapter.fragments.get(0);
            final String textOf = baseInfoFragment.getTextOf(2131361899);
            final String textOf2 = baseInfoFragment.getTextOf(2131361888);
            final String textOf3 = baseInfoFragment.getTextOf(2131362075);
            final String textOf4 = baseInfoFragment.getTextOf(2131362447);
            final String textOf5 = baseInfoFragment.getTextOf(2131362528);
            final String textOf6 = baseInfoFragment.getTextOf(2131362025);
            final String textOf7 = baseInfoFragment.getTextOf(2131361887);
            final String textOf8 = baseInfoFragment.getTextOf(2131361986);
            final String textOf9 = baseInfoFragment.getTextOf(2131362437);
            final String textOf10 = baseInfoFragment.getTextOf(2131362143);
            final int compareToIgnoreCase = textOf.compareToIgnoreCase(Mp3Activity.originalTag.getArtist());
            final int compareToIgnoreCase2 = textOf2.compareToIgnoreCase(Mp3Activity.originalTag.getAlbum());
            final int compareToIgnoreCase3 = textOf3.compareToIgnoreCase(Mp3Activity.originalTag.getGenre());
            final int compareToIgnoreCase4 = textOf4.compareToIgnoreCase(Mp3Activity.originalTag.getTrackNo());
            final int compareToIgnoreCase5 = textOf5.compareToIgnoreCase(Mp3Activity.originalTag.getReleaseYear());
            final int compareToIgnoreCase6 = textOf6.compareToIgnoreCase(Mp3Activity.originalTag.getDiscNumber());
            final int compareToIgnoreCase7 = textOf7.compareToIgnoreCase(Mp3Activity.originalTag.getAlbumArtist());
            final int compareToIgnoreCase8 = textOf8.compareToIgnoreCase(Mp3Activity.originalTag.getSortKey());
            final int compareToIgnoreCase9 = textOf9.compareToIgnoreCase(Mp3Activity.originalTag.getTitle());
            int n2 = 0;
            int n3;
            // Artwork on only one side counts as changed. When neither side has artwork, the
            // branch below clears the flag again. The text results are checked afterwards, so they
            // can still set tagsChanged.
            if (Mp3Activity.editedTag.artwork2 != null && Mp3Activity.originalTag.artwork2 != null) {
                n3 = 0;
            }
            else {
                Mp3Activity.tagsChanged = true;
                Logger.log();
                n3 = 1;
            }
            if (Mp3Activity.editedTag.artwork2 != null && Mp3Activity.originalTag.artwork2 != null) {
                if (!Mp3Activity.editedTag.artworkEquals(Mp3Activity.originalTag)) {
                    Mp3Activity.tagsChanged = true;
                    Logger.log();
                    n3 = 1;
                }
            }
            else if (Mp3Activity.editedTag.artwork2 == null && Mp3Activity.originalTag.artwork2 == null) {
                // No artwork on either side counts as unchanged
                Mp3Activity.tagsChanged = false;
                Logger.log();
                n3 = 0;
            }
            n2 = textOf10.compareToIgnoreCase(Mp3Activity.originalTag.getLyrics());
            if (n2 != 0) {
                Logger.log();
            }
            Logger.log(compareToIgnoreCase, compareToIgnoreCase2, compareToIgnoreCase3, compareToIgnoreCase4, compareToIgnoreCase5, compareToIgnoreCase7, compareToIgnoreCase7, compareToIgnoreCase8, compareToIgnoreCase9, n2, n3);
            if (compareToIgnoreCase == 0 && compareToIgnoreCase2 == 0 && compareToIgnoreCase3 == 0 && compareToIgnoreCase4 == 0 && compareToIgnoreCase5 == 0 && compareToIgnoreCase6 == 0 && compareToIgnoreCase7 == 0 && compareToIgnoreCase8 == 0 && compareToIgnoreCase9 == 0 && n2 == 0) {
                Logger.log();
            }
            else {
                Mp3Activity.tagsChanged = true;
                Logger.log();
            }
            if (n == 1) {
                Mp3Activity.autotagRequested = true;
            }
        }
        catch (Exception ex) {
            Logger.log(ex.getLocalizedMessage());
            Logger.log(ex.getLocalizedMessage());
        }
    }

    /**
     * A blank tag with no artwork.
     */
    public static void resetEditedTag() {
        Mp3Activity.editedTag = new ArtworkTrack("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", (Bitmap)null);
    }

    /**
     * Maps save results to analytics events: 0 saved, 1 unchanged, -1 error, -2 missing
     * artist/title, -3 external SD card. Any other value logs nothing.
     */
    public static void logSaveResult(int n) {
        if (n == 0) {
            BaseActivity.logEvent("Mp3ActivitySaveTags");
        }
        else if (n == 1) {
            BaseActivity.logEvent("Mp3ActivitySaveTagsNotChanged");
        }
        else if (n == -1) {
            BaseActivity.logEvent("Mp3ActivitySaveTagsError");
        }
        else if (n == -2) {
            BaseActivity.logEvent("Mp3ActivitSaveTagsMissingArtistTitleError");
        }
        else if (n == -3) {
            BaseActivity.logEvent("Mp3ActivityExternalSDCardError");
        }
    }

    /**
     * Saves only when compareEditedTags finds a change. On API 30 and above, a missing write grant
     * on the track's media URI starts a system write request, and the write then happens in
     * onActivityResult. Below 30 the tags are written at once.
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

            if (Build.VERSION.SDK_INT >= 30) {
                final Uri contentUri = MusicProvider.getTrackUri(Mp3Activity.editedTag.getMediaId());

                if (Build.VERSION.SDK_INT >= 30) {
                    // checkUriPermission returns 0 (PERMISSION_GRANTED) when access exists. Mode 2
                    // asks about write access only.
                    if (Mp3Activity.this.activity.checkUriPermission(contentUri, Binder.getCallingPid(), Binder.getCallingUid(), 2) != 0) {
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
                        if (Mp3Activity.this.activity.checkUriPermission(contentUri, Binder.getCallingPid(), Binder.getCallingUid(), 2) != 0) {
                            Mp3Activity.canWriteMedia = false;
                        }
                        try {
                            // On this path nothing is saved until the result comes back.
                            // canWriteMedia stays false, so the save block below is skipped.
                            Mp3Activity.this.activity.startIntentSenderForResult(writeRequest.getIntentSender(), 55, (Intent)null, 0, 0, 0);
                        }
                        catch (IntentSender.SendIntentException ex4) {
                            Logger.log(ex4.getLocalizedMessage());
                        }
                    }
                }
                Mp3Activity.finishAfterSave = Mp3Activity.canWriteMedia;
                // canWriteMedia is only true here when the grant already existed at the check
                // above.
                if (Mp3Activity.canWriteMedia) {
                    if (Mp3Activity.tagsChanged) {
                        saveTrackTags(4);
                    }
                    // Reported only once the file is written.
                    if (!suppressSaveToast && Mp3Activity.saveResult == 0) {
                        Toast.makeText(Mp3Activity.this.getApplicationContext(), (CharSequence)"Track successfully saved.", Toast.LENGTH_SHORT).show();
                    }

                    Logger.log();
                    // In batch mode each save finishes this instance and starts the same intent
                    // again. currentIndex is bumped between finish and startActivity so the new
                    // instance picks the next track. overridePendingTransition(0, 0) on both sides
                    // removes the animation, so the swap looks in place.
                    if (Mp3Activity.this.trackList2.size() > 1 && Mp3Activity.batchMode) {
                        if (Mp3Activity.currentIndex < Mp3Activity.this.trackList2.size() - 1) {
                            Logger.log();
                            this.finish();
                            this.overridePendingTransition(0, 0);
                            ++Mp3Activity.currentIndex;
                            this.startActivity(this.getIntent());
                            this.overridePendingTransition(0, 0);
                        }
                        else if (Mp3Activity.this.trackList2.size() == Mp3Activity.currentIndex + 1) {
                            Mp3Activity.this.trackList2 = new ArrayList();
                            Mp3Activity.currentIndex = 0;
                            Logger.log();
                            this.onBackPressed();
                        }
                    }
                }
            }
            else {
                // Below API 30 no MediaStore write grant is requested before writing.
                MusicProvider.getTrackUri(Mp3Activity.editedTag.getMediaId());
                Logger.log();
                saveTrackTags(5);
                if (!suppressSaveToast && Mp3Activity.saveResult == 0) {
                    Toast.makeText(this.getApplicationContext(), (CharSequence)"Track successfully saved.", Toast.LENGTH_SHORT).show();
                }
                Mp3Activity.tagsChanged = false;
            }
        }
        else {
            BaseActivity.logEvent("Mp3ActivityNothingChanged");
            Toast.makeText(this.getApplicationContext(), (CharSequence)"Tags are not changed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With an empty BaseActivity.tracks, the task runs with mode 0 under a progress dialog.
     * Otherwise it is handed to TaskRunner with mode 1. onCreate resets tracks to an empty
     * list.
     */
    public final void startAutotag() {
        if (BaseActivity.tracks.size() == 0) {
            this.runTaskWithProgress(2131951749, new AutotagTask(this, 0));
        }
        else {
            final AutotagTask task = new AutotagTask(this, 1);
            final TaskContext progressHelper = this.taskContext;
            new TaskRunner(progressHelper, task).execute();
        }
    }

    /**
     * Nothing is set when artist or title is null. A "<unknown>" in either one uses the display
     * name. Otherwise a non-empty artist gives "Title - Artist", e.g. "Song - Band", and an empty
     * artist leaves the title unchanged. The subtitle is the file name, or empty when there is no
     * path. Exceptions, such as a null track, are only logged.
     */
    public final void updateActionBarTitle(final Track currentTrackInfo) {
        try {
            if (currentTrackInfo.getArtist() != null && currentTrackInfo.getTitle() != null) {
                String name;
                if (currentTrackInfo.path == null) {
                    name = "";

                } else {
                    name = new File(currentTrackInfo.path).getName();
                }
                if (name != null) {
                    if (currentTrackInfo.getArtist().contains("<unknown>") || currentTrackInfo.getTitle().contains("<unknown>")) {
                        this.getSupportActionBar().setTitle(currentTrackInfo.getDisplayName());
                    }
                    else if (!currentTrackInfo.getArtist().isEmpty()) {
                        this.getSupportActionBar().setTitle(currentTrackInfo.getTitle() + " - " + currentTrackInfo.getArtist());
                    }
                    String subtitle;

                    if (currentTrackInfo.path == null) {
                        subtitle = "";
                    } else {
                        subtitle = new File(currentTrackInfo.path).getName();
                    }
                    this.getSupportActionBar().setSubtitle((CharSequence) subtitle);
                }
            }
        }
        catch (Exception ex) {
            Logger.log(ex.getLocalizedMessage());
        }
    }

    /**
     * Writes editedTag to the file and, on success, into the in-memory track lists. i is only
     * logged, except that 0 also reports the result through logSaveResult. saveResult is static
     * and can still be read after the call.
     */
    public final void saveTrackTags(final int i) {
        saveResult = 0;
        try {
            Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
            new AlbumArtLoader(this.activity);

            // A nonzero result skips the list updates below; 0 is treated as a successful write.
            saveResult = AlbumArtLoader.writeTags(Mp3Activity.editedTag, Mp3Activity.editedTag.getPath());

            Mp3Activity.editedTag.setDurationMs(Mp3Activity.editedTag.getDurationMs());
            Mp3Activity.editedTag.setSize(Mp3Activity.editedTag.getSize());
            Mp3Activity.tagsChanged = false;
            Logger.log(i);
            if (saveResult != 0) {
                Logger.log();
            }
            else {
                if (Mp3Activity.this.getIntent().hasExtra("LIST_ADAPTER")) {
                    // filteredItems is only touched when the activity was opened with the
                    // LIST_ADAPTER extra.
                    final int listIndex = Utils.indexOfPath(Mp3Activity.editedTag.getPath(), ListTrackAdapter.filteredItems);
                    if (listIndex != -1 && ListTrackAdapter.filteredItems.size() > 0) {
                        Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                        Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                        ListTrackAdapter.filteredItems.set(listIndex, Mp3Activity.editedTag);
                        final int index = Utils.indexOfPath(Mp3Activity.editedTag.getPath(), MusicProvider.songs);
                        if (index != -1) {
                            MusicProvider.songs.set(index, Mp3Activity.editedTag);
                        }
                        Logger.log(Mp3Activity.editedTag.getAlbum());
                    }
                }
                final String path = Mp3Activity.editedTag.getPath();
                final int index2 = Utils.indexOfPath(path, MusicProvider.songs);
                if (index2 != -1) {
                    if (MusicProvider.songs.size() > 0) {
                        Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                        Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                        MusicProvider.songs.set(index2, Mp3Activity.editedTag);

                        if (Mp3Activity.editedTag.artwork2 != null) {
                            MusicProvider.instance.updateAlbumArt(Mp3Activity.editedTag, Mp3Activity.currentTrackInfo.getAlbumId(), Mp3Activity.editedTag.artwork2, false);
                        }
                        MusicProvider.instance.updateTags(Mp3Activity.currentTrackInfo.getMediaId(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getReleaseYear(),  Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getDurationMs());
                    }
                }
            }
            // A -2 from saveArt is reported as -3. logSaveResult logs that as the external SD card
            // error, not as the missing artist/title error.
            if (Mp3Activity.saveResult == -2) {
                Mp3Activity.saveResult = -3;
            }
            else if (Mp3Activity.saveResult == -1) {
                Mp3Activity.saveResult = -1;
            }
            Boolean b = true;
            // -3 shows the permission rationale for the file's path. Every other result vibrates,
            // including -1.
            if (Mp3Activity.saveResult == -3 && !this.showPermissionRationale(Mp3Activity.editedTag.getPath(), 2)) {
                b = false;
            }
            if (Mp3Activity.saveResult != -3 && b) {
                ((Vibrator) Mp3Activity.appContext.getSystemService("vibrator")).vibrate(VibrationEffect.createOneShot(50L, -1));
            }
            if (Mp3Activity.saveResult == 0) {
                this.trackLaunchCount();
                // Once pref_count is 30 or more, the trial-limit event is logged on every
                // successful save. For example, 29 logs nothing and 30 logs it.
                if (PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getInt("pref_count", 0) > 29) {
                    BaseActivity.appVersion = Utils.getAppVersion((Context)this);
                    BaseActivity.logEvent("TrialLimitReachedSingleSave_v" + BaseActivity.appVersion);
                }

                Logger.log(Mp3Activity.editedTag.getTitle());
                if (i == 0) {
                    logSaveResult(Mp3Activity.saveResult);
                }
            }
        }
        catch (Exception ex2) {

            Logger.log(ex2.getLocalizedMessage());
        }
    }

    /**
     * 0 focuses the lyrics field and 1 the artwork; any other value only clears the current focus.
     * The scroll is posted only when getLocalVisibleRect reports the target fully off screen.
     * Posting makes it run on a later turn of the main looper, after this focus change.
     */
    public final void scrollToField(int n) {
        View scrollView = this.getCurrentFocus();
        if (scrollView != null) {
            scrollView.clearFocus();
        }
        scrollView = this.findViewById(2131362332);
        TextView lyricsField = (TextView)this.findViewById(2131362128);
        ImageView artwork = (ImageView)this.findViewById(2131361999);
        Rect r = new Rect();
        if (n == 0) {
            lyricsField.requestFocus();

            scrollView.getHitRect(r);

            if (!lyricsField.getLocalVisibleRect(r)) {
                new Handler().post(new ScrollToFieldRunnable(scrollView, 7, lyricsField));
            }
        }
        if (n == 1) {
            artwork.requestFocus();

            scrollView.getHitRect(r);

            if (!artwork.getLocalVisibleRect(r)) {
                new Handler().post(new ScrollToFieldRunnable(scrollView, 8, artwork));
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        final Rect rect = new Rect();
        this.getWindow().getDecorView().getGlobalVisibleRect(rect);
        final int touchY = (int) motionEvent.getY();
        this.findViewById(2131362509).getGlobalVisibleRect(rect);
        if (touchY < rect.bottom) {
            final View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            Mp3Activity.bottomSheetBehavior.setState(5);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void onActivityResult(final int n, final int resultCode, final Intent intent) {
        Logger.log();
        // Request code 1: image picked from storage
        if (n == 1) {
            try {
                // A null intent throws here and is logged by the outer catch.
                Uri targetUri = intent.getData();
                Bitmap bitmap;
                if (targetUri == null) {
                    return;
                }
                else {
                    try {
                        final InputStream stream = this.getContentResolver().openInputStream(targetUri);
                        // decodeStream returns null for data it cannot decode, and that null then
                        // clears artwork2.
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        Mp3Activity.editedTag.artwork2 = bitmap;
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());

                        Toast.makeText(this.getApplicationContext(), 2131951720, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (Exception ex) {
                Logger.log(ex.getLocalizedMessage());
            }
            return;
        }
        // Request code 55: media write access granted
        if (n == 55 && n != 1 && resultCode == -1) {
            Mp3Activity.resultPending = true;
            if (this.trackList2 == null) {
                Logger.log();
                Mp3Activity.tagsChanged = false;
                Mp3Activity.resultPending = true;
                this.onBackPressed();
                return;
            }
            Logger.log();
            // Single track: the deferred save runs now that the grant exists.
            if (!Mp3Activity.batchMode) {
                if (this.trackList2 != null && Mp3Activity.currentIndex < this.trackList2.size()) {
                    this.saveTrackTags(1);
                    Logger.log();
                }
            }
            else if (Mp3Activity.batchMode && this.trackList2 != null) {
                if (Mp3Activity.currentIndex < this.trackList2.size() - 1) {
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
                    this.trackList2 = new ArrayList();
                    Mp3Activity.currentIndex = 0;
                    Mp3Activity.tagsChanged = false;

                    this.onBackPressed();
                }
            }
            Mp3Activity.finishAfterSave = true;
            // onBackPressed sets leavingActivity, so a save that began from the back-press dialog
            // closes the screen once it is written.
            if (Mp3Activity.leavingActivity) {
                Logger.log();
                this.trackList2 = new ArrayList();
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
            if (n == 55) {
                Mp3Activity.originalTag = Mp3Activity.baselineBeforeSave;
            }
        }
        super.onActivityResult(n, resultCode, intent);
    }

    @Override
    public final void onBackPressed() {
        Mp3Activity.leavingActivity = true;
        this.invalidateOptionsMenu();
        compareEditedTags(1);
        if (Mp3Activity.tagsChanged) {
            Logger.log();
            BaseActivity.logEvent("Mp3ActivityChangesNotSaved");
            CustomDialogTwoButtons.showDialog((Context) this, this.getString(2131951990), this.getString(2131951989), "Save", "Discard", new Mp3ActivityRunnable(this, 1));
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

    /**
     * The track comes from the first extra present: MP3INFO (one track), then PLAYERINFO (looked
     * up by path in MusicProvider.songs), then MP3LIST (a batch).
     */
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131558434);
        Mp3Activity.resultPending = false;
        // Default for devices below API 30, where no grant is checked. onClickSaveTag sets it
        // again on API 30 and above.
        Mp3Activity.canWriteMedia = true;
        // This is read before contentRootView is assigned further down, so it holds whatever value
        // the static had on entry.
        final View rootView = Mp3Activity.contentRootView;
        final ImageButton imageButton = (ImageButton) this.findViewById(2131362175);
        final ImageButton imageButton2 = (ImageButton) this.findViewById(2131362452);
        final ImageButton imageButton3 = (ImageButton) this.findViewById(2131362457);
        final ImageButton imageButton4 = (ImageButton) this.findViewById(2131362455);
        final ImageButton imageButton5 = (ImageButton) this.findViewById(2131362456);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(3);
                Mp3Activity.bottomSheetOpen = true;
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.viewPager.setCurrentItem(0);
                Mp3Activity.this.startAutotag();
                BaseActivity.logEvent("IconMp3ActivityAutotagger");
                Mp3Activity.this.scrollToField(1);
            }
        });
        imageButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openLyrics(Mp3Activity.this);
                BaseActivity.logEvent("IconMp3ActivityAddLyrics");
            }
        });
        imageButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openPlayer(Mp3Activity.this);
                BaseActivity.logEvent("IconMp3ActivityPlayer");
            }
        });
        imageButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.viewPager.setCurrentItem(0);
                Mp3Activity.saveTags(Mp3Activity.this, rootView, Mp3Activity.tagCache);
                BaseActivity.logEvent("IconMp3ActivitySave");
            }
        });
        final ImageView imageView = (ImageView) this.findViewById(2131362174);
        final ImageView imageView2 = (ImageView) this.findViewById(2131362173);
        final ImageView imageView3 = (ImageView) this.findViewById(2131362181);
        final ImageView imageView4 = (ImageView) this.findViewById(2131362179);
        final ImageView imageView5 = (ImageView) this.findViewById(2131362180);
        final ImageView imageView6 = (ImageView) this.findViewById(2131362178);
        final ImageView imageView7 = (ImageView) this.findViewById(2131362176);
        final ImageView imageView8 = (ImageView) this.findViewById(2131362177);
        final TextView textView = (TextView) this.findViewById(2131362491);
        final TextView textView2 = (TextView) this.findViewById(2131362490);
        final TextView textView3 = (TextView) this.findViewById(2131362497);
        final TextView textView4 = (TextView) this.findViewById(2131362495);
        final TextView textView5 = (TextView) this.findViewById(2131362496);
        final TextView textView6 = (TextView) this.findViewById(2131362494);
        final TextView textView7 = (TextView) this.findViewById(2131362492);
        final TextView textView8 = (TextView) this.findViewById(2131362493);
        imageView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                Mp3Activity.this.startAutotag();
                BaseActivity.logEvent("Mp3ActivityAutotag");
            }
        });
        imageView2.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                openLyrics(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddLyrics");
            }
        });
        imageView3.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                pickImageFromStorage(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddImageFromStorage");
            }
        });
        imageView4.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                // insertImage returns null when nothing was saved, e.g. for a track without a cover.
                if (MediaStore.Images.Media.insertImage(Mp3Activity.this.getContentResolver(), Mp3Activity.editedTag.artwork2, "ok", "ok") != null) {
                    Toast.makeText(Mp3Activity.appContext, 2131951719, 0).show();
                }
                BaseActivity.logEvent("Mp3ActivitySaveImageToGallery");
            }
        });
        imageView5.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                try {
                    // Any failure, including no app to handle the VIEW intent, is swallowed
                    // without feedback.
                    final String url = "http://www.google.com/search?q=" + URLEncoder.encode(Mp3Activity.currentTrackInfo.getTitle() + " " + Mp3Activity.currentTrackInfo.getArtist() + "++cover", "UTF-8") + "&udm=2";
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    Mp3Activity.this.startActivity(intent);
                    BaseActivity.logEvent("Mp3ActivitySearchWeb");
                }
                catch (Exception ex) {}
            }
        });
        imageView6.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                openPlayer(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityPlayTrack");
            }
        });
        imageView7.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                copyImageToClipboard(Mp3Activity.this);
                BaseActivity.logEvent("CopyToClipboard");
            }
        });
        imageView8.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                pasteImageFromClipboard(Mp3Activity.this);
                BaseActivity.logEvent("PasteFromClipboard");
            }
        });
        textView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                Mp3Activity.this.startAutotag();
            }
        });
        textView2.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                openLyrics(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddLyrics");
            }
        });
        textView3.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                pickImageFromStorage(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityAddImageFromStorage");
            }
        });
        textView4.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                // insertImage returns null when nothing was saved, e.g. for a track without a cover.
                if (MediaStore.Images.Media.insertImage(Mp3Activity.this.getContentResolver(), Mp3Activity.editedTag.artwork2, "ok", "ok") != null) {
                    Toast.makeText(Mp3Activity.appContext, 2131951719, 0).show();
                }
                BaseActivity.logEvent("Mp3ActivitySaveImageToGallery");
            }
        });
        textView5.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                try {
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com/search?tbm=isch&q=" + URLEncoder.encode(Mp3Activity.currentTrackInfo.getArtist() + " " + Mp3Activity.currentTrackInfo.getTitle() + " " + Mp3Activity.currentTrackInfo.getAlbum(), "UTF-8")));
                    Mp3Activity.this.startActivity(intent);
                    BaseActivity.logEvent("Mp3ActivitySearchWeb");
                }
                catch (Exception ex) {}
            }
        });
        textView6.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                openPlayer(Mp3Activity.this);
                BaseActivity.logEvent("Mp3ActivityPlayTrack");
            }
        });
        textView7.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                copyImageToClipboard(Mp3Activity.this);
                BaseActivity.logEvent("CopyToClipboard");
            }
        });
        textView8.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                Mp3Activity.bottomSheetBehavior.setState(5);
                Mp3Activity.bottomSheetOpen = false;
                pasteImageFromClipboard(Mp3Activity.this);
                BaseActivity.logEvent("PasteFromClipboard");
            }
        });
        Mp3Activity.bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout)this.findViewById(2131361920));
        Mp3Activity.bottomSheetBehavior.setState(5);
        this.activity = this;
        Mp3Activity.appContext = this.getApplicationContext();
        this.activity = this;
        Mp3Activity.contentRootView = this.getWindow().getDecorView().findViewById(16908290);
        Mp3Activity.tagsChanged = false;
        Mp3Activity.leavingActivity = false;
        this.trackList2 = new ArrayList();
        BaseActivity.tracks = new ArrayList();
        final FloatingActionButton floatingActionButton = (FloatingActionButton) this.findViewById(2131362054);
        floatingActionButton.setOnClickListener((View.OnClickListener)new BatchFabListener(this));
        floatingActionButton.setVisibility(8);
        if (this.getIntent().hasExtra("MP3INFO")) {
            this.trackList2 = new ArrayList();
            Mp3Activity.currentTrackInfo = (Track) this.getIntent().getSerializableExtra("MP3INFO");
            this.trackList2.add(Mp3Activity.currentTrackInfo);
        }
        else if (this.getIntent().hasExtra("PLAYERINFO")) {
            this.openedFromPlayer = true;
            final String path = ((PlayerTrack) this.getIntent().getSerializableExtra("PLAYERINFO")).path;
            final int index = Utils.indexOfPath(path, MusicProvider.songs);
            // If the path is not in songs, currentTrackInfo keeps its earlier static value and
            // trackList2 stays empty.
            if (index != -1) {
                Mp3Activity.currentTrackInfo = (Track) MusicProvider.songs.get(index);
                this.trackList2.add(Mp3Activity.currentTrackInfo);
            }
        }
        else if (this.getIntent().hasExtra("MP3LIST")) {
            this.trackList2 = new ArrayList();
            this.trackList2 = (ArrayList)this.getIntent().getSerializableExtra("MP3LIST");
            Mp3Activity.tagsChanged = false;
            // The floating button shows only for a batch of more than one track.
            if (this.trackList2.size() > 1) {
                floatingActionButton.setVisibility(0);
            }
            else {
                floatingActionButton.setVisibility(8);
            }
            try {
                if (Mp3Activity.currentIndex == 0) {
                    Mp3Activity.currentTrackInfo = (Track) this.trackList2.get(Mp3Activity.currentIndex);
                }
                // currentIndex carries over from the previous instance. Once it reaches the list
                // size the batch is over, and the activity finishes.
                if (Mp3Activity.currentIndex < this.trackList2.size()) {
                    Mp3Activity.currentTrackInfo = (Track) this.trackList2.get(Mp3Activity.currentIndex);
                }
                else {
                    Logger.log(Mp3Activity.currentIndex, this.trackList2.size());
                    this.trackList2 = new ArrayList();
                    Mp3Activity.currentIndex = 0;
                    Mp3Activity.tagsChanged = false;
                    // finish() does not return from onCreate; the rest of the setup still runs.
                    this.finish();
                }
            }
            catch (Exception ex) {
                Logger.log(Mp3Activity.currentIndex, this.trackList2.size(), ex.getMessage());
                this.trackList2 = new ArrayList();
                Mp3Activity.currentIndex = 0;
                Mp3Activity.tagsChanged = false;
                Mp3Activity.resultPending = true;
                this.trackList2 = new ArrayList();
                Mp3Activity.currentIndex = 0;
                Mp3Activity.tagsChanged = false;
                Mp3Activity.resultPending = true;
                this.finish();
            }
        }
        this.getIntent().getIntExtra("MP3INDEX", 0);
        final Toolbar toolbar = (Toolbar)this.findViewById(2131362440);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.updateActionBarTitle(Mp3Activity.currentTrackInfo);
        Mp3Activity.pagerAdapter = new TrackPagerAdapter(this.getSupportFragmentManager(), this);

        // The edit fragment must stay at index 0 and the info fragment at index 1. openLyrics,
        // compareEditedTags and updateEditFragment all cast fragments.get(0).
        if (Mp3Activity.currentTrackInfo != null) {
            final EditTagFragment editTagFragment = new EditTagFragment();
            final TrackPagerAdapter pagerAdapter = Mp3Activity.pagerAdapter;
            pagerAdapter.fragments.add(editTagFragment);
            pagerAdapter.titles.add(((Context)pagerAdapter.context).getString(2131951744));
            final TrackInfoFragment trackInfoFragment = new TrackInfoFragment();
            final TrackPagerAdapter pagerAdapter2 = Mp3Activity.pagerAdapter;
            pagerAdapter2.fragments.add(trackInfoFragment);
            pagerAdapter2.titles.add(((Context)pagerAdapter2.context).getString(2131951755));
            final TabLayout tabLayout = (TabLayout)this.findViewById(2131362403);
            tabLayout.setTabGravity(0);
            (Mp3Activity.viewPager = (ViewPager) this.findViewById(2131362281)).setAdapter(Mp3Activity.pagerAdapter);
            tabLayout.setupWithViewPager(Mp3Activity.viewPager);
            Mp3Activity.viewPager.setCurrentItem(0);
            final TabSelectedListener tabSelectedListener = new TabSelectedListener();
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            if (this.getIntent().hasExtra("REFRESH_ACTIVITY")) {
                final String stringExtra = this.getIntent().getStringExtra("REFRESH_ACTIVITY");
                // Any value other than "1" leaves editedTag and originalTag as the static fields
                // already held them.
                if (stringExtra.equals("1")) {
                    resetEditedTag();
                    new AlbumArtLoader(Mp3Activity.appContext);
                    Mp3Activity.editedTag = AlbumArtLoader.readSong(Mp3Activity.currentTrackInfo);
                    Mp3Activity.editedTag.setAlbumId(Mp3Activity.currentTrackInfo.getAlbumId());
                    Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
                    Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                    Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                    // Rebuilt from editedTag after the four setters, so both start with the same
                    // fields and nothing counts as changed until the user edits.
                    Mp3Activity.originalTag = new ArtworkTrack(Mp3Activity.editedTag.getPath(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getGenre(), Mp3Activity.editedTag.getReleaseYear(), Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getTrackNumber(),  Mp3Activity.editedTag.getAlbumArtist(), Mp3Activity.editedTag.getSortKey(), Mp3Activity.editedTag.getDiscNumber(), Mp3Activity.editedTag.getLyrics(), Mp3Activity.editedTag.composer, Mp3Activity.editedTag.getSize(), Mp3Activity.editedTag.getDurationMs(), Mp3Activity.editedTag.getMediaId(), Mp3Activity.editedTag.artwork2);
                    logSaveResult(Mp3Activity.saveResult);
                    this.updateActionBarTitle(Mp3Activity.editedTag);
                    if (BaseActivity.autotagDialogEnabled && this.trackList2.size() > 0) {
                        this.startAutotag();
                        BaseActivity.logEvent("Mp3ActivityAutotagShowDialog");
                    }
                    else {
                        BaseActivity.logEvent("Mp3ActivityAutotagShowDialogHidden");
                    }
                }
            }
            else {
                resetEditedTag();
                new AlbumArtLoader(Mp3Activity.appContext);
                Mp3Activity.editedTag = AlbumArtLoader.readSong(Mp3Activity.currentTrackInfo);
                Mp3Activity.editedTag.setAlbumId(Mp3Activity.currentTrackInfo.getAlbumId());
                Mp3Activity.editedTag.setMediaId(Mp3Activity.currentTrackInfo.getMediaId());
                Mp3Activity.editedTag.setDurationMs(Mp3Activity.currentTrackInfo.getDurationMs());
                Mp3Activity.editedTag.setSize(Mp3Activity.currentTrackInfo.getSize());
                // Same baseline as the refresh path: the fields match until the user edits.
                Mp3Activity.originalTag = new ArtworkTrack(Mp3Activity.editedTag.getPath(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getGenre(), Mp3Activity.editedTag.getReleaseYear(), Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getTrackNumber(), Mp3Activity.editedTag.getAlbumArtist(), Mp3Activity.editedTag.getSortKey(), Mp3Activity.editedTag.getDiscNumber(), Mp3Activity.editedTag.getLyrics(), Mp3Activity.editedTag.composer, Mp3Activity.editedTag.getSize(), Mp3Activity.editedTag.getDurationMs(), Mp3Activity.editedTag.getMediaId(), Mp3Activity.editedTag.artwork2);
            }

        }
        // The banner shows only for a single track; batches hide the ad view.
        if (trackList2.size() == 1) {
            this.loadBannerAd();
        }
        else {
            ((AdView)this.findViewById(2131361882)).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        // Runs on every pause, including when the image chooser, the write request or the player
        // comes to the foreground.
        super.onPause();
        this.showInterstitialAd();
    }
}
