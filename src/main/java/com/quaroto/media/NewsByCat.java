/*
 * Shows news by category as a swipeable pager with a horizontal category strip above it, both
 * built from a copy of AppConfig.categoryList taken at creation. The pager starts at the pos
 * extra. Tapping a strip item moves the pager, and each page change updates the position field,
 * the strip's highlighted item and its scroll, so strip and pager stay in step. Each page is a
 * NewsByCategoryFragment built from its index alone.
 */
package com.quaroto.media;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.news.latest.NewsByCategoryFragment;

import app.news.adapters.CategoryAdapter;
import app.core.models.Category;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.NetworkHelper;
import com.quaroto.utils.RecyclerTouchListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class NewsByCat extends AppCompatActivity {

    private ViewPager viewPager;
    Toolbar toolbar;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    /**
     * Index of the current category, seeded from the pos extra (default 0) and updated on each
     * page change.
     */
    int position = 0;
    ArrayList<Category> categories;
    NetworkHelper appUtils;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat);
        appUtils = new NetworkHelper(this);
        appUtils.setupWindow(getWindow());
        position = getIntent().getIntExtra("pos", 0);
        toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(getString(R.string.categories));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        categories = new ArrayList<>();
        categories.clear();
        // The list is a copy, so later changes to AppConfig.categoryList do not reach the strip or
        // the pager's page count.
        categories.addAll(AppConfig.categoryList);
        recyclerView = findViewById(R.id.rv_cat_newsby);
        recyclerView.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);
        adapter.setSelectedPosition(position);
        // The listener reads the viewPager field at tap time, and onCreate has assigned it by
        // then.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                viewPager.setCurrentItem(position);
            }
        }));
        viewPager = findViewById(R.id.viewpager);
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        // One less than the category count keeps every created page alive rather than rebuilding
        // it. For example, with 5 categories the limit is 4, which covers every other page from
        // any page.
        viewPager.setOffscreenPageLimit(categories.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem takes effect only once an adapter is set, hence this order. Because the
        // listener is added afterwards, the starting highlight and scroll are applied by hand at
        // this point and just above.
        viewPager.setCurrentItem(position);
        recyclerView.scrollToPosition(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NewsByCat.this.position = position;
                adapter.setSelectedPosition(position);
                recyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page count follows the copied category list. A FragmentStatePagerAdapter can destroy and
     * later recreate page fragments, and each one is rebuilt from its index through newInstance.
     */
    class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            return NewsByCategoryFragment.newInstance(position);
        }
    }
}
