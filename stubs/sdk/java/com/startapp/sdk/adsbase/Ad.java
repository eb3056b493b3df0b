// Stand-in for the StartApp SDK (com.startapp:inapp-sdk), which no registry here serves: it serves no ads.
package com.startapp.sdk.adsbase;

import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * Base of the StartApp ads.
 */
public abstract class Ad {
    /** Reports "no fill" to the listener on the main looper. */
    protected void reportNoFill(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Ad.this);
            }
        });
    }
}
