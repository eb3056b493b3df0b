// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: it serves no ads.
package com.google.android.gms.ads.nativead;

/**
 * A native ad. The stand-in never makes one.
 */
public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
