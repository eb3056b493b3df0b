// Stand-in for the Facebook mediation adapter (com.google.ads.mediation:facebook), which no registry
// here serves.
package com.google.ads.mediation.facebook;

/**
 * Used only as the key of the Facebook network extras in an ad request.
 */
public class FacebookAdapter {
}
