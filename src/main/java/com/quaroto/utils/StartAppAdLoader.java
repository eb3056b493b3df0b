package com.quaroto.utils;

import android.content.Context;
import android.util.Log;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * Preloads a StartApp interstitial, kept until it is shown.
 */
public class StartAppAdLoader {
    private static StartAppAd startAppAd;
    private final Context context;

    public StartAppAdLoader(Context context) {
        this.context = context;
    }

    public void load() {
        startAppAd = new StartAppAd(context);
        startAppAd.loadAd(new AdEventListener() {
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
