/*
 * Listens to the main screen's navigation drawer and to a toggle. When the toggle turns on, it
 * runs first-run setup once and applies the registration state. It then starts a
 * SearchResultsLoader through a TaskRunner with the activity's task context, and loads the banner
 * ad. Each drawer item logs an analytics event, usually closes the drawer and opens a screen or
 * runs an action on MainActivity.
 */
package com.mitarix.mp3tageditor;

import logging.Logger;
import progress.TaskRunner;
import catalog.TaskContext;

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
                activity.defaultPreferences.edit()
                        .putBoolean("pref_isAppFirstTime", true)
                        .apply();
                // Setting the flag makes later toggles skip this block, and the slider screen
                // opens only on this pass.
                BaseActivity.firstRunDone = Boolean.TRUE;
                MainActivity.clearThumbnailsSafely(activity, 2);
                activity.startActivity(new Intent(activity, SliderActivity.class));
            }
            MainActivity.applyRegistrationState(activity);

            // The loader is bound to the activity and runs through TaskRunner with the activity's
            // shared task context.
            SearchResultsLoader loader = new SearchResultsLoader(activity);
            TaskContext taskContext = activity.taskContext;
            TaskRunner task = new TaskRunner(taskContext, loader);
            task.execute();

            activity.loadBannerAd();
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        // Each case logs its event, though the order of logging and closing the drawer differs
        // between cases.
        switch (menuItem.getItemId()) {
            case R.id.nav_about:
                BaseActivity.logEvent("NavMenuAboutUs");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.startActivity(new Intent(mainActivity, AboutUsActivity.class));
                break;
            case R.id.nav_album:
                BaseActivity.logEvent("NavMenuAlbum");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openSortByAlbum();
                break;
            case R.id.nav_artist:
                BaseActivity.logEvent("NavMenuArtist");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openSortByArtist();
                break;
            case R.id.nav_folder:
                BaseActivity.logEvent("NavMenuFolder");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openSortByFolder();
                break;
            // Rescan clears thumbnails through the same helper as the first run, but with argument
            // 1.
            case R.id.nav_rescan:
                mainActivity.drawerLayout.closeDrawers();
                MainActivity.clearThumbnailsSafely(mainActivity, 1);
                BaseActivity.logEvent("NavMenuRescanMusic");
                break;
            // Opens the track list with an empty FILTER and LAYOUT_TYPE 4 through the activity's
            // context, then logs two events.
            case R.id.nav_missing_tags:
                mainActivity.drawerLayout.closeDrawers();
                Intent intent = new Intent(mainActivity.context, ListTrackActivity.class);
                intent.putExtra("FILTER", "");
                intent.putExtra("LAYOUT_TYPE", 4);
                mainActivity.context.startActivity(intent);
                BaseActivity.logEvent("MainActivityMissingTags");
                BaseActivity.logEvent("NavMenuMissingTags");
                break;
            case R.id.nav_player:
                BaseActivity.logEvent("NavMenuPlayer");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openPlayer();
                break;
            case R.id.nav_preferences:
                BaseActivity.logEvent("NavMenuPrefrerence");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.startActivity(new Intent(mainActivity, PreferenceActivity.class));
                break;
            case R.id.nav_purchase:
                BaseActivity.logEvent("NavMenuPURCHASE");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.startActivity(new Intent(mainActivity, BillingActivity.class));
                break;
            case R.id.nav_rate:
                BaseActivity.logEvent("NavMenuRateUs");
                mainActivity.drawerLayout.closeDrawers();
                mainActivity.openMarketPage();
                break;
            case R.id.nav_refresh_all:
                BaseActivity.logEvent("NavMenuSongsRefreshAll");
                mainActivity.drawerLayout.closeDrawers();
                MainActivity.showAllTracks();
                break;
            // Unknown item ids only flip the item's checked state.
            default:
                menuItem.setChecked(!menuItem.isChecked());
                break;
        }
        // Every selection is reported as handled.
        return true;
    }
}
