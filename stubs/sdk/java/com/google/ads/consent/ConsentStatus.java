// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which no registry here serves.
package com.google.ads.consent;

/**
 * The user's ad consent.
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
