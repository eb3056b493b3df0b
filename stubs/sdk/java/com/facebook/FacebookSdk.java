// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), which no registry here serves.
package com.facebook;

import android.content.Context;

/**
 * SDK set-up; the stand-in has nothing to set up.
 */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
