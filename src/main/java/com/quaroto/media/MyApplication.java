/*
 * Sets up process-wide state at start: the API URL in AppConfig, the saved night mode, analytics,
 * and OneSignal push with a handler for opened notifications. It also registers the default
 * Calligraphy font through ViewPump, creates the local database tables, initialises the Facebook
 * SDK, writes preference defaults and runs a data sync. Activities that wrap their context with
 * ViewPump pick up the font configured here.
 */
package com.quaroto.media;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.DatabaseHelper;
import com.quaroto.utils.NetworkHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed as soon as the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of start-up, so any request made later in this method sees the URL.
        AppConfig.apiUrl = getString(R.string.api_url);

        AppPreferences sessionManager = new AppPreferences(this);

        // A stored value other than off, on or system leaves the default night mode unchanged.
        switch (sessionManager.getNightMode()) {
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        // Initialize Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // Enable Push Notification
        OneSignal.initWithContext(this);
        // Set the OneSignal app id
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        OneSignal.setNotificationOpenedHandler(new NotificationOpenHandler(this));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        // Views that set the fontPath attribute choose their own font; all other views get
        // fonts/pop_reg.ttf.
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/pop_reg.ttf").setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(viewPumpBuilder.build());
        // Create Database
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            // onCreate is called directly with the writable database; a failure is printed and
            // start-up goes on.
            dbHelper.onCreate(dbHelper.getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FacebookSdk.sdkInitialize(this.getApplicationContext());
        sessionManager.initDefaults();
        new NetworkHelper(getApplicationContext()).syncData();
    }


}
