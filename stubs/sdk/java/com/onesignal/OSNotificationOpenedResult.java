// Stand-in for the OneSignal SDK 4.x (com.onesignal:OneSignal), which no registry here serves: it sends and
// receives nothing.
package com.onesignal;

/**
 * A notification the user opened.
 */
public class OSNotificationOpenedResult {
    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
