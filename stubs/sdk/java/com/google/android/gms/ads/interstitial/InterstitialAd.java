// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: it serves no ads.
package com.google.android.gms.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * An interstitial ad. The stand-in never makes one: load reports "no fill" on the main looper.
 */
public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }
}
