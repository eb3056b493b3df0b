// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which no registry here serves: it serves no ads.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view (AppLovin MAX). It stays empty.
 */
public class MaxAdView extends FrameLayout {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    /** Nothing is ever shown. */
    public void loadAd() {
    }
}
