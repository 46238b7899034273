/*
 * Runnable for start-up work chosen by kind. Only kind 21 does anything: it stores the analytics
 * instance in the static MitarixApp.analytics.
 */
package tasks;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitarix.mp3tageditor.MitarixApp;

/**
 * The start-up work MitarixApp runs on its own thread; kind 21 sets up the analytics client that
 * BaseActivity.logEvent sends every event through.
 */
public final class StartupTask implements Runnable {
    public final Object target;
    public final int kind;

    public StartupTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 21) {
            // For kind 21, target must be a Context; any other object makes the cast throw.
            MitarixApp.analytics = FirebaseAnalytics.getInstance((Context) target);
        }
    }
}
