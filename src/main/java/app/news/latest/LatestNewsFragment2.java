/*
 * Shows a paged list of latest news for the user's saved category, or a fixed list of top news
 * when the "type" argument is "top". onCreateView wires the views and an endless scroll listener,
 * then either fills the list from AppConfig.topNews or calls loadNews. loadNews runs a
 * NewsLoadTask for currentPage, and its callback appends the items, with null entries between them
 * when native ads are on, and advances the page. It then hands off to refreshAdapter, which either
 * builds a new NewsAdapter and requests ads or just notifies the current adapter. updateEmptyState
 * switches between the list and an empty message, and submitting a search swaps this fragment for
 * a SearchFragment.
 */
package app.news.latest;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.MenuItemCompat;

import com.quaroto.media.MainActivity;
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

import app.callbacks.NewsPageCallback;
import app.core.adapters.NewsAdapter;
import app.core.tasks.NewsLoadTask;
import app.core.models.NewsItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Paging state lives in the fields below and is reset in onCreateView, so each new view starts
 * again from page 1 with an empty list.
 */
public class LatestNewsFragment2 extends Fragment {

    /**
     * Replaced by refreshAdapter on every load not started by scrolling, so ad callbacks and the
     * scroll listener use whichever adapter the field holds when they run.
     */
    private NewsAdapter latestAdapter;

    private RecyclerView newsRecycler;

    private LinearLayout emptyLayout;
    /**
     * Text shown by updateEmptyState when newsItems is empty; each load outcome sets it before the
     * views are refreshed.
     */
    private String emptyMessage;

    private CircularProgressBar progressBar;
    private AppPreferences userSettings;
    private NetworkHelper networkHelper;
    private GridLayoutManager layoutManager;

    /**
     * Either "top", which shows cached top news without paging, or any other value, including ""
     * when the arguments are missing, which loads from the server.
     */
    private String categoryType;
    /**
     * Handed to the adapter; loadNews inserts null entries between real items when native ads are
     * enabled.
     */
    private ArrayList<NewsItem> newsItems;
    /**
     * Page number sent with the next request; advanced only after a non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Running count of real items received, compared with the server's total so no null entry
     * follows the final item.
     */
    private int loadedCount = 0;
    /**
     * Once true, scroll events only hide the footer; set by an empty page, an offline attempt or
     * the top list.
     */
    private Boolean noMoreData = false;
    private Boolean loading = false;

    private TextView emptyMessageView;
    private AppCompatButton retryButton;


    /**
     * inflate the layout and show top news or start loading latest news
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        userSettings = new AppPreferences(getActivity());
        networkHelper = new NetworkHelper(getActivity());

        newsItems = new ArrayList<>();
        // The fragment instance can outlive its view, so the counters and flags are cleared here
        // rather than relying on the field initialisers.
        currentPage = 1; loadedCount = 0; noMoreData = false; loading = false;

        try {
            // A missing arguments bundle throws here, and the catch falls back to "" so the
            // default branch loads latest news.
            categoryType = getArguments().getString("type");
        } catch (Exception e) {
            categoryType = "";
            e.printStackTrace();
        }

        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyMessageView = rootView.findViewById(R.id.textView_empty_msg);
        retryButton = rootView.findViewById(R.id.button_empty_try);
        emptyMessage = getString(R.string.no_news_found);

        progressBar = rootView.findViewById(R.id.progressBar_latest);
        newsRecycler = rootView.findViewById(R.id.recyclerView_latest);

        layoutManager = new GridLayoutManager(getActivity(), 1);
        newsRecycler.setLayoutManager(layoutManager);
        newsRecycler.setItemAnimator(new DefaultItemAnimator());

        newsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // Posting with no delay runs the load on a later pass of the main message
                    // loop, outside the scroll callback that triggered it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks this as a paging load, so refreshAdapter notifies the existing
                            // adapter instead of rebuilding it and requesting ads again.
                            loading = true;
                            loadNews();
                        }
                    }, 0);
                } else {
                    // no more news available
                    latestAdapter.hideFooter();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top news never comes from the network, so a retry only rebinds the cached list.
                if (categoryType.equals("top")) {
                    newsItems.clear();
                    newsItems.addAll(AppConfig.topNews);
                    latestAdapter = new NewsAdapter(getActivity(), newsItems, false);
                    newsRecycler.setAdapter(latestAdapter);
                    updateEmptyState();
                } else {
                    // An offline load stopped paging; a retry starts it again.
                    noMoreData = false;
                    loadNews();
                }
            }
        });

        switch (categoryType) {
            case "top":
                // No pages follow the top list, so the scroll listener only hides the footer.
                noMoreData = true;
                newsItems.clear();
                newsItems.addAll(AppConfig.topNews);
                latestAdapter = new NewsAdapter(getActivity(), newsItems, false);
                newsRecycler.setAdapter(latestAdapter);
                updateEmptyState();
                progressBar.setVisibility(View.GONE);
                break;
            default:
                loadNews();
                break;
        }

        setHasOptionsMenu(true);

        // return rootView
        return rootView;
    }

    /**
     * load the next page of latest news from the server
     */
    private void loadNews() {
        // Only with a network is a NewsLoadTask started; its onStart and onResult callbacks update
        // the views once the task runs.
        if (networkHelper.isNetworkAvailable()) {
            // currentPage is an int passed by value, so the page in this request is fixed even if
            // the counter changes before the result arrives.
            NewsLoadTask newsLoadTask = new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only for the first page; later pages load
                    // below the visible items.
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
                        // result "1" means the request succeeded; within that, code "-1" means
                        // access was refused, shown as a dialog carrying the server's msg.
                        if (result.equals("1")) {
                            if (!code.equals("-1")) {
                                if (items.size() == 0) {
                                    noMoreData = true;
                                    // The adapter does not exist yet if the very first page is
                                    // empty; the catch covers that case and refreshAdapter builds
                                    // it below.
                                    try {
                                        latestAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadedCount += items.size();
                                    for (int i = 0; i < items.size(); i++) {
                                        newsItems.add(items.get(i));
                                        if (AppConfig.isNativeAd) {
                                            // Counts real items since the last null, or since the
                                            // start when there is none, and adds a null each time
                                            // that count reaches nativeAdInterval, which must be
                                            // positive. Example with interval 5, an empty list and
                                            // a 10-item page with total 10: after item 5 the size
                                            // is 5 and lastIndexOf(null) is -1, so 5 % 5 is 0 and
                                            // a null goes in at index 5; after item 10 the size is
                                            // 11 and the count is 11 - 6 = 5, but this is the
                                            // page's last item and loadedCount equals total, so no
                                            // trailing null is added.
                                            int index = newsItems.lastIndexOf(null);
                                            if (((newsItems.size() - (index + 1)) % AppConfig.nativeAdInterval) == 0) {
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
                                // emptyMessage is not changed on this path, so an empty list keeps
                                // its earlier text.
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
            }, networkHelper.buildRequest("get_category_latest", currentPage, "", "", "", "", userSettings.getCategory(), "", "", "", "", "", new AppPreferences(getActivity()).getUid(), "", null, null));

            newsLoadTask.execute();

        } else {
            // Offline, paging stops until retryButton clears the flag, and updateEmptyState shows
            // the message only when no items are on screen.
            noMoreData = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * create the adapter on first load, otherwise refresh it
     */
    public void refreshAdapter() {
        // Any load not started by scrolling, such as the first load or a retry, builds a new
        // adapter and requests ads. Scroll loads only notify. loading is reset only when the view
        // is made again, so after the first scroll load every later result only notifies.
        if (!loading) {
            // The new adapter is given the same newsItems list, so it shows every item loaded so
            // far.
            latestAdapter = new NewsAdapter(getActivity(), newsItems, false);
            newsRecycler.setAdapter(latestAdapter);
            updateEmptyState();

            // Ads are requested once for each rebuilt adapter.
            loadAds();
        } else {
            latestAdapter.notifyDataSetChanged();
        }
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
     * this method used to load native ads
     */
    @SuppressLint("MissingPermission")
    private void loadAds() {
        // nativeAdType picks the network; an unrecognised value leaves id at -1, which matches no
        // case, so nothing is requested.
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
                // Both mapped types share one AdLoader request that carries extras for both
                // mediation adapters.
                case 0:
                case 1:
                    // prepare request
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            try {
                                // latestAdapter is read when the ad arrives, so it may be a newer
                                // adapter than the one current at request time; any failure is
                                // only logged.
                                latestAdapter.addNativeAd(nativeAd);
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
                    // the "npa" extra set to "1".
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
                    // Asks for three ads with their bitmaps downloaded automatically; on success
                    // the whole batch from getNativeAds is passed to the adapter.
                    startAppNativeAd.loadAd(new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2), new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            try {
                                latestAdapter.addStartAppAds(startAppNativeAd.getNativeAds());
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
                    latestAdapter.setAppLovinAds(true);
                    break;
            }
        }
    }

    /**
     * used to release on destroy
     */
    @Override
    public void onDestroy() {
        // The adapter is still null if the view never reached a rebuild, for example when every
        // load so far was offline.
        if (latestAdapter != null) {
            latestAdapter.release();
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
        // Every query submitted from this search view is handled by queryListener below.
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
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

                    // The query is stored in AppConfig.searchQuery, with spaces encoded as %20,
                    // before SearchFragment is created.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // replace spaces with %20
                    AppConfig.searchQuery = query.replace(" ", "%20");

                    // loading fragment via fragment transaction
                    SearchFragment fragment = new SearchFragment();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Removes the last entry of getFragments() and adds SearchFragment to
                    // frame_nav; the back stack entry lets the back button undo both steps.
                    ft.remove(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1));
                    ft.add(R.id.frame_nav, fragment, getString(R.string.search));
                    ft.addToBackStack(getString(R.string.search));
                    // The title update after commit casts the host activity, so it must be a
                    // MainActivity.
                    ft.commit();
                    // set fragment title
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
                }
            }
            return true;
        }
    };

}
