// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

/**
 * A banner size; the stand-in has only the standard banner.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
