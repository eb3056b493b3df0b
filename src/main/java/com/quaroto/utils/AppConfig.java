package com.quaroto.utils;

import java.util.ArrayList;

import app.core.models.Category;
import app.core.models.NewsItem;

/**
 * App-wide values: the API address, the ad and TV settings from the app details (or from the
 * stored ad config), and the lists and items handed from one screen to the next.
 */
public class AppConfig {
    /** The API address, set by MyApplication from R.string.api_url. */
    public static String apiUrl = "";

    public static boolean isBannerAd, isInterAd, isNativeAd, isUpdate, tvEnabled, profileUpdated, newsUpdated;

    /** Ad network types: "admob", "facebook", "startapp" or "applovins". */
    public static String bannerAdType = "", interAdType = "", nativeAdType = "";
    public static String bannerAdId = "", interAdId = "", nativeAdId = "", startAppId = "";
    public static int interAdInterval = 5, nativeAdInterval = 9;

    public static String appVersion = "", updateMessage = "", tvUrl = "";

    /** The search text, spaces encoded as %20. */
    public static String searchQuery = "";

    /** The category of a tapped push notification; "0" when there is none. */
    public static String pushCatId = "0", pushCatName = "";

    public static ArrayList<NewsItem> topNews = new ArrayList<>();
    public static ArrayList<Category> categoryList = new ArrayList<>();

    /** The news item whose details (or edit form) are open. */
    public static NewsItem currentNews;
}
