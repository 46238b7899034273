package com.mitarix.mp3tageditor;

import androidx.appcompat.widget.F0_2;

import util.DurationFormatter;
import logging.Logger;
import media.TrackLibrary;
import tasks.LibraryLoadTask;

/**
 * One instance serves both the toggle callback and the text callbacks o and q, all tied to the
 * same activity.
 */
public final class MainSearchListener implements ToggleListener, F0_2 {
    public final MainActivity activity;

    public MainSearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggled(boolean enabled) {
        // Only the enabled transition does work; a false toggle is ignored.
        if (enabled) {
            try {
                // Runs once per process because defaultFlag is set here, so the preference write
                // and thumbnail clearing are not repeated on later toggles.
                if (!BaseActivity.defaultFlag) {
                    MainActivity mainActivity = this.activity;
                    mainActivity.prefs2.edit().putBoolean("pref_isAppFirstTime", true).apply();
                    BaseActivity.defaultFlag = Boolean.TRUE;
                    MainActivity.clearThumbnailsSafely(mainActivity, 2);
                }
                MainActivity.applyRegistrationState(this.activity);
                SearchResultsLoader searchResultsLoader = new SearchResultsLoader(this.activity);
                TrackLibrary library = this.activity.trackLibrary;
                library.getClass();
                new LibraryLoadTask(library, searchResultsLoader).execute();
                this.activity.refreshViews();
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void o(String newText) {
        // Any active selection is dropped on every text change, before the list is refiltered.
        if (BaseActivity.settingsHelper.isSelectionMode()) {
            BaseActivity.settingsHelper.clearSelection();
            BaseActivity.settingsHelper.setSelectionMode(false);
        }
        MainActivity.filterText = newText;
        BaseActivity.settingsHelper.getClass();
        BaseActivity.settingsHelper.getClass();
        Mp3ListAdapter.filterItems(newText);
        BaseActivity.settingsHelper.notifyDataSetChanged();
    }

    @Override
    public void q(String query) {
        // Unlike o, this leaves selection mode as it is and also refreshes the summary from
        // songList.
        BaseActivity.logEvent("SearchIconTextSubmit");
        MainActivity.filterText = query;
        BaseActivity.settingsHelper.getClass();
        BaseActivity.settingsHelper.getClass();
        Mp3ListAdapter.filterItems(query);
        BaseActivity.settingsHelper.notifyDataSetChanged();
        DurationFormatter.updateSummary(this.activity.context, MainActivity.songList);
    }
}
