package com.quaroto.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news lists, reached from the app's start against the API stand-in.
 */
public class NewsListsTest extends AppTestBase {
    static final int LATEST = R.id.recyclerView_latest, BY_CAT = R.id.recyclerView_newsbycat, GRID = R.id.recyclerView_cat;

    /** Starts the app as a fresh process would (no top news in memory) and waits for its start-up loads. */
    static MainActivity start() {
        AppConfig.topNews.clear();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !AppConfig.topNews.isEmpty() && !new DatabaseHelper(a).getSourceIds("9").isEmpty());
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void nav(MainActivity a, int id) {
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The view of the screen MainActivity shows last (the newest fragment in frame_nav). */
    static View shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_nav).getView();
    }

    /** The view of page i of a pager. */
    static View page(ViewPager pager, int i) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    /** Each row of a shown list as the user reads it: its first text ("Ad" for an ad row), "" for the footer. */
    static List<String> rows(View root, int listId) {
        RecyclerView rv = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; a != null && rv.getVisibility() == View.VISIBLE && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            ArrayList<String> t = texts(h.itemView);
            out.add(t.isEmpty() ? "" : t.get(0));
        }
        return out;
    }

    /** The rows as N (news), A (ad) and F (footer). */
    static String shape(List<String> rows) {
        StringBuilder s = new StringBuilder();
        for (String r : rows) {
            s.append(r.isEmpty() ? 'F' : r.equals("Ad") ? 'A' : 'N');
        }
        return s.toString();
    }

    static void waitForRows(View root, int listId) {
        waitFor(() -> !rows(root, listId).isEmpty());
    }

    /** Scrolls to the last row until the list's footer has gone (no more pages). */
    static void scrollToEnd(View root, int listId) {
        RecyclerView rv = root.findViewById(listId);
        for (int n = 0; n < 8 && shape(rows(root, listId)).endsWith("F"); n++) {
            int before = rows(root, listId).size();
            rv.scrollToPosition(before - 1);
            waitFor(() -> rows(root, listId).size() != before);
        }
    }

    /** A finger tap on the row at position i of a list. */
    static void tap(View root, int listId, int i) {
        RecyclerView rv = root.findViewById(listId);
        idle();
        View row = rv.getLayoutManager().findViewByPosition(i);
        float x = row.getLeft() + 2, y = row.getTop() + 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Types (submit=false) or submits a query in the toolbar's search box. */
    static void search(Activity a, int toolbarId, String query, boolean submit) {
        idle();
        MenuItem item = ((Toolbar) a.findViewById(toolbarId)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, submit);
        idle();
    }

    /** A list first loaded offline shows the offline text; back online, its retry loads it and scrolling pages it to the end. */
    static void retryPagesOn(View root, int listId, int size) {
        assertTrue(texts(root).contains(root.getContext().getString(R.string.err_internet_not_conn)));
        network(true);
        root.findViewById(R.id.button_empty_try).performClick();
        waitForRows(root, listId);
        scrollToEnd(root, listId);
        assertEquals(size, rows(root, listId).size());
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens Categories and taps the category at grid position i (after typing filter, if any). */
    static NewsByCat openCategory(MainActivity a, String filter, int i) {
        nav(a, R.id.nav_cat);
        waitFor(() -> rows(root(a), GRID).size() == 6);
        if (filter != null) {
            search(a, R.id.toolbar, filter, false);
            waitFor(() -> rows(root(a), GRID).size() < 6);
        }
        tap(root(a), GRID, i);
        return Robolectric.buildActivity(NewsByCat.class, next(a, NewsByCat.class)).setup().get();
    }

    /** The name the category strip shows as selected. */
    static String selected(NewsByCat c) {
        idle();
        RecyclerView strip = c.findViewById(R.id.rv_cat_newsby);
        int white = ContextCompat.getColor(c, R.color.colorWhite);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView name = (TextView) strip.getChildAt(i);
            if (name.getCurrentTextColor() == white) {
                return name.getText().toString();
            }
        }
        return null;
    }

    /** Home shows the top news once loaded (no tap needed) and, in its second tab, the kept sources' recent news, which, first loaded offline, retry and page on. */
    @Test
    public void homeShowsTopNewsAndRecentNews() {
        MainActivity a = start();
        ViewPager pager = a.findViewById(R.id.viewpager_home);
        assertEquals(Arrays.asList("Tech firms report record profits", "Volunteers clean the coastline",
                "Train line extended to the airport", "Battery recycling plant opens", "City launches free public wifi",
                "Local team wins the cup final", "New phone chips promise longer battery life"),
                rows(page(pager, 0), LATEST).subList(0, 7));
        network(false);
        nav(a, R.id.nav_home);
        ViewPager home = a.findViewById(R.id.viewpager_home);
        home.setCurrentItem(1);
        retryPagesOn(page(home, 1), LATEST, 41);
        assertEquals(Arrays.asList("Tech firms report record profits", "Phone makers agree on one charger",
                "Healthy cooking on a budget"), rows(page(home, 1), LATEST).subList(0, 3));
        assertEquals("Home", a.getSupportActionBar().getTitle());
    }

    /** An ad row follows every nativeAdInterval (5) news rows across pages, none after the very last news. */
    @Test
    public void adSlotsFollowEveryIntervalButNotTheLastItem() {
        MainActivity a = start();
        assertEquals(5, AppConfig.nativeAdInterval);
        nav(a, R.id.nav_home);
        ViewPager home = a.findViewById(R.id.viewpager_home);
        home.setCurrentItem(1);
        View recent = page(home, 1);
        waitForRows(recent, LATEST);
        scrollToEnd(recent, LATEST);
        String sixGroups = "NNNNNA" + "NNNNNA" + "NNNNNA" + "NNNNNA" + "NNNNNA" + "NNNNNA";
        assertEquals(sixGroups + "NNNNN", shape(rows(recent, LATEST)));
        assertEquals("New phone chips promise longer battery life", rows(recent, LATEST).get(40));
    }

    /** Latest lists the user's category, the next page on scroll, until the server has no more. */
    @Test
    public void latestListsTheUsersCategoryPagedOnScroll() {
        MainActivity a = start();
        logIn(a, "reporter@example.com");
        nav(a, R.id.nav_latest);
        assertEquals("Latest News", a.getSupportActionBar().getTitle());
        waitForRows(shown(a), LATEST);
        assertEquals("NNNNNANNNNNAF", shape(rows(shown(a), LATEST)));
        scrollToEnd(shown(a), LATEST);
        List<String> rows = rows(shown(a), LATEST);
        assertEquals("NNNNNANNNNNANNN", shape(rows));
        assertEquals("Tech firms report record profits", rows.get(0));
        assertEquals("New phone chips promise longer battery life", rows.get(14));
    }

    /** Offline and server-error messages, each with a retry that works; paging goes on after it. */
    @Test
    public void latestShowsOfflineAndServerErrorsWithWorkingRetry() {
        MainActivity a = start();
        network(false);
        nav(a, R.id.nav_latest);
        assertTrue(texts(shown(a)).contains(a.getString(R.string.err_internet_not_conn)));
        network(true);
        server.stop();
        shown(a).findViewById(R.id.button_empty_try).performClick();
        waitFor(() -> texts(shown(a)).contains(a.getString(R.string.err_server_no_conn)));
        server = new ApiServer(PORT, new File("stubs/server/data/seed.json"));
        server.start();
        shown(a).findViewById(R.id.button_empty_try).performClick();
        waitForRows(shown(a), LATEST);
        assertFalse(texts(shown(a)).contains(a.getString(R.string.err_server_no_conn)));
        scrollToEnd(shown(a), LATEST);
        assertEquals(41, rows(shown(a), LATEST).size());
    }

    /** Video news lists only the video news; first loaded offline, it retries and pages on. */
    @Test
    public void videoNewsListsTheVideos() {
        MainActivity a = start();
        network(false);
        nav(a, R.id.nav_video);
        assertEquals("Video News", a.getSupportActionBar().getTitle());
        retryPagesOn(shown(a), LATEST, 14);
        assertEquals(Arrays.asList("Healthy cooking on a budget", "Volunteers clean the coastline",
                "Comedy show films its final season"), rows(shown(a), LATEST).subList(0, 3));
    }

    /** Favourites of the logged-in user; refused when logged out, "no news" when there are none; first loaded offline, they retry and page on. */
    @Test
    public void favouritesOfTheLoggedInUser() {
        MainActivity a = start();
        nav(a, R.id.nav_fav);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please login to see your favourites"));
        logIn(a, "google@example.com");
        nav(a, R.id.nav_fav);
        waitFor(() -> texts(shown(a)).contains(a.getString(R.string.no_news_found)));
        nav(a, R.id.nav_login);
        logIn(a, "user@example.com");
        network(false);
        nav(a, R.id.nav_fav);
        assertEquals("Favourites", a.getSupportActionBar().getTitle());
        retryPagesOn(shown(a), LATEST, 14);
        assertEquals(Arrays.asList("Cycling race goes through the mountains", "Start-up raises funds for delivery drones",
                "Battery recycling plant opens"), rows(shown(a), LATEST).subList(0, 3));
    }

    /** The categories grid, filtered by name as it is typed (typing offline before any load does nothing); a tap opens the pager at that category. */
    @Test
    public void categoriesFilterAndOpenTheTappedCategory() {
        MainActivity a = start();
        network(false);
        nav(a, R.id.nav_cat);
        search(a, R.id.toolbar, "h", false);
        assertTrue(texts(root(a)).contains(a.getString(R.string.err_internet_not_conn)));
        network(true);
        nav(a, R.id.nav_cat);
        waitFor(() -> rows(root(a), GRID).size() == 6);
        assertEquals(Arrays.asList("World", "Sports", "Technology", "Business", "Entertainment", "Health"), rows(root(a), GRID));
        search(a, R.id.toolbar, "h", false);
        waitFor(() -> rows(root(a), GRID).equals(Arrays.asList("Technology", "Health")));
        tap(root(a), GRID, 1);
        NewsByCat c = Robolectric.buildActivity(NewsByCat.class, next(a, NewsByCat.class)).setup().get();
        assertEquals("Categories", c.getSupportActionBar().getTitle());
        assertEquals("Health", selected(c));
        ViewPager pager = c.findViewById(R.id.viewpager);
        assertEquals(5, pager.getCurrentItem());
        waitForRows(page(pager, 5), BY_CAT);
        assertEquals(Arrays.asList("Healthy cooking on a budget", "Doctors recommend daily walks"),
                rows(page(pager, 5), BY_CAT).subList(0, 2));
    }

    /** The strip and the pager move each other; a page loads its category only once shown, and one first shown offline retries and pages on. */
    @Test
    public void categoryPagerKeepsStripInStepAndLoadsPagesWhenShown() {
        NewsByCat c = openCategory(start(), null, 1);
        ViewPager pager = c.findViewById(R.id.viewpager);
        assertEquals("Sports", selected(c));
        waitForRows(page(pager, 1), BY_CAT);
        assertEquals("Swimmer sets national record", rows(page(pager, 1), BY_CAT).get(0));
        assertTrue(rows(page(pager, 3), BY_CAT).isEmpty());
        tap(root(c), R.id.rv_cat_newsby, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Business", selected(c));
        waitForRows(page(pager, 3), BY_CAT);
        assertEquals("Tech firms report record profits", rows(page(pager, 3), BY_CAT).get(0));
        pager.setCurrentItem(0);
        assertEquals("World", selected(c));
        waitForRows(page(pager, 0), BY_CAT);
        assertEquals("Volunteers clean the coastline", rows(page(pager, 0), BY_CAT).get(0));
        network(false);
        pager.setCurrentItem(2);
        retryPagesOn(page(pager, 2), BY_CAT, 15);
    }

    /** A query from Home's tabs shows SearchFragment's matches in MainActivity; a blank one does nothing. */
    @Test
    public void searchFromHomeTabsShowsMatches() {
        MainActivity a = start();
        search(a, R.id.toolbar, "   ", true);
        assertEquals("Home", a.getSupportActionBar().getTitle());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        search(a, R.id.toolbar, "weather", true);
        assertEquals("Search", a.getSupportActionBar().getTitle());
        waitForRows(shown(a), LATEST);
        assertEquals(Arrays.asList("How satellites track the weather", "Students build a weather station"),
                rows(shown(a), LATEST));
        nav(a, R.id.nav_home);
        ViewPager home = a.findViewById(R.id.viewpager_home);
        home.setCurrentItem(1);
        idle();
        search(a, R.id.toolbar, "cup final", true);
        assertEquals("Search", a.getSupportActionBar().getTitle());
        waitForRows(shown(a), LATEST);
        assertEquals("Local team wins the cup final", rows(shown(a), LATEST).get(0));
    }

    /** A query from the category pager opens ActivitySearch with its matches. */
    @Test
    public void searchFromCategoryPagerOpensActivitySearch() {
        NewsByCat c = openCategory(start(), null, 0);
        search(c, R.id.toolbar_cat, "   ", true);
        assertNull(shadowOf(c).getNextStartedActivity());
        search(c, R.id.toolbar_cat, "weather", true);
        ActivitySearch s = Robolectric.buildActivity(ActivitySearch.class, next(c, ActivitySearch.class)).setup().get();
        assertEquals("Search", s.getSupportActionBar().getTitle());
        waitForRows(root(s), LATEST);
        assertEquals(Arrays.asList("How satellites track the weather", "Students build a weather station"),
                rows(root(s), LATEST));
    }

    /** A push open shows its category's news (opened offline, its retry loads and pages them); search there and from Related opens ActivitySearch; back returns to MainActivity. */
    @Test
    public void pushOpenShowsTheCategoryAndBackReturnsToMain() throws Exception {
        start();
        network(false);
        OneSignal.openNotification(new JSONObject().put("cat_id", "3").put("cat_name", "Technology"));
        Intent tech = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        retryPagesOn(root(Robolectric.buildActivity(NewsByCatActivity.class, tech).setup().get()), BY_CAT, 15);
        OneSignal.openNotification(new JSONObject().put("cat_id", "6").put("cat_name", "Health"));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsByCatActivity.class.getName(), i.getComponent().getClassName());
        NewsByCatActivity p = Robolectric.buildActivity(NewsByCatActivity.class, i).setup().get();
        assertEquals("Health", p.getSupportActionBar().getTitle());
        waitForRows(root(p), BY_CAT);
        assertEquals(Arrays.asList("Healthy cooking on a budget", "Doctors recommend daily walks"), rows(root(p), BY_CAT).subList(0, 2));
        search(p, R.id.toolbar_cat, "walks", true);
        next(p, ActivitySearch.class);
        assertEquals("walks", AppConfig.searchQuery);
        ((RecyclerView) p.findViewById(BY_CAT)).findViewHolderForAdapterPosition(1).itemView.performClick();
        NewsDetailsActivity d = Robolectric.buildActivity(NewsDetailsActivity.class, next(p, NewsDetailsActivity.class)).setup().get();
        d.findViewById(R.id.btn_details_related).performClick();
        NewsByRelatedActivity r = Robolectric.buildActivity(NewsByRelatedActivity.class, next(d, NewsByRelatedActivity.class)).setup().get();
        search(r, R.id.toolbar_cat, "new tablet", true);
        next(r, ActivitySearch.class);
        assertEquals("new%20tablet", AppConfig.searchQuery);
        p.onBackPressed();
        next(p, MainActivity.class);
        assertTrue(p.isFinishing());
    }
}
