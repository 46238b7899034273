/*
 * Shows TrackInfo results in a RecyclerView using one of four row layouts, picked once by the
 * viewType given to the constructor rather than per position. onCreateViewHolder inflates the
 * layout for that type and wraps it in an AutotagViewHolder. onBindViewHolder reads the TrackInfo
 * at the position and fills the holder's views. For the types that show a cover, it also starts a
 * CoverDownloadTask on each bind, which fetches the track's artworkUrl into the ImageView.
 */
package com.mitarix.mp3tageditor;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import library.TrackInfo;
import tasks.CoverDownloadTask;

public final class AutotagViewAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one value is shared by every adapter instance.
     */
    public static Bitmap clickedCover;

    public final LayoutInflater inflater;
    public int viewType = 0;
    /**
     * Replaced by the list passed to the constructor; getItemCount treats a null list as empty.
     */
    public ArrayList items = new ArrayList();
    public AutotagActivity activity;

    /**
     * Every position reports the same type, so all rows use the single layout chosen at
     * construction.
     */
    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }

    public AutotagViewAdapter(AutotagActivity activity, ArrayList items, int viewType) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.viewType = viewType;
    }

    @Override
    public final int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * The id is simply the position, so it changes when items shift.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Branches on the field rather than the parameter; both match because getItemViewType
        // returns the field. Any value outside 1 to 4 throws.
        if (this.viewType == 1) {
            v = inflater.inflate(R.layout.autotag_item_all_tags, parent, false);
        } else if (this.viewType == 2) {
            v = inflater.inflate(R.layout.autotag_item_tags, parent, false);
        } else if (this.viewType == 3) {
            v = inflater.inflate(R.layout.autotag_item_cover, parent, false);
        } else if (this.viewType == 4) {
            v = inflater.inflate(R.layout.autotag_item_album_cover, parent, false);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
        return new AutotagViewHolder(this, v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutotagViewHolder rowHolder = (AutotagViewHolder) holder;
        TrackInfo trackInfo = null;

        // A failed lookup or cast is printed and leaves trackInfo null.
        try {
            trackInfo = (TrackInfo) items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int vt = rowHolder.getItemViewType();
        TextView tvTracksTotal = rowHolder.tracksTotalText;
        TextView tvDiscsTotal = rowHolder.discsTotalText;
        TextView tvGenre = rowHolder.genreText;
        TextView tvTrackNumber = rowHolder.trackNumberText;
        TextView tvYear = rowHolder.yearText;
        TextView tvTitle = rowHolder.titleText;
        TextView tvArtist = rowHolder.artistText;
        TextView tvAlbum = rowHolder.albumText;
        ImageView ivAlbumArt = rowHolder.coverImage;

        if (vt == 1) {
            // Clips the image to the view's outline, such as a rounded background shape.
            ivAlbumArt.setClipToOutline(true);
            // A fresh task is started on every bind, and it writes the downloaded image into this
            // ImageView.
            CoverDownloadTask task = new CoverDownloadTask(ivAlbumArt);
            task.execute(new String[]{trackInfo.artworkUrl});
            tvTitle.setText(trackInfo.getTitle());
            tvArtist.setText(trackInfo.getArtist());
            tvAlbum.setText(trackInfo.getAlbum());
            tvYear.setText("Year: " + trackInfo.getYear());
            tvGenre.setText("Genre: " + trackInfo.getGenre());
            tvTrackNumber.setText("Track: " + trackInfo.getTrackNumber());
            tvDiscsTotal.setText("Discs total: " + trackInfo.getDiscsTotal());
            // Null is replaced inside the TrackInfo itself, so the label reads "Tracks total: "
            // rather than "Tracks total: null".
            if (trackInfo.tracksTotal == null) {
                trackInfo.tracksTotal = "";
            }
            tvTracksTotal.setText("Tracks total: " + trackInfo.tracksTotal);
        } else if (vt == 2) {
            tvTitle.setText(trackInfo.getTitle());
            tvArtist.setText(trackInfo.getArtist());
            tvAlbum.setText(trackInfo.getAlbum());
            tvYear.setText("Year: " + trackInfo.getYear());
            tvGenre.setText("Genre: " + trackInfo.getGenre());
            tvTrackNumber.setText("Track: " + trackInfo.getTrackNumber());
            tvDiscsTotal.setText("Discs total: " + trackInfo.getDiscsTotal());
            if (trackInfo.tracksTotal == null) {
                trackInfo.tracksTotal = "";
            }
            tvTracksTotal.setText("Tracks total: " + trackInfo.tracksTotal);
        } else if (vt == 3) {
            ivAlbumArt.setClipToOutline(true);
            CoverDownloadTask task = new CoverDownloadTask(ivAlbumArt);
            task.execute(new String[]{trackInfo.artworkUrl});
        } else if (vt == 4) {
            ivAlbumArt.setClipToOutline(true);
            CoverDownloadTask task = new CoverDownloadTask(ivAlbumArt);
            task.execute(new String[]{trackInfo.artworkUrl});
            tvAlbum.setText(trackInfo.getAlbum());
            tvArtist.setText(trackInfo.getArtist());
        }
    }
}
