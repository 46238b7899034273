/*
 * Switches the main screen into and out of search mode as the search view is attached to or
 * detached from the window. Opening hides the sort item and locks deleting, with the matching
 * icon; closing restores both and hides the keyboard. Both directions clear
 * MainActivity.filterText and leave selection mode, so no query or selection carries across.
 */
package com.mitarix.mp3tageditor;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import util.Utils;

public final class SearchViewAttachListener implements View.OnAttachStateChangeListener {
    public final MainActivity activity;
    public final MenuItem sortMenuItem;
    public final ImageView deleteIcon;

    public SearchViewAttachListener(MainActivity mainActivity, MenuItem sortMenuItem, ImageView deleteIcon) {
        this.activity = mainActivity;
        this.sortMenuItem = sortMenuItem;
        this.deleteIcon = deleteIcon;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        this.sortMenuItem.setVisible(false);
        // deleteLocked and the delete icon change together, so keep them in step on both
        // callbacks.
        this.activity.deleteLocked = Boolean.TRUE;
        MainActivity.filterText = "";
        BaseActivity.logEvent("SearchIconPressed");
        if (BaseActivity.songListAdapter.isSelectionMode()) {
            BaseActivity.songListAdapter.clearSelection();
            BaseActivity.songListAdapter.setSelectionMode(false);
        }
        this.deleteIcon.setImageResource(R.drawable.ic_delete_locked);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        this.sortMenuItem.setVisible(true);
        MainActivity mainActivity = this.activity;
        mainActivity.deleteLocked = Boolean.FALSE;
        MainActivity.filterText = "";
        if (BaseActivity.songListAdapter.isSelectionMode()) {
            BaseActivity.songListAdapter.clearSelection();
            BaseActivity.songListAdapter.setSelectionMode(false);
        }
        Utils.hideKeyboard(mainActivity.context, MainActivity.songList);
        BaseActivity.logEvent("SearchIconCanceled");
        this.deleteIcon.setImageResource(R.drawable.ic_delete);
    }
}
