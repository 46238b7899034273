/*
 * Updates SliderActivity's controls when its pager settles on a page: it redraws the indicator
 * dots for that page, and on the last page it relabels the skip button and hides the next button.
 * The scroll callbacks do nothing.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

public final class SliderPageListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    public final SliderActivity activity;

    public SliderPageListener(SliderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        int currentPage = SliderActivity.INITIAL_PAGE;
        final SliderActivity sliderActivity = this.activity;
        sliderActivity.addDots(position);
        // The last index is layouts.length - 1. With three layouts, selecting position 2 hides
        // next and uses the skip label, and positions 0 and 1 restore both.
        if (position == sliderActivity.layouts.length - 1) {
            sliderActivity.skipButton.setText(sliderActivity.getString(R.string.skip));
            sliderActivity.nextButton.setVisibility(View.GONE);
        } else {
            sliderActivity.skipButton.setText(sliderActivity.getString(R.string.txt_skip));
            sliderActivity.nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
