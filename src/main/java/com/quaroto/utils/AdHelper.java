/*
 * Initialises the ad networks that AppConfig names for banners, interstitials and native ads, and
 * puts a banner into a layout. start() checks each enabled ad kind and passes its type string to
 * initNetwork, so a network named by two kinds is initialised twice. The callback runs on the same
 * thread once those calls have returned. showBanner is static and reads only AppConfig, so it
 * works without an AdHelper.
 */
package com.quaroto.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import app.callbacks.AdCallback;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppSDK;

/**
 * Sets up the ad networks that AppConfig names and shows the banner.
 */
public class AdHelper {
    private final Activity activity;
    private final AdCallback callback;

    public AdHelper(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Initialises the network of each enabled ad kind, then calls the callback.
     */
    public void start() {
        if (AppConfig.isBannerAd) {
            initNetwork(AppConfig.bannerAdType);
        }
        if (AppConfig.isInterAd) {
            initNetwork(AppConfig.interAdType);
        }
        if (AppConfig.isNativeAd) {
            initNetwork(AppConfig.nativeAdType);
        }
        // Runs even when no ad kind is enabled or no type matches a network.
        callback.onComplete();
    }

    /**
     * AdMob serves Facebook ads too, through mediation.
     */
    private void initNetwork(String type) {
        // A switch on a null String would throw NullPointerException.
        if (type == null) {
            return;
        }
        // Any other value, such as the default "", matches no case and initialises nothing.
        switch (type) {
            case "admob":
            case "facebook":
                // "admob" and "facebook" fall through to this one AdMob initialise call.
                MobileAds.initialize(activity);
                break;
            case "startapp":
                StartAppSDK.init(activity, AppConfig.startAppId, false);
                break;
            case "applovins":
                AppLovinSdk.initializeSdk(activity);
                break;
        }
    }

    /**
     * Adds the configured network's banner (unit AppConfig.bannerAdId) to the container and loads
     * it, when banners are enabled.
     */
    public static void showBanner(Context context, LinearLayout container) {
        // Disabled banners and a null type both return before the switch, which would throw on
        // null.
        if (!AppConfig.isBannerAd || AppConfig.bannerAdType == null) {
            return;
        }
        switch (AppConfig.bannerAdType) {
            case "admob":
            case "facebook":
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AppConfig.bannerAdId);
                container.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
                break;
            case "startapp":
                // Unlike the other two cases, the StartApp banner gets no explicit load call and
                // no unit id.
                container.addView(new Banner(context));
                break;
            case "applovins":
                // The MAX banner takes its unit from the same bannerAdId that the AdMob banner
                // uses.
                MaxAdView maxAdView = new MaxAdView(AppConfig.bannerAdId, context);
                container.addView(maxAdView);
                maxAdView.loadAd();
                break;
        }
    }
}
