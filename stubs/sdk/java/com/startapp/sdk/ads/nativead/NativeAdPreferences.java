// Stand-in for the StartApp SDK (com.startapp:inapp-sdk), which no registry here serves: it serves no ads.
package com.startapp.sdk.ads.nativead;

/**
 * Options of a native ad request; the stand-in keeps none of them.
 */
public class NativeAdPreferences {
    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
