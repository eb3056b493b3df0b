/*
 * Shows a paged, single-column list of news for the category in AppConfig.pushCatId, titled with
 * AppConfig.pushCatName. onCreate wires the views and calls loadNews. Each NewsLoadTask result
 * appends items to newsList, with null entries spaced by AppConfig.nativeAdInterval as ad slots,
 * and then refreshList either rebuilds the NewsAdapter and requests native ads, or only notifies
 * it. The fields page, loadedCount, endReached and refreshing are shared by the load callback, the
 * scroll listener and the retry button. Back and up navigation return to MainActivity and reset
 * pushCatId to "0" when it was not already "0".
 */
package com.quaroto.media;

import android.annotation.SuppressLint;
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
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class NewsByCatActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView emptyMessageView;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    /**
     * Real news items mixed with null entries that mark native-ad slots; it grows across pages and
     * is never cleared here.
     */
    private ArrayList<NewsItem> newsList;
    private NetworkHelper appHelper;
    /**
     * Next page to request. It starts at 1 and advances only after a non-empty page, so a failed
     * or offline load asks for the same page again.
     */
    private int page = 1;
    /**
     * Running total of real items received, with null slots left out; it is compared with the
     * server's count so that no ad slot follows the very last item.
     */
    private int loadedCount = 0;
    private GridLayoutManager layoutManager;
    private NewsAdapter adapter;
    /**
     * Set by an empty page or by being offline; while true, scroll loads only hide the footer.
     */
    private Boolean endReached = false;
    /**
     * Becomes true on the first scroll-triggered load and is never reset, so from then on results
     * only notify the existing adapter instead of rebuilding it.
     */
    private Boolean refreshing = false;
    /**
     * Overwritten by each result and by the offline check, but shown only while newsList is empty.
     */
    private String errorMessage;
    private CircularProgressBar progressBar;
    private Toolbar toolbar;

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A blank query is ignored, yet true is still returned, so the submit counts as
            // handled. Spaces become %20 before the query is passed through the static
            // AppConfig.searchQuery: "big news" becomes "big%20news".
            if (!query.trim().equals("")) {
                AppConfig.searchQuery = query.replace(" ", "%20");
                startActivity(new Intent(NewsByCatActivity.this, ActivitySearch.class));
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }
    };

    @SuppressLint("MissingPermission")
    private void loadAds() {
        // The ten-entry minimum counts null ad slots as well as news items.
        if(AppConfig.isNativeAd && newsList.size()>=10) {
            // An unrecognised AppConfig.nativeAdType leaves -1, no case below matches, and no ads
            // load.
            int adNetwork = -1;
            switch (AppConfig.nativeAdType) {
                case "admob":
                    adNetwork = 0;
                    break;
                case "facebook":
                    adNetwork = 1;
                    break;
                case "startapp":
                    adNetwork = 2;
                    break;
                case "applovins":
                    adNetwork = 3;
                    break;
            }
            // The admob and facebook cases build the same AdLoader request, which carries both
            // AdMob and Facebook mediation extras.
            switch (adNetwork) {
                case 0:
                case 1:
                    AdLoader adLoader = new AdLoader.Builder(this, AppConfig.nativeAdId).forNativeAd(
                            new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd ad) {
                                    try {
                                        // Each ad goes to the adapter as it arrives; any exception
                                        // is only logged.
                                        adapter.addNativeAd(ad);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).build();
                    Bundle extras = new Bundle();
                    // Unless consent status is PERSONALIZED, the AdMob "npa" extra is set to "1",
                    // which requests non-personalized ads.
                    if (ConsentInformation.getInstance(this).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                        extras.putString("npa", "1");
                    }
                    AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addNetworkExtrasBundle(FacebookAdapter.class, new com.google.ads.mediation.facebook.FacebookExtras().build())
                            .build();
                    // Asks for up to five native ads, each delivered separately to the listener
                    // above.
                    adLoader.loadAds(request, 5);
                    break;
                case 2:
                    final StartAppNativeAd startAppAd = new StartAppNativeAd(this);
                    // Asks StartApp for three ads with bitmaps downloaded automatically; the batch
                    // reaches the adapter in one call, and a failed load is ignored.
                    startAppAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            try {
                                adapter.addStartAppAds(startAppAd.getNativeAds());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailedToReceiveAd(Ad ad) {
                        }
                    });
                    break;
                case 3:
                    // Only sets a flag on the adapter; this method makes no request for this
                    // network.
                    adapter.setAppLovinAds(true);
                    break;
            }
        }
    }

    /**
     * Fetches the current page. When offline, nothing is requested: endReached is set, which
     * blocks later scroll loads, and the empty view shows the connection message. The retry
     * button clears endReached and calls this directly.
     */
    private void loadNews(){
        if (appHelper.isNetworkAvailable()) {
            // The request carries the get_news action, the current page, AppConfig.pushCatId and
            // the stored user id.
            new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onResult(String result, String auth, String message, ArrayList<NewsItem> data, int count) {
                    // A result other than "1" shows the server message in the empty view. An auth
                    // of "-1" opens an error dialog with the server's message and leaves the list
                    // unchanged.
                    if (result.equals("1")){
                        if (!auth.equals("-1")) {
                            // An empty page ends paging. On the very first answer the adapter is
                            // still null, so the exception from hideFooter is caught here.
                            if (data.size()==0){
                                endReached = true;
                                try {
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
                                        // Counts real items since the last null. Example with
                                        // nativeAdInterval 5 and an empty list: after the fifth
                                        // item the size is 5, lastIndexOf(null) is -1, and 5 % 5
                                        // is 0, so a null follows. After the tenth item, the size
                                        // 11 minus (5 + 1) gives 5 again. The interval is a
                                        // divisor, so it must not be zero.
                                        if ((newsList.size() - (index + 1)) % AppConfig.nativeAdInterval == 0) {
                                            // The slot is skipped only for the last item of a page
                                            // once loadedCount has reached count, so the list
                                            // never ends with an empty ad slot.
                                            if ((data.size() - 1 != i) || (loadedCount != count)) {
                                                newsList.add(null);
                                            }
                                        }
                                    }
                                }
                                page++;
                            }
                            // Set even on success; it appears only if the list is still empty.
                            errorMessage = getString(R.string.no_news_found);
                        } else {
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        errorMessage = getString(R.string.err_server_no_conn);
                    }
                    // Every outcome, including an auth failure, runs refreshList and hides the
                    // progress bar.
                    refreshList();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Only a load into an empty list swaps the content for the spinner; later
                    // pages leave the current list on screen.
                    if (newsList.size()==0){
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, appHelper.buildRequest("get_news", page, "", "", "", "", AppConfig.pushCatId, "", "", "", "", "", new AppPreferences(this).getUid(), "", null, null)).execute();
        } else {
            endReached = true;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void refreshList() {
        // The rebuild path also updates the empty state and requests ads; the notify path does
        // neither.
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
        // Shows either the list or the empty layout with errorMessage. It is called after each
        // rebuild and when the device is offline.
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
        // Wraps the base context with ViewPump so that its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // When pushCatId is "0", back behaves normally. Otherwise pushCatId is reset to "0", and
        // MainActivity is started in place of this activity.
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
        setContentView(R.layout.activity_news_by_cat_push);
        appHelper = new NetworkHelper(this);
        toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(AppConfig.pushCatName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // newsList must exist before the loadNews call at the end of onCreate, because both the
        // callback and refreshList read it.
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
                // Clearing endReached lets this call and later scroll loads proceed. refreshing
                // keeps its value, so a retry made before any scroll still rebuilds the adapter.
                endReached = false;
                loadNews();
            }
        });

        loadNews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv, menu);
        // The TV item stays in the menu but is hidden when AppConfig.tvEnabled is false.
        if (!AppConfig.tvEnabled) {
            menu.findItem(R.id.menu_tv).setVisible(false);
        }
        // The search item shows as an action when there is room and collapses into its SearchView.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // adapter stays null until the first result arrives, so release is skipped if the activity
        // closes before then.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed, so it gets the same pushCatId handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_tv) {
            appHelper.openTv();
        }
        return super.onOptionsItemSelected(item);
    }
}
