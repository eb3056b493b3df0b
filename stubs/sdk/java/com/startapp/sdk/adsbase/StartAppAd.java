// Stand-in for the StartApp SDK (com.startapp:inapp-sdk), which no registry here serves: it serves no ads.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * An interstitial ad. The stand-in has no fill.
 */
public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    /** Reports onFailedToReceiveAd on the main looper. */
    public void loadAd(AdEventListener listener) {
        reportNoFill(listener);
    }
}
