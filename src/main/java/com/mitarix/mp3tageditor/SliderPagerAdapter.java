package com.mitarix.mp3tageditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per layout in activity.layouts.
 */
public final class SliderPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    public final SliderActivity activity;

    public SliderPagerAdapter(SliderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void destroyItem(ViewGroup viewPager, int position, Object object) {
        // Removes the page view that was returned as the key in instantiateItem.
        viewPager.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return this.activity.layouts.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewPager, int position) {
        final SliderActivity sliderActivity = this.activity;
        // Each page is inflated fresh and added to the pager. The view itself is returned as the
        // key, which is what the identity check in isViewFromObject relies on.
        View page = ((LayoutInflater) sliderActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(sliderActivity.layouts[position], viewPager, false);
        viewPager.addView(page);
        return page;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
