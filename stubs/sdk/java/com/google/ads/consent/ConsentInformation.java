// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which no registry here serves.
package com.google.ads.consent;

import android.content.Context;

/**
 * The stored consent. The stand-in has none, so the status is always UNKNOWN (as a fresh install).
 */
public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
