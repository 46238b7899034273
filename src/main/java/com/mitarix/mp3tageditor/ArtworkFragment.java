/*
 * Shows the current track's cover, basic tags and, if enabled, its lyrics, and offers cover
 * actions through a context menu opened by tapping the cover. showTags copies
 * Mp3Activity.currentTrack into the views. Picking an image from storage comes back through A with
 * request code 1 and replaces the in-memory artwork. fetchMoreCovers searches for covers on a
 * background task and then shows a picker dialog. While the static searching flag or
 * Mp3Activity.taskRunning is set, C refuses every menu action.
 */
package com.mitarix.mp3tageditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tag.editor.AppUtils;
import app.tag.editor.BaseFragment;
import app.tag.editor.CoverPickerDialog;
import app.tag.editor.RemoveCoverAction;
import app.tag.editor.model.Mp3Track;
import app.tag.editor.model.TrackList;
import app.tag.editor.service.CoverFinder;
import app.tag.editor.service.TaskRunner;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ArtworkFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so every instance and the background search share one reference; it is set in E and
     * read by runInBackground.
     */
    public static View inflatedView;
    /**
     * Reloaded from Mp3Activity.currentTrack in showTags, A and the background search before use,
     * so it follows the activity's track rather than holding its own.
     */
    public static Mp3Track track;
    /**
     * True from the start of fetchMoreCovers until its onFinished runs, and while true C refuses
     * every menu item; showTags also resets it to false.
     */
    public static boolean searching;
    public CoverFinder coverFinder = new CoverFinder();

    @Override
    public void storeTags() {
    }

    @Override
    public View E(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        d();
        inflatedView = layoutInflater.inflate(R.layout.fragment_artwork, viewGroup, false);
        FirebaseAnalytics.getInstance(d());
        return layoutInflater.inflate(R.layout.fragment_artwork, viewGroup, false);
    }

    @Override
    public void showTags() {
        try {
            // Any exception below, such as a NullPointerException when Mp3Activity.currentTrack is
            // null, is printed, and the views keep whatever state they had reached.
            ImageView imageView = (ImageView) K.findViewById(R.id.coverImg);
            ProgressBar progressBar = (ProgressBar) K.findViewById(R.id.progressBar_circle_cover);
            track = Mp3Activity.currentTrack;
            // A null artwork shows the bundled album placeholder instead of an empty image.
            if (track.artwork != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(p(), track.artwork);
                imageView.setImageDrawable(bitmapDrawable);
            } else {
                imageView.setImageResource(R.mipmap.album);
            }
            TextView textView = (TextView) K.findViewById(R.id.txtLyrics);
            setFieldText(R.id.txtArtist, track.getArtist());
            setFieldText(R.id.txtTitle, track.getTitle());
            setFieldText(R.id.txtAlbum, track.getAlbum());
            setFieldText(R.id.txtGenre, track.getGenre());
            setFieldText(R.id.txtYear, track.getYear());
            setFieldText(R.id.txttrackNumber, track.getTrackNumber());
            setFieldText(R.id.txtFile, track.fileName);
            // The lyrics view is filled and shown only when AppUtils.showLyrics is set; otherwise
            // it is GONE and takes no layout space.
            if (AppUtils.showLyrics) {
                setFieldText(R.id.txtLyrics, track.getLyrics());
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            // Tapping the cover goes to onClick, which opens the cover context menu.
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
            searching = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFieldText(int textViewId, String txt) {
        TextView textView = (TextView) K.findViewById(textViewId);
        // Ids missing from the layout give null and are skipped, so callers may pass any field id.
        if (textView != null) {
            textView.setText(txt);
        }
    }

    @Override
    public void A(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the image picker started by selectCoverFromStorage()
        if (requestCode != 1) {
            return;
        }
        // -1 is Activity.RESULT_OK; a cancelled pick returns 0 and leaves the artwork untouched.
        if (resultCode == -1) {
            try {
                if (data != null) {
                    Uri imageUri = data.getData();
                    InputStream stream = h().getContentResolver().openInputStream(imageUri);
                    // decodeStream returns null for data it cannot decode, so the artwork then
                    // becomes null and showTags shows the placeholder.
                    Bitmap selectedImage = BitmapFactory.decodeStream(stream);
                    stream.close();
                    TrackList trackList = Mp3Activity.trackList;
                    track = Mp3Activity.currentTrack;
                    // Only the in-memory track changes here; showTags then redraws the cover from
                    // the new bitmap.
                    track.artwork = selectedImage;
                    showTags();
                }
            } catch (Exception e) {
                // Failures such as an unreadable URI end in a cover_select_failed snackbar rather
                // than a crash.
                e.printStackTrace();
                Snackbar.make(K, R.string.cover_select_failed, 0).k();
            }
        }
    }

    public void fetchMoreCovers() {
        // Both flags are set and the menu is invalidated before the task starts, so the options
        // menu and C see the running state at once; onFinished clears them the same way.
        searching = true;
        Mp3Activity.taskRunning = true;
        d().invalidateOptionsMenu();
        TaskRunner.Callback callback = new TaskRunner.Callback() {
            // Written by runInBackground and read by onFinished; null or empty means there are no
            // covers to offer.
            List<Mp3Track> mp3Covers;
            // Stays true unless the artist is empty, which stops onFinished from adding a
            // not-found message on top of the missing-artist one.
            boolean found = true;

            @Override
            public void onFinished() {
                boolean proceed = true;
                searching = false;
                Mp3Activity.taskRunning = false;
                d().invalidateOptionsMenu();
                try {
                    // Example: a search that returns an empty list or throws leaves proceed false
                    // and found true, which gives the cover_not_found snackbar.
                    if (mp3Covers == null || mp3Covers.size() <= 0) {
                        proceed = false;
                    }
                    if (proceed) {
                        CoverPickerDialog.Listener listener = new CoverPickerDialog.Listener() {};
                        CoverPickerDialog dialog = new CoverPickerDialog(h());
                        dialog.covers = mp3Covers;
                        dialog.listener = listener;
                        dialog.show();
                    }
                    if (!proceed && found) {
                        Snackbar.make(K, R.string.cover_not_found, 0).k();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void runInBackground() {
                TrackList trackList = Mp3Activity.trackList;
                View view = inflatedView;
                // Also stores the current track in the static field, so the search and the
                // fragment work on the same track.
                Mp3Track current = track = Mp3Activity.currentTrack;
                try {
                    // The search runs only for a non-empty artist; an empty artist skips it and
                    // shows edit_missing_artist_title instead.
                    if (!current.getArtist().isEmpty()) {
                        mp3Covers = coverFinder.findCovers(track);
                        return;
                    }
                    Snackbar.make(K, R.string.edit_missing_artist_title, 0).k();
                    found = false;
                } catch (Exception e) {
                    // A failed search is treated the same as finding nothing.
                    mp3Covers = null;
                }
            }
        };
        TaskRunner runner = taskRunner;
        runner.new Task(callback).execute();
    }

    public void selectCoverFromStorage() {
        Intent getIntent = new Intent();
        getIntent.setType("image/*");
        getIntent.setAction("android.intent.action.GET_CONTENT");
        Intent intent = Intent.createChooser(getIntent, p().getString(R.string.item_cover_select_from_storage));
        c0(intent, 1);
    }

    @Override
    public boolean C(MenuItem item) {
        // While a search or an activity task runs, every item is refused with a snackbar, so this
        // menu does not start a second task.
        if (searching || Mp3Activity.taskRunning) {
            Snackbar.make(K, R.string.mp3_autotag_still_working, 0).k();
        } else {
            switch (item.getItemId()) {
                case R.id.action_play:
                    ((Mp3Activity) d()).playTrack();
                    AppUtils.logEvent("FragmentPlayTrack");
                    break;
                case R.id.item_cover_save_to_gallery:
                    ((Mp3Activity) d()).saveCoverToGallery();
                    AppUtils.logEvent("FragmentSaveImageToGallery");
                    break;
                case R.id.item_cover_select_from_storage:
                    selectCoverFromStorage();
                    AppUtils.logEvent("FragmentAddImageFromStorage");
                    break;
                case R.id.item_cover_fetch_more_from_web:
                    fetchMoreCovers();
                    AppUtils.logEvent("FragmentSearchForArtistAlbums");
                    break;
                case R.id.item_auto_search:
                    ((Mp3Activity) d()).autoTag(0);
                    showTags();
                    AppUtils.logEvent("FragmentAutoTag");
                    break;
                case R.id.item_remove_cover: {
                    Mp3Activity activity = (Mp3Activity) d();
                    Objects.requireNonNull(activity);
                    // RemoveCoverAction takes a list, so the current track goes in as a
                    // one-element list run through the activity's tag task.
                    ArrayList tracks = new ArrayList<>();
                    tracks.add(Mp3Activity.currentTrack);
                    activity.runTagTask(new RemoveCoverAction(activity, tracks));
                    AppUtils.logEvent("FragmentRemoveCoverArt");
                    break;
                }
            }
        }
        // Returns false whether or not an item was handled.
        return false;
    }

    @Override
    public void onClick(View view) {
        // The fragment is registered as menu creator only for this open and removed right after,
        // so the cover menu comes only from a tap.
        view.setOnCreateContextMenuListener(this);
        d().openContextMenu(view);
        view.setOnCreateContextMenuListener(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Cover items are left out while Mp3Activity.taskRunning is set; the activity's own
        // handler runs in both cases.
        if (!Mp3Activity.taskRunning) {
            d().getMenuInflater().inflate(R.menu.cover, menu);
        }
        d().onCreateContextMenu(menu, v, menuInfo);
    }
}
