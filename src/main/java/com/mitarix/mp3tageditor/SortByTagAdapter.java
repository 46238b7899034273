/*
 * Shows a list of TagInfo entries in a RecyclerView, in one of three layouts chosen by the static
 * viewType. onCreateViewHolder inflates the layout for that type and finds its views into a
 * TagViewHolder, and onBindViewHolder fills them from the TagInfo at that position and attaches a
 * SortItemClickListener for it. search rebuilds the shown list from SortByTagActivity.sortItems.
 */
package com.mitarix.mp3tageditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;
import util.Utils;
import com.mitarix.mp3tageditor.model.MusicProvider;

import java.util.ArrayList;

public final class SortByTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and replaced by a new list on every search call. After a search, items points at it.
     */
    public static ArrayList searchResults = new ArrayList();
    /**
     * Static, so constructing any instance changes the type used by all of them. The itemViewType
     * argument of onCreateViewHolder is not consulted.
     */
    public static int viewType;
    public Context context;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    public ArrayList items;

    public SortByTagAdapter(Context context, ArrayList items, int type) {
        this.items = items;
        this.context = context;
        viewType = type;
    }

    @Override
    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding depends on viewType. Type 1 shows thumbnail, title and trackCount. Type 2 adds the
        // album. Type 3 shows title, trackCount and totalSize and loads no thumbnail.
        TagViewHolder holder = (TagViewHolder) viewHolder;
        TagInfo tagInfo = (TagInfo) this.items.get(position);
        // A new listener is attached on every bind and carries this position's TagInfo.
        holder.itemView.setOnClickListener(new SortItemClickListener(tagInfo));
        TextView trackCountTextView = holder.trackCountView;
        TextView titleTextView = holder.titleView;
        ImageView thumbImageView = holder.thumbView;
        if (viewType == 1) {
            thumbImageView.setImageResource(R.drawable.placeholder_album_art_small);
            MusicProvider instance = MusicProvider.instance;
            // Thumbnails are read from albumthumbs in the app's files dir, the directory
            // Mp3ListAdapter saves into. Each file is decoded during the bind, and the placeholder
            // stays when decodeBitmap returns null.
            String path = this.context.getFilesDir().getPath() + "/albumthumbs/" + tagInfo.thumbFileName;
            instance.getClass();
            Bitmap decodeBitmap = MusicProvider.decodeBitmap(path);
            if (decodeBitmap != null) {
                thumbImageView.setImageBitmap(decodeBitmap);
            }
            // Type 1 pads both title and count with two spaces on each side.
            titleTextView.setText("  " + tagInfo.title + "  ");
            trackCountTextView.setText("  " + tagInfo.trackCount + "  ");
        } else if (viewType == 2) {
            thumbImageView.setImageResource(R.drawable.placeholder_album_art_small);
            MusicProvider instance = MusicProvider.instance;
            String path = this.context.getFilesDir().getPath() + "/albumthumbs/" + tagInfo.thumbFileName;
            instance.getClass();
            Bitmap decodeBitmap = MusicProvider.decodeBitmap(path);
            if (decodeBitmap != null) {
                thumbImageView.setImageBitmap(decodeBitmap);
            }
            String albumText = Utils.concat(new StringBuilder("  "), tagInfo.album, "  ");
            holder.albumView.setText(albumText);
            titleTextView.setText("  " + tagInfo.title + "  ");
            // Unlike type 1, the type 2 count is shown without padding.
            trackCountTextView.setText(tagInfo.trackCount);
        } else if (viewType == 3) {
            titleTextView.setText(tagInfo.title);
            trackCountTextView.setText(tagInfo.trackCount);
            // Type 3 finds a thumbView but never sets an image on it.
            holder.sizeView.setText(tagInfo.totalSize);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Any viewType other than 1, 2 or 3 yields null, which the check below turns into an
        // exception.
        View view = viewType == 1 
                ? inflater.inflate(R.layout.sort_songs_recycler_adapter, viewGroup, false) : viewType == 2 
                ? inflater.inflate(R.layout.sort_tracks_recycler_adapter, viewGroup, false) : viewType == 3 
                ? inflater.inflate(R.layout.delete_playlist_tracks_list_adapter, viewGroup, false) : null;
        if (view == null) {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
        TagViewHolder holder = new TagViewHolder(view);
        // Replaces the constructor's context. This one is used for the thumbnail path when binding.
        this.context = view.getContext();
        if (viewType == 1) {
            holder.thumbView = view.findViewById(R.id.track_cover);
            holder.titleView = view.findViewById(R.id.checked_txt);
            holder.trackCountView = view.findViewById(R.id.artist);
            // Clips the cover image to the view's outline, so it follows the shape of the view's
            // background.
            holder.thumbView.setClipToOutline(true);
        } else if (viewType == 2) {
            holder.thumbView = view.findViewById(R.id.track_cover);
            holder.thumbView.setClipToOutline(true);
            holder.albumView = view.findViewById(R.id.artist_name);
            holder.titleView = view.findViewById(R.id.checked_txt);
            holder.trackCountView = view.findViewById(R.id.artist);
        } else if (viewType == 3) {
            holder.thumbView = view.findViewById(R.id.track_cover);
            holder.titleView = view.findViewById(R.id.checked_txt);
            holder.trackCountView = view.findViewById(R.id.artist);
            holder.sizeView = view.findViewById(R.id.album_name);
        }
        return holder;
    }

    /**
     * Filters SortByTagActivity.sortItems into a new searchResults list and shows it. Types 1 and 3
     * match on title, type 2 on album or title, all ignoring case. An empty query shows every tag.
     * Any exception is logged and the shown list is left as it was.
     */
    public final void search(String query) {
        try {
            String lowerCase = query.toLowerCase();
            searchResults = new ArrayList();
            ArrayList allTags = SortByTagActivity.sortItems;
            // An empty query copies every tag into searchResults, so sortItems itself is never
            // handed to the adapter or changed.
            if (!lowerCase.isEmpty()) {

                for (Object item : allTags) {
                    TagInfo tagInfo = (TagInfo) item;

                    // Example: with viewType 2, the query "best" matches a tag whose album or
                    // title contains "Best". The two conditions are exclusive by type, so a tag is
                    // added at most once.
                    if ((viewType == 1 || viewType == 3) && tagInfo.title.toLowerCase().contains(lowerCase)) {
                        searchResults.add(tagInfo);
                    }
                    if (viewType == 2 && (tagInfo.album.toLowerCase().contains(lowerCase) || tagInfo.title.toLowerCase().contains(lowerCase))) {
                        searchResults.add(tagInfo);
                    }
                }
                this.items = searchResults;
                this.notifyDataSetChanged();

            } else {
                for (Object item : allTags) {
                    TagInfo tagInfo = (TagInfo) item;
                    searchResults.add(tagInfo);
                }

                this.items = searchResults;
                this.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }
}
