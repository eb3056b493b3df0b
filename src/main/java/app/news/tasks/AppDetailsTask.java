/*
 * Sends the request body it is given and, when an answer comes, copies the "app" object's fields
 * into AppConfig's static settings before calling back, so AppConfig already holds the new values
 * when onResult runs. The callback gets onStart first. On an answer, onResult gets "1" with the
 * answer's status, message and "category". On failure it gets "0" with empty strings.
 */
package app.news.tasks;

import android.content.Context;

import com.quaroto.utils.AppConfig;

import org.json.JSONObject;

import app.callbacks.StringResultCallback;
import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Loads the app details (get_app_details): fills AppConfig's update, ad and TV values from "app",
 * then calls back with (result, status, message, the user's category).
 */
public class AppDetailsTask extends ApiTask {
    private final StringResultCallback callback;

    /**
     * The context is not needed; it stays for the callers.
     */
    public AppDetailsTask(Context context, StringResultCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) {
        JSONObject app = json.optJSONObject("app");
        // Without an "app" object AppConfig is left untouched, but the call still reports result
        // "1".
        if (app != null) {
            // optString gives "" for a missing key, so an "app" object that lacks a key blanks
            // that string setting instead of keeping its earlier value.
            AppConfig.appVersion = app.optString("version");
            // A flag is true only for the exact string "1"; a missing key (""), "true" or "01" all
            // give false.
            AppConfig.isUpdate = app.optString("is_update").equals("1");
            AppConfig.updateMessage = app.optString("update_message");
            AppConfig.isBannerAd = app.optString("banner_ad").equals("1");
            AppConfig.isInterAd = app.optString("inter_ad").equals("1");
            AppConfig.isNativeAd = app.optString("native_ad").equals("1");
            AppConfig.bannerAdType = app.optString("banner_ad_type");
            AppConfig.interAdType = app.optString("inter_ad_type");
            AppConfig.nativeAdType = app.optString("native_ad_type");
            AppConfig.bannerAdId = app.optString("banner_ad_id");
            AppConfig.interAdId = app.optString("inter_ad_id");
            AppConfig.nativeAdId = app.optString("native_ad_id");
            // Unlike the string fields, the intervals fall back to their current value when the
            // key is missing or not a number; for example, no "inter_ad_interval" leaves
            // AppConfig.interAdInterval as it was.
            AppConfig.interAdInterval = app.optInt("inter_ad_interval", AppConfig.interAdInterval);
            AppConfig.nativeAdInterval = app.optInt("native_ad_interval", AppConfig.nativeAdInterval);
            AppConfig.startAppId = app.optString("startapp_id");
            AppConfig.tvEnabled = app.optString("tv_enabled").equals("1");
            AppConfig.tvUrl = app.optString("tv_url");
        }
        callback.onResult("1", status, message, json.optString("category"));
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "", "");
    }
}
