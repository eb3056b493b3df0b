/*
 * Shows a paged list of recent news for the source ids read from the local database, with native
 * ad slots mixed in. onCreateView resets the state and calls loadNews, whose NewsLoadTask callback
 * appends each page to items and calls showNews. The first showNews builds the adapter and
 * requests ads; scroll loads set loading first, so later calls only notify the adapter. The scroll
 * listener fetches the next page until endReached is set, and the retry button clears the list and
 * fetches again. A submitted search query swaps this fragment for SearchFragment.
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaroto.media.MainActivity;
import com.quaroto.media.R;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.DatabaseHelper;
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

import app.core.adapters.NewsAdapter;
import app.core.tasks.NewsLoadTask;
import app.callbacks.NewsPageCallback;
import app.core.models.NewsItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class LatestNewsFragment3 extends Fragment {

    DatabaseHelper dbHelper;
    /**
     * An empty sourceId means there are no sources to query, so onCreateView shows the empty state
     * instead of loading.
     */
    String sourceId = "", emptyText;
    RecyclerView newsList;
    GridLayoutManager layoutManager;
    /**
     * Holds news items plus null entries that reserve native ad positions, so its size can exceed
     * loadedCount.
     */
    ArrayList<NewsItem> items;
    /**
     * endReached blocks further page requests from the scroll listener. loading picks between
     * building a new adapter and notifying the existing one in showNews.
     */
    Boolean endReached = false, loading = false;

    /**
     * pageNumber is the page sent with the next request and only grows after a non-empty page.
     * loadedCount counts real news received and is compared with the server total.
     */
    int pageNumber = 1, loadedCount = 0;

    TextView emptyMessage;
    AppCompatButton retryButton;
    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    NetworkHelper apiHelper;
    NewsAdapter newsAdapter;

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank or whitespace-only queries do nothing, but true is still returned so the
            // SearchView treats the submit as handled.
            if (!query.trim().equals("")) {
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Spaces are percent-encoded before the query is stored in the shared static
                    // field.
                    AppConfig.searchQuery = query.replace(" ", "%20");

                    SearchFragment fragment = new SearchFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Removes whatever fragment is last in the manager's list before adding the
                    // search fragment to the same container. The back-stack entry lets Back undo
                    // both steps.
                    transaction.remove(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1));
                    transaction.add(R.id.frame_nav, fragment, getString(R.string.search));
                    transaction.addToBackStack(getString(R.string.search));
                    transaction.commit();

                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
                }
            }

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling, so nothing
            // filters while typing.
            return false;
        }
    };

    @SuppressLint("MissingPermission")
    private void loadAds() {
        // Ads are only requested once the list holds at least 10 entries, with null slots counted
        // toward that size.
        if (AppConfig.isNativeAd && items.size() >= 10) {
            char network;
            switch (AppConfig.nativeAdType) {
                case "admob":
                    network = 0;
                    break;
                case "facebook":
                    network = 1;
                    break;
                case "startapp":
                    network = 2;
                    break;
                case "applovins":
                    network = 3;
                    break;

                default:
                    network = '\uFFFF';
                    break;
            }
            switch (network) {
                // AdMob and Facebook share this path; Facebook is reached through mediation extras
                // on the same request. Up to 5 ads are requested, and each one loaded is handed to
                // the adapter separately.
                case 0:
                case 1:
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    try {
                                        newsAdapter.addNativeAd(nativeAd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).build();
                    Bundle extras = new Bundle();
                    // Without personalized consent, the "npa" extra asks AdMob for
                    // non-personalized ads.
                    if (ConsentInformation.getInstance(getActivity()).getConsentStatus() !=
                            ConsentStatus.PERSONALIZED) extras.putString("npa", "1");

                    adLoader.loadAds(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                            .build(), 5);
                    break;
                case 2:
                    StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    // Requests three StartApp ads with images downloaded automatically, then
                    // passes the whole loaded batch to the adapter.
                    NativeAdPreferences prefs = new NativeAdPreferences()
                            .setAdsNumber(3)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2);
                    nativeAd.loadAd(prefs, new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            try {
                                newsAdapter.addStartAppAds(nativeAd.getNativeAds());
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
                    // AppLovin makes no request here; the adapter is only told to use its AppLovin
                    // mode.
                    newsAdapter.setAppLovinAds(true);
                    break;
            }
        }
    }

    /**
     * Without a network, endReached is set so scrolling stops requesting pages until the retry
     * button clears it.
     */
    private void loadNews() {
        if (apiHelper.isNetworkAvailable()) {
            new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onResult(String result, String code, String msg, ArrayList<NewsItem> newItems,
                                     int total) {
                    if (getActivity() != null) {
                        // A result other than "1" shows the server or connection message. With
                        // result "1", code "-1" opens an unauthorized-access dialog instead.
                        if (result.equals("1")) {
                            if (!code.equals("-1")) {
                                // An empty page ends pagination and hides the loading footer.
                                if (newItems.size() == 0) {
                                    endReached = true;

                                    try {
                                        newsAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadedCount = loadedCount + newItems.size();

                                    // null entries mark the slots where native ads are shown
                                    for (int i = 0; i < newItems.size(); i++) {
                                        items.add(newItems.get(i));

                                        if (AppConfig.isNativeAd) {
                                            // A slot follows every nativeAdInterval news items
                                            // counted since the last null. With interval 5: no
                                            // null exists, so lastIndex is -1, and at size 5 a
                                            // null is added at index 5. The next check fires at
                                            // size 11 (11 - 6 = 5), adding a null at index 11.
                                            int lastIndex = items.lastIndexOf(null);
                                            if ((items.size() - (lastIndex + 1)) % AppConfig.nativeAdInterval == 0) {
                                                // No slot follows the last item once loadedCount is the total.
                                                if (!((newItems.size() - 1 == i) &&
                                                        (loadedCount == total))) items.add(null);
                                            }
                                        }
                                    }
                                    // Only advanced on pages that returned items, so an empty page
                                    // does not skip a page number.
                                    pageNumber++;
                                }

                                emptyText = getString(R.string.no_news_found);
                            } else apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        } else emptyText = getString(R.string.err_server_no_conn);

                        // Runs on every non-null activity result, including errors, so the empty
                        // message and spinner are updated either way.
                        showNews();
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner only replaces the content for the first page; later
                    // pages keep the list visible.
                    if (items.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        newsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiHelper.buildRequest("get_recent_news", pageNumber, "", sourceId, "", "", "", "", "", "",
                    "", "", new AppPreferences(getActivity()).getUid(),"",null,null)).execute();
        } else {
            endReached = true;
            emptyText = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * With loading false, a fresh adapter is attached and ads are requested. Otherwise the
     * existing adapter is notified. This class never resets loading to false, so after the first
     * scroll load every later result, retries included, takes the notify path.
     */
    public void showNews() {
        if (!loading) {
            newsAdapter = new NewsAdapter(getActivity(), items, false);
            newsList.setAdapter(newsAdapter);
            updateEmptyState();
            loadAds();
        } else {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses between the list and the empty layout by the size of items, using whatever emptyText
     * the caller set last.
     */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0) {
            newsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessage.setText(emptyText);
            newsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first stops items from the activity or earlier fragments from being duplicated
        // alongside this menu.
        menu.clear();
        menuInflater.inflate(R.menu.menu_tv, menu);

        if (!AppConfig.tvEnabled) menu.findItem(R.id.menu_tv).setVisible(false);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        dbHelper = new DatabaseHelper(getActivity());
        apiHelper = new NetworkHelper(getActivity());
        items = new ArrayList<>();
        // Resets paging state because a fragment kept on the back stack can create its view again
        // with old field values.
        pageNumber = 1; loadedCount = 0; endReached = false; loading = false;

        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyMessage = rootView.findViewById(R.id.textView_empty_msg);
        retryButton = rootView.findViewById(R.id.button_empty_try);
        emptyText = getString(R.string.no_news_found);
        progressBar = rootView.findViewById(R.id.progressBar_latest);
        newsList = rootView.findViewById(R.id.recyclerView_latest);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        newsList.setLayoutManager(layoutManager);
        newsList.setItemAnimator(new DefaultItemAnimator());
        // Reads the source ids that decide both whether loading starts and which sources each
        // request covers.
        sourceId = dbHelper.getSourceIds("200");

        newsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // A zero-delay post runs the load on a later main-loop pass, after the scroll
                    // callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loading = true;
                            loadNews();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, further scroll events only hide the footer.
                    newsAdapter.hideFooter();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the list and endReached are reset; pageNumber and loadedCount keep their
                // values, so the retry requests the page that failed.
                items.clear();
                endReached = false;
                loadNews();
            }
        });

        if (!sourceId.equals("")) loadNews();
        else {
            emptyText = getString(R.string.no_news_found);
            updateEmptyState();
        }

        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is null if no result ever reached showNews.
        if (newsAdapter != null) newsAdapter.release();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the TV screen for the TV item but still passes every item to the superclass.
        if (item.getItemId() == R.id.menu_tv) apiHelper.openTv();

        return super.onOptionsItemSelected(item);
    }
}
