package com.quaroto.utils;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Preloads an AppLovin MAX interstitial (unit AppConfig.interAdId), kept until it is shown.
 */
public class AppLovinAdLoader {
    private static MaxInterstitialAd interstitialAd;
    private final Activity activity;

    public AppLovinAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        interstitialAd = new MaxInterstitialAd(AppConfig.interAdId, activity);
        interstitialAd.loadAd();
    }
}
