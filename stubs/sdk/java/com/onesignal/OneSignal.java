// Stand-in for the OneSignal SDK 4.x (com.onesignal:OneSignal), which no registry here serves: it sends and
// receives nothing.
//
// A run or a test delivers a notification open with OneSignal.openNotification(additionalData): it
// builds the open result and hands it to the handler set by setNotificationOpenedHandler, on the
// calling thread (call it on the main thread, as the real SDK does).
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Push set-up, tags and the notification open handler.
 */
public class OneSignal {
    private static OSNotificationOpenedHandler openedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void sendTag(String key, String value) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /**
     * Stand-in only: delivers the open of a notification carrying additionalData to the handler
     * set by setNotificationOpenedHandler; nothing happens when none is set.
     */
    public static void openNotification(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        }
    }
}
