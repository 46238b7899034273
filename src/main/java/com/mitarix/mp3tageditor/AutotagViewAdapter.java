package com.mitarix.mp3tageditor;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import library.TrackInfo;
import tasks.CoverDownloadTask;

/**
 * A single view type applies to the whole adapter, so every row uses the same layout and the same
 * fields.
 */
public final class AutotagViewAdapter extends RecyclerView.Adapter {

    public static Bitmap placeholderBitmap;

    public final LayoutInflater inflater;
    public int viewType = 0;
    public ArrayList items = new ArrayList();
    public AutotagActivity activity;

    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }

    /**
     * The items list is kept by reference, not copied; later changes to it show up after a
     * refresh.
     */
    public AutotagViewAdapter(AutotagActivity activity, ArrayList items, int viewType) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.viewType = viewType;
    }

    @Override
    public final int getItemCount() {
        List list = this.items;
        // A null list counts as empty.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater layoutInflater = this.inflater;
        int t = this.viewType;
        // Only types 1 to 4 are accepted; any other value throws when the first row is created.
        if (t == 1) {
            v = layoutInflater.inflate(2131558476, parent, false);
        } else if (t == 2) {
            v = layoutInflater.inflate(2131558477, parent, false);
        } else if (t == 3) {
            v = layoutInflater.inflate(2131558475, parent, false);
        } else if (t == 4) {
            v = layoutInflater.inflate(2131558474, parent, false);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
        return new AutotagViewAdapter$ViewHolder(this, v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutotagViewAdapter$ViewHolder holder2 = (AutotagViewAdapter$ViewHolder) holder;
        TrackInfo trackInfo = null;

        try {
            trackInfo = (TrackInfo) items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int vt = holder2.getItemViewType();
        TextView tvTracksTotal = holder2.tracksTotalText;
        TextView tvDurationTotal = holder2.durationText;
        TextView tvGenre = holder2.genreText;
        TextView tvTrackNumber = holder2.trackNumberText;
        TextView tvYear = holder2.yearText;
        TextView tvTitle = holder2.titleText;
        TextView tvArtist = holder2.artistText;
        TextView tvAlbum = holder2.albumText;
        ImageView ivAlbumArt = holder2.coverImage;

        // Type 1 loads the art and fills every text field. Type 2 fills the text without art. Type
        // 3 shows only the art. Type 4 shows the art plus album and artist.
        if (vt == 1) {
            ivAlbumArt.setClipToOutline(true);
            CoverDownloadTask task = new CoverDownloadTask(ivAlbumArt);
            task.execute(new String[]{trackInfo.artworkUrl});
            tvTitle.setText(trackInfo.getTitle());
            tvArtist.setText(trackInfo.getArtist());
            tvAlbum.setText(trackInfo.getAlbum());
            tvYear.setText("Year: " + trackInfo.getYear());
            tvGenre.setText("Genre: " + trackInfo.getGenre());
            tvTrackNumber.setText("Track: " + trackInfo.getTrackNumber());
            tvDurationTotal.setText("Discs total: " + trackInfo.getDiscsTotal());
            // A null total would be concatenated as "null", so it is replaced with "" on the item
            // itself.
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
            tvDurationTotal.setText("Discs total: " + trackInfo.getDiscsTotal());
            if (trackInfo.tracksTotal == null) {
                trackInfo.tracksTotal = "";
            }
            tvTracksTotal.setText("Tracks total: " + trackInfo.tracksTotal);
        } else if (vt == 3) {
            ivAlbumArt.setClipToOutline(true);
            CoverDownloadTask task2 = new CoverDownloadTask(ivAlbumArt);
            task2.execute(new String[]{trackInfo.artworkUrl});
        } else if (vt == 4) {
            ivAlbumArt.setClipToOutline(true);
            CoverDownloadTask task3 = new CoverDownloadTask(ivAlbumArt);
            task3.execute(new String[]{trackInfo.artworkUrl});
            tvAlbum.setText(trackInfo.getAlbum());
            tvArtist.setText(trackInfo.getArtist());
        }
    }
}
