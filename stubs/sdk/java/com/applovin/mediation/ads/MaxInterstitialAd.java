// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which no registry here serves: it serves no ads.
package com.applovin.mediation.ads;

import android.app.Activity;

/**
 * An interstitial ad (AppLovin MAX). The stand-in has no fill and no listener to tell.
 */
public class MaxInterstitialAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    /** Nothing is ever loaded. */
    public void loadAd() {
    }
}
