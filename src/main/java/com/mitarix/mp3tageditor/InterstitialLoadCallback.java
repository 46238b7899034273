package com.mitarix.mp3tageditor;

import logging.Logger;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps activity.mAd in step with the load result: onAdLoaded stores the ad and onAdFailedToLoad clears it.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final BaseActivity activity;

    public InterstitialLoadCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        activity.mAd = null;
        Logger.log();
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        activity.mAd = ad;
        Logger.log();
    }
}
