// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which no registry here serves: it serves no ads.
package com.applovin.sdk;

import android.content.Context;

/**
 * SDK set-up; the stand-in has nothing to set up.
 */
public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
