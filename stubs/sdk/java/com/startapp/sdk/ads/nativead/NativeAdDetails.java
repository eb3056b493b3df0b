// Stand-in for the StartApp SDK (com.startapp:inapp-sdk), which no registry here serves: it serves no ads.
package com.startapp.sdk.ads.nativead;

/**
 * One loaded native ad. The stand-in never makes one.
 */
public class NativeAdDetails {
    private NativeAdDetails() {
    }
}
