/*
 * Robolectric tests that drive the news details screen and the screens it opens, against a stub
 * API server that is rebuilt from a seed file before each test. Helpers find views by their text,
 * scroll lists row by row, and take the intent of the activity a click started so they can build
 * that activity from it. Each test chains screens this way: home or profile, then details, then
 * Related or the Comments sheet. Tests share the server, PORT, network() and logIn() from
 * AppTestBase. next() must follow the click that starts the activity it expects.
 */
package com.quaroto.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.HttpUtil;
import com.quaroto.utils.NetworkHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** News details, related news, comments, the delete of an own upload. */
public class NewsDetailsTest extends AppTestBase {
    /**
     * T35 is a title on the home list; OWN is a title among the uploads the reporter account's
     * profile lists, and it also turns up in T35's Related list.
     */
    static final String T35 = "Tech firms report record profits", OWN = "Programming contest crowns winners";
    /**
     * The five comments the details screen shows inline for T35, in their shown order; tests
     * compare shown() with this list.
     */
    static final List<String> FIVE = Arrays.asList("Not sure about this one.", "Looking forward to it.",
            "I agree with this.", "Nice photos.", "Interesting numbers.");
    @Before
    public void freshSeed() throws Exception {
        // Replaces the base class's server with one freshly loaded from seed.json, so each test
        // starts from the seed data and not from what an earlier test posted, deleted or edited.
        server.stop();
        server = new ApiServer(PORT, new File("stubs/server/data/seed.json"));
        server.start();
    }

    /**
     * Depth-first and pre-order: a view is checked before its children, and the first match wins.
     * Any TextView subclass counts. contentEquals compares characters, so styled text still
     * matches; returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** The row (a list's child) that shows the text, or null. */
    static View row(View root, String text) {
        // Climbs from the matching text view until its parent is a RecyclerView; a match outside
        // any list climbs to the root and yields null.
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** Scrolls the list to position i (which pages it) and returns that row, or null. */
    static View at(RecyclerView rv, int i) {
        // scrollToPosition only requests a layout; idling the main looper runs it, and runs any
        // next-page load the adapter starts, before the row is looked up. findViewByPosition gives
        // null when the row is not laid out.
        rv.scrollToPosition(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(i);
    }

    static int count(RecyclerView rv) {
        // Before its first load a list may have no adapter; that counts as zero rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The texts of one text view in every row of a list. */
    static ArrayList<String> column(RecyclerView rv, int id) {
        ArrayList<String> out = new ArrayList<>();
        // count() is read again on each pass, so rows appended by paging during the scroll are
        // visited too.
        for (int i = 0; i < count(rv); i++) {
            View v = at(rv, i);
            // Rows without the id, such as a footer, are skipped rather than added as empty
            // strings.
            if (v != null && v.findViewById(id) != null) out.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row of a list that shows the text, scrolled into view, or null. */
    static View rowIn(RecyclerView rv, String text) {
        // Returns the first matching row in adapter order and leaves the list scrolled to it, so a
        // click on it reaches a laid-out view.
        for (int i = 0; i < count(rv); i++) {
            View v = at(rv, i);
            if (v != null && find(v, text) != null) return v;
        }
        return null;
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent next(Activity a, Class<?> cls) {
        // Takes the oldest intent not yet taken, so repeated calls check started activities in
        // order; the assert fails when another activity was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The home screen's top news list, once it shows news 35. */
    static RecyclerView home(Activity main) {
        // The home list loads asynchronously, so the wait comes before reading the row's parent
        // list.
        waitFor(() -> row(main.getWindow().getDecorView(), T35) != null);
        return (RecyclerView) row(main.getWindow().getDecorView(), T35).getParent();
    }

    /** Taps the news row with the title and opens the details screen it starts. */
    static NewsDetailsActivity open(Activity from, RecyclerView rv, String title) {
        // Waits for the title to appear, clicks its row, and builds the details screen from the
        // intent that click started.
        waitFor(() -> rowIn(rv, title) != null);
        rowIn(rv, title).performClick();
        return Robolectric.buildActivity(NewsDetailsActivity.class, next(from, NewsDetailsActivity.class)).setup().get();
    }

    static ActivityController<ProfileActivity> profile(MainActivity main) {
        // Logs in first so the profile lists this account's uploads. The controller is returned so
        // tests can pause, stop and restart the profile.
        logIn(main, "reporter@example.com");
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        return Robolectric.buildActivity(ProfileActivity.class, next(main, ProfileActivity.class)).setup();
    }

    static NewsByRelatedActivity related(NewsDetailsActivity d) {
        d.findViewById(R.id.btn_details_related).performClick();
        return Robolectric.buildActivity(NewsByRelatedActivity.class, next(d, NewsByRelatedActivity.class)).setup().get();
    }

    static Dialog sheet(AppCompatActivity d) {
        d.findViewById(R.id.btn_details_comments).performClick();
        // The sheet is a DialogFragment tagged "Comments"; its transaction may commit after the
        // click, hence the wait before reading its dialog.
        waitFor(() -> d.getSupportFragmentManager().findFragmentByTag("Comments") != null);
        return ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("Comments")).getDialog();
    }

    /** The comment texts the details screen shows. */
    static ArrayList<String> shown(Activity d) {
        // Reads the inline comment rows under the details text, not the sheet's list; each child
        // is expected to hold tv_row_comment_text.
        ViewGroup g = d.findViewById(R.id.ll_details_comments);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i).findViewById(R.id.tv_row_comment_text)).getText().toString());
        return out;
    }

    static void post(Dialog s, String text) {
        ((EditText) s.findViewById(R.id.editText_addcomment)).setText(text);
        s.findViewById(R.id.imageView_postcomment).performClick();
    }

    static String emptyText(View root) {
        // Gives the empty message only while the empty layout is visible, otherwise null, so
        // assertNull means the list itself is shown.
        return root.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                ? ((TextView) root.findViewById(R.id.textView_empty_msg)).getText().toString() : null;
    }

    /** A home row opens its details: title, date, image, text, the five latest comments, Related and Comments. */
    @Test
    public void detailsFromHome() {
        MainActivity main = main();
        NewsDetailsActivity d = open(main, home(main), T35);
        assertTrue(texts(d).containsAll(Arrays.asList(T35, "2024-07-05", "Cloud services drove growth across the sector.")));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_details_image).getVisibility());
        // With no user logged in and the news opened from home, Delete and Edit stay hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btn_details_delete).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_details_edit).getVisibility());
        // Comments load after the screen does, so this waits for the five.
        waitFor(() -> shown(d).equals(FIVE));
        related(d);
        assertTrue(sheet(d).isShowing());
        // With the network off, a second details screen shows the offline text where its comments
        // would be.
        network(false);
        NewsDetailsActivity offline = open(main, home(main), T35);
        assertEquals(d.getString(R.string.err_internet_not_conn), ((TextView) offline.findViewById(R.id.tv_details_no_comment)).getText().toString());
    }

    /** Back on a details screen from another news' details (opened from Related): its Comments show its own news' comments again. */
    @Test
    public void detailsBackFromAnotherNews() {
        MainActivity main = main();
        RecyclerView rv = home(main);
        waitFor(() -> rowIn(rv, T35) != null);
        rowIn(rv, T35).performClick();
        // The controller is kept so the first details screen can be sent to the back and brought
        // back.
        ActivityController<NewsDetailsActivity> c = Robolectric.buildActivity(NewsDetailsActivity.class, next(main, NewsDetailsActivity.class)).setup();
        NewsByRelatedActivity r = related(c.get());
        // Stopping this screen before OWN's details open mimics it being covered by them.
        c.pause().stop();
        open(r, r.findViewById(R.id.recyclerView_newsbycat), OWN);
        c.restart().resume();
        RecyclerView comments = sheet(c.get()).findViewById(R.id.rv_comment);
        // 14 is T35's full comment count, the same total the comments test pages to; it shows the
        // sheet loads T35 again and not OWN.
        waitFor(() -> column(comments, R.id.tv_comment_text).size() == 14);
    }

    /** Related pages through the other news of the current one's category. */
    @Test
    public void relatedNews() {
        MainActivity main = main();
        NewsByRelatedActivity r = related(open(main, home(main), T35));
        assertEquals(r.getString(R.string.related_news), r.getSupportActionBar().getTitle());
        RecyclerView rv = r.findViewById(R.id.recyclerView_newsbycat);
        // T35's category holds 12 other news; the current one is left out.
        waitFor(() -> column(rv, R.id.tv_news_title).size() == 12);
        assertFalse(column(rv, R.id.tv_news_title).contains(T35));
    }

    /** Related news: offline and unreachable server show their texts and retry loads and pages; a category with no other news shows the empty text. */
    @Test
    public void relatedStates() {
        MainActivity main = main();
        NewsDetailsActivity d = open(main, home(main), T35);
        // Going offline before Related is opened makes its first load fail with the offline text.
        network(false);
        NewsByRelatedActivity r = related(d);
        assertEquals(r.getString(R.string.err_internet_not_conn), emptyText(r.getWindow().getDecorView()));
        network(true);
        r.findViewById(R.id.button_empty_try).performClick();
        waitFor(() -> column(r.findViewById(R.id.recyclerView_newsbycat), R.id.tv_news_title).size() == 12);
        // A stopped server gives err_server_no_conn, unlike the offline case, and only after the
        // request fails, hence the wait.
        server.stop();
        NewsByRelatedActivity r2 = related(d);
        waitFor(() -> r.getString(R.string.err_server_no_conn).equals(emptyText(r2.getWindow().getDecorView())));
        server.start();
        // Sends an edit_uploaded_news request directly rather than through the edit screen. After
        // it, the profile lists an upload titled Alone whose Related finds no other news.
        HttpUtil.post(AppConfig.apiUrl, new NetworkHelper(main).buildRequest("edit_uploaded_news", 0, "Alone", "22", "",
                "", "9", "", "", "", "", "", "1", "", null, null));
        ProfileActivity p = profile(main).get();
        NewsByRelatedActivity r3 = related(open(p, p.findViewById(R.id.rv_profile), "Alone"));
        waitFor(() -> r.getString(R.string.no_news_found).equals(emptyText(r3.getWindow().getDecorView())));
    }

    /** The sheet, first opened offline, retries and pages the comments; posting asks for a login and refuses empty text and offline; a post goes on top and its delete takes it away, the details' five following both. */
    @Test
    public void comments() {
        MainActivity main = main();
        NewsDetailsActivity d = open(main, home(main), T35);
        network(false);
        Dialog s = sheet(d);
        RecyclerView rv = s.findViewById(R.id.rv_comment);
        // The sheet's empty layout lives in the dialog's view tree, so it is reached through the
        // list's root view.
        assertEquals(d.getString(R.string.err_internet_not_conn), emptyText(rv.getRootView()));
        network(true);
        rv.getRootView().findViewById(R.id.button_empty_try).performClick();
        waitFor(() -> column(rv, R.id.tv_comment_text).size() == 14);
        // Logged out, sending opens the login dialog (it has et_login_email); it is dismissed
        // before logging in.
        post(s, "Hi");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_login_email));
        ShadowDialog.getLatestDialog().dismiss();
        logIn(d, "reporter@example.com");
        // Whitespace-only text is refused with the enter_comment toast.
        post(s, "  ");
        assertEquals(d.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
        network(false);
        post(s, "Hi");
        assertEquals(d.getString(R.string.conn_net_post_comment), ShadowToast.getTextOfLatestToast());
        network(true);
        post(s, "Fresh view");
        waitFor(() -> column(rv, R.id.tv_comment_text).get(0).equals("Fresh view"));
        // A new comment pushes the inline five down: it goes first, and the last of FIVE drops
        // off.
        waitFor(() -> shown(d).equals(Arrays.asList("Fresh view", FIVE.get(0), FIVE.get(1), FIVE.get(2), FIVE.get(3))));
        // Others' comments hide their delete button; the reporter may delete its own.
        assertEquals(View.GONE, rowIn(rv, FIVE.get(0)).findViewById(R.id.btn_comment_delete).getVisibility());
        rowIn(rv, "Fresh view").findViewById(R.id.btn_comment_delete).performClick();
        waitFor(() -> shown(d).equals(FIVE));
        assertEquals(FIVE.get(0), column(rv, R.id.tv_comment_text).get(0));
        // FIVE.get(1) belongs to the reporter. Once it is deleted, the sixth comment, "This will
        // help a lot.", moves up into the five.
        rowIn(rv, FIVE.get(1)).findViewById(R.id.btn_comment_delete).performClick();
        waitFor(() -> shown(d).equals(Arrays.asList(FIVE.get(0), FIVE.get(2), FIVE.get(3), FIVE.get(4), "This will help a lot.")));
    }

    /** Comments of a news without any: offline load, retry, then the list and the empty view follow a post and its delete. */
    @Test
    public void commentsEmptyView() {
        MainActivity main = main();
        NewsDetailsActivity d = open(main, home(main), "Volunteers clean the coastline");
        network(false);
        Dialog s = sheet(d);
        View root = s.findViewById(R.id.rv_comment).getRootView();
        assertEquals(d.getString(R.string.err_internet_not_conn), emptyText(root));
        network(true);
        root.findViewById(R.id.button_empty_try).performClick();
        // Back online, the retry loads the news's comments and finds none, so the sheet shows
        // no_comment.
        waitFor(() -> d.getString(R.string.no_comment).equals(emptyText(root)));
        logIn(d, "user@example.com");
        post(s, "First!");
        waitFor(() -> row(root, "First!") != null);
        assertNull(emptyText(root));
        assertEquals(Arrays.asList("First!"), shown(d));
        // The inline no-comment text hides once a comment exists and returns after it is deleted.
        assertEquals(View.GONE, d.findViewById(R.id.tv_details_no_comment).getVisibility());
        rowIn(s.findViewById(R.id.rv_comment), "First!").findViewById(R.id.btn_comment_delete).performClick();
        waitFor(() -> d.getString(R.string.no_comment).equals(emptyText(root)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_details_no_comment).getVisibility());
    }

    /** An own upload opened from the profile offers Edit and Delete; Delete removes it, and the profile shows the list without it. */
    @Test
    public void deleteOwnUpload() {
        MainActivity main = main();
        ActivityController<ProfileActivity> pc = profile(main);
        RecyclerView rv = pc.get().findViewById(R.id.rv_profile);
        NewsDetailsActivity d = open(pc.get(), rv, OWN);
        // The reporter's profile lists five uploads before the delete.
        assertEquals(5, column(rv, R.id.tv_news_title).size());
        d.findViewById(R.id.btn_details_edit).performClick();
        // Only the started intent is checked; the edit screen is not built.
        next(d, UploadedNewsEditActivity.class);
        network(false);
        // Offline, Delete is refused with a toast and the details screen stays open.
        d.findViewById(R.id.btn_details_delete).performClick();
        assertEquals(d.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        network(true);
        // The profile is stopped as if covered by the details, so resuming it later must refresh
        // its list.
        pc.pause().stop();
        d.findViewById(R.id.btn_details_delete).performClick();
        // A successful delete finishes the details screen.
        waitFor(d::isFinishing);
        pc.restart().resume();
        ArrayList<String> left = column(rv, R.id.tv_news_title);
        assertEquals(4, left.size());
        assertFalse(left.contains(OWN));
        // A profile built afresh also lists four, so the delete reached the server, not just the
        // resumed screen's list.
        ProfileActivity p2 = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> column(p2.findViewById(R.id.rv_profile), R.id.tv_news_title).size() == 4);
    }
}
