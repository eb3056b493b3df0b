/*
 * Loads one AdMob interstitial for AppConfig.interAdId, with AdMob and Facebook extras attached so
 * that mediation can fill it from either network. Each load() call builds a new request and starts
 * a new load. When the load fails, the error message goes to the debug log.
 */
package com.quaroto.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Preloads an interstitial (unit AppConfig.interAdId) through AdMob, which also serves Facebook
 * ads through mediation; used for both the "admob" and "facebook" types.
 */
public class FacebookAdLoader {
    private final Context context;

    public FacebookAdLoader(Context context) {
        this.context = context;
    }

    public void load() {
        // One extras bundle per adapter class: an empty bundle for AdMob and the default
        // FacebookExtras bundle for Facebook.
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, new Bundle())
                .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                .build();
        InterstitialAd.load(context, AppConfig.interAdId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Writes a debug log line only; the load is not retried.
                Log.d("FacebookAdLoader", "Interstitial not loaded: " + error.getMessage());
            }
        });
    }
}
