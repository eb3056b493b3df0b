/*
 * Reads the news from AppConfig.currentNews once in onCreate, fills the views, then loads comments
 * from the server. The comments list holds at most shownComments entries. loadComments and the bus
 * events change it, and showComments redraws every row from it each time. The activity receives
 * GlobalBus events only between onStart and onStop, so events posted while it is stopped do not
 * reach it. Deleting an own upload also edits the shared profile list and posts a sticky Counter
 * before the screen closes.
 */
package com.quaroto.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.ListCallback;
import app.callbacks.TripleStringCallback;
import app.core.Counter;
import app.core.GlobalBus;
import app.core.models.BusEvent;
import app.core.models.Comment;
import app.core.models.NewsItem;
import app.news.latest.CommentSheet;
import app.tasks.CommentsTask;
import app.tasks.DeleteNewsTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.NetworkHelper;
import com.quaroto.utils.SharedListHolder;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Details of AppConfig.currentNews, opened by a tap on a news row: title, date, image, text and
 * the latest five comments, kept current by the BusEvents CommentSheet posts. With the boolean
 * extra "own" (the user's uploads, from the profile) it also offers Edit and Delete.
 */
public class NewsDetailsActivity extends AppCompatActivity {

    /**
     * Upper bound on the comments kept and shown; loadComments and onCommentEvent both cut the
     * list to it.
     */
    static final int shownComments = 5;

    NetworkHelper network;
    AppPreferences preferences;
    NewsItem newsItem;
    LinearLayout commentsLayout;
    TextView noCommentText;
    /**
     * Starts empty, so the first showComments call in onCreate shows the no-comment text until the
     * load finishes.
     */
    ArrayList<Comment> comments = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        Toolbar toolbar = findViewById(R.id.toolbar_details);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        network = new NetworkHelper(this);
        preferences = new AppPreferences(this);
        // Kept in a field because other screens overwrite AppConfig.currentNews when they open
        // other news; onStart writes this value back.
        newsItem = AppConfig.currentNews;

        ((TextView) findViewById(R.id.tv_details_title)).setText(newsItem.getTitle());
        ((TextView) findViewById(R.id.tv_details_date)).setText(newsItem.getDate());
        ((TextView) findViewById(R.id.tv_details_description)).setText(newsItem.getDescription());
        ImageView imageView = findViewById(R.id.iv_details_image);
        // Picasso refuses an empty address, so a news without image shows none.
        if (newsItem.getImageUrl().equals("")) {
            imageView.setVisibility(View.GONE);
        } else {
            Picasso.get().load(newsItem.getImageUrl()).into(imageView);
        }
        commentsLayout = findViewById(R.id.ll_details_comments);
        noCommentText = findViewById(R.id.tv_details_no_comment);

        findViewById(R.id.btn_details_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet's fragment tag is the same string resource that onCommentEvent matches
                // as the tag of a new comment.
                new CommentSheet().show(getSupportFragmentManager(), getString(R.string.comments));
            }
        });
        findViewById(R.id.btn_details_related).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewsDetailsActivity.this, NewsByRelatedActivity.class));
            }
        });
        View editButton = findViewById(R.id.btn_details_edit);
        View deleteButton = findViewById(R.id.btn_details_delete);
        // Without the "own" extra (default false), Edit and Delete are hidden and get no
        // listeners.
        if (getIntent().getBooleanExtra("own", false)) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NewsDetailsActivity.this, UploadedNewsEditActivity.class));
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteNews();
                }
            });
        } else {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        // showComments runs first, so the empty list shows the no-comment text. loadComments then
        // either returns at once when offline or fills the list later.
        showComments();
        loadComments();
    }

    /**
     * Loads the first page of comments (newest first) and keeps the first five.
     */
    private void loadComments() {
        // Offline, the no-comment text shows the connection error instead; it stays visible
        // because comments is still empty.
        if (!network.isNetworkAvailable()) {
            noCommentText.setText(getString(R.string.err_internet_not_conn));
            return;
        }
        new CommentsTask(new ListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, ArrayList<Comment> items) {
                // A failed request leaves the current list and rows as they are.
                if (result.equals("1")) {
                    comments.clear();
                    // Keeps the first five of the page. For example, 12 items keep items 0 to 4,
                    // and 3 items keep all three. The clear comes first so a reload does not add
                    // to older entries.
                    comments.addAll(items.subList(0, Math.min(shownComments, items.size())));
                    showComments();
                }
            }
        }, network.buildRequest("get_comments", 1, "", newsItem.getId(), "", "", "", "", "", "", "", "",
                preferences.getUid(), "", null, null)).execute();
    }

    /**
     * Rebuilds the comment rows from comments.
     */
    private void showComments() {
        // Rows are rebuilt from scratch each time, so the layout mirrors the list after any add or
        // remove.
        commentsLayout.removeAllViews();
        for (Comment comment : comments) {
            View row = getLayoutInflater().inflate(R.layout.row_details_comment, commentsLayout, false);
            ((TextView) row.findViewById(R.id.tv_row_comment_name)).setText(comment.getName());
            ((TextView) row.findViewById(R.id.tv_row_comment_text)).setText(comment.getComment());
            ((TextView) row.findViewById(R.id.tv_row_comment_date)).setText(comment.getDate());
            commentsLayout.addView(row);
        }
        noCommentText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * CommentSheet's events: a new comment goes on top, a deleted one leaves its position, and the
     * comment that moves into fifth place after a delete is appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentEvent(BusEvent event) {
        // Tags are compared with string resources; an event with any other tag returns before
        // redrawing.
        if (event.getTag().equals(getString(R.string.comments))) {
            // For a new comment at size 5, it goes in at index 0, the size becomes 6, and the
            // entry at index 5 (the oldest shown) is dropped.
            comments.add(0, event.getItem());
            if (comments.size() > shownComments) {
                comments.remove(shownComments);
            }
        } else if (event.getTag().equals(getString(R.string.delete))) {
            // A position at or beyond the list's size is ignored, so a delete outside the shown
            // entries changes nothing here.
            if (event.getPosition() < comments.size()) {
                comments.remove(event.getPosition());
            }
        } else if (event.getTag().equals(getString(R.string.comment_old))) {
            // Fills the gap a delete left. The item is appended only while fewer than five are
            // held; for example, after one of five is removed, size 4 takes this comment as the
            // fifth.
            if (comments.size() < shownComments) {
                comments.add(event.getItem());
            }
        } else {
            return;
        }
        showComments();
    }

    /**
     * Deletes this upload; on success it leaves the profile's list (SharedListHolder) and a sticky
     * Counter tells ProfileActivity to refresh.
     */
    private void deleteNews() {
        // Offline, a toast is shown and no request is sent.
        if (!network.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // setCancelable(false) keeps Back from dismissing the dialog while the request runs.
        progressDialog.setCancelable(false);
        new DeleteNewsTask(new TripleStringCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message) {
                progressDialog.dismiss();
                // A result other than "1" means no answer arrived, so a generic server error is
                // shown instead of a message.
                if (!result.equals("1")) {
                    Toast.makeText(NewsDetailsActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(NewsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                // Only status "1" counts as deleted. Otherwise the server's message is shown and
                // the screen stays open.
                if (status.equals("1")) {
                    ArrayList<NewsItem> items = SharedListHolder.getInstance().getItems();
                    for (int i = 0; i < items.size(); i++) {
                        // Null entries are skipped, and only the first item with a matching id is
                        // removed before the loop stops.
                        if (items.get(i) != null && items.get(i).getId().equals(newsItem.getId())) {
                            items.remove(i);
                            break;
                        }
                    }
                    // The Counter carries the list's new size. Because it is sticky, EventBus also
                    // delivers it to a subscriber that registers after this post.
                    GlobalBus.getBus().postSticky(new Counter(items.size()));
                    finish();
                }
            }
        }, network.buildRequest("delete_news", 0, "", newsItem.getId(), "", "", "", "", "", "", "", "",
                preferences.getUid(), "", null, null)).execute();
    }

    /**
     * Comments, Related and Edit act on AppConfig.currentNews, which every row tap overwrites, so
     * it is set back to this screen's news whenever the screen shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppConfig.currentNews = newsItem;
        // Registered here and unregistered in onStop, so bus events reach this screen only while
        // it is started.
        GlobalBus.getBus().register(this);
    }

    /**
     * Back from a saved edit of this upload: the news shown is out of date, so the screen closes
     * and the profile list, reloaded, shows the edit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an own upload closes here. AppConfig.newsUpdated is a global flag, which the upload
        // form sets to true after a successful send.
        if (getIntent().getBooleanExtra("own", false) && AppConfig.newsUpdated) {
            finish();
        }
    }

    @Override
    public void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it behaves like the system Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
