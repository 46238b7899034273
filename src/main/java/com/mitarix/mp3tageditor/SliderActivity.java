/*
 * Full-screen intro pager over the three slide layouts, with a row of dots marking the current
 * page. onCreate connects the pager to a SliderPagerAdapter and to pageListener. addDots rebuilds
 * the dots for a given page, and the public click handlers either advance the pager or close it.
 * layouts alone sets the page count for both the dots and the Next check.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class SliderActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    public final int[] layouts = {
            R.layout.slider_slide1,
            R.layout.slider_slide2,
            R.layout.slider_slide3};

    public Button nextButton, skipButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slider);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        nextButton = (Button) findViewById(R.id.btn_next);
        skipButton = (Button) findViewById(R.id.btn_skip);
        // Draws the dots for page 0 before the adapter is set; later updates come through
        // pageListener.
        addDots(INITIAL_PAGE);
        SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // register the page change listener
        viewPager.addOnPageChangeListener(pageListener);
    }

    /**
     * Removes the old dots, creates one per layout in the inactive color, then recolors
     * currentPage. currentPage must be between 0 and layouts.length - 1, or the array access
     * throws.
     */
    public final void addDots(int currentPage) {
        dots = new TextView[layouts.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {

            dots[i] = new TextView(this);
            // &#8226; is the HTML entity for the bullet character, so each dot renders as a
            // bullet.
            dots[i].setText(Html.fromHtml("&#8226;"));

            dots[i].setTextSize(35);

            dots[i].setTextColor(getResources().getColor(R.color.dot_dark_screen2));

            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_dark_screen1));
    }

    /**
     * A field initializer, so the listener exists before onCreate registers it.
     */
    public final SliderPageListener pageListener = new SliderPageListener(this);
    public static final int INITIAL_PAGE = 0;

    public void btnSkipClick(View v) {
        finish();
    }

    public void btnNextClick(View v) {
        // checking for last page
        // on the last page the slider is closed
        int current = viewPager.getCurrentItem() + 1;
        if (current < layouts.length) {
            viewPager.setCurrentItem(current);
        } else {
            finish();
        }
    }

}
