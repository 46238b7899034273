/*
 * Resets the shared static SortByTagActivity.query when the search view attaches or detaches, and
 * on detach also refilters the held activity's adapter with an empty query, so the list shows
 * every group again.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

/**
 * SortByTagActivity's search view: each search starts with an empty query, and leaving it shows
 * every group again.
 */
public final class SortSearchAttachListener implements View.OnAttachStateChangeListener {
    public final SortByTagActivity activity;

    public SortSearchAttachListener(SortByTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        SortByTagActivity.query = "";
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SortByTagActivity.query = "";
        activity.sortAdapter.search("");
    }
}
