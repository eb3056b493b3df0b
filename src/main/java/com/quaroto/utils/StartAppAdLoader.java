/*
 * Starts loading a StartApp interstitial for the held context and writes a debug log line if
 * loading fails; the listener does nothing with an ad it receives.
 */
package com.quaroto.utils;

import android.content.Context;
import android.util.Log;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * Preloads a StartApp interstitial.
 */
public class StartAppAdLoader {
    private final Context context;

    public StartAppAdLoader(Context context) {
        this.context = context;
    }

    public void load() {
        // Each call makes a new StartAppAd, so separate calls start separate loads that share no
        // state.
        new StartAppAd(context).loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d("StartAppAdLoader", "Interstitial not loaded");
            }
        });
    }
}
