/*
 * Shows one radio group for night mode and checks the option matching the stored value. On each
 * change it stores "off", "on" or "system" and passes the matching mode to
 * AppCompatDelegate.setDefaultNightMode.
 */
package com.quaroto.media;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.quaroto.utils.AppPreferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Settings: night mode off, on or following the system. The choice is stored and applied at once;
 * MyApplication applies the stored value at the next start.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AppPreferences preferences = new AppPreferences(this);
        RadioGroup nightModeGroup = findViewById(R.id.rg_night_mode);
        // The stored value is checked before the listener is set, so showing it applies nothing.
        switch (preferences.getNightMode()) {
            case "off":
                nightModeGroup.check(R.id.rb_night_off);
                break;
            case "on":
                nightModeGroup.check(R.id.rb_night_on);
                break;
            // Any stored value other than "off" or "on", "system" included, checks the system
            // option, matching the listener's else branch.
            default:
                nightModeGroup.check(R.id.rb_night_system);
                break;
        }
        nightModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_night_off) {
                    preferences.setNightMode("off");
                    // The value is stored before the mode is set. setDefaultNightMode can recreate
                    // this activity, and the recreated onCreate must find the new value to check
                    // the right option.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (checkedId == R.id.rb_night_on) {
                    preferences.setNightMode("on");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    preferences.setNightMode("system");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it behaves like the system Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
