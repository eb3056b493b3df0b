/*
 * Shows a paged news list for one category, taken from AppConfig.categoryList at the index passed
 * as the "someInt" argument, and fetches the first page only once the fragment both is visible and
 * has a view. setUserVisibleHint and onCreateView each check visibleToUser and requested, so
 * whichever of them runs last starts the first load. loadNews appends each page, with null entries
 * between items when native ads are on, advances currentPage and calls refreshAdapter, which
 * rebuilds the adapter and may request ads for loads not started by scrolling, or just notifies it
 * for scroll loads. Submitting a search opens ActivitySearch with the query stored in
 * AppConfig.searchQuery.
 */
package app.news.latest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaroto.media.ActivitySearch;
import com.quaroto.media.R;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.EndlessScrollListener;
import com.quaroto.utils.NetworkHelper;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.callbacks.NewsPageCallback;
import app.core.adapters.NewsAdapter;
import app.core.tasks.NewsLoadTask;
import app.core.models.NewsItem;

import java.util.ArrayList;

/**
 * Paging state is set up only in the constructor and lives with the instance, so it carries over
 * if the view is created again.
 */
public class NewsByCategoryFragment extends Fragment {

    private NewsAdapter newsAdapter;
    private NetworkHelper networkHelper;
    private GridLayoutManager layoutManager;

    private RecyclerView newsRecycler;

    private LinearLayout emptyLayout;
    private String emptyMessage;

    private CircularProgressBar progressBar;

    /**
     * True once loadNews has run, online or not, so a later visibility change never starts a
     * second first load.
     */
    private Boolean requested;
    /**
     * Last value passed to setUserVisibleHint; lets onCreateView load when the hint arrived before
     * the view existed.
     */
    private Boolean visibleToUser;

    /**
     * Index into AppConfig.categoryList; that category's id is sent with each request.
     */
    private int categoryIndex;
    private int currentPage;
    private int loadedCount;
    private Boolean noMoreData;
    /**
     * Set only by scroll loads and never cleared in this class, so after the first scroll load
     * each result only notifies the adapter.
     */
    private Boolean loading;

    private TextView emptyMessageView;
    private AppCompatButton retryButton;

    // arraylist
    private ArrayList<NewsItem> newsItems;

    public NewsByCategoryFragment() {
        requested = false;
        visibleToUser = false;
        currentPage = 1;
        loadedCount = 0;
        noMoreData = false;
        loading = false;
    }

    /**
     * inflate the layout and load news if the fragment is visible
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_by_cat, container, false);
        networkHelper = new NetworkHelper(getActivity());
        // Without an arguments bundle this line throws, so instances come from newInstance; a
        // bundle without the key yields index 0.
        categoryIndex = getArguments().getInt("someInt", 0);
        // A new list is made for each view, while currentPage and the flags keep their earlier
        // values.
        newsItems = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.progressBar_news);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyMessageView = rootView.findViewById(R.id.textView_empty_msg);
        retryButton = rootView.findViewById(R.id.button_empty_try);

        newsRecycler = rootView.findViewById(R.id.recyclerView_newsbycat);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        newsRecycler.setLayoutManager(layoutManager);
        newsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        newsRecycler.setHasFixedSize(true);

        newsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // Posting with no delay runs the load on a later pass of the main message
                    // loop, outside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks this as a paging load so refreshAdapter only notifies the
                            // existing adapter.
                            loading = true;
                            loadNews();
                        }
                    }, 0);
                } else {
                    // no more news available
                    newsAdapter.hideFooter();
                }
            }
        });

        // If the fragment became visible before its view existed, setUserVisibleHint could not
        // load, so the first load starts here.
        if (visibleToUser) {
            if (!requested) {
                loadNews();
            }
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets scrolling page again after an offline attempt stopped it.
                noMoreData = false;
                loadNews();
            }
        });

        setHasOptionsMenu(true);

        // return rootView
        return rootView;
    }

    /**
     * load the next page of news for the selected category
     */
    private void loadNews() {
        // Only with a network is a NewsLoadTask started; its callbacks update the views once the
        // task runs.
        if (networkHelper.isNetworkAvailable()) {
            // The request carries the category's id and the current page number.
            NewsLoadTask newsLoadTask = new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only while nothing has loaded yet.
                    if (newsItems.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        newsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String code, String msg, ArrayList<NewsItem> items, int total) {
                    // The fragment may have been detached while the task ran, and getString and
                    // the views need an attached activity.
                    if (getActivity() != null) {
                        // result "1" means success; within that, code "-1" means access was
                        // refused and is shown as a dialog with the server's msg.
                        if (result.equals("1")) {
                            if (!code.equals("-1")) {
                                if (items.size() == 0) {
                                    noMoreData = true;
                                    // The adapter does not exist yet if the first page is empty;
                                    // refreshAdapter builds it below.
                                    try {
                                        newsAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadedCount += items.size();
                                    for (int i = 0; i < items.size(); i++) {
                                        newsItems.add(items.get(i));
                                        if (AppConfig.isNativeAd) {
                                            // A null is added each time the real items since the
                                            // last null reach nativeAdInterval, which must be
                                            // positive. Example with interval 3, an empty list and
                                            // a 4-item page with total 10: after item 3 the size
                                            // is 3 and lastIndexOf(null) is -1, so 3 % 3 is 0 and
                                            // a null goes in at index 3; after item 4 the size is
                                            // 5 and the count is 5 - 4 = 1, so nothing is added.
                                            int lastAdIndex = newsItems.lastIndexOf(null);
                                            if (((newsItems.size() - (lastAdIndex + 1)) % AppConfig.nativeAdInterval) == 0) {
                                                if (!(((items.size() - 1) == i) && (loadedCount == total))) {
                                                    newsItems.add(null);
                                                }
                                            }
                                        }
                                    }
                                    // set next page
                                    currentPage += 1;
                                }
                                // set empty message
                                emptyMessage = getString(R.string.no_news_found);
                            } else {
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            }
                        } else {
                            // error loading news data
                            emptyMessage = getString(R.string.err_server_no_conn);
                        }
                        // refresh adapter
                        refreshAdapter();
                        // hide progress
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, networkHelper.buildRequest("get_news", currentPage, "", "", "", "", AppConfig.categoryList.get(categoryIndex).getId(), "", "", "", "", "", new AppPreferences(getActivity()).getUid(), "", null, null));

            newsLoadTask.execute();

        } else {
            // Offline, paging stops until the retry button clears the flag; the message shows only
            // when the list is empty.
            noMoreData = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
        // Set on both paths, so after an offline first attempt only the retry button loads again.
        requested = true;
    }

    /**
     * refresh adapter
     */
    private void refreshAdapter() {
        if (!loading) {
            // The new adapter is given the same newsItems list, so it shows every item loaded so
            // far.
            newsAdapter = new NewsAdapter(getActivity(), newsItems, false);
            newsRecycler.setAdapter(newsAdapter);
            updateEmptyState();

            // load ads
            if (AppConfig.isNativeAd && newsItems.size() >= 10) {
                // Needs at least 10 entries, null entries included, so a short category requests
                // no ads.
                loadAds();
            }
        } else {
            // A scroll load appends to the list the adapter already holds, so a notification is
            // enough.
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is still null if no load ever reached refreshAdapter.
        if (newsAdapter != null) {
            newsAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * create options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_tv, menu);

        if (!AppConfig.tvEnabled) {
            menu.findItem(R.id.menu_tv).setVisible(false);
        }

        // find menu item
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // used to display as action
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // search view implementation
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submitted queries go to queryListener, which starts ActivitySearch.
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * on menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_tv) {
            networkHelper.openTv();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * on query text submit listener
     * opens the search activity
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves text changes to the search view's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank queries start nothing but are still reported as handled.
            if (!query.trim().equals("")) {
                if (getActivity() != null) {
                    // Spaces are encoded as %20 before the query is stored.
                    AppConfig.searchQuery = query.replace(" ", "%20");
                    // search single activity
                    Intent searchIntent = new Intent(getActivity(), ActivitySearch.class);
                    // Starts a separate activity, so this fragment stays in place underneath.
                    startActivity(searchIntent);
                }
            }
            return true;
        }
    };

    /**
     * when the fragment becomes visible to the user
     * request load news data if not requested yet
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the checks so onCreateView can act on it if the view does not exist yet.
        visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            // Loading waits until the fragment is added, since loadNews needs the activity and the
            // views from onCreateView.
            if (isAdded()) {
                if (!requested) {
                    loadNews();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * create a new fragment instance for the given category index
     */
    public static NewsByCategoryFragment newInstance(int categoryIndex) {
        // The "someInt" key must match the one read in onCreateView.
        NewsByCategoryFragment fragment = new NewsByCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", categoryIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * update adapter empty state
     */
    public void updateEmptyState() {
        // Hidden in every case, including the offline path that never reaches onResult.
        progressBar.setVisibility(View.GONE);
        // Null entries count toward the size, but one is only ever added after a real item.
        if (newsItems.size() > 0) {
            newsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(emptyMessage);
            newsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * load native ads for the configured ad network
     */
    @SuppressLint("MissingPermission")
    private void loadAds() {
        // An unrecognised nativeAdType leaves id at -1, which matches no case, so nothing is
        // requested.
        if (AppConfig.isNativeAd) {
            int id = -1;
            switch (AppConfig.nativeAdType) {
                case "admob":
                    id = 0;
                    break;
                case "facebook":
                    id = 1;
                    break;
                case "startapp":
                    id = 2;
                    break;
                case "applovins":
                    id = 3;
                    break;
            }
            switch (id) {
                // Both mapped types share one AdLoader request carrying extras for both mediation
                // adapters.
                case 0:
                case 1:
                    // prepare request
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                // newsAdapter is read when the ad arrives, so it may be a newer
                                // adapter than the one current at request time; failures are only
                                // logged.
                                newsAdapter.addNativeAd(nativeAd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();
                    // request
                    Bundle extras = new Bundle();
                    // check if npa required
                    ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                    // Any consent status other than PERSONALIZED, including an unknown one, adds
                    // "npa" set to "1".
                    if (consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED) {
                        extras.putString("npa", "1");
                    }
                    // The count of 5 passed to loadAds asks for up to five native ads, each
                    // delivered to the listener above.
                    AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build()).build();
                    // load ads
                    adLoader.loadAds(request, 5);
                    break;
                case 2:
                    // init for startapp ads
                    final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(getActivity());
                    // Asks for three ads with bitmaps downloaded automatically; on success the
                    // whole batch is passed to the adapter.
                    startAppNativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            try {
                                newsAdapter.addStartAppAds(startAppNativeAd.getNativeAds());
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
                    // No request is made for this type here; only a flag is set on the adapter.
                    newsAdapter.setAppLovinAds(true);
                    break;
            }
        }
    }

}
