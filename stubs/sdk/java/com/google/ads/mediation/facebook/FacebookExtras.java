// Stand-in for the Facebook mediation adapter (com.google.ads.mediation:facebook), which no registry
// here serves.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

/**
 * Builds the Facebook network extras; the stand-in's are empty.
 */
public class FacebookExtras {
    public Bundle build() {
        return new Bundle();
    }
}
