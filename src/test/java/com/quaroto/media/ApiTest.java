/*
 * Drives the app's request tasks against the local ApiServer that AppTestBase starts, and checks
 * what their callbacks report. Each helper builds a request body with NetworkHelper.buildRequest,
 * runs one task through run, and reads the callback's arguments from the shared field got, plus
 * items for news lists. Every task overwrites got, and every news load overwrites items, so a test
 * must read them right after the call that filled them. The expected ids and totals come from the
 * shared seed data, which the server reloads for each test class.
 */
package com.quaroto.media;

import android.os.AsyncTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.NetworkHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import app.callbacks.ItemCallback;
import app.callbacks.ItemDetailCallback;
import app.callbacks.ListCallback;
import app.callbacks.NewsPageCallback;
import app.callbacks.TripleStringCallback;
import app.core.models.Comment;
import app.core.models.NewsItem;
import app.core.tasks.NewsLoadTask;
import app.core.tasks.NewsUploadTask;
import app.tasks.CommentsTask;
import app.tasks.DeleteCommentTask;
import app.tasks.DeleteNewsTask;
import app.tasks.LoginTask;
import app.tasks.PostCommentTask;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** The app's requests (NetworkHelper.buildRequest, HttpUtil, the tasks) answered by the API stand-in. */
public class ApiTest extends AppTestBase {
    /**
     * Built on the Robolectric application context; every request body in this class comes from
     * this one helper.
     */
    private final NetworkHelper net = new NetworkHelper(RuntimeEnvironment.getApplication());
    /**
     * Arguments of the latest callback, in callback order; null while a task is still running,
     * which is what run waits on.
     */
    private Object[] got;
    /**
     * List from the latest NewsPageCallback; other tasks leave it unchanged.
     */
    private ArrayList<NewsItem> items;

    /**
     * The one setter all callbacks use, so run can tell that a task finished when got turns
     * non-null.
     */
    private void got(Object... args) {
        got = args;
    }

    private final NewsPageCallback newsCb = new NewsPageCallback() {
        public void onStart() { }
        // Result, status, message and total become got[0], got[1], got[2] and got[3]; the list
        // goes to items.
        public void onResult(String r, String s, String m, ArrayList<NewsItem> list, int total) { items = list; got(r, s, m, total); }
    };
    private final TripleStringCallback tripleCb = new TripleStringCallback() {
        public void onStart() { }
        public void onResult(String r, String s, String m) { got(r, s, m); }
    };
    private final LoginTask.Callback loginCb = new LoginTask.Callback() {
        public void onStart() { }
        // Only the uid is kept, as got[3]; login() prints it as the third word.
        public void onResult(String r, String s, String m, JSONObject user) { got(r, s, m, user.optString("uid")); }
    };
    private final ItemDetailCallback postCb = new ItemDetailCallback() {
        public void onStart() { }
        public void onResult(String r, String s, String m, Comment c) { got(r, s, m, c); }
    };
    private final ItemCallback deleteCb = new ItemCallback() {
        public void onStart() { }
        // The comment argument is dropped because delete checks look only at result and status.
        public void onResult(String r, String s, String m, Comment c) { got(r, s, m); }
    };
    private final ListCallback commentsCb = new ListCallback() {
        public void onStart() { }
        // Reduces the comments to their ids so a test can compare against a plain list of strings
        // in got[1].
        public void onResult(String r, ArrayList<Comment> list) {
            ArrayList<String> ids = new ArrayList<>();
            for (Comment c : list) ids.add(c.getId());
            got(r, ids);
        }
    };

    /**
     * Clearing got first keeps a previous answer from ending the wait. waitFor idles the main
     * looper so a callback posted there can run.
     */
    private Object[] run(AsyncTask<Void, Void, String> task) {
        got = null;
        task.execute();
        waitFor(() -> got != null);
        return got;
    }

    /**
     * Only the arguments the tests vary are passed through; the other string arguments are empty
     * and the two file arguments are null.
     */
    private RequestBody req(String method, int page, String title, String id, String text, String catId, String uid) {
        return net.buildRequest(method, page, title, id, text, "", catId, "", "", "", "", "", uid, "", null, null);
    }

    /** A news list action as "result status total [ids]". */
    private String news(String method, int page, String title, String id, String catId, String uid) {
        run(new NewsLoadTask(newsCb, req(method, page, title, id, "", catId, uid)));
        ArrayList<String> ids = new ArrayList<>();
        for (NewsItem n : items) ids.add(n.getId());
        // The message, got[2], is left out. For example, page 2 of category 3 gives "1 1 13 [7, 4,
        // 1]".
        return got[0] + " " + got[1] + " " + got[3] + " " + ids;
    }

    private String login(String email, String password) {
        // Email and password go in the ninth and tenth buildRequest arguments; all other arguments
        // are empty or null.
        run(new LoginTask(loginCb, net.buildRequest("user_login", 0, "", "", "", "", "", "", email, password, "", "", "", "", null, null)));
        // Result, status and uid. A refused or failed login leaves the uid empty, so the string
        // ends in a space.
        return got[0] + " " + got[1] + " " + got[3];
    }

    private static File file(String name, String text) throws Exception {
        // Written into the app's cache dir so that upload tasks read real files; a file with the
        // same name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    private static String fetch(String url) throws Exception {
        // Synchronous OkHttp GET that returns the body as text, used to check that uploaded files
        // are served back unchanged.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** A page of a category's news, newest first, with the total; the last page holds the rest; past it nothing. */
    @Test
    public void pageAndTotal() {
        // Category 3 has 13 items and a page holds ten. Page 1 gives the ten newest, page 2 the
        // remaining three, and page 3 is empty while the total still reads 13.
        assertEquals("1 1 13 [35, 34, 31, 28, 25, 22, 19, 16, 13, 10]", news("get_category_latest", 1, "", "", "3", ""));
        assertEquals("1 1 13 [7, 4, 1]", news("get_category_latest", 2, "", "", "3", ""));
        assertEquals("1 1 13 []", news("get_category_latest", 3, "", "", "3", ""));
    }

    /** Each list action filters by what the app sends: videos, favourites, sources, related (without the item), search (%20). */
    @Test
    public void listsFollowTheirInput() {
        // The category and uid arguments both shape the video list: 12 match, so the first page is
        // full.
        assertEquals("1 1 12 [33, 32, 30, 25, 23, 21, 16, 14, 12, 7]", news("get_video_news", 1, "", "", "2", "2"));
        assertEquals("1 1 12 [3, 1]", news("users_favourite_news", 2, "", "", "", "2"));
        // Here the id argument selects the source, which has 12 items, so page 2 holds the last
        // two.
        assertEquals("1 1 12 [5, 2]", news("get_recent_news", 2, "", "2", "", ""));
        // Related to news 35 in category 3: 13 in the category minus item 35 itself leaves 12, so
        // page 2 holds only 4 and 1.
        assertEquals("1 1 12 [4, 1]", news("get_relative_news", 2, "", "35", "3", ""));
        // The query is sent already percent-encoded, as the app sends it, and matches one item.
        assertEquals("1 1 1 [1]", news("search_news", 1, "battery%20life", "", "", ""));
    }

    /** An unknown user or a wrong password gets "-1" with the server's message; an action on another's news "-2". */
    @Test
    public void refusedUserAndRejectedAction() {
        // The right password gives status 1 and uid 2; a wrong password or unknown email gives
        // status -1 and an empty uid.
        assertEquals("1 1 2", login("user@example.com", "secret"));
        assertEquals("1 -1 ", login("user@example.com", "wrong"));
        assertEquals("Wrong password", got[2]);
        assertEquals("1 -1 ", login("nobody@example.com", "secret"));
        // An unknown uid makes even a list call answer status -1, with total 0 and no items.
        assertEquals("1 -1 0 []", news("users_favourite_news", 1, "", "", "", "99"));
        // User 2 deleting news 4 gets status -2 and the server's message; the next line shows that
        // news 4 is still listed.
        assertEquals(Arrays.asList("1", "-2", "You can only delete your own news"),
                Arrays.asList(run(new DeleteNewsTask(tripleCb, req("delete_news", 0, "", "4", "", "", "2")))));
        assertEquals("1 1 13 [7, 4, 1]", news("get_news", 2, "", "", "3", ""));
    }

    /** A server that can't be reached gives result "0" and nothing else. */
    @Test
    public void unreachableServer() throws Exception {
        // The configured URL is restored in finally so that later tests reach the server again.
        String api = AppConfig.apiUrl;
        // Port 0 binds any free port, which is closed again when the try ends, so connections to
        // it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.apiUrl = api.replace(":" + PORT + "/", ":" + closed.getLocalPort() + "/");
        }
        try {
            // Result 0 with an empty status, total 0 and an empty list; the double space comes
            // from the empty status.
            assertEquals("0  0 []", news("get_news", 1, "", "", "1", ""));
            assertEquals("0  ", login("user@example.com", "secret"));
        } finally {
            AppConfig.apiUrl = api;
        }
    }

    /** A reporter's upload is kept, its image and gallery served back by address; its delete is kept too. */
    @Test
    public void uploadServedBackAndDeleteKept() throws Exception {
        // Two small files used as gallery images; their contents are what fetch must later return.
        ArrayList<File> gallery = new ArrayList<>(Arrays.asList(file("a.png", "first"), file("b.png", "second")));
        // Title, description, type, category 6, date and uid 1 sit in the buildRequest positions,
        // with the main image and gallery as the last two arguments.
        assertEquals(Arrays.asList("1", "1", "News uploaded"), Arrays.asList(run(new NewsUploadTask(tripleCb,
                net.buildRequest("upload_news", 0, "Park opens", "", "Green space", "image", "6", "2024-08-01",
                        "", "", "", "", "1", "", file("photo.jpg", "picture"), gallery)))));
        // Category 6 goes from two items to three, and the new one, id 36, is first as the newest.
        assertEquals("1 1 3 [36, 33, 27]", news("get_news", 1, "", "", "6", ""));
        NewsItem item = items.get(0);
        assertEquals("Park opens|Green space|2024-08-01|1", item.getTitle() + "|" + item.getDescription() + "|" + item.getDate() + "|" + item.getUserId());
        // The URLs the server hands back must serve exactly the bytes that were uploaded.
        assertEquals("picture", fetch(item.getImageUrl()));
        assertEquals("first", fetch(item.getGalleryItems().get(0).getUrl()));
        assertEquals("second", fetch(item.getGalleryItems().get(1).getUrl()));
        // Uid 1 is the uploader, so this delete gets status 1, unlike the -2 for another user's
        // news.
        assertEquals("1 1", run(new DeleteNewsTask(tripleCb, req("delete_news", 0, "", "36", "", "", "1")))[0] + " " + got[1]);
        // The total drops from 3 to 2 and id 36 is gone.
        assertEquals("1 1 2 [33, 27]", news("get_news", 1, "", "", "6", ""));
    }

    /** A posted comment is listed first with its author; removed as the comment sheet sends it (no uid), it is gone. */
    @Test
    public void commentPostedAndRemoved() {
        // A text of only spaces is refused with status -2.
        assertEquals("-2", run(new PostCommentTask(postCb, req("user_comment", 0, "", "1", "  ", "", "2")))[1]);
        run(new PostCommentTask(postCb, req("user_comment", 0, "", "1", "Looks good", "", "2")));
        Comment c = (Comment) got[3];
        assertEquals("1 1 Nora Normal Looks good", got[0] + " " + got[1] + " " + c.getName() + " " + c.getComment());
        // The new comment is listed before the existing comment 15 on news 1.
        assertEquals(Arrays.asList(c.getId(), "15"), run(new CommentsTask(commentsCb, req("get_comments", 1, "", "1", "", "", "")))[1]);
        // The comment id goes in the catId position with an empty uid, as the comment sheet sends
        // it.
        assertEquals("1 1", run(new DeleteCommentTask(deleteCb, req("remove_comment", 0, "", "1", "", c.getId(), "")))[0] + " " + got[1]);
        // Only the seed comment remains after the removal.
        assertEquals(Arrays.asList("15"), run(new CommentsTask(commentsCb, req("get_comments", 1, "", "1", "", "", "")))[1]);
    }
}
