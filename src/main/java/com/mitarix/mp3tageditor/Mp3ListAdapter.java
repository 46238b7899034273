/*
 * Backs a ListView of tracks held in the static filteredItems, which filterItems rebuilds from
 * MusicProvider.songs and sortItemsByField can fill with group headers. A header is a Track copy
 * whose getAlbumId() is non-empty. getView shows a header as a single label and shows every other
 * track as a full row with artwork and a checkbox. Artwork comes from track.artwork, then the
 * provider's bitmapCache, then a thumbnail file under albumthumbs, then AlbumArtLoader, and a
 * newly loaded bitmap is written back to disk and cache. Selection state lives in the static
 * selectedItems together with the static BaseActivity.checkboxesEnabled and busy flags, so every
 * instance shares it.
 */
package com.mitarix.mp3tageditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.tagger.AlbumArtLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import callbacks.MainListener;
import app.library.BitmapLruCache;
import app.library.Track;
import app.storage.StorageHelper;
import com.mitarix.mp3tageditor.model.MusicProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class Mp3ListAdapter extends BaseAdapter {
    /**
     * Static, and set to each row newly inflated in getView, so it holds the latest inflated row
     * rather than a particular position.
     */
    public static View currentView;
    /**
     * Static, so it is shared by all adapters. toggleSelection adds only tracks with an empty
     * getAlbumId(), so header rows never enter it through this class.
     */
    public static final HashSet selectedItems;
    public final LayoutInflater inflater;
    public HandlerThread imageThread;
    public boolean selectionMode;
    public final MainListener mainListener;
    /**
     * Scratch slot reused by each getView call: it starts as the row's track.artwork and ends as
     * whatever bitmap the lookup chain found.
     */
    public Bitmap cachedBitmap = null;
    public static final ArrayList itemCache = new ArrayList();
    /**
     * The list this adapter displays, read by getCount and getItem. filterItems replaces it with a
     * new list rather than changing it in place.
     */
    public static List filteredItems;
    /**
     * Supplies bitmapCache for artwork lookups and cacheArtwork for storing newly loaded bitmaps.
     */
    public final MusicProvider musicProvider;
    /**
     * Used as the Context for the inflater and for getFilesDir when building thumbnail paths.
     */
    public final MainActivity activity;

    static {
        selectedItems = new HashSet();
        new HashSet();
        filteredItems = new ArrayList();
        new ArrayList();
    }

    public Mp3ListAdapter(MainActivity activity, MusicProvider provider, MainListener mainListener) {
        new Handler();
        this.inflater = LayoutInflater.from(activity);
        this.musicProvider = provider;
        this.activity = activity;
        this.mainListener = mainListener;
    }

    /**
     * Keeps each song whose artist, title or album contains the query, ignoring case. For example,
     * "Rock" becomes "rock" and matches album "Classic Rock". An empty query matches every song,
     * because contains("") is true. It does not notify any adapter, so callers must call
     * notifyDataSetChanged themselves.
     */
    public static void filterItems(String query) {
        String lowerCase = query.toLowerCase();
        filteredItems = new ArrayList();
        MusicProvider.instance.getClass();
        for (Track track : (List<Track>) MusicProvider.songs) {
            if (track.getArtist().toLowerCase().contains(lowerCase) ||
                    track.getTitle().toLowerCase().contains(lowerCase) ||
                    track.getAlbum().toLowerCase().contains(lowerCase)) {
                filteredItems.add(track);
            }
        }
    }

    /**
     * Copies the shared set into a new list, so callers can change the list freely. The order
     * follows HashSet iteration, not the order of selection, and null is returned if the copy
     * throws.
     */
    public static ArrayList getSelectedItems() {
        try {
            ArrayList<Track> list = new ArrayList<Track>();
            list.addAll(selectedItems);
            return list;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Field 2 only sorts items in place and returns them without headers. Fields 1, 3, 4 and 5
     * also store the list through setSongs and then insert a header before the first track of each
     * distinct artist, album, year or date-added value. Any other field sorts, stores and clears
     * albumId but adds no headers, because keys stays empty.
     */
    public static List sortItemsByField(int field, List items) {
        new ArrayList();
        MusicProvider instance = MusicProvider.instance;
        if (field == 2) {
            instance.getClass();
            MusicProvider.sortSongs(field, items);
            return items;
        }
        instance.getClass();
        MusicProvider.sortSongs(field, items);
        MusicProvider.setSongs(items);
        ArrayList keys = new ArrayList();
        ArrayList lowerKeys = new ArrayList();
        for (Object item : items) {
            Track track = (Track) item;
            if (field == 1) {
                keys.add(track.getArtist().toLowerCase(Locale.ROOT));
                lowerKeys.add(track.getArtist().toLowerCase(Locale.ROOT));
            } else if (field == 3) {
                keys.add(track.getAlbum().toLowerCase(Locale.ROOT));
                lowerKeys.add(track.getAlbum().toLowerCase(Locale.ROOT));
            } else if (field == 4) {
                keys.add(track.getReleaseYear().toLowerCase(Locale.ROOT));
                lowerKeys.add(track.getReleaseYear().toLowerCase(Locale.ROOT));
            } else if (field == 5) {
                keys.add(track.getDateAddedText().toLowerCase(Locale.ROOT));
                lowerKeys.add(track.getDateAddedText().toLowerCase(Locale.ROOT));
            }
            // Resets every incoming track to an ordinary row. The insert loop below and getView
            // both treat a non-empty albumId as a header marker.
            track.albumId = "";
        }
        // The HashSet drops duplicate keys but also loses the sorted order. That is harmless here,
        // since each header is placed by searching for its group's first track.
        HashSet hashSet = new HashSet();
        hashSet.addAll(keys);
        keys.clear();
        keys.addAll(hashSet);
        String value = "";
        // Insert a header entry in front of the first track of each distinct group
        for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++) {
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                if (field == 1) {
                    value = ((Track) items.get(itemIndex)).getArtist();
                } else if (field == 3) {
                    value = ((Track) items.get(itemIndex)).getAlbum();
                } else if (field == 4) {
                    value = ((Track) items.get(itemIndex)).getReleaseYear();
                } else if (field == 5) {
                    value = ((Track) items.get(itemIndex)).getDateAddedText();
                }
                // Example: sorted artists "Abba", "abba", "Cher" give the keys {"abba", "cher"}.
                // The "abba" key matches index 0, so a header labelled "Abba" (the first track's
                // own case) is inserted there, and the same happens for "Cher" at its first track.
                if (value.equalsIgnoreCase((String) keys.get(keyIndex))) {
                    Track track = (Track) items.get(itemIndex);
                    Track header = new Track(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getMediaId(), track.getTrackNumber(), track.getSize(), track.getDurationMs(), track.getReleaseYear(), track.getDateAddedText());
                    header.albumId = value;
                    items.add(itemIndex, header);
                    // The header copies its source track's fields, so without this break the next
                    // index would hold the original track with the same value again, and headers
                    // would be inserted endlessly.
                    break;
                }
            }
        }
        return items;
    }

    /**
     * An empty selection switches selection mode off. BaseActivity.checkboxesEnabled then
     * overrides that and forces it on, so with checkboxes enabled and nothing selected this still
     * returns true.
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
     * Resets the global checkbox and busy flags, empties the shared selection and hides the bottom
     * sheet before redrawing. After this, isSelectionMode depends only on this.selectionMode.
     */
    public final void clearSelection() {
        BaseActivity.checkboxesEnabled = false;
        BaseActivity.busy = false;
        selectedItems.clear();
        MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.mainListener.getClass();
        notifyDataSetChanged();
    }

    /**
     * clearSelection runs after the flag is stored, so the selection is empty afterwards.
     * isSelectionMode therefore reports false until a track is selected or checkboxes are enabled
     * again.
     */
    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        clearSelection();
        notifyDataSetChanged();
    }

    /**
     * Header rows (non-empty getAlbumId()) are neither added nor removed. Any other track flips in
     * or out of the shared set, and the list is redrawn so checkboxes follow.
     */
    public final void toggleSelection(int position) {
        Track track = (Track) getItem(position);
        if (selectedItems.contains(track) && track.getAlbumId().isEmpty()) {
            selectedItems.remove(track);
        } else {
            if (track.getAlbumId().isEmpty()) {
                selectedItems.add(track);
            }
        }
        this.mainListener.getClass();
        String string = MainActivity.filterText;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Reports 0 while filteredItems is null.
        int count = 0;
        try {
            List list = filteredItems;
            if (list != null) {
                count = list.size();
            }
        } catch (Exception unused) {
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        try {
            // An out-of-range position is caught, so this returns null instead of throwing.
            return filteredItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // The id is the item's hashCode, not its position.
        return getItem(position).hashCode();
    }

    /**
     * Reuses the row through the holder kept in the view's tag. A header row shows only headerView
     * with the group value. A track row hides headerView and fills the other fields.
     */
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        TrackRowHolder trackRowHolder;
        Track track = (Track) getItem(position);
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_item_melody, viewGroup, false);
            trackRowHolder = new TrackRowHolder();
            // Holder fields and layout ids do not line up by name: titleView is bound to
            // artistTextView and headerView to titleTextView. The setText calls below go by the
            // holder field.
            trackRowHolder.titleView = (TextView) view.findViewById(R.id.artistTextView);
            trackRowHolder.artistView = (TextView) view.findViewById(R.id.albumTextView);
            trackRowHolder.albumView = (TextView) view.findViewById(R.id.yearTextView);
            trackRowHolder.subtitleView = (TextView) view.findViewById(R.id.genreTextView);
            trackRowHolder.coverView = (ImageView) view.findViewById(R.id.coverImageView);
            trackRowHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            trackRowHolder.headerView = (TextView) view.findViewById(R.id.titleTextView);
            view.setTag(trackRowHolder);
            currentView = view;
        } else {
            trackRowHolder = (TrackRowHolder) view.getTag();
        }
        if (track != null) {
            // Starting from track.artwork lets a track that already carries a bitmap skip every
            // lookup below.
            this.cachedBitmap = track.artwork;
            if (!track.getAlbumId().isEmpty()) {
                trackRowHolder.headerView.setVisibility(View.VISIBLE);
                trackRowHolder.headerView.setText(track.getAlbumId());
                trackRowHolder.coverView.setVisibility(View.GONE);
                trackRowHolder.titleView.setVisibility(View.GONE);
                trackRowHolder.artistView.setVisibility(View.GONE);
                trackRowHolder.albumView.setVisibility(View.GONE);
                trackRowHolder.subtitleView.setVisibility(View.GONE);
                trackRowHolder.checkBox.setVisibility(View.GONE);
            } else {
                trackRowHolder.headerView.setVisibility(View.GONE);
                trackRowHolder.coverView.setVisibility(View.VISIBLE);
                trackRowHolder.titleView.setVisibility(View.VISIBLE);
                trackRowHolder.artistView.setVisibility(View.VISIBLE);
                trackRowHolder.albumView.setVisibility(View.VISIBLE);
                trackRowHolder.subtitleView.setVisibility(View.VISIBLE);
                trackRowHolder.checkBox.setVisibility(View.VISIBLE);
                trackRowHolder.coverView.setImageBitmap(this.cachedBitmap);
                trackRowHolder.titleView.setText(track.getTitle());
                trackRowHolder.artistView.setText(track.getArtist());
                trackRowHolder.albumView.setText(track.getAlbum());
                trackRowHolder.subtitleView.setText(track.getSubtitle());
                trackRowHolder.checkBox.setTag(track);
                // This second setTag replaces the first, so the checkbox tag ends up as the
                // position.
                trackRowHolder.checkBox.setTag(position);
                // A new listener is attached on every bind, because a recycled row may now show a
                // different position.
                trackRowHolder.checkBox.setOnClickListener(new Mp3SelectionListener(this, position));
                // When checkboxes are shown, their checked state is read again from the shared
                // set. This keeps a recycled row from carrying the previous track's check mark.
                if (!BaseActivity.checkboxesEnabled) {
                    trackRowHolder.checkBox.setVisibility(View.GONE);
                } else if (BaseActivity.checkboxesEnabled || BaseActivity.busy) {
                    trackRowHolder.checkBox.setVisibility(View.VISIBLE);
                    trackRowHolder.checkBox.setChecked(selectedItems.contains(track));
                }
                // The mediaId is the artwork key: it names both the bitmapCache entry and the file
                // under albumthumbs.
                String mediaId = track.getMediaId();
                final Context context = this.activity;
                String thumbPath = context.getFilesDir().getPath() + "/albumthumbs/" + mediaId;
                // Lookup order is memory cache, then the albumthumbs file, then AlbumArtLoader.
                // Each later step runs only if the earlier ones left cachedBitmap null.
                if (this.cachedBitmap == null) {
                    BitmapLruCache cache = this.musicProvider.bitmapCache;
                    this.cachedBitmap = cache.get(mediaId);
                    this.cachedBitmap = cache.get(mediaId);
                    if (this.cachedBitmap != null) {
                        trackRowHolder.coverView.setImageBitmap(this.cachedBitmap);
                        track.artwork = this.cachedBitmap;
                    }
                    if (this.cachedBitmap == null) {
                        Bitmap decodeBitmap = MusicProvider.decodeBitmap(thumbPath);
                        this.cachedBitmap = decodeBitmap;
                        if (decodeBitmap != null) {
                            trackRowHolder.coverView.setImageBitmap(decodeBitmap);
                            track.artwork = this.cachedBitmap;
                        }
                    }
                    if (this.cachedBitmap == null) {
                        // The placeholder is set first and stays if AlbumArtLoader also returns
                        // null.
                        trackRowHolder.coverView.setImageResource(R.drawable.album_art_blue_notes);
                        new AlbumArtLoader(context);
                        this.cachedBitmap = AlbumArtLoader.loadArtwork(track);
                        if (this.cachedBitmap != null) {
                            File file = new File(context.getFilesDir().getPath() + "/albumthumbs/");
                            // Creates the albumthumbs directory so the save below has somewhere to
                            // write.
                            file.mkdirs();
                            String thumbPath2 = context.getFilesDir().getPath() + "/albumthumbs/" + mediaId;
                            new StorageHelper(context);
                            // A freshly loaded bitmap goes to disk and to the cache, so later
                            // binds with the same mediaId find it there.
                            StorageHelper.saveBitmapIfNotNull(thumbPath2, this.cachedBitmap);
                            trackRowHolder.coverView.setImageBitmap(this.cachedBitmap);
                            track.artwork = this.cachedBitmap;
                            this.musicProvider.cacheArtwork(mediaId, track.artwork);
                        }
                    }
                } else {
                    // The track already carried artwork, so it is shown directly without any
                    // lookup.
                    trackRowHolder.coverView.setImageBitmap(this.cachedBitmap);
                }
            }
        }
        return view;
    }
}
