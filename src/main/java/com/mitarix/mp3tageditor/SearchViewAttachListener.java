package com.mitarix.mp3tageditor;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import util.Utils;

/**
 * Attach and detach are inverse steps; state added to one side needs its undo on the other.
 */
public final class SearchViewAttachListener implements View.OnAttachStateChangeListener {
    public final MainActivity activity;
    public final MenuItem searchMenuItem;
    public final ImageView searchIcon;

    public SearchViewAttachListener(MainActivity mainActivity, MenuItem menuItem, ImageView imageView) {
        this.activity = mainActivity;
        this.searchMenuItem = menuItem;
        this.searchIcon = imageView;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // While the search view is shown, the menu item is hidden and deleteLocked stays TRUE;
        // detach restores both.
        this.searchMenuItem.setVisible(false);
        Boolean bool = Boolean.TRUE;
        this.activity.deleteLocked = bool;
        // Each search session starts with an empty filter.
        MainActivity.filterText = "";
        BaseActivity.logEvent("SearchIconPressed");
        if (BaseActivity.songListAdapter.isSelectionMode()) {
            BaseActivity.songListAdapter.clearSelection();
            BaseActivity.songListAdapter.setSelectionMode(false);
        }
        this.searchIcon.setImageResource(2131230909);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        this.searchMenuItem.setVisible(true);
        Boolean bool = Boolean.FALSE;
        MainActivity mainActivity = this.activity;
        mainActivity.deleteLocked = bool;
        // The filter is emptied again and the summary recomputed, so the full list shows after
        // leaving search.
        MainActivity.filterText = "";
        if (BaseActivity.songListAdapter.isSelectionMode()) {
            BaseActivity.songListAdapter.clearSelection();
            BaseActivity.songListAdapter.setSelectionMode(false);
        }
        Utils.hideKeyboard(mainActivity.context, MainActivity.songList);
        BaseActivity.logEvent("SearchIconCanceled");
        this.searchIcon.setImageResource(2131230908);
    }
}
