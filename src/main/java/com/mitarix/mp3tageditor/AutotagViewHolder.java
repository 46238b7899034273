/*
 * Holds the views of one autotag result row and turns a tap into a change to the tag being edited.
 * A click first resolves the row's position against the list's current adapter and saves the row's
 * shown bitmap in the static AutotagViewAdapter.clickedCover. It then takes the TrackInfo at that
 * position from the activity's trackAdapter. That adapter's viewType picks whether the static
 * Mp3Activity.editedTag is replaced, replaced with its old cover kept, or only given a new cover.
 * Mp3Activity.updateEditFragment then runs and the activity finishes, and results leave this
 * screen only through those statics.
 */
package com.mitarix.mp3tageditor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.library.ArtworkTrack;
import library.TrackInfo;

/**
 * Row holder. A click copies the track or cover under it into Mp3Activity.editedTag and then
 * closes the autotag screen.
 */
public class AutotagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView coverImage;
    public final TextView titleText;
    public final TextView artistText;
    public final TextView albumText;
    public final TextView yearText;
    public final TextView genreText;
    public final TextView pathText;
    public final TextView trackNumberText;
    public final TextView discsTotalText;
    public final TextView tracksTotalText;
    /**
     * Owning adapter; its activity supplies the result list and viewType, and on a click its
     * identity is checked against the list's adapter.
     */
    public final AutotagViewAdapter adapter;

    /**
     * Finds each row view once and makes the holder the click listener of the whole row.
     */
    public AutotagViewHolder(AutotagViewAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleText = view.findViewById(R.id.title);
        artistText = view.findViewById(R.id.artist);
        albumText = view.findViewById(R.id.album);
        yearText = view.findViewById(R.id.year);
        genreText = view.findViewById(R.id.genre);
        trackNumberText = view.findViewById(R.id.trackNumber);
        discsTotalText = view.findViewById(R.id.duration);
        pathText = view.findViewById(R.id.path);
        tracksTotalText = view.findViewById(R.id.tracksTotal);
        coverImage = view.findViewById(R.id.cover);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        TrackInfo trackInfo;
        Bitmap image;
        // Stays -1 unless the condition below holds; a click with no position then does
        // nothing.
        int clickedPosition = RecyclerView.NO_POSITION;

        // Position of this holder, only while it is bound to the list's current adapter
        RecyclerView recyclerView = (RecyclerView) this.itemView.getParent();
        if (this.adapter != null && recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                int position = this.getAdapterPosition();
                // The identity check rejects a click on a row whose list now holds a different
                // adapter, so a stale row cannot index into the wrong items.
                if (position != RecyclerView.NO_POSITION && this.adapter == adapter) {
                    clickedPosition = position;
                }
            }
        }
        // Returning here skips the cover capture and the finish, so the screen stays open.
        if (clickedPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // The row's displayed bitmap is saved in the shared static clickedCover, and that
        // value becomes the artwork. It is cleared first, so a row that shows no bitmap (the
        // cast fails or the drawable is null) gives no artwork.
        AutotagViewAdapter.clickedCover = null;
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException here, which is
            // caught and leaves clickedCover null.
            BitmapDrawable drawable = (BitmapDrawable) this.coverImage.getDrawable();
            if (drawable != null) {
                AutotagViewAdapter.clickedCover = drawable.getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AutotagActivity activity = this.adapter.activity;
        // The position was taken from the adapter attached to the list. The click methods attach
        // activity.trackAdapter, so the index matches its items.
        AutotagViewAdapter trackAdapter = activity.trackAdapter;

        try {
            // An index outside items, or an item that is not a TrackInfo, is caught and leaves
            // trackInfo null.
            trackInfo = (TrackInfo) trackAdapter.items.get(clickedPosition);
        } catch (Exception e) {
            e.printStackTrace();
            trackInfo = null;
        }

        try {
            image = AutotagViewAdapter.clickedCover;
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }

        // Case 1 replaces editedTag and also sets artwork2. Case 2 replaces editedTag but leaves
        // artwork2 as built. Case 3 changes only the artwork of the existing editedTag, so
        // editedTag must already be non-null. Any other viewType only logs and closes.
        switch (this.adapter.activity.trackAdapter.viewType) {
            case 1:
                // Builds a new tag from every field of the clicked result, with the two string
                // slots before the cover left empty and the row's bitmap as the cover.
                ArtworkTrack tag = new ArtworkTrack(
                    trackInfo.getPath(),
                    trackInfo.getArtist(),
                    trackInfo.getTitle(),
                    trackInfo.getAlbum(),
                    trackInfo.getGenre(),
                    trackInfo.getReleaseYear(),
                    trackInfo.getTrackNo(),
                    trackInfo.getTrackNumber(),
                    trackInfo.getAlbumArtist(),
                    trackInfo.getSortKey(),
                    trackInfo.getDiscNumber(),
                    trackInfo.getLyrics(),
                    trackInfo.getComposer(),
                    trackInfo.duration,
                    "",
                    "",
                    image
                );
                BaseActivity.logEvent("AutotagActivityCoversTagsSelected");
                Mp3Activity.editedTag = tag;
                Mp3Activity.editedTag.artwork2 = image;
                Mp3Activity.updateEditFragment();
                break;
            case 2:
                // Keeps the cover of the tag being edited by reading editedTag.artwork2 before
                // editedTag is replaced, so editedTag must be non-null here too.
                ArtworkTrack tagClone = new ArtworkTrack(
                    trackInfo.getPath(),
                    trackInfo.getArtist(),
                    trackInfo.getTitle(),
                    trackInfo.getAlbum(),
                    trackInfo.getGenre(),
                    trackInfo.getReleaseYear(),
                    trackInfo.getTrackNo(),
                    trackInfo.getTrackNumber(),
                    trackInfo.getAlbumArtist(),
                    trackInfo.getSortKey(),
                    trackInfo.getDiscNumber(),
                    trackInfo.getLyrics(),
                    trackInfo.getComposer(),
                    trackInfo.duration,
                    "",
                    "",
                    Mp3Activity.editedTag.artwork2
                );
                BaseActivity.logEvent("AutotagActivityTagsSelected");
                Mp3Activity.editedTag = tagClone;
                Mp3Activity.updateEditFragment();
                break;
            case 3:
                trackInfo.getArtist();
                trackInfo.getTitle();
                trackInfo.getAlbum();
                trackInfo.getGenre();
                trackInfo.getReleaseYear();
                trackInfo.getLyrics();
                trackInfo.getAlbumArtist();
                trackInfo.getSortKey();
                trackInfo.getComposer();
                trackInfo.getDiscNumber();
                BaseActivity.logEvent("AutotagActivityCoversSelected");
                try {
                    image = AutotagViewAdapter.clickedCover;
                } catch (Exception e) {
                    e.printStackTrace();
                    image = null;
                }
                // image was re-read from clickedCover just above, so the cover is the bitmap
                // captured at the top of this click, or null.
                Mp3Activity.editedTag.artwork2 = image;
                Mp3Activity.updateEditFragment();
                break;
        }

        // The item-selected event is logged for every click that had a position, after any
        // case-specific event.
        BaseActivity.logEvent("AutotagActivityItemSelected");
        // Every click closes the activity, including view types that change no tag.
        this.adapter.activity.finish();
    }
}
