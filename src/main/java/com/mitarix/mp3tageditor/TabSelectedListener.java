/*
 * Logs TabTrackInfoSelected when a selection leaves Mp3Activity.viewPager on page 0, reading the
 * pager rather than the tab passed in; unselect and reselect do nothing.
 */
package com.mitarix.mp3tageditor;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;

public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    @Override
    public final void onTabSelected(Tab tab) {
        if (Mp3Activity.viewPager.getCurrentItem() == 0) {
            BaseActivity.logEvent("TabTrackInfoSelected");
        }
    }

    @Override
    public final void onTabUnselected(Tab tab) {
    }

    @Override
    public final void onTabReselected(Tab tab) {
    }
}
