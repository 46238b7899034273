/*
 * Backs the track ListView with a static filtered list of Track objects, and keeps the selection
 * in a static set shared by all instances. filter rebuilds the list from
 * ListTrackActivity.loadedTracks. getView binds each row, shows checkboxes according to a global
 * flag and fills the thumbnail. Artwork comes from the track when cached; otherwise it is loaded,
 * written to a thumbnail file and cached back on the track.
 */
package com.mitarix.mp3tageditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.tagger.AlbumArtLoader;
import app.library.Track;
import app.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public final class ListTrackAdapter extends BaseAdapter {

    /**
     * Static, so the constructor and filter replace the list for every instance; getCount and
     * getItem read it on each call.
     */
    public static ArrayList filteredItems = new ArrayList();
    /**
     * Membership relies on Track equality, and the set survives across adapter instances.
     */
    public static final HashSet selectedItems = new HashSet();
    public View lastView;

    public final LayoutInflater inflater;
    public final ListTrackActivity activity;
    public boolean selectionMode;
    /**
     * Overwritten on every getView call, so it holds the artwork of the most recently bound row.
     */
    public Bitmap currentBitmap = null;

    public ListTrackAdapter(ListTrackActivity activity, ArrayList filteredItems) {
        new Handler();
        inflater = LayoutInflater.from(activity);
        ListTrackAdapter.filteredItems = filteredItems;
        this.activity = activity;
    }

    /**
     * Matches case-insensitively on artist, title or album substrings. For example, "beat" matches
     * the title "Beat It", and an empty query keeps every track. It notifies no adapter, so a list
     * shows the new items only after a refresh.
     */
    public static void filter(String query) {
        query = query.toLowerCase();
        filteredItems = new ArrayList();
        for (Track track : (ArrayList<Track>) ListTrackActivity.loadedTracks) {
            String artist = track.getArtist();
            String title = track.getTitle();
            String album = track.getAlbum();

            if (artist.toLowerCase().contains(query) || title.toLowerCase().contains(query) || album.toLowerCase().contains(query)) {
                filteredItems.add(track);
            }
        }
    }

    /**
     * The copy follows HashSet iteration order, not list order; null is returned if copying fails.
     */
    public static ArrayList getSelectedItems() {
        try {
            ArrayList list = new ArrayList();
            list.addAll(selectedItems);
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selection mode drops once the set is empty, but checkboxesEnabled forces it back on. With
     * selectionMode true, an empty set and checkboxes off, the result is false.
     */
    public final boolean isSelectionMode() {
        if (this.selectionMode && selectedItems.size() == 0) {
            this.selectionMode = false;
        }
        if (BaseActivity.checkboxesEnabled) {
            this.selectionMode = true;
        }
        return this.selectionMode;
    }

    /**
     * Resets both global flags, empties the shared set, hides the sheet and redraws the rows.
     */
    public final void clearSelection() {
        BaseActivity.checkboxesEnabled = false;
        BaseActivity.busy = false;
        selectedItems.clear();
        ListTrackActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        notifyDataSetChanged();
    }

    /**
     * Only tracks whose album id is empty can change: a selected one is removed, otherwise it is
     * added. A track with a non-empty album id is left as is, but rows still redraw.
     */
    public final void toggleSelection(int position) {
        Track item = (Track) getItem(position);
        if (selectedItems.contains(item) && item.getAlbumId().isEmpty()) {
            selectedItems.remove(item);
        } else if (item.getAlbumId().isEmpty() && item.getAlbumId().isEmpty()) {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        try {
            return (filteredItems != null) ? filteredItems.size() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position) {
        try {
            return filteredItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the item's hashCode, so equal tracks share an id.
     */
    @Override
    public final long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Track item = (Track) getItem(position);
        ListTrackViewHolder holder;
        View view;
        // Row lookups are done once per inflated view and kept in the holder through the view tag;
        // recycled views reuse them.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.list_track_row, parent, false);
            holder = new ListTrackViewHolder();
            holder.titleText = view.findViewById(R.id.list_row_title);
            holder.artistText = view.findViewById(R.id.list_row_artist);
            holder.albumText = view.findViewById(R.id.list_row_album);
            holder.subtitleText = view.findViewById(R.id.list_row_subtitle);
            holder.thumbnail = view.findViewById(R.id.list_row_thumbnail);
            holder.checkBox = view.findViewById(R.id.list_row_checkbox);
            holder.headerText = view.findViewById(R.id.list_row_header);
            view.setTag(holder);
            lastView = view;
        } else {
            view = convertView;
            holder = (ListTrackViewHolder) convertView.getTag();
        }
        // When no item exists at this position, the recycled row is returned unchanged.
        if (item != null) {
            this.currentBitmap = item.artwork;
            // Visibility is reset on every bind because recycled rows keep whatever state they had
            // before.
            holder.headerText.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.artistText.setVisibility(View.VISIBLE);
            holder.albumText.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageBitmap(this.currentBitmap);
            holder.titleText.setText(item.getTitle());
            holder.artistText.setText(item.getArtist());
            holder.albumText.setText(item.getAlbum());
            holder.subtitleText.setText(item.getSubtitle());
            // The second setTag overwrites the first, so the checkbox ends up tagged with the
            // position.
            holder.checkBox.setTag(item);
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(new TrackSelectionListener(this, position));
            // Hidden unless checkboxes are enabled; when they are, the checked state mirrors
            // membership in the shared set.
            if (!BaseActivity.checkboxesEnabled) {
                holder.checkBox.setVisibility(View.GONE);
            } else if (BaseActivity.checkboxesEnabled || BaseActivity.busy) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selectedItems.contains(item));
            }
            String key = item.getMediaId();
            Context context = this.activity;
            context.getFilesDir().getPath();
            Bitmap bitmap = this.currentBitmap;
            // Cached artwork on the track means no load and no file write.
            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
                return view;
            }
            if (bitmap == null) {
                // No cached artwork yet: show the placeholder, read the artwork and store a thumbnail
                holder.thumbnail.setImageResource(R.mipmap.album);
                // The load result is saved as a thumbnail and stored on the track, so the next
                // bind of this track takes the early return above.
                new AlbumArtLoader(context);
                this.currentBitmap = AlbumArtLoader.loadArtwork(item);
                if (this.currentBitmap != null) {
                    // Creates the folder when it is missing; the result is ignored.
                    new File(context.getFilesDir().getPath() + "/albumthumbs/").mkdirs();
                    // The thumbnail file name is the track's mediaId string.
                    String thumbPath = context.getFilesDir().getPath() + "/albumthumbs/" + key;
                    new StorageHelper(context);
                    StorageHelper.saveBitmapIfNotNull(thumbPath, this.currentBitmap);
                    holder.thumbnail.setImageBitmap(this.currentBitmap);
                    item.artwork = this.currentBitmap;
                }
            } else if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
                item.artwork = this.currentBitmap;
            }
        }
        return view;
    }
}
