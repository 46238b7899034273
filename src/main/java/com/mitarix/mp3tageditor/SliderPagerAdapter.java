package com.mitarix.mp3tageditor;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One page per layout in activity.layouts.
 */
public final class SliderPagerAdapter extends androidx.viewpager.widget.a_2 {
    public final SliderActivity activity;

    public SliderPagerAdapter(SliderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(ViewPager viewPager, int i, Object obj) {
        // Removes the page view that was returned as the key in e.
        viewPager.removeView((View) obj);
    }

    @Override
    public final int c() {
        return this.activity.layouts.length;
    }

    @Override
    public final Object e(ViewPager viewPager, int i) {
        final SliderActivity sliderActivity = this.activity;
        // Each page is inflated fresh and added to the pager. The view itself is returned as the
        // key, which is what the identity check in f relies on.
        View page = ((LayoutInflater) sliderActivity.getSystemService("layout_inflater")).inflate(sliderActivity.layouts[i], viewPager, false);
        viewPager.addView(page);
        return page;
    }

    @Override
    public final boolean f(View view, Object obj) {
        return view == obj;
    }
}
