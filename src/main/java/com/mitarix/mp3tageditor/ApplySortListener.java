/*
 * Handles the apply button of the sorting sheet. A click saves the checked radio as criteria 1 to
 * 5 and reloads the stored value into the static BaseActivity.sortingCriteria. It then prunes the
 * shared static MusicProvider.songs in place and sorts it by that criteria. Last, it dismisses the
 * sheet and asks MainActivity to show all tracks. Because songs is shared, every reader of it sees
 * the pruned, sorted list.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

import com.mitarix.mp3tageditor.model.MusicProvider;

import java.util.List;

import app.library.Track;
import logging.Logger;

/**
 * Applies the radio choice on the sorting sheet: stores the criteria, removes tracks from
 * MusicProvider.songs, re-sorts the rest and closes the sheet.
 */
class ApplySortListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public ApplySortListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SortingSheetDialogFragment sheet = this.fragment;
        // Only the first checked radio counts; with none checked, no criteria is saved and the
        // stored value is used.
        if (sheet.radioCriteria1.isChecked()) {
            SortingSheetDialogFragment.saveSortingCriteria(sheet, 1);
            BaseActivity.logEvent("SORT_BY_ARTIST");
        } else if (sheet.radioCriteria2.isChecked()) {
            SortingSheetDialogFragment.saveSortingCriteria(sheet, 2);
            BaseActivity.logEvent("SORT_BY_TITLE");
        } else if (sheet.radioCriteria3.isChecked()) {
            SortingSheetDialogFragment.saveSortingCriteria(sheet, 3);
            BaseActivity.logEvent("SORT_BY_ALBUM");
        } else if (sheet.radioCriteria4.isChecked()) {
            SortingSheetDialogFragment.saveSortingCriteria(sheet, 4);
            BaseActivity.logEvent("SORT_BY_YEAR");
        } else if (sheet.radioCriteria5.isChecked()) {
            SortingSheetDialogFragment.saveSortingCriteria(sheet, 5);
            BaseActivity.logEvent("SORT_BY_DATE_ADDED");
        }
        // Reads the stored criteria (2 when the key is absent) into BaseActivity.sortingCriteria
        // and writes the same value back.
        BaseActivity.preferences.edit()
                .putInt("pref_sortingCriteria", BaseActivity.sortingCriteria = BaseActivity.preferences.getInt("pref_sortingCriteria", 2))
                .apply();
        List tracks = MusicProvider.songs;
        // Example with album ids "", "5", "7", "": index 0 is kept, index 1 is removed twice as
        // the 5 and then the 7 track shift into it, and two tracks remain.
        int i = 0;
        // i advances only when nothing is removed, so the track shifted into slot i is still
        // checked. Tracks with a non-empty album id are dropped from the shared list.
        while (i < tracks.size()) {
            Track track = (Track) tracks.get(i);
            if (!track.getAlbumId().isEmpty()) {
                tracks.remove(i);
            } else {
                i++;
            }
        }
        List songs = MusicProvider.songs;
        // tracks and songs are the same list object, so the sort works on the pruned list, and it
        // runs before showAllTracks so the display gets it already ordered.
        Mp3ListAdapter.sortItemsByField(BaseActivity.sortingCriteria, songs);
        sheet.dismiss();
        MainActivity.showAllTracks();
        int size = 0;
        // Any exception while reading the size leaves 0 for the log.
        try {
            size = MusicProvider.songs.size();
        } catch (Exception ignored) {
        }
        Logger.log(size);
    }
}
