package com.mitarix.mp3tageditor;

import data.TrackLibrary;
import loader.LibraryLoadTask;
import logging.Logger;

public final class MainActivityCallback implements com.google.android.material.navigation.f, NavigationStateListener {

    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Acts only when the new state is true. On the first run (defaultFlag false), it sets the
     * first-time preference and clears thumbnails once. Any exception is logged and skips the
     * later steps.
     */
    @Override
    public void onToggled(boolean newState) {
        if (!newState) return;

        try {
            if (!BaseActivity.defaultFlag) {
                MainActivity a = activity;
                a.prefs2.edit()
                        .putBoolean("pref_isAppFirstTime", true)
                        .apply();
                BaseActivity.defaultFlag = Boolean.TRUE;
                MainActivity.clearThumbnailsSafely(a, 2);
            }
            MainActivity.applyRegistrationState(activity);

            LibraryLoadCallback cb = new LibraryLoadCallback(activity);
            TrackLibrary lib = activity.trackLibrary;
            LibraryLoadTask task = new LibraryLoadTask(lib, cb);
            task.execute();

            activity.loadBannerAd();
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }
}
