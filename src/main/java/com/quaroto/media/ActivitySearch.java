/*
 * Shows a toolbar titled with the search string and hosts one SearchFragment in frame_search; the
 * Up arrow acts as Back.
 */
package com.quaroto.media;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.news.latest.SearchFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Search results screen opened from the category and related lists. AppConfig.searchQuery must be
 * set before it starts; SearchFragment does the loading.
 */
public class ActivitySearch extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets the app's ViewPump interceptors act on the
        // views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores the old one, and adding again would stack a second SearchFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_search, new SearchFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled above; routing it through onBackPressed makes
        // it behave like the system Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
