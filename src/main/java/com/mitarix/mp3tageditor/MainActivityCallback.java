package com.mitarix.mp3tageditor;

import logging.Logger;
import progress.TaskRunner;
import progress.TaskContext;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

public final class MainActivityCallback implements NavigationView.OnNavigationItemSelectedListener, ToggleListener {

    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Acts only when the new state is true. On the first run (firstRunDone false), it sets the
     * first-time preference and clears thumbnails once. Any exception is logged and skips the
     * later steps.
     */
    @Override
    public void onToggled(boolean newState) {
        if (!newState) return;

        try {
            if (!BaseActivity.firstRunDone) {
                MainActivity a = activity;
                a.prefs2.edit()
                        .putBoolean("pref_isAppFirstTime", true)
                        .apply();
                BaseActivity.firstRunDone = Boolean.TRUE;
                MainActivity.clearThumbnailsSafely(a, 2);
                a.startActivity(new Intent(a, SliderActivity.class));
            }
            MainActivity.applyRegistrationState(activity);

            SearchResultsLoader cb = new SearchResultsLoader(activity);
            TaskContext lib = activity.taskContext;
            TaskRunner task = new TaskRunner(lib, cb);
            task.execute();

            activity.loadBannerAd();
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        switch (menuItem.getItemId()) {
            case 2131362232:
                BaseActivity.logEvent("NavMenuAboutUs");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.startActivity(new Intent(mainActivity, AboutUsActivity.class));
                break;
            case 2131362233:
                BaseActivity.logEvent("NavMenuAlbum");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openSortByAlbum();
                break;
            case 2131362234:
                BaseActivity.logEvent("NavMenuArtist");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openSortByArtist();
                break;
            case 2131362235:
                BaseActivity.logEvent("NavMenuFolder");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openSortByFolder();
                break;
            case 2131362236:
                // Unlike the other branches, this one and the next log after acting
                // instead of before.
                mainActivity.drawerLayout.closeDrawers();
                MainActivity.clearThumbnailsSafely(mainActivity, 1);
                BaseActivity.logEvent("NavMenuRescanMusic");
                break;
            case 2131362237:
                mainActivity.drawerLayout.closeDrawers();
                Intent intent = new Intent(mainActivity.context, ListTrackActivity.class);
                intent.putExtra("FILTER", "");
                intent.putExtra("LAYOUT_TYPE", 4);
                mainActivity.context.startActivity(intent);
                BaseActivity.logEvent("MainActivityMissingTags");
                BaseActivity.logEvent("NavMenuMissingTags");
                break;
            case 2131362238:
                BaseActivity.logEvent("NavMenuPlayer");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openPlayer();
                break;
            case 2131362239:
                BaseActivity.logEvent("NavMenuPrefrerence");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.startActivity(new Intent(mainActivity, PreferenceActivity.class));
                break;
            case 2131362240:
                BaseActivity.logEvent("NavMenuPURCHASE");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.startActivity(new Intent(mainActivity, BillingActivity.class));
                break;
            case 2131362241:
                BaseActivity.logEvent("NavMenuRateUs");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openMarketPage();
                break;
            case 2131362242:
                BaseActivity.logEvent("NavMenuSongsRefreshAll");
                mainActivity.drawerLayout.closeDrawers();
                MainActivity.showAllTracks();
                break;
            default:
                menuItem.setChecked(!menuItem.isChecked());
                break;
        }
        return true;
    }
}
