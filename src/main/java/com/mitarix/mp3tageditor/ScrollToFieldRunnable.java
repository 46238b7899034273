/*
 * Scrolls a container vertically to one child's position, as a task that runs later on the view's
 * thread.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

/**
 * Posted by Mp3Activity.scrollToField: scrolls the edit form so that the target field shows.
 * The mode (7 lyrics, 8 artwork) only tells the two callers apart.
 */
public final class ScrollToFieldRunnable implements Runnable {
    public final View scrollView;
    public final View target;

    public ScrollToFieldRunnable(View scrollView, int mode, View target) {
        this.scrollView = scrollView;
        this.target = target;
    }

    @Override
    public void run() {
        // getTop is measured inside the target's parent and reads zero before layout, so the jump
        // lands on the field only after layout has run.
        scrollView.scrollTo(0, target.getTop());
    }
}
