/*
 * Shows a paged, single-column list of news related to AppConfig.currentNews, sending its id and
 * category id in a get_relative_news request. loadNews fetches a page, the callback appends items
 * and null ad slots to newsList, and refreshList rebuilds or notifies the NewsAdapter. Scroll
 * loads continue until endReached, and the retry button starts loading again. A submitted search
 * hands its query to ActivitySearch through AppConfig.searchQuery. AppConfig.currentNews must be
 * set before launch, since every load reads it.
 */
package com.quaroto.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.NewsPageCallback;
import app.core.adapters.NewsAdapter;
import app.core.models.NewsItem;
import app.core.tasks.NewsLoadTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.EndlessScrollListener;
import com.quaroto.utils.NetworkHelper;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class NewsByRelatedActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView emptyMessageView;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    /**
     * Holds news items and the null placeholders for ads; it is only appended to, page after page.
     */
    private ArrayList<NewsItem> newsList;
    private NetworkHelper appHelper;
    /**
     * Starts at 1 and increments only on a non-empty page, so a failed request is repeated for the
     * same page.
     */
    private int page = 1;
    /**
     * Sum of real items received so far; it lets the last item of the final page skip its ad slot.
     */
    private int loadedCount = 0;
    private GridLayoutManager layoutManager;
    private NewsAdapter adapter;
    /**
     * True after an empty page or an offline check; the retry button is the only place that clears
     * it.
     */
    private Boolean endReached = false;
    /**
     * Switched on by the first scroll load and never off again, so every later result just
     * refreshes the current adapter.
     */
    private Boolean refreshing = false;
    private String errorMessage;
    private CircularProgressBar progressBar;
    private Toolbar toolbar;

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank input is dropped but still reported as handled. Each space is replaced by %20,
            // so "a b" becomes "a%20b".
            if (!query.trim().equals("")) {
                AppConfig.searchQuery = query.replace(" ", "%20");
                startActivity(new Intent(NewsByRelatedActivity.this, ActivitySearch.class));
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // false keeps the SearchView's own behavior for text changes.
            return false;
        }
    };

    /**
     * Always uses the AdLoader with a plain request: no consent extras and no check of
     * AppConfig.nativeAdType. Null ad slots count toward the ten entries.
     */
    private void loadAds() {
        if(AppConfig.isNativeAd && newsList.size()>=10) {
            AdLoader adLoader = new AdLoader.Builder(this, AppConfig.nativeAdId).forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                // Ads are added one at a time as each arrives; any exception is
                                // logged and ignored.
                                adapter.addNativeAd(ad);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();
            // Up to five ads are requested from the one loader.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }

    /**
     * When offline, endReached is set and scroll loading stops. Only the retry button, which
     * clears endReached and calls this directly, can load again.
     */
    private void loadNews() {
        if (appHelper.isNetworkAvailable()) {
            // Sends the get_relative_news action with the page, the current news item's id and
            // category id, and the stored user id.
            new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onResult(String result, String auth, String message, ArrayList<NewsItem> data, int count) {
                    // A result of "1" means success; anything else sets the server-connection
                    // message. An auth of "-1" shows an error dialog instead of adding items.
                    if (result.equals("1")) {
                        if (!auth.equals("-1")) {
                            if (data.size()==0){
                                endReached = true;
                                try {
                                    // When the first answer is empty, no adapter exists yet, so
                                    // the exception is caught and logged.
                                    adapter.hideFooter();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                loadedCount = loadedCount + data.size();
                                for (int i=0;i<data.size();i++){
                                    newsList.add(data.get(i));
                                    if(AppConfig.isNativeAd) {
                                        // null entries mark the slots for native ads
                                        int index = newsList.lastIndexOf(null);
                                        // With nativeAdInterval 3 and an empty list: after the
                                        // third item the size is 3 and lastIndexOf(null) is -1,
                                        // and 3 % 3 is 0, so a slot is added. The next slot
                                        // follows three more items, when the size is 7 and the
                                        // last null is at index 3.
                                        if ((newsList.size() - (index + 1)) % AppConfig.nativeAdInterval == 0) {
                                            // No slot is added after the final item of the final
                                            // page, which is reached when loadedCount equals
                                            // count.
                                            if ((data.size() - 1 != i) || (loadedCount != count)) {
                                                newsList.add(null);
                                            }
                                        }
                                    }
                                }
                                page++;
                            }
                            // Kept for the empty view; it shows only when nothing has been loaded.
                            errorMessage = getString(R.string.no_news_found);
                        } else {
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        errorMessage = getString(R.string.err_server_no_conn);
                    }
                    // The list refresh and spinner hiding happen whatever the result was.
                    refreshList();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // The spinner replaces the content only while the list is empty, which is the
                    // first load.
                    if (newsList.size()==0){
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, appHelper.buildRequest("get_relative_news", page, "", AppConfig.currentNews.getId(), "", "", AppConfig.currentNews.getCatId(), "", "", "", "", "", new AppPreferences(this).getUid(), "", null, null)).execute();
        } else {
            endReached = true;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void refreshList() {
        // A rebuild, which happens only before any scroll load, also sets the empty state and
        // calls loadAds again.
        if (!refreshing) {
            adapter = new NewsAdapter(this, newsList, false);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        // Picks between the list and the empty layout by whether newsList has entries.
        progressBar.setVisibility(View.GONE);
        if (newsList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(errorMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets ViewPump interceptors act on this activity's inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Uses the same pushCatId check as the category screen: "0" gives a normal back, and any
        // other value is reset before MainActivity opens.
        if (AppConfig.pushCatId.equals("0")) {
            super.onBackPressed();
        } else {
            AppConfig.pushCatId = "0";
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the category screen's layout and view ids; only the title differs.
        setContentView(R.layout.activity_news_by_cat_push);
        appHelper = new NetworkHelper(this);
        toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(getString(R.string.related_news));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsList = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar_news);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessageView = findViewById(R.id.textView_empty_msg);
        retryButton = findViewById(R.id.button_empty_try);
        recyclerView = findViewById(R.id.recyclerView_newsbycat);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadNews();
                        }
                    }, 0);
                } else adapter.hideFooter();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting endReached re-enables scroll loading as well as this immediate load.
                endReached = false;
                loadNews();
            }
        });

        loadNews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv, menu);
        // The TV item is hidden, not removed, when TV is disabled.
        if (!AppConfig.tvEnabled) {
            menu.findItem(R.id.menu_tv).setVisible(false);
        }
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Null if no result has arrived yet, in which case release is skipped.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it gets the same pushCatId handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_tv) {
            appHelper.openTv();
        }
        return super.onOptionsItemSelected(item);
    }
}
