package com.mitarix.mp3tageditor;

import tabs.Tab;
import tabs.TabListener;

public final class TabSelectedListener implements TabListener {
    @Override
    public final void onTabSelected(Tab tab) {
        // The event is logged only when the pager is on page 0 at selection time.
        if (Mp3Activity.viewPager.getCurrentItem() == 0) {
            BaseActivity.logEvent("TabTrackInfoSelected");
        }
    }
}
