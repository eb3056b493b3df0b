/*
 * Shows a paged list of news items, fetching one page at a time through NewsLoadTask and adding
 * more as the list is scrolled. The fields page, loadedCount, endReached and reloading carry
 * paging state between the scroll listener, loadNews and refreshList. The first successful load
 * builds a NewsAdapter and requests native ads, and later loads only notify that adapter. While
 * items are added, null entries go in as native ad slots at a fixed interval. A progress bar, the
 * list, or an empty layout with a retry button is shown depending on the outcome, and the options
 * menu adds a search that swaps in a SearchFragment, plus a TV entry.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.callbacks.NewsPageCallback;
import app.core.tasks.NewsLoadTask;
import app.core.adapters.NewsAdapter;
import app.core.models.NewsItem;

import java.util.ArrayList;

public class LatestFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<NewsItem> items;
    TextView emptyMessage;
    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    NewsAdapter adapter;
    AppPreferences prefs;
    NetworkHelper networkHelper;
    AppCompatButton retryButton;
    /**
     * Message the empty layout shows; each load outcome sets it before updateEmptyState reads it.
     */
    String emptyText;
    /**
     * Next page to request. It advances only after a non-empty page, so an empty or failed
     * response asks for the same page again next time.
     */
    int page = 1;
    /**
     * Running count of news items received, ad placeholders excluded; it is compared with the
     * response count so no ad slot follows the very last item.
     */
    int loadedCount = 0;
    /**
     * endReached blocks scroll-triggered loads; reloading makes refreshList notify the existing
     * adapter instead of building a new one.
     */
    Boolean endReached = false, reloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_latest, container, false);

        prefs = new AppPreferences(getActivity());
        networkHelper = new NetworkHelper(getActivity());
        items = new ArrayList<>();
        // Fields outlive the view, so they are reset here in case onCreateView runs again on the
        // same fragment instance.
        page = 1; loadedCount = 0; endReached = false; reloading = false;
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyMessage = view.findViewById(R.id.textView_empty_msg);
        retryButton = view.findViewById(R.id.button_empty_try);
        emptyText = getString(R.string.no_news_found);
        progressBar = view.findViewById(R.id.progressBar_latest);
        recyclerView = view.findViewById(R.id.recyclerView_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The listener's own page argument shadows the field and is ignored, because loadNews
        // requests the field's page. Once endReached is set, later calls only hide the adapter
        // footer.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // Posting with zero delay runs the load on a later pass of the current
                    // thread's message loop, after this scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loading so refreshList adds to the existing adapter
                            // rather than replacing it.
                            reloading = true;
                            loadNews();
                        }
                    }, 0);
                } else {
                    adapter.hideFooter();
                }
            }
        });

        // Retry clears endReached so scrolling can load again. It leaves reloading as it was, so
        // after a failed first load the result still builds the adapter.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endReached = false;
                loadNews();
            }
        });

        // The first load runs with reloading false, so its result creates the adapter.
        loadNews();

        // Without this, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Fetches the current page, or with no network shows the no-connection message in the empty
     * layout. The request names the "get_video_news" action and passes the page, the saved
     * category and the user id.
     */
    private void loadNews() {
        if (networkHelper.isNetworkAvailable()) {
            new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onStart() {
                    // Only a load that starts with nothing listed hides the list and shows the
                    // spinner; later pages load beneath the visible list.
                    if (items.size() == 0) {
                        items.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onResult(String result, String status, String message, ArrayList<NewsItem> pageItems, int count) {
                    // A detached fragment has no activity and getString would throw, so late
                    // results are dropped.
                    if (getActivity() != null) {

                        // Result "1" means the call completed, and status "-1" inside it shows the
                        // unauthorised-access dialog with the server message while leaving the
                        // list unchanged. Any other result sets the server-connection message.
                        if (result.equals("1")) {
                            if (!status.equals("-1")) {
                                // An empty page marks the end. On the first load the adapter may
                                // still be null, so hideFooter throws and the catch logs it;
                                // refreshList then builds the adapter.
                                if (pageItems.size() == 0) {
                                    endReached = true;
                                    try {
                                        adapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Added once for the whole page before the loop, so inside the
                                    // loop loadedCount == count holds for every item of the final
                                    // page.
                                    loadedCount += pageItems.size();
                                    for (int i = 0; i < pageItems.size(); i++) {
                                        items.add(pageItems.get(i));
                                        // Example with nativeAdInterval 5 on an empty list: after
                                        // the fifth item lastIndexOf(null) is -1, size is 5 and
                                        // diff is 5, so a null slot goes in at index 5. After five
                                        // more items, size is 11, the last null is at 5 and diff
                                        // is 5, so another slot goes in. The slot is skipped only
                                        // after the page's last item when loadedCount equals
                                        // count. nativeAdInterval must be nonzero, since it is the
                                        // divisor.
                                        if (AppConfig.isNativeAd) {
                                            int lastAdIndex = items.lastIndexOf(null);
                                            int listSize = items.size();
                                            int diff = listSize - (lastAdIndex + 1);
                                            if (diff % AppConfig.nativeAdInterval == 0 && !(((pageItems.size() - 1) == i) && loadedCount == count)) {
                                                items.add(null);
                                            }

                                        }
                                    }
                                    // Only non-empty pages advance the page number.
                                    page++;
                                }
                                emptyText = getString(R.string.no_news_found);
                            } else {
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            emptyText = getString(R.string.err_server_no_conn);
                        }
                        // On the first load this also applies the message set above; on later
                        // loads it only notifies the adapter.
                        refreshList();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, networkHelper.buildRequest("get_video_news", page, "", "", "", "", prefs.getCategory(), "", "", "", "", "", new AppPreferences(getActivity()).getUid(), "", null, null)).execute();
        } else {
            // With no network, scroll-triggered loads stop. The retry button starts them again and
            // calls loadNews directly.
            endReached = true;
            emptyText = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }


    /**
     * On the first load it builds the adapter, shows the list or the empty layout, then requests
     * native ads. Once reloading is set, it only tells the existing adapter that the data changed,
     * leaving visibility and ads as they are.
     */
    public void refreshList() {
        if (!reloading) {
            adapter = new NewsAdapter(getActivity(), items, false);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * It also hides the progress bar. Null ad slots count toward size, but each is added right
     * after a real item, so a non-zero size always means at least one news item.
     */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessage.setText(emptyText);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Change events return false so the SearchView's default handling applies; only submit acts.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank or whitespace-only queries do nothing but still return true. Spaces become
            // %20, so "top news" is stored as "top%20news"; no other characters are encoded.
            if (!query.trim().equals("") && getActivity() != null) {
                FragmentManager fragmentManager = getFragmentManager();
                AppConfig.searchQuery = query.replace(" ", "%20");
                Fragment fragment = new SearchFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Removes the newest fragment in the manager's list and adds the search screen in
                // its place; the back-stack entry lets back undo both.
                fragmentTransaction.remove(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1));
                fragmentTransaction.add(R.id.frame_nav, fragment, getString(R.string.search));
                fragmentTransaction.addToBackStack(getString(R.string.search));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
            }
            // Returning true tells the SearchView the submit was handled.
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items from earlier inflations, so the TV and search items are not
        // duplicated when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_tv, menu);
        if (!AppConfig.tvEnabled)
            menu.findItem(R.id.menu_tv).setVisible(false);
        // The search item shows in the bar if there is room, and its SearchView collapses back to
        // an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_tv) {
            networkHelper.openTv();
        }
        // The TV item opens through the helper, and the selection still falls through to super,
        // whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    // region Native ads

    @SuppressLint("MissingPermission")
    private void loadAds() {
        // Runs only with native ads enabled and at least ten list entries, placeholders included.
        // The type string maps to 0 to 3, and any other value leaves -1, so nothing is loaded. A
        // null nativeAdType would throw in the switch.
        if (AppConfig.isNativeAd && items.size() >= 10) {
            int adType = -1;

            switch (AppConfig.nativeAdType) {
                case "admob":
                    adType = 0;
                    break;

                case "facebook":
                    adType = 1;
                    break;

                case "startapp":
                    adType = 2;
                    break;

                case "applovins":
                    adType = 3;
                    break;
            }

            // AdMob and Facebook both go through the Google AdLoader, with Facebook served by its
            // mediation adapter.
            if (adType == 0 || adType == 1) {
                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // Each delivered ad goes to the adapter separately; exceptions
                                // there are logged rather than escaping into the SDK callback.
                                try {
                                    adapter.addNativeAd(nativeAd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).build();

                Bundle extras = new Bundle();
                // Any consent status other than PERSONALIZED, unknown included, adds npa=1 to ask
                // for non-personalised ads.
                if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                    extras.putString("npa", "1");
                }

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                        .build();
                // Asks for up to five ads in one call; each one arrives through onNativeAdLoaded
                // above.
                adLoader.loadAds(adRequest, 5);
            } else if (adType == 2) {
                // StartApp asks for three ads with bitmaps downloaded automatically, then passes
                // them to the adapter as one batch; a failed load is ignored.
                final StartAppNativeAd startAppAd = new StartAppNativeAd(getActivity());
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
            } else if (adType == 3) {
                // AppLovin loads nothing here; it only sets the adapter's flag.
                adapter.setAppLovinAds(true);
            }
        }
    }

    // endregion

}
