/*
 * Hosts the main screen, where a navigation drawer either swaps a content fragment into the frame
 * or starts another activity, and the toolbar title follows the fragment shown. On creation it
 * wires the toolbar, drawer and menu and shows Home. It then requests app details from the server
 * when the network is up; otherwise it starts ads and loads data offline. The app-details reply
 * decides between an update dialog and starting ads with online loading, saves the ad settings and
 * preloads an interstitial loader. Because fragments change through showFragment, which leaves at
 * most one back-stack entry, a back press either pops that entry or asks before exiting.
 */
package com.quaroto.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.AdCallback;
import app.callbacks.StringResultCallback;
import app.news.latest.CategoryFragment;
import app.news.latest.HomeFragment;
import app.news.latest.LatestFragment;
import app.news.latest.LatestNewsFragment;
import app.news.latest.LatestNewsFragment2;

import app.news.tasks.AppDetailsTask;

import com.quaroto.utils.AdHelper;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppLovinAdLoader;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.DatabaseHelper;
import com.quaroto.utils.FacebookAdLoader;
import com.quaroto.utils.NetworkHelper;
import com.quaroto.utils.StartAppAdLoader;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import okhttp3.RequestBody;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    FragmentManager fragmentManager;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    Toolbar toolbar;
    NavigationView navigationView;
    AppPreferences sessionManager;
    DatabaseHelper databaseHelper;
    /**
     * Drawer menu items are looked up once in onCreate, and onResume relies on them being non-null
     * to refresh the login entry and the upload item's visibility.
     */
    MenuItem loginItem, profileItem, uploadItem;
    NetworkHelper appUtils;
    AdHelper adHelper;
    LinearLayout adContainer;

    /**
     * Only the positive button finishes the activity; the negative button's empty handler just
     * lets the dialog dismiss.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Fragment items go through showFragment, which also sets the action bar title, and the
        // category, video and favourite items set the toolbar title again afterwards. Settings,
        // profile and upload open separate activities and sharing sends a plain-text store link,
        // so the current fragment stays in place for those.
        switch (menuItem.getItemId()) {
            case R.id.nav_home: {
                showFragment(new HomeFragment(), getString(R.string.home), fragmentManager);
                break;
            }
            case R.id.nav_latest: {
                showFragment(new LatestNewsFragment2(), getString(R.string.latest), fragmentManager);
                break;
            }
            case R.id.nav_cat: {
                showFragment(new CategoryFragment(), getString(R.string.categories), fragmentManager);
                toolbar.setTitle(getString(R.string.categories));
                break;
            }
            case R.id.nav_video: {
                showFragment(new LatestFragment(), getString(R.string.video_news), fragmentManager);
                toolbar.setTitle(getString(R.string.video_news));
                break;
            }
            case R.id.nav_fav: {
                showFragment(new LatestNewsFragment(), getString(R.string.favourite), fragmentManager);
                toolbar.setTitle(getString(R.string.favourite));
                break;
            }
            case R.id.nav_settings: {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            }
            case R.id.nav_shareapp: {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(i);
                break;
            }
            case R.id.nav_profile: {
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                break;
            }
            case R.id.nav_login: {
                appUtils.clickLogin();
                break;
            }  case R.id.nav_upload: {
                startActivity(new Intent(MainActivity.this, UploadsNewsActivity.class));
                break;
            }
        }
        // Runs for every item, including those that open another activity, so the tapped item is
        // always marked checked and the drawer closed; returning true keeps the selection shown.
        navigationView.setCheckedItem(menuItem.getItemId());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The screen below the top one is shown again after the back stack is popped: the
                // entry under it, or Home
                int count = fragmentManager.getBackStackEntryCount();
                // Example: with one entry, such as Latest, count is 1, so the name falls back to
                // Home, the Home item is checked and the title reads Home before the pop.
                String fragmentName = count > 1 ? fragmentManager.getBackStackEntryAt(count - 2).getName() : getString(R.string.home);
                if (fragmentName.equals(getString(R.string.home))) {
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(fragmentName);
                // The title is set before the pop; with a non-empty stack, super pops the top
                // fragment entry rather than finishing.
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionManager = new AppPreferences(this);
        // Sends the stored user id to OneSignal under the user_id tag.
        OneSignal.sendTag("user_id", sessionManager.getUid());
        adContainer = findViewById(R.id.ll_adView);
        appUtils = new NetworkHelper(this);
        appUtils.setupWindow(getWindow());
        databaseHelper = new DatabaseHelper(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides, and syncState makes the toolbar icon match the
        // drawer's current state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        loginItem = navigationView.getMenu().findItem(R.id.nav_login);
        profileItem = navigationView.getMenu().findItem(R.id.nav_profile);
        uploadItem = navigationView.getMenu().findItem(R.id.nav_upload);
        updateLoginMenu(loginItem, profileItem, this);
        // Home goes through replace with no back-stack entry, so a back press from Home reaches
        // the exit dialog.
        showFragment(new HomeFragment(), getString(R.string.home), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
        // Once the ad helper reports completion, the callback shows the banner in the ad
        // container.
        adHelper = new AdHelper(this, new AdCallback() {
            @Override
            public void onComplete() {
                appUtils.showBannerAd(adContainer);
            }
        });
        if (appUtils.isNetworkAvailable()) {
            fetchAppDetails();
        } else {
            adHelper.start();
            databaseHelper.loadOffline();
            appUtils.showMessage(getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the database can throw; the exception is only printed, so super.onDestroy still
        // runs.
        try {
            databaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // loginItem stays null only until onCreate finds it. Refreshing here picks up a login
        // state that changed while this activity was in the background, and the upload entry is
        // shown only for reporters.
        if (loginItem != null) {
            updateLoginMenu(loginItem, profileItem, this);
            uploadItem.setVisible(sessionManager.getReporter());
        }
        super.onResume();
    }

    public void fetchAppDetails() {
        // The user id is the only non-empty string among the request fields besides the action
        // name.
        RequestBody params = appUtils.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", sessionManager.getUid(), "", null, null);
        AppDetailsTask appDetailsTask = new AppDetailsTask(MainActivity.this, new StringResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String response, String status, String errMsg, String category) {
                // A status of -1 leads to the unauthorized-access dialog with the server's
                // message; any other status continues with the reply.
                if (!status.equals("-1")) {
                    String versionCode = "";
                    try {
                        versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Example: installed code 12 against appVersion "13" with isUpdate true shows
                    // the update dialog and skips starting ads and online loading. When the
                    // versions match, the else branch runs instead.
                    if (AppConfig.isUpdate && !AppConfig.appVersion.equals(versionCode)) {
                        appUtils.showUpdateDialog(AppConfig.updateMessage, false);
                    } else {
                        adHelper.start();
                        databaseHelper.loadOnline();
                    }
                    // The category from the reply is stored only for a logged-in user.
                    if (sessionManager.isLogged()) {
                        sessionManager.setCategory(category);
                    }
                    appUtils.syncData();
                    // Ad settings are saved after every non-error reply, whether or not an update
                    // is required.
                    sessionManager.saveAdConfig(AppConfig.isBannerAd, AppConfig.isInterAd, AppConfig.isNativeAd, AppConfig.bannerAdType, AppConfig.interAdType, AppConfig.nativeAdType, AppConfig.bannerAdId, AppConfig.interAdId, AppConfig.nativeAdId, AppConfig.startAppId, AppConfig.interAdInterval, AppConfig.nativeAdInterval);
                    // An interstitial is preloaded only when enabled, with the loader chosen by
                    // the configured type string; a type not listed loads nothing. The AppLovin
                    // loader gets the activity, while the others get the application context.
                    if (AppConfig.isInterAd) {
                        switch (AppConfig.interAdType) {
                            case "admob":
                            case "facebook":
                                new FacebookAdLoader(getApplicationContext()).load();
                                break;
                            case "startapp":
                                new StartAppAdLoader(getApplicationContext()).load();
                                break;
                            case "applovins":
                                new AppLovinAdLoader(MainActivity.this).load();
                                break;
                        }
                    }
                } else {
                    appUtils.showErrorDialog(getString(R.string.error_unauth_access), errMsg);
                }
            }
        }, params);
        // execute starts the task, and the reply arrives later through onResult.
        appDetailsTask.execute();

    }


    /**
     * Clears the back stack, then either shows Home as a plain replace with no entry, or removes
     * the fragment on top and adds the new one with a back-stack entry. The name serves as the
     * fragment tag, the back-stack entry name and the action bar title, and onBackPressed compares
     * it against the Home string.
     */
    public void showFragment(Fragment fragment, String fragName, FragmentManager manager) {
        // popBackStack only queues a pop, so the count does not change during the loop and one pop
        // is queued for each existing entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        // The pops run now, so the fragment removed below is the one they leave shown
        manager.executePendingTransactions();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!fragName.equals(getString(R.string.home))) {
            // The last fragment in the manager's list is treated as the one shown. Since it is
            // removed in the same transaction that adds the new one, popping that entry brings it
            // back.
            transaction.remove(manager.getFragments().get(manager.getFragments().size() - 1));
            transaction.add(R.id.frame_nav, fragment, fragName);
            transaction.addToBackStack(fragName);
        } else {
            transaction.replace(R.id.frame_nav, fragment, fragName);
        }
        transaction.commit();
        getSupportActionBar().setTitle(fragName);
    }

    /**
     * Logged in, the item reads logout and the profile entry is visible; logged out, it reads
     * login and the profile entry is hidden. The upload entry is handled separately in onResume.
     */
    public void updateLoginMenu(MenuItem loginItem, MenuItem profileItem, Context mContext) {
        if (sessionManager.isLogged()) {
            loginItem.setTitle(mContext.getResources().getString(R.string.logout));
            loginItem.setIcon(mContext.getResources().getDrawable(R.drawable.logout));
            profileItem.setVisible(true);
        } else {
            loginItem.setTitle(mContext.getResources().getString(R.string.login));
            loginItem.setIcon(mContext.getResources().getDrawable(R.drawable.login));
            profileItem.setVisible(false);
        }
    }
}
