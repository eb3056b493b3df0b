// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load.
 */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
