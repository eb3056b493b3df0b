// Stand-in for the StartApp SDK (com.startapp:inapp-sdk), which no registry here serves: it serves no ads.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. It stays empty.
 */
public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }
}
