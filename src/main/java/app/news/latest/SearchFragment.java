/*
 * Shows news matching the stored search query and loads further pages as the list nears its end.
 * Each loadNews call sends one search_news request for currentPage. Its answer appends to
 * newsItems, advances the page and decides noMoreData, and refreshAdapter then shows the list or
 * the empty message. The scroll listener and the retry button both call loadNews; noMoreData gates
 * the scroll path, while retry clears it.
 */
package app.news.latest;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.NewsPageCallback;
import app.core.adapters.NewsAdapter;
import app.core.models.NewsItem;
import app.core.tasks.NewsLoadTask;

import com.quaroto.media.R;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.EndlessScrollListener;
import com.quaroto.utils.NetworkHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Search results for AppConfig.searchQuery (spaces already stored as %20), paged from the server
 * as the list scrolls, with empty, offline and error messages and a retry button.
 */
public class SearchFragment extends Fragment {

    private NewsAdapter newsAdapter;
    private RecyclerView newsRecycler;
    private LinearLayout emptyLayout;
    private TextView emptyMessageView;
    private CircularProgressBar progressBar;
    private NetworkHelper networkHelper;
    /**
     * The adapter is built on this same list, so appending to it and notifying is enough to show
     * new rows.
     */
    private ArrayList<NewsItem> newsItems;
    /**
     * The text shown when the list is empty; it is set from the outcome of the latest load before
     * the empty state is updated.
     */
    private String emptyMessage;
    /**
     * Next page to request; it advances only after a page that returned items.
     */
    private int currentPage = 1;
    /**
     * Set once every match is listed, or when offline; it stops scroll paging.
     */
    private boolean noMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        networkHelper = new NetworkHelper(getActivity());
        newsItems = new ArrayList<>();
        emptyMessage = getString(R.string.no_news_found);

        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyMessageView = rootView.findViewById(R.id.textView_empty_msg);
        AppCompatButton retryButton = rootView.findViewById(R.id.button_empty_try);
        progressBar = rootView.findViewById(R.id.progressBar_latest);
        newsRecycler = rootView.findViewById(R.id.recyclerView_latest);

        // A span count of 1 lays the results out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        newsRecycler.setLayoutManager(layoutManager);
        newsRecycler.setItemAnimator(new DefaultItemAnimator());
        newsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once noMoreData is set, scrolling sends no more requests until retry clears it.
                if (!noMoreData) {
                    // Runs the load after this scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNews();
                        }
                    }, 0);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets scroll paging resume, for example after an offline stop.
                noMoreData = false;
                loadNews();
            }
        });

        loadNews();
        return rootView;
    }

    /**
     * Requests the next page of results; the query goes in the title slot.
     */
    private void loadNews() {
        if (networkHelper.isNetworkAvailable()) {
            new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onStart() {
                    // Only the first load hides the list behind the progress bar.
                    if (newsItems.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        newsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String status, String message, ArrayList<NewsItem> items, int total) {
                    // Answers that arrive after the fragment has left its activity are dropped,
                    // because getString and the views below need it attached.
                    if (getActivity() == null) {
                        return;
                    }
                    if (result.equals("1")) {
                        // A "-1" status shows the unauthorised-access dialog with the server's
                        // message, and leaves the list, page and flag unchanged.
                        if (status.equals("-1")) {
                            networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            newsItems.addAll(items);
                            if (items.size() > 0) {
                                // An empty page keeps currentPage, so a retry asks for the same
                                // page again.
                                currentPage++;
                            }
                            // If the server reports a total of 25 and pages return 10, 10 and 5
                            // items, the third answer brings newsItems to 25 and sets the flag.
                            noMoreData = items.size() == 0 || newsItems.size() >= total;
                        }
                        emptyMessage = getString(R.string.no_news_found);
                    } else {
                        // Result "0" means the server was unreachable or its answer did not parse.
                        emptyMessage = getString(R.string.err_server_no_conn);
                    }
                    // Runs after every answer, so the progress bar is hidden whatever the outcome.
                    refreshAdapter();
                }
            }, networkHelper.buildRequest("search_news", currentPage, AppConfig.searchQuery, "", "", "", "", "", "", "", "", "",
                    new AppPreferences(getActivity()).getUid(), "", null, null)).execute();
        } else {
            // Offline, paging stops until the retry button is pressed.
            noMoreData = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Builds the adapter on the first answer, later answers only notify it.
     */
    private void refreshAdapter() {
        if (newsAdapter == null) {
            // false marks these rows as not the user's own uploads, which the details screen
            // receives.
            newsAdapter = new NewsAdapter(getActivity(), newsItems, false);
            newsRecycler.setAdapter(newsAdapter);
        } else {
            newsAdapter.notifyDataSetChanged();
        }
        if (noMoreData) {
            // The adapter has no way to show the footer again, so it stays hidden from then on.
            newsAdapter.hideFooter();
        }
        updateEmptyState();
    }

    /**
     * Shows the list, or the empty message when there is nothing to list.
     */
    private void updateEmptyState() {
        // The progress bar shown by the first load's onStart is hidden here in every case.
        progressBar.setVisibility(View.GONE);
        if (newsItems.size() > 0) {
            newsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(emptyMessage);
            newsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is still null if no answer ever arrived, for example when the device was
        // offline from the start.
        if (newsAdapter != null) {
            newsAdapter.release();
        }
        super.onDestroy();
    }
}
