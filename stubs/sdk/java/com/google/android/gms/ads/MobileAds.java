// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK set-up; the stand-in has nothing to set up.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
