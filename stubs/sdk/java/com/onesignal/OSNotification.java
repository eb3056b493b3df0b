// Stand-in for the OneSignal SDK 4.x (com.onesignal:OneSignal), which no registry here serves: it sends and
// receives nothing.
package com.onesignal;

import org.json.JSONObject;

/**
 * A received notification.
 */
public class OSNotification {
    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    /** The custom key/value data sent with the notification. */
    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
