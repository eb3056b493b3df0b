package com.quaroto.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.NetworkHelper;

import com.quaroto.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in on the port that R.string.api_url names, with a fresh seed for each
 * test class, and registers the device key store stand-in before the app (MyApplication, from the
 * manifest) reads its stored data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final int PORT = 8642;
    static ApiServer server;
    static NetworkInfo online;

    @BeforeClass
    public static void startServer() {
        AndroidKeyStoreProvider.install();
        server = new ApiServer(PORT, new File("stubs/server/data/seed.json"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric creates a manifest's providers only when they are resolved; a device creates
     * them at start, and Picasso.get() needs its provider's context. Screens of earlier tests
     * stay registered on the event bus, so each test starts with a new one, as a new process.
     */
    @Before
    public void setUpApp() throws Exception {
        assertEquals("http://127.0.0.1:" + PORT + "/api", AppConfig.apiUrl);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        online = cm().getActiveNetworkInfo();
    }

    static ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the network away (false) or gives back the one the test started with (true). */
    static void network(boolean on) {
        shadowOf(cm()).setActiveNetworkInfo(on ? online : null);
    }

    /** Lets the requests a test started answer within it, so that none reaches the next test's screens. */
    @After
    public void finishRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper, in short steps, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Logs in with the seed password through the app's login form (NetworkHelper.clickLogin). */
    static void logIn(Activity activity, String email) {
        new NetworkHelper(activity).clickLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.et_login_password)).setText("secret");
        dialog.findViewById(R.id.btn_login_submit).performClick();
        waitFor(() -> new AppPreferences(activity).isLogged());
    }

    /** The texts of the shown text views under a view, in layout order. */
    static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static ArrayList<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
