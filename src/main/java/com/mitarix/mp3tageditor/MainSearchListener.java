package com.mitarix.mp3tageditor;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import util.Utils;
import logging.Logger;
import catalog.TaskContext;
import progress.TaskRunner;

/**
 * One instance serves both the toggle callback and the text callbacks onQueryTextChange and
 * onQueryTextSubmit, all tied to the
 * same activity.
 */
public final class MainSearchListener implements ToggleListener, SearchView.OnQueryTextListener {
    public final MainActivity activity;

    public MainSearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggled(boolean enabled) {
        // Only the enabled transition does work; a false toggle is ignored.
        if (enabled) {
            try {
                // Runs once per process because firstRunDone is set here, so the preference write
                // and thumbnail clearing are not repeated on later toggles.
                if (!BaseActivity.firstRunDone) {
                    MainActivity mainActivity = this.activity;
                    mainActivity.defaultPreferences.edit().putBoolean("pref_isAppFirstTime", true).apply();
                    BaseActivity.firstRunDone = Boolean.TRUE;
                    MainActivity.clearThumbnailsSafely(mainActivity, 2);
                    mainActivity.startActivity(new Intent(mainActivity, SliderActivity.class));
                }
                MainActivity.applyRegistrationState(this.activity);
                SearchResultsLoader searchResultsLoader = new SearchResultsLoader(this.activity);
                TaskContext taskContext = this.activity.taskContext;
                taskContext.getClass();
                new TaskRunner(taskContext, searchResultsLoader).execute();
                this.activity.refreshViews();
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any active selection is dropped on every text change, before the list is refiltered.
        if (BaseActivity.songListAdapter.isSelectionMode()) {
            BaseActivity.songListAdapter.clearSelection();
            BaseActivity.songListAdapter.setSelectionMode(false);
        }
        MainActivity.filterText = newText;
        BaseActivity.songListAdapter.getClass();
        BaseActivity.songListAdapter.getClass();
        Mp3ListAdapter.filterItems(newText);
        BaseActivity.songListAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Unlike onQueryTextChange, this leaves selection mode as it is and also hides the keyboard.
        BaseActivity.logEvent("SearchIconTextSubmit");
        MainActivity.filterText = query;
        BaseActivity.songListAdapter.getClass();
        BaseActivity.songListAdapter.getClass();
        Mp3ListAdapter.filterItems(query);
        BaseActivity.songListAdapter.notifyDataSetChanged();
        Utils.hideKeyboard(this.activity.context, MainActivity.songList);
        return true;
    }
}
