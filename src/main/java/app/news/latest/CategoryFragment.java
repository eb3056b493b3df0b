/*
 * Shows categories in a two-column grid, loaded from the server when the view is built and again
 * when the retry button is pressed. loadCategories sends a "get_category" request through the
 * network helper. The task's callback clears the shared categories list when it starts, fills it
 * on success, then builds a new adapter. updateViews then shows either the grid or an empty panel
 * whose text comes from noDataMessage. The ErrorCallback handed to the helper copies the list into
 * AppConfig.categoryList and starts NewsByCat with a category's index in that list. The search
 * action filters the adapter as the query text changes.
 */
package app.news.latest;

import android.content.Intent;
import android.os.Bundle;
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

import app.adapters.CategoryAdapter2;
import app.callbacks.ErrorCallback;
import app.callbacks.ItemListCallback;
import app.core.models.Category;
import app.core.tasks.CategoryTask;

import com.quaroto.media.NewsByCat;
import com.quaroto.media.R;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.NetworkHelper;
import com.quaroto.utils.RecyclerTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * A fragment representing the categories.
 */

public class CategoryFragment extends Fragment {

    /**
     * Backing list handed to each new adapter and read by findCategoryPosition and the error
     * callback; it is created once in onCreateView and cleared, not replaced, when each load
     * starts.
     */
    private ArrayList<Category> categories;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    private TextView emptyMessage;
    private CategoryAdapter2 adapter;
    /**
     * Text for the empty panel; each load path sets it before updateViews runs, so the panel
     * states why the list is empty.
     */
    private String noDataMessage;
    NetworkHelper networkHelper;
    private SearchView searchView;

    /**
     * Compares ids as integers, so "07" matches "7"; an entry whose id doesn't parse is logged and
     * skipped. If nothing matches, 0 is returned, the same as a match at index 0. A non-numeric id
     * argument throws before the loop starts.
     */
    private int findCategoryPosition(String id) {
        int result = 0;
        int category_id = Integer.parseInt(id);
        for(int i = 0; i < categories.size(); i++)
        {
            try {
                if(category_id == Integer.parseInt(categories.get(i).getId())) {
                    result = i;
                    // Stops at the first match, so with duplicate ids the lowest index is
                    // returned.
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Offline, no request is sent and the list is left as it was; only the offline message is set
     * before the views update.
     */
    private void loadCategories() {
        if (networkHelper.isNetworkAvailable()) {
            new CategoryTask(new ItemListCallback() {
                @Override
                public void onStart() {
                    // Clearing when the task starts makes a retry replace the grid instead of
                    // appending to it; the progress bar stands in for both grid and empty panel
                    // until onResult.
                    categories.clear();
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, String errorCode, String message, ArrayList<Category> result) {
                    // All view work is skipped if the fragment is no longer attached when the
                    // result arrives, since getString needs an attached fragment.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // With success "1", an errorCode of "-1" is handled as an unauthorized
                            // call: nothing is added, the server message appears in a dialog and
                            // the empty panel gets the no-connection text.
                            if (!errorCode.equals("-1")) {
                                categories.addAll(result);
                                noDataMessage = getString(R.string.no_cat_found);
                            } else {
                                noDataMessage = getString(R.string.err_server_no_conn);
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        }
                        // Runs whether or not success is "1"; on failure the list stays empty and
                        // noDataMessage keeps its earlier value.
                        setupAdapter();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, networkHelper.buildRequest("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", null, null)
            ).execute();
        } else {
            noDataMessage = getString(R.string.err_internet_not_conn);
            updateViews();
        }
    }

    /**
     * Builds and attaches a new adapter over the current list on every load; the search listener
     * and the error callback use whichever adapter was set last.
     */
    private void setupAdapter() {
        adapter = new CategoryAdapter2(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        updateViews();
    }

    public void updateViews() {
        progressBar.setVisibility(View.GONE);
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessage.setText(noDataMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_tv in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_tv, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The TV entry is hidden unless AppConfig.tvEnabled is set; onOptionsItemSelected handles
        // it when it is shown.
        if (!AppConfig.tvEnabled)
            menu.findItem(R.id.menu_tv).setVisible(false);
        // searchView is assigned before the listener is attached, because the listener reads it
        // through isIconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering applies only while the search view is expanded and a load has built the
            // adapter. The event is reported as handled either way.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; filtering has
            // already happened on each text change.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);
        // The callback's position is treated as an adapter position. It is mapped to a category
        // id, then to that id's index in the full list, and that index goes to NewsByCat as "pos".
        networkHelper = new NetworkHelper(getActivity(), new ErrorCallback() {
            @Override
            public void onError(int position, String name) {
                // The static list is refilled with the full categories list, so category_position,
                // an index into categories, also indexes into it.
                AppConfig.categoryList.clear();
                AppConfig.categoryList.addAll(categories);
                int category_position = findCategoryPosition(adapter.getCategoryIdAt(position));
                //  Open category
                Intent intent = new Intent(getActivity(), NewsByCat.class);
                intent.putExtra("pos", category_position);
                startActivity(intent);
            }
        });

        // Must exist before loadCategories runs at the end of this method, because the task's
        // onStart clears it.
        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.progressBar_cat);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyMessage = rootView.findViewById(R.id.textView_empty_msg);
        retryButton = rootView.findViewById(R.id.button_empty_try);
        recyclerView = rootView.findViewById(R.id.recyclerView_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Taps go to the network helper with the adapter position and an empty name, not straight
        // to an activity.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.openCategory(position, "");
            }
        }));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        // Runs after networkHelper and every view field are assigned, since both load paths use
        // them.
        loadCategories();
        // Requesting the options menu makes onCreateOptionsMenu run, which is where the search
        // view gets its listener.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // TV is opened for the TV entry, yet the base class's result is returned for every item.
        if (item.getItemId() == R.id.menu_tv)
            networkHelper.openTv();
        return super.onOptionsItemSelected(item);
    }
}
