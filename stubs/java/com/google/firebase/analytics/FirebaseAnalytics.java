// Stand-in for Firebase Analytics: one instance per process; logEvent records each event through
// the app's Logger instead of sending it to a server.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import logging.Logger;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Logger.log("FirebaseAnalytics.logEvent", name, params);
    }
}
