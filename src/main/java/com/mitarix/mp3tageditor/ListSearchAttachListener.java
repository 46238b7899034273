/*
 * Ties the track list's search and selection state to whether the search view is on screen. Both
 * callbacks reset the shared static query and leave selection mode, and only detaching rebuilds
 * the list.
 */
package com.mitarix.mp3tageditor;

import android.view.View;
import android.widget.ImageView;

/**
 * ListTrackActivity's search view: while it is shown, delete is locked and any selection is
 * dropped; leaving it shows every track of the list again.
 */
public final class ListSearchAttachListener implements View.OnAttachStateChangeListener {
    public final ListTrackActivity activity;
    public final ImageView deleteIcon;

    public ListSearchAttachListener(ListTrackActivity activity, ImageView deleteIcon) {
        this.activity = activity;
        this.deleteIcon = deleteIcon;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        deleteIcon.setEnabled(false);
        ListTrackActivity.searchQuery = "";
        // The selection is cleared before the flag is turned off, so no items stay marked once the
        // mode ends.
        if (activity.trackAdapter.isSelectionMode()) {
            activity.trackAdapter.clearSelection();
            activity.trackAdapter.selectionMode = false;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        deleteIcon.setEnabled(true);
        ListTrackActivity.searchQuery = "";
        if (activity.trackAdapter.isSelectionMode()) {
            activity.trackAdapter.clearSelection();
            activity.trackAdapter.selectionMode = false;
        }
        // An empty query makes the filter keep every track, and notifyDataSetChanged then redraws
        // the rows from it.
        ListTrackAdapter.filter("");
        activity.trackAdapter.notifyDataSetChanged();
    }
}
