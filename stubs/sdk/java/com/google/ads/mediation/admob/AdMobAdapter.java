// Stand-in for the AdMob adapter class of the Google Mobile Ads SDK, which no registry here serves.
package com.google.ads.mediation.admob;

/**
 * Used only as the key of the AdMob network extras in an ad request.
 */
public class AdMobAdapter {
}
