/*
 * Shows a paged list of news items fetched from the server, with native ad slots mixed in and a
 * search box in the options menu. onCreateView wires the views and starts the first load. Reaching
 * the end of the list calls the same loadNews method again, which appends each reply to the shared
 * items list and advances page. The first reply builds the adapter through showNews, which also
 * requests ads once; later replies only notify it. The empty layout replaces the list whenever
 * items is empty.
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

import app.callbacks.NewsPageCallback;
import app.core.adapters.NewsAdapter;
import app.core.tasks.NewsLoadTask;
import app.core.models.NewsItem;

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
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class LatestNewsFragment extends Fragment {

    RecyclerView newsList;
    GridLayoutManager layoutManager;
    NetworkHelper helper;
    CircularProgressBar progressBar;
    TextView emptyMessage;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    String emptyText;
    /**
     * Holds news items plus null entries, where each null reserves a native ad slot; the adapter
     * is built over this same list, so appending to it and notifying shows new rows.
     */
    ArrayList<NewsItem> items;

    NewsAdapter adapter;

    /**
     * Page number sent with the next request; it starts at 1 and goes up by one only after a reply
     * that holds items.
     */
    int page = 1;
    /**
     * Counts real news items received, not ad slots, so it can be compared with the server's total
     * to spot the final item.
     */
    int loadedCount = 0;
    /**
     * endReached stops further scroll loads; while refreshing is false, the next showNews builds a
     * new adapter instead of notifying the current one.
     */
    Boolean endReached = false, refreshing = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already added to this menu from being duplicated when this
        // menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_tv, menu);
        if (!AppConfig.tvEnabled) {
            menu.findItem(R.id.menu_tv).setVisible(false);
        }
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The query listener only acts on submit; typing alone does nothing.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
    	
    	helper = new NetworkHelper(getActivity());
    	items = new ArrayList<>();
    	// Fields live on the fragment instance and outlive its view, so they are reset each time
    	// the view is rebuilt.
    	page = 1; loadedCount = 0; endReached = false; refreshing = false;

    	emptyLayout = rootView.findViewById(R.id.ll_empty);
    	emptyMessage = rootView.findViewById(R.id.textView_empty_msg);
    	retryButton = rootView.findViewById(R.id.button_empty_try);
    	emptyText = getString(R.string.no_news_found);

    	progressBar = rootView.findViewById(R.id.progressBar_latest);

    	newsList = rootView.findViewById(R.id.recyclerView_latest);
    	// A span count of 1 makes the grid a single column.
    	layoutManager = new GridLayoutManager(getActivity(), 1);
    	newsList.setLayoutManager(layoutManager);
		newsList.setItemAnimator(new DefaultItemAnimator());

		newsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
					// Posting with zero delay runs the load after the scroll callback returns
					// rather than inside it; refreshing set here makes showNews notify the
					// existing adapter.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshing = true;
							loadNews();
						}
					}, 0);
                } else {
                    // Once the end is reached, the loading footer is hidden instead of starting
                    // another request.
                    adapter.hideFooter();
                }
            }
        });

    	retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying items makes onStart show the spinner again and lets showNews rebuild
                // the list from the next reply.
                items.clear();
                endReached = false;
                loadNews();
            }
        });

        loadNews();
        
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    	
    	return rootView;
    }

    private void loadNews() {
        if (helper.isNetworkAvailable()) {
            NewsLoadTask newsLoadTask = new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onResult(String success, String status, String message, ArrayList<NewsItem> result, int total) {
                    // A null activity means the fragment was detached while the request ran, so
                    // the reply is dropped and no views or string resources are touched.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A status of "-1" on a successful reply is handled as an
                            // unauthorized access error, and the items stay unchanged.
                            if (!status.equals("-1")) {
                                if (result.size() == 0) {
                                    // An empty page is taken as the end of the feed: scroll loads
                                    // stop and the footer is hidden, inside a try block.
                                    endReached = true;

                                    try {
                                        adapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadedCount += result.size();
                                    for (int i = 0; i < result.size(); i++) {
                                        items.add(result.get(i));
                                        if (AppConfig.isNativeAd) {
                                            // a null entry marks an ad slot
                                            int lastAdPos = items.lastIndexOf(null);
                                            // Items added since the last ad slot; with no null
                                            // yet, lastIndexOf gives -1 and this is the whole
                                            // size. With an interval of 4, the fourth item sits at
                                            // index 3, size is 4, the offset is 4, and a null goes
                                            // in at index 4. The next slot comes after four more
                                            // items, at index 9. nativeAdInterval must be non-zero
                                            // or the modulo throws.
                                            int newItemsOffset = items.size() - (lastAdPos + 1);
                                            if (newItemsOffset % AppConfig.nativeAdInterval == 0) {
                                                // Skips the slot after the very last item of the
                                                // feed, so the list never ends on an ad.
                                                if (!(result.size() - 1 == i && loadedCount == total)) {
                                                    items.add(null);
                                                }
                                            }
                                        }
                                    }

                                    // Only advanced on a non-empty reply, so an empty page is not
                                    // skipped past.
                                    page++;
                                }

                                emptyText = getString(R.string.no_news_found);
                            } else {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // Any success value other than "1" is shown as a server connection
                            // error when the list is empty.
                            emptyText = getString(R.string.err_server_no_conn);
                        }
                        showNews();
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The spinner covers the screen only on a first or retried load; later pages
                    // keep the list in view.
                    if (items.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        newsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.buildRequest("users_favourite_news", page, "", "", "", "", "", "", "", "", "", "", new AppPreferences(getActivity()).getUid(), "", null, null));
            newsLoadTask.execute();
        } else {
            // Without a network, further scroll loads stop and the empty layout shows the
            // no-internet text if nothing was loaded.
            endReached = true;
            emptyText = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    public void showNews() {
        // The adapter is created on a non-scroll load, the first load or a retry, and ads are
        // requested only then.
        if (!refreshing) {
            adapter = new NewsAdapter(getActivity(), items, false);
            newsList.setAdapter(adapter);
            updateEmptyState();
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Also hides the spinner, so it serves both reply handling and the offline path.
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

    @SuppressLint("MissingPermission")
    private void loadAds() {
        if (AppConfig.isNativeAd) {
            // Ads are requested only once the list holds at least 10 entries, slots included.
            if (items.size() >= 10) {
                switch (AppConfig.nativeAdType) {
                    case "startapp":
                        final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(getActivity());
                        startAppNativeAd.loadAd(new NativeAdPreferences()
                                .setAdsNumber(3)
                                .setAutoBitmapDownload(true)
                                .setPrimaryImageSize(2), new AdEventListener() {
                            @Override
                            public void onReceiveAd(Ad ad) {
                                try {
                                    adapter.addStartAppAds(startAppNativeAd.getNativeAds());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {
                            }
                        });
                        break;
                    case "admob":
                    case "facebook":
                        AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                        try {
                                            adapter.addNativeAd(nativeAd);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).build();
                        Bundle extras = new Bundle();
                        // Unless the user consented to personalized ads, the "npa" extra set to
                        // "1" asks for non-personalized ads.
                        if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                            extras.putString("npa", "1");
                        }
                        // The second argument asks the loader for up to 5 native ads, each handed
                        // to the adapter as it arrives.
                        adLoader.loadAds(new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                                .build(), 5);
                        break;
                    case "applovins":
                        // For this type no request is made here; the adapter is only switched into
                        // its own ad mode.
                        adapter.setAppLovinAds(true);
                        break;
                }
            }
        }
    }

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank or whitespace-only queries are ignored, but still return true, so the submit
            // counts as handled.
            if (!query.trim().equals("")) {
                if (getActivity() != null) {
                    FragmentManager manager = getFragmentManager();
                    // Spaces are encoded as %20 and the query is kept in a static field before the
                    // search fragment is created.
                    AppConfig.searchQuery = query.replace(" ", "%20");
                    SearchFragment searchFragment = new SearchFragment();
                    FragmentTransaction ft = manager.beginTransaction();
                    // Removes the last fragment in the manager's list and puts the search screen
                    // in the same container; the back stack entry lets Back undo both.
                    ft.remove(manager.getFragments().get(manager.getFragments().size() - 1));
                    ft.add(R.id.frame_nav, searchFragment, getString(R.string.search));
                    ft.addToBackStack(getString(R.string.search));
                    ft.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // The adapter is null if no reply ever reached showNews, for example when offline.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_tv) {
            // The TV item is visible only when AppConfig.tvEnabled is set; the call still passes
            // to the superclass.
            helper.openTv();
        }
        return super.onOptionsItemSelected(item);
    }
}
