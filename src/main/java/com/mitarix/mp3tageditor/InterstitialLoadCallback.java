package com.mitarix.mp3tageditor;

import logging.Logger;

/**
 * Keeps activity.interstitialAd in step with the load result: b stores the ad and a clears it.
 */
public final class InterstitialLoadCallback extends S1.b_2 {

    public final BaseActivity activity;

    public InterstitialLoadCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(J1.h error) {
        activity.interstitialAd = null;
        Logger.log();
    }

    @Override
    public final void b(Object obj) {
        S1.a_2 ad = (S1.a_2) obj;
        activity.interstitialAd = ad;
        Logger.log();
    }
}
