/*
 * Stores the application context in a static field and starts a StartupTask on a new thread at
 * process start, so onCreate returns without waiting for it.
 */
package com.mitarix.mp3tageditor;

import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

import tasks.StartupTask;

public class MitarixApp extends MultiDexApplication {

    public static Context appContext;
    public static FirebaseAnalytics analytics;

    public final Bundle extras = new Bundle();

    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned before the thread starts, so it is set for any code that runs from then on.
        appContext = getApplicationContext();
        Thread thread = new Thread(new StartupTask(this, 21));
        thread.start();
    }
}
