/*
 * Starts loading an AppLovin MAX interstitial for AppConfig.interAdId, with a new ad object on
 * each load() call.
 */
package com.quaroto.utils;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Preloads an AppLovin MAX interstitial (unit AppConfig.interAdId).
 */
public class AppLovinAdLoader {
    private final Activity activity;

    public AppLovinAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        new MaxInterstitialAd(AppConfig.interAdId, activity).loadAd();
    }
}
