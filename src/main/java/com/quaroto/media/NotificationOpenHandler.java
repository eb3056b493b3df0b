package com.quaroto.media;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.quaroto.utils.AppConfig;

import org.json.JSONObject;

/**
 * Opens the news of the category a push notification carries ("cat_id" and "cat_name" in its
 * additional data). Back from that screen returns to MainActivity.
 */
public class NotificationOpenHandler implements OneSignal.OSNotificationOpenedHandler {

    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        if (data != null && data.has("cat_id")) {
            AppConfig.pushCatId = data.optString("cat_id");
            AppConfig.pushCatName = data.optString("cat_name");
            Intent intent = new Intent(context, NewsByCatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
