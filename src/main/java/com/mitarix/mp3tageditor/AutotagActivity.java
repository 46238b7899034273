/*
 * Shows a list of tracks received through the launching Intent in a RecyclerView and lets the user
 * switch between three display modes with three buttons. All tags and tags are shown as one-column
 * lists and covers as a three-column grid. Each mode builds a new AutotagViewAdapter over the
 * tracks, sets it on the same RecyclerView, and marks its button through highlightButtons. The
 * active mode is saved to shared preferences on exit and restored in onCreate, unless the Intent
 * carries a TYPE extra. Touches above the bottom edge of the relLayout view also close the screen.
 */
package com.mitarix.mp3tageditor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import library.TrackInfo;

public class AutotagActivity extends Activity {

    public RecyclerView recyclerView = null;
    public SharedPreferences preferences;
    /**
     * Starts empty and is replaced by the TRACKLIST extra in onCreate; every display mode reads
     * it.
     */
    public ArrayList tracks = new ArrayList();
    /**
     * 0 restores the saved mode in onCreate; 1, set when a TYPE extra is present, forces the
     * all-tags mode.
     */
    public int launchType = 0;
    /**
     * Padded copy of tracks, used only by the covers grid when the track count is not a multiple
     * of three.
     */
    public ArrayList coverTracks = new ArrayList();
    /**
     * Replaced on each mode change; its viewType is the value that onExit and the touch handler
     * persist.
     */
    public AutotagViewAdapter trackAdapter;

    /**
     * Marks the selected mode's button with the gray drawable and gray text and the other two with
     * white: 1 is all tags, 2 tags, 3 covers, and any other value leaves all three buttons as they
     * were.
     */
    public final void highlightButtons(int numViewType){

        Button allTagsButton = this.findViewById(R.id.button2);
        Button tagsButton = this.findViewById(R.id.button3);
        Button coversButton = this.findViewById(R.id.button4);

        // Drawables are resolved by name at runtime; getIdentifier returns 0 when no resource has
        // that name.
        int idButtonWhite = this.getResources().getIdentifier("button_white", "drawable", this.getPackageName());
        int idButtonGray = this.getResources().getIdentifier("button_gray", "drawable", this.getPackageName());

        switch (numViewType) {
            case 1:
                allTagsButton.setBackgroundResource(idButtonGray);
                allTagsButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_gray));

                tagsButton.setBackgroundResource(idButtonWhite);
                tagsButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_white));

                coversButton.setBackgroundResource(idButtonWhite);
                coversButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_white));
                break;
            case 2:

                allTagsButton.setBackgroundResource(idButtonWhite);
                allTagsButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_white));

                tagsButton.setBackgroundResource(idButtonGray);
                tagsButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_gray));

                coversButton.setBackgroundResource(idButtonWhite);
                coversButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_white));
                break;
            case 3:

                allTagsButton.setBackgroundResource(idButtonWhite);
                allTagsButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_white));

                tagsButton.setBackgroundResource(idButtonWhite);
                tagsButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_white));

                coversButton.setBackgroundResource(idButtonGray);
                coversButton.setTextColor(this.getApplication().getResources().getColor(R.color.btn_text_gray));
                break;
        }
    }

    public void clickAllTags(View v) {

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        trackAdapter = new AutotagViewAdapter(this, tracks, 1);
        trackAdapter.activity = this;
        recyclerView.setAdapter(trackAdapter);

        highlightButtons(1);
        BaseActivity.logEvent("AutotagActivityClickAllTags");
    }

    public void clickCovers(View v) {

        // Pads the list so the three-column grid has full rows by repeating the last track: 7
        // tracks give 7 % 3 = 1, so 3 - 1 = 2 copies are appended for 9 items. An empty list gives
        // 0 % 3 = 0 and takes the else branch, so tracks.get(-1) is never reached.
        if (tracks.size() % 3 != 0) {

            // A fresh list on each call keeps copies from an earlier padding from piling up.
            coverTracks = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                coverTracks.add((TrackInfo)tracks.get(i));
            }
            for (int i = 0; i < 3 - tracks.size()%3; i++) {
                coverTracks.add((TrackInfo)tracks.get(tracks.size()-1));
            }

            trackAdapter = new AutotagViewAdapter(this, coverTracks, 3);
        }
        else {
            trackAdapter = new AutotagViewAdapter(this, tracks, 3);
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        trackAdapter.activity = this;
        recyclerView.setAdapter(trackAdapter);

        highlightButtons(3);
        BaseActivity.logEvent("AutotagClickCovers");
    }

    public void clickTags(View v) {

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        trackAdapter = new AutotagViewAdapter(this, tracks, 2);
        trackAdapter.activity = this;
        recyclerView.setAdapter(trackAdapter);

        highlightButtons(2);
        BaseActivity.logEvent("AutotagClickTags");
    }

    /**
     * Any touch whose y lies above the bottom edge of relLayout's visible bounds saves the current
     * mode and closes the screen, so that area acts like the outside of a dialog; the event is
     * still passed on to the superclass.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        Rect dialogBounds = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getGlobalVisibleRect(dialogBounds);

        // y holds the vertical coordinate of the touch.
        int y = (int) ev.getY();
        View relLayout = this.findViewById(R.id.relLayout);
        // Only relLayout's rectangle is compared, because it replaces the decor-view bounds
        // written into the same Rect.
        relLayout.getGlobalVisibleRect(dialogBounds);

        if (y<dialogBounds.bottom) {
            // Relies on onCreate having set trackAdapter; the saved viewType is read back as
            // pref_activeButton on the next launch.
            preferences.edit().putInt("pref_activeButton", trackAdapter.viewType).apply();
            this.finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_autotag);
        recyclerView = findViewById(R.id.recyclerview);

        this.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        // Without a TRACKLIST extra, tracks stays the empty list from its field initializer.
        if (this.getIntent().hasExtra("TRACKLIST")) {
            tracks = (ArrayList) this.getIntent().getSerializableExtra("TRACKLIST");
        }

        if (this.getIntent().hasExtra("ORIGINALTRACK")) {
            TrackInfo originalTrack = (TrackInfo) this.getIntent().getSerializableExtra("ORIGINALTRACK");
        }

        // Only the presence of TYPE matters, not its value.
        if (this.getIntent().hasExtra("TYPE")) {
            launchType = 1;
        }

        if (launchType == 0){

            // With nothing stored the default 1 opens all tags, and any saved value other than 2
            // or 3 also falls through to all tags.
            int activeButton = preferences.getInt("pref_activeButton", 1);
            switch (activeButton) {
                case 1:
                    // The RecyclerView is passed only to fill the View parameter the click
                    // handlers take.
                    clickAllTags(recyclerView);
                    break;
                case 2:
                    clickTags(recyclerView);
                    break;
                case 3:
                    clickCovers(recyclerView);
                    break;
                default:
                    clickAllTags(recyclerView);
                    break;
            }

        } else if (launchType == 1) {
            clickAllTags(recyclerView);
        }
    }

    public void onExit(View v){
        preferences.edit().putInt("pref_activeButton", trackAdapter.viewType).apply();
        this.finish();
    }

    /**
     * Shows a fourth adapter mode as a one-column list and hides all three mode buttons instead of
     * highlighting one; nothing in this class makes them visible again.
     */
    public void onViewArtisAlbumsCover(View v) {

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        trackAdapter = new AutotagViewAdapter(this, tracks, 4);
        trackAdapter.activity = this;
        recyclerView.setAdapter(trackAdapter);

        Button allTagsButton = this.findViewById(R.id.button2);
        Button tagsButton = this.findViewById(R.id.button3);
        Button coversButton = this.findViewById(R.id.button4);

        allTagsButton.setVisibility(View.GONE);
        tagsButton.setVisibility(View.GONE);
        coversButton.setVisibility(View.GONE);

        BaseActivity.logEvent("AutotagActivityViewArtistAlbumsCover");
    }
}
