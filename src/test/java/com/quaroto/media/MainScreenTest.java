/*
 * Exercises MainActivity, SettingActivity and MyApplication under Robolectric against the local
 * ApiServer that AppTestBase starts. Most tests begin with start, which builds a fresh
 * MainActivity and, when online is true, waits until the banner container has a child, meaning the
 * app details answer has been handled. Small helpers read the drawer menu, the checked item, the
 * toolbar title and dialog texts. serve restarts the server with a temporary seed and sets
 * swapped. restoreServer then restarts it with the shared seed after that test, so each later test
 * sees the usual data. Several tests call MyApplication.onCreate again to act as a new process
 * start that reads stored preferences.
 */
package com.quaroto.media;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.core.models.NewsItem;
import app.news.latest.CategoryFragment;
import app.news.latest.HomeFragment;
import app.news.latest.LatestFragment;
import app.news.latest.LatestNewsFragment;
import app.news.latest.LatestNewsFragment2;
import app.news.latest.LatestNewsFragment3;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, the drawer, back, the app details, login, settings, live TV, stored user data. */
public class MainScreenTest extends AppTestBase {
    /**
     * Set by serve so that the restore after a test runs only when the seed was replaced. It is
     * static because serve is static.
     */
    private static boolean swapped;

    /** Restarts the stand-in with this "app" object, these sources and news, and no other data. */
    private static void serve(String app, String sourcesAndNews) throws Exception {
        // A new temporary file for each serve call, removed when the JVM exits.
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // Categories, users and comments are empty, so only the given app object, sources and news
        // exist. sourcesAndNews must be bare JSON members such as "\"sources\":[],\"news\":[]",
        // with no surrounding braces.
        Files.write(seed.toPath(), ("{\"app\":" + app + ",\"categories\":[],\"users\":[],\"comments\":[]," + sourcesAndNews + "}").getBytes());
        // The old server is stopped before the new one is started on the same PORT, which
        // AppConfig.apiUrl still names.
        server.stop();
        server = new ApiServer(PORT, seed);
        server.start();
        swapped = true;
    }

    @After
    public void restoreServer() {
        // Rebuilt from the shared seed file, as in AppTestBase.startServer, so the next test sees
        // the usual data.
        if (swapped) {
            server.stop();
            server = new ApiServer(PORT, new File("stubs/server/data/seed.json"));
            server.start();
            swapped = false;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity from its start; with online=true, waits until the app details have started the banner. */
    private static MainActivity start(boolean online) {
        // setup() takes the activity through create, start, resume and visible, so the requests
        // its start-up makes are already under way.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (online) {
            // Only the app details answer fills the banner. Tests that expect a refusal, an update
            // dialog or no network pass false.
            waitFor(() -> banner(activity).getChildCount() > 0);
        }
        return activity;
    }

    private static LinearLayout banner(MainActivity activity) {
        return activity.findViewById(R.id.ll_adView);
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static void select(MainActivity activity, int id) {
        // Calls the activity's listener directly instead of tapping the drawer. A waitFor whose
        // condition is already true idles the main looper once, which runs the work the selection
        // posted.
        activity.onNavigationItemSelected(drawer(activity).findItem(id));
        waitFor(() -> true);
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static int checked(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getCheckedItem().getItemId();
    }

    private static String dialogText(Dialog dialog) {
        // Joins the visible non-empty texts of the dialog window with "|", e.g. "Exit|Are you sure
        // you want to exit?|Cancel|Exit".
        return String.join("|", texts(dialog.getWindow().getDecorView()));
    }

    /** The titles in AppConfig.topNews, first filled from the kept top news when fromKept. */
    private static ArrayList<String> topTitles(boolean fromKept) {
        // With fromKept, loadOffline runs first, so the titles reflect what was stored rather than
        // only what is already in memory.
        if (fromKept) {
            new DatabaseHelper(app()).loadOffline();
        }
        ArrayList<String> titles = new ArrayList<>();
        for (NewsItem item : AppConfig.topNews) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static TextView toolbarTitle(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Returns the toolbar's first TextView child, taken as its title view; returns null when
        // there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** Font installed, tables made and news sources synced, stored ad config loaded at the next start. */
    @Test
    public void startUp() {
        MainActivity activity = start(true);
        // Sources are synced after start, so the test waits until getSourceIds("200") stops being
        // empty before checking it.
        waitFor(() -> !new DatabaseHelper(app()).getSourceIds("200").isEmpty());
        assertEquals("1,2,3", new DatabaseHelper(app()).getSourceIds("200"));
        Typeface font = TypefaceUtils.load(activity.getAssets(), "fonts/pop_reg.ttf");
        // == checks that the toolbar title uses the very Typeface instance that TypefaceUtils.load
        // returns for the app font.
        assertTrue(font != null && font == toolbarTitle(activity).getTypeface());
        // Stores ad settings, then runs MyApplication.onCreate again, as a new start would; it
        // must copy them into the AppConfig fields checked next.
        new AppPreferences(app()).saveAdConfig(true, true, true, "startapp", "applovins", "facebook", "b-id", "i-id", "n-id", "s-id", 3, 7);
        ((MyApplication) app()).onCreate();
        // Each stored value, in saveAdConfig's order, must appear in its AppConfig field, with the
        // two intervals turned into text.
        assertEquals("startapp|applovins|facebook|b-id|i-id|n-id|s-id|3|7", String.join("|", AppConfig.bannerAdType, AppConfig.interAdType,
                AppConfig.nativeAdType, AppConfig.bannerAdId, AppConfig.interAdId, AppConfig.nativeAdId, AppConfig.startAppId,
                "" + AppConfig.interAdInterval, "" + AppConfig.nativeAdInterval));
    }

    /** Every drawer item opens its screen with its title and checked item. */
    @Test
    public void drawerOpensEachScreen() {
        MainActivity activity = start(true);
        // ids, screens and titles are parallel arrays: index i of each belongs to the same drawer
        // item.
        int[] ids = {R.id.nav_latest, R.id.nav_cat, R.id.nav_video, R.id.nav_fav, R.id.nav_home};
        Class<?>[] screens = {LatestNewsFragment2.class, CategoryFragment.class, LatestFragment.class, LatestNewsFragment.class, HomeFragment.class};
        String[] titles = {"Latest News", "Categories", "Video News", "Favourites", "Home"};
        for (int i = 0; i < ids.length; i++) {
            select(activity, ids[i]);
            assertEquals(titles[i], title(activity));
            assertEquals(ids[i], checked(activity));
            // Exactly one fragment after each switch, so each screen replaces the previous one
            // instead of being added alongside it.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            assertTrue(screens[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frame_nav)));
        }
        // There are four starters but only three activity classes; the last one, share, is checked
        // as a send intent instead.
        int[] starters = {R.id.nav_settings, R.id.nav_profile, R.id.nav_upload, R.id.nav_shareapp};
        Class<?>[] activities = {SettingActivity.class, ProfileActivity.class, UploadsNewsActivity.class};
        for (int i = 0; i < starters.length; i++) {
            select(activity, starters[i]);
            // getNextStartedActivity also removes the intent from the queue, so each loop step
            // sees only the start it caused.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(starters[i], checked(activity));
            if (i < activities.length) {
                assertEquals(activities[i].getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_SEND, started.getAction());
                assertEquals("Quaroto News - http://play.google.com/store/apps/details?id=com.quaroto.media", started.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        // When logged out, the login item opens a dialog rather than a screen.
        select(activity, R.id.nav_login);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("Login|"));
    }

    /** Back closes the drawer, returns from a search to Latest with its news, to Home with its title and check, then asks to exit (Cancel stays, Exit finishes). */
    @Test
    public void backClosesDrawerThenHomeThenAsksToExit() {
        MainActivity activity = start(true);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        select(activity, R.id.nav_latest);
        // Opened without animation so the drawer is open at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Back starts a closing animation. Advancing the looper one second and calling
        // computeScroll let it finish before the drawer state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        waitFor(() -> !drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("Latest News", title(activity));
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView()).setQuery("phone", true);
        // Submitting a query switches to the search screen, whose title is "Search".
        waitFor(() -> "Search".equals(title(activity)));
        // The first back press from search returns to Latest, not Home.
        activity.onBackPressed();
        waitFor(() -> true);
        assertEquals("Latest News", title(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_nav) instanceof LatestNewsFragment2);
        // Latest must show its news again, not an empty list.
        waitFor(() -> texts(activity).contains("Tech firms report record profits"));
        // From Latest, back goes to Home and checks nav_home in the drawer.
        activity.onBackPressed();
        waitFor(() -> true);
        assertEquals("Home", title(activity));
        assertEquals(R.id.nav_home, checked(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_nav) instanceof HomeFragment);
        // On Home, back asks for confirmation instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit|Are you sure you want to exit?|Cancel|Exit", dialogText(dialog));
        // Cancel only dismisses the dialog; the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());
        // This back press shows a new dialog, and its positive button finishes the activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    /** The title of the first row of Home's recent news tab, or "". */
    private static String firstRecent(MainActivity activity) {
        // Home holds its tabs as child fragments; the LatestNewsFragment3 that has a view is the
        // recent news tab.
        for (Fragment tab : activity.getSupportFragmentManager().findFragmentById(R.id.frame_nav).getChildFragmentManager().getFragments()) {
            if (tab instanceof LatestNewsFragment3 && tab.getView() != null) {
                // findViewByPosition returns null while row 0 isn't laid out, which yields "" so
                // that the caller's wait keeps polling.
                View row = ((RecyclerView) tab.getView().findViewById(R.id.recyclerView_latest)).getLayoutManager().findViewByPosition(0);
                return row == null ? "" : ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString();
            }
        }
        return "";
    }

    /** Back to Home from another screen shows the recent news from the newest again. */
    @Test
    public void backShowsHomeListsFromTheNewest() {
        MainActivity activity = start(true);
        waitFor(() -> !new DatabaseHelper(app()).getSourceIds("200").isEmpty());
        select(activity, R.id.nav_home);
        // Home must first show the newest title at the top.
        waitFor(() -> firstRecent(activity).equals("Tech firms report record profits"));
        select(activity, R.id.nav_cat);
        // Back from Categories returns to Home, and its first row must again be the newest title.
        activity.onBackPressed();
        waitFor(() -> firstRecent(activity).equals("Tech firms report record profits"));
    }

    /** App details answered: ads, top news, the user's category and the ad config kept, the interstitial preloaded. */
    @Test
    public void appDetailsStartAdsAndData() {
        MainActivity first = start(true);
        // The user's category is expected back with the app details, so a logged-in user is
        // needed.
        logIn(first, "user@example.com");
        // Clearing the category shows that the next start's answer sets it again.
        new AppPreferences(app()).setCategory("");
        // Clearing the logs means the later wait sees only lines written after the second start.
        ShadowLog.reset();
        MainActivity activity = start(true);
        // The seed's app details pick a Google Mobile Ads AdView as the banner.
        assertTrue(banner(activity).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // topTitles(true) reloads from the database on each poll, so this waits until seven top
        // items are stored.
        waitFor(() -> topTitles(true).size() == 7);
        assertEquals("2", new AppPreferences(app()).getCategory());
        // Blanked in memory so that loadAdConfig has to restore them from the stored ad config.
        AppConfig.bannerAdId = AppConfig.startAppId = "";
        AppConfig.nativeAdInterval = 0;
        new AppPreferences(app()).loadAdConfig();
        assertEquals("banner-test-id|startapp-test-id|5", AppConfig.bannerAdId + "|" + AppConfig.startAppId + "|" + AppConfig.nativeAdInterval);
        // A line under the FacebookAdLoader tag shows that the interstitial preload ran on this
        // start.
        waitFor(() -> !ShadowLog.getLogsForTag("FacebookAdLoader").isEmpty());
    }

    /** A blocked user's start shows the unauthorized dialog with the server's message, and no ads. */
    @Test
    public void refusedAppDetailsShowTheError() {
        // Logs in on a first activity and then starts again with online false, because the refusal
        // adds no banner to wait for.
        logIn(start(true), "blocked@example.com");
        MainActivity activity = start(false);
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).startsWith("Unauthorised access"));
        assertEquals("Unauthorised access|Your account has been blocked|OK", dialogText(ShadowDialog.getLatestDialog()));
        // A refused start adds nothing to the banner container.
        assertEquals(0, banner(activity).getChildCount());
    }

    /** An update flag with another version shows only the update dialog; with this version the app starts as usual. */
    @Test
    public void updateFlagShowsOnlyTheUpdateDialog() throws Exception {
        // Version 2 with the update flag, which the test treats as a version other than the app's,
        // plus one source with id 9 and one top news item.
        serve("{\"version\":\"2\",\"is_update\":\"1\",\"update_message\":\"Please update\",\"banner_ad\":\"1\",\"banner_ad_type\":\"admob\"}",
                "\"sources\":[{\"id\":\"9\",\"name\":\"S\"}],\"news\":[{\"id\":\"1\",\"title\":\"T\",\"type\":\"image\",\"cat_id\":\"1\",\"top\":\"1\"}]");
        MainActivity activity = start(false);
        // Sources are synced even when the update dialog appears; waiting for source 9 lets the
        // answer finish being handled first.
        waitFor(() -> new DatabaseHelper(app()).getSourceIds("9").equals("9"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update|Update", dialogText(dialog));
        // Not cancelable, so back can't dismiss the dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(0, banner(activity).getChildCount());
        // Neither the banner nor the top news are kept while an update is required.
        assertTrue(topTitles(true).isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The intent is peeked, not taken, while waiting, so the next line can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://play.google.com/store/apps/details?id=com.quaroto.media", shadowOf(activity).getNextStartedActivity().getDataString());
        // Version 1 with the same flag: start(true) gets a banner, and the latest dialog is still
        // the old one, so no update dialog appeared.
        serve("{\"version\":\"1\",\"is_update\":\"1\",\"banner_ad\":\"1\",\"banner_ad_type\":\"admob\"}", "\"sources\":[],\"news\":[]");
        start(true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Offline in a new process, ads from the kept switches and the kept top news start at once with the no-internet message. */
    @Test
    public void offlineStartUsesKeptData() {
        // An online start fills and stores the top news first.
        start(true);
        waitFor(() -> topTitles(true).size() == 7);
        ArrayList<String> kept = topTitles(false);
        // Clearing the memory copy and the banner flag means only stored data can bring them back.
        AppConfig.topNews.clear();
        AppConfig.isBannerAd = false;
        // No active network from here on, for every later step of this test.
        network(false);
        ((MyApplication) app()).onCreate();
        // MyApplication.onCreate has just re-read the stored settings as a new process would.
        // start(false) is used because with no network there is no answer to wait for.
        MainActivity activity = start(false);
        assertEquals("No internet connection. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        // The banner still gets one child, taken from the stored switches.
        assertEquals(1, banner(activity).getChildCount());
        // The same titles, in the same order, as those stored before going offline.
        assertEquals(kept, topTitles(false));
    }

    /** Login from the drawer (a wrong password shows the API's message), logout, and the drawer following them. */
    @Test
    public void loginAndLogoutFromTheDrawer() {
        MainActivity activity = start(true);
        Menu menu = drawer(activity);
        // Logged out: the item reads Login and the profile item is hidden.
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        select(activity, R.id.nav_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_login_email)).setText("reporter@example.com");
        ((TextView) dialog.findViewById(R.id.et_login_password)).setText("wrong");
        dialog.findViewById(R.id.btn_login_submit).performClick();
        // A wrong password shows the API's message as a toast and keeps the dialog open.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.et_login_password)).setText("secret");
        dialog.findViewById(R.id.btn_login_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        // After login the item reads Logout, and this reporter account also sees profile and
        // upload.
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible() && menu.findItem(R.id.nav_upload).isVisible());
        // Selecting the item while logged in logs out and hides both items again.
        select(activity, R.id.nav_login);
        assertFalse(new AppPreferences(app()).isLogged());
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible() || menu.findItem(R.id.nav_upload).isVisible());
        // A non-reporter account sees the profile item but not upload.
        logIn(activity, "user@example.com");
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        assertFalse(menu.findItem(R.id.nav_upload).isVisible());
    }

    /** Night mode off, on or system is stored and applied at once, shown again, and applied at the next start. */
    @Test
    public void settingsNightMode() {
        MainActivity activity = start(true);
        select(activity, R.id.nav_latest);
        select(activity, R.id.nav_cat);
        select(activity, R.id.nav_settings);
        // Settings is built from the intent the drawer started, since Robolectric doesn't launch
        // it by itself.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        // buttons, modes and stored are parallel arrays: each click must store its word and apply
        // its mode at once.
        int[] buttons = {R.id.rb_night_on, R.id.rb_night_off, R.id.rb_night_system};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        String[] stored = {"on", "off", "system"};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            assertEquals(stored[i], new AppPreferences(app()).getNightMode());
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
        }
        // The stored value alone, read by a new onCreate, must set the night mode.
        new AppPreferences(app()).setNightMode("off");
        ((MyApplication) app()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new Settings screen checks the button that matches the stored choice.
        assertEquals(R.id.rb_night_off, ((RadioGroup) again.findViewById(R.id.rg_night_mode)).getCheckedRadioButtonId());
        again.findViewById(R.id.rb_night_system).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /** The TV item of each list's toolbar opens the live TV address; hidden when the app details disable TV. */
    @Test
    public void liveTvFromTheToolbar() throws Exception {
        MainActivity activity = start(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Each list screen brings its own toolbar menu, and each must offer the TV item.
        for (int id : new int[]{R.id.nav_latest, R.id.nav_cat, R.id.nav_video, R.id.nav_fav}) {
            select(activity, id);
            MenuItem tv = toolbar.getMenu().findItem(R.id.menu_tv);
            assertTrue(tv.isVisible());
            // performIdentifierAction fires the item as a tap would.
            toolbar.getMenu().performIdentifierAction(R.id.menu_tv, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // The live address is built on the local server's base URL.
            assertEquals("http://127.0.0.1:8642/files/live.m3u8", started.getDataString());
        }
        // tv_enabled set to "0" in the app details must hide the item.
        serve("{\"version\":\"1\",\"banner_ad\":\"1\",\"banner_ad_type\":\"admob\",\"tv_enabled\":\"0\"}", "\"sources\":[],\"news\":[]");
        // start(true) waits for the answer, so the TV flag has been applied before the screen is
        // opened.
        MainActivity noTv = start(true);
        select(noTv, R.id.nav_latest);
        assertFalse(((Toolbar) noTv.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_tv).isVisible());
    }

    /** What login stores is kept encrypted and reads back the same; logout clears it. */
    @Test
    public void storedUserDataRoundTrips() {
        MainActivity activity = start(true);
        logIn(activity, "reporter@example.com");
        AppPreferences prefs = new AppPreferences(app());
        // Every stored field must read back in plain text, including the password and display
        // picture URL.
        assertEquals("1|Rita Reporter|reporter@example.com|5550101|secret|normal|http://127.0.0.1:8642/files/user1.png",
                String.join("|", prefs.getUid(), prefs.getName(), prefs.getEmail(), prefs.getMobile(), prefs.getPassword(),
                        prefs.getLoginType(), prefs.getDisplayPicture()));
        assertTrue(prefs.getReporter());
        // Read straight from the "setting" preferences file: the value must be non-empty and must
        // not contain the plain email text.
        String raw = app().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("email", "");
        assertFalse(raw.isEmpty() || raw.contains("reporter"));
        // Selecting the item while logged in logs out, and the uid then reads empty.
        select(activity, R.id.nav_login);
        assertEquals("", new AppPreferences(app()).getUid());
    }
}
