/*
 * Reloads the main song list in one of two modes fixed by the constructor. Mode 0 does no
 * background work. Its UI step refills Mp3ListAdapter.itemCache, reapplies MainActivity.filterText
 * and recovers an empty list. Mode 1 rescans the library through MusicProvider.scanLibrary in the
 * background, then sorts and redraws. Both modes work on static list state in Mp3ListAdapter,
 * MusicProvider and MainActivity.
 */
package com.mitarix.mp3tageditor;

import app.storage.BackgroundTask;

import com.mitarix.mp3tageditor.model.MusicProvider;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public final class SearchResultsLoader extends BackgroundTask {
    public final int mode;
    public final MainActivity activity;

    public SearchResultsLoader(MainActivity mainActivity) {
        super(1);
        this.mode = 0;
        this.activity = mainActivity;
    }

    /**
     * Creates a loader in mode 1; the int argument only selects this overload.
     */
    public SearchResultsLoader(MainActivity mainActivity, int i) {
        super(1);
        this.mode = 1;
        this.activity = mainActivity;
    }

    private final void clearState() {
    }

    @Override
    public final void onPostExecute() {
        // Mode 0 refills the adapter's cache and refilters it; any other mode shows the rescanned
        // library sorted by the saved criterion.
        switch (this.mode) {
            case 0:
                try {
                    // Refill the cache from the filtered items, or from all songs when there are none
                    try {
                        if (Mp3ListAdapter.filteredItems.size() > 0) {
                            List items = Mp3ListAdapter.filteredItems;
                            ArrayList cache = Mp3ListAdapter.itemCache;
                            // Clearing first makes the cache an exact copy of the source list
                            // instead of growing on each run.
                            cache.clear();
                            cache.addAll(items);
                        } else {
                            List songs = MusicProvider.songs;
                            ArrayList cache = Mp3ListAdapter.itemCache;
                            cache.clear();
                            cache.addAll(songs);
                        }
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                    if (!MainActivity.filterText.isEmpty()) {
                        Mp3ListAdapter.filterItems(MainActivity.filterText);
                    }
                    int count = BaseActivity.songListAdapter.getCount();
                    MainActivity mainActivity = this.activity;
                    // With a non-empty filter, zero rows is left as it is: nothing is reloaded and
                    // the untagged count is not updated.
                    if (count == 0) {
                        if (MainActivity.filterText.isEmpty()) {
                            new ArrayList<>();
                            if (MusicProvider.songs.size() > 0) {
                                // Points filteredItems at the MusicProvider.songs list itself, not
                                // a copy. For example, with no filter, 0 rows and 120 songs, the
                                // adapter is pointed at those 120 songs and refiltered with an
                                // empty query, and the method returns before updateUntaggedCount.
                                Mp3ListAdapter.filteredItems = MusicProvider.songs;
                                BaseActivity.songListAdapter.notifyDataSetChanged();
                                Mp3ListAdapter.filterItems("");
                                Logger.log();
                                return;
                            }
                            Logger.log();
                            // Tracks are queried again, sorted and counted only when the song list
                            // is empty too.
                            mainActivity.musicProvider.queryTracks();
                            MainActivity.applySortCriteria();
                            mainActivity.updateUntaggedCount();
                        }
                        return;
                    }
                    mainActivity.updateUntaggedCount();
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                    Logger.log(e.getLocalizedMessage());
                }
                return;
            default:
                new ArrayList<>();
                this.activity.musicProvider.getClass();
                MainActivity.applySortCriteria();
                BaseActivity.songListAdapter.notifyDataSetChanged();
                return;
        }
    }

    @Override
    public final void doInBackground() {
        switch (this.mode) {
            case 0:
                return;
            default:
                MusicProvider provider = this.activity.musicProvider;
                boolean premium = BaseActivity.isPremium;
                provider.scanLibrary();
                return;
        }
    }
}
