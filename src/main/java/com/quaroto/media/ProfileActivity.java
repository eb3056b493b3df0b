/*
 * Shows the signed-in user's profile and, for reporters, a paged list of the news they uploaded,
 * with native ads mixed in. onCreate wires the views and, depending on the login and reporter
 * flags stored in session, calls loadProfile. loadProfile saves the returned fields into session,
 * redraws the header and then, for a reporter, starts loadNews. loadNews requests one page at a
 * time, appends the items to the items list, inserts null slots for ads and calls updateList,
 * which builds the adapter on the first load and only notifies it on later scroll loads.
 * Non-reporters can ask for reporter access through requestReporter, directly or through the admin
 * dialog, while onResume and the sticky bus handler onDelete react to changes made on other
 * screens.
 */
package com.quaroto.media;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapters.NewsAdapter;
import app.callbacks.BooleanFlagCallback;
import app.callbacks.NewsPageCallback;
import app.callbacks.TripleStringCallback;
import app.core.Counter;
import app.core.GlobalBus;
import app.core.models.NewsItem;
import app.tasks.LoadProfileTask;
import app.core.tasks.NewsLoadTask;
import app.tasks.ReporterRequestTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.EndlessScrollListener;
import com.quaroto.utils.NetworkHelper;
import com.quaroto.utils.SharedListHolder;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends AppCompatActivity {

    Toolbar toolbar;

    NetworkHelper helper;
    AppPreferences session;

    RecyclerView newsList;
    NewsAdapter adapter;
    ArrayList<NewsItem> items;

    RoundedImageView profileImage;
    TextView emailText,mobileText,notLoggedText,helloText;

    ProgressDialog progressDialog;

    MaterialButton applyReporterButton,addNewsButton;

    CircularProgressBar loadingBar;

    /**
     * page is the next page number sent to the server, starting at 1. loadedCount totals the news
     * items received, without ad slots, and is compared with the server's total count so that no
     * ad slot trails the final item.
     */
    int page = 1,loadedCount = 0;
    /**
     * endReached stops scroll loads after an empty page or a missing network. refreshing tells
     * updateList whether to reuse the current adapter (true) or build a new one (false).
     */
    Boolean endReached = false,refreshing = false;

    /**
     * Kept as a field so the success callback in requestReporter can close it.
     */
    Dialog adminDialog;

    // EMPTY LAYOUT
    TextView emptyMessageText;
    AppCompatButton retryButton;
    LinearLayout emptyLayout;
    /**
     * Text that updateEmptyState shows when the list is empty; loadNews overwrites it with the
     * no-news text or the reason for the last failure.
     */
    String emptyMessage;

    /**
     * Builds the dialog that login types other than normal use to send credentials with the
     * reporter request. Both fields must be non-blank after trimming before requestReporter runs,
     * and the dialog stays open until a request succeeds.
     */
    private void showAdminDialog(){

        adminDialog = new Dialog(this);
        adminDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adminDialog.setContentView(R.layout.layout_dialog_admin);
        // isRTL is a string resource compared with the literal "true"; any other value keeps the
        // default direction.
        if(getString(R.string.isRTL).equals("true")){
            adminDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Width and background are set after setContentView; the transparent window background
        // leaves only the layout's own background visible.
        adminDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adminDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatButton adminBtn = adminDialog.findViewById(R.id.btn_admin_submit);
        AppCompatEditText adminEmail = adminDialog.findViewById(R.id.et_admin_email);
        AppCompatEditText adminPassword = adminDialog.findViewById(R.id.et_admin_password);

        adminEmail.setText(session.getEmail());
        // A blank stored email leaves the field editable so the user can type one; otherwise it is
        // locked to the session value.
        if(!adminEmail.getText().toString().trim().equals("")){
            adminEmail.setEnabled(false);
        }


        adminBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adminEmail.getText().toString().trim().equals("")){
                    Toast.makeText(ProfileActivity.this,getString(R.string.enter_email),Toast.LENGTH_SHORT).show();
                }
                else if(adminPassword.getText().toString().trim().equals("")){
                    Toast.makeText(ProfileActivity.this,getString(R.string.enter_password),Toast.LENGTH_SHORT).show();
                }
                else{
                    // The untrimmed text is sent; trimming above is used only for the blank
                    // checks.
                    requestReporter(adminEmail.getText().toString(),adminPassword.getText().toString());
                }

            }
        });

        adminDialog.show();


    }

    /**
     * Sends the reporter request with the given credentials (empty strings for normal logins) and
     * the user id. On result "1" the server message is toasted and the apply button is disabled,
     * labelled with the applied text or, if not applied, the server message. Any other result only
     * shows an error toast and leaves the button usable for another try. Without network nothing
     * is sent.
     */
    private void requestReporter(String email,String password){
        if(helper.isNetworkAvailable()){
            ReporterRequestTask task = new ReporterRequestTask(new TripleStringCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }
                @Override
                public void onResult(String result, String applied, String msg) {
                    progressDialog.dismiss();
                    if(result.equals("1")){
                        Toast.makeText(ProfileActivity.this,msg,Toast.LENGTH_SHORT).show();
                        if(applied.equals("1")){
                            applyReporterButton.setText(getString(R.string.applied_reporter));
                        }
                        else{
                            // NOT APPLIED
                            applyReporterButton.setText(msg);
                        }
                        applyReporterButton.setEnabled(false);
                        if(adminDialog != null && adminDialog.isShowing()){
                            adminDialog.dismiss();
                        }
                    }
                    else{
                        Toast.makeText(ProfileActivity.this,getString(R.string.err_server_no_conn),Toast.LENGTH_SHORT).show();
                    }
                }
            } , helper.buildRequest("reporter_request",  0,"", "", "", "", "", "", email, password, "", "", session.getUid(),"", null, null));
            // The callback's onStart shows the progress dialog, which is not cancelable, so the
            // screen stays blocked until onResult dismisses it.
            task.execute();
        }
        else{
            Toast.makeText(ProfileActivity.this,getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests native ads only once the list holds at least 10 entries, null ad slots included.
     * The configured network name maps to a code; an unknown name keeps -1, which matches no case,
     * so nothing loads. AdMob and Facebook share one AdLoader asking for 5 ads, StartApp preloads
     * 3 and passes the batch, and AppLovin only switches a flag on the adapter.
     */
    @SuppressLint("MissingPermission")
    private void loadAds(){

        if(AppConfig.isNativeAd){
            if(items.size() >= 10){
                int adType = -1;
                switch (AppConfig.nativeAdType){
                    case "admob" :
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
                switch (adType){
                    // ADMOB AND FB ADS
                    case 0:
                    case 1:
                        AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.nativeAdId);
                        AdLoader adLoader = builder.forNativeAd(
                                new NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded( NativeAd nativeAd) {
                                        // A failure while adding is printed and dropped instead of
                                        // being thrown out of the listener.
                                        try{
                                            adapter.addNativeAd(nativeAd);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                }).build();
                        Bundle extras = new Bundle();
                        // Without personalised consent, the npa extra set to "1" asks AdMob for
                        // non-personalised ads.
                        if (ConsentInformation.getInstance(this).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                            extras.putString("npa", "1");
                        }
                        // The second argument asks for 5 ads in one load, each handed to the
                        // adapter as it arrives.
                        adLoader.loadAds(new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                                        .build()
                                    , 5);
                        break;

                    // STARTAPP ADS
                    case 2:
                        final StartAppNativeAd nativeAd = new StartAppNativeAd(this);

                        nativeAd.loadAd(new NativeAdPreferences()
                                .setAdsNumber(3)                // Number of ads to preload.
                                .setAutoBitmapDownload(true)    // If set to true, image will be preloaded.
                                .setPrimaryImageSize(2), new AdEventListener() {

                            @Override
                            public void onReceiveAd(Ad ad) {
                                try{
                                    // The whole preloaded batch is handed over once the ads
                                    // arrive; a failed load does nothing.
                                    adapter.addStartAppAds(nativeAd.getNativeAds());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {
                            }
                        });
                        break;

                    // APPLOVINS
                    case 3:
                        // No AppLovin ad is requested here; the adapter is only told to use them.
                        adapter.setAppLovinAds(true);
                        break;
                }

            }
        }
    }

    /**
     * Fetches the page of the user's uploaded news given by page. The full-screen spinner appears
     * only while the list is empty, so scroll loads keep the list in view. Without network,
     * endReached is set and updateEmptyState shows the list, or the empty layout with the
     * no-connection message, so scrolling stops asking until retry clears the flag.
     */
    private void loadNews(){

        if(helper.isNetworkAvailable()){

            NewsLoadTask newsTask = new NewsLoadTask(new NewsPageCallback() {
                @Override
                public void onStart() {
                    if(items.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        newsList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String status, String msg, ArrayList<NewsItem> news, int count) {
                    if(result.equals("1")){
                        // status "-1" is an unauthorised-access reply and adds no items.
                        if(status.equals("-1")){
                            helper.showErrorDialog(getString(R.string.error_unauth_access),msg);
                        }
                        else{
                            // An empty page means no more news, so endReached blocks further
                            // scroll loads.
                            if(news.size() == 0){
                                endReached = true;
                                // On a first empty page the adapter has not been created yet, so
                                // this call fails and the error is printed and ignored.
                                try{
                                    adapter.hideFooter();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            else{

                                loadedCount += news.size();
                                for(int counter = 0; counter<news.size(); counter++){

                                    items.add(news.get(counter));

                                    // FOR NATIVE ADS
                                    if(AppConfig.isNativeAd){
                                        // Ad slots are null entries. newsDiff counts the news
                                        // added since the last null, or since the start when there
                                        // is none. Example with interval 5: items
                                        // [n,n,n,n,null,n,n,n,n,n] gives lastIndexOf(null)=4 and
                                        // newsDiff=10-5=5, so a null is added after the tenth
                                        // entry.
                                        int lastIndexOfNull = items.lastIndexOf(null);
                                        int newsDiff = items.size() - (lastIndexOfNull+1);
                                        if( (newsDiff % AppConfig.nativeAdInterval) == 0){
                                            // loadedCount already includes this whole page, so
                                            // equality with count means this page ends the data;
                                            // its last item then gets no trailing slot.
                                            if( !((news.size() - 1) == counter && loadedCount == count)){
                                                items.add(null);
                                            }
                                        }
                                    }

                                }
                                // page advances only after a non-empty page; a failed request
                                // leaves it unchanged, so retry asks for the same page again.
                                page++;

                            }
                            // Reset after each successful reply so a later empty list shows the
                            // no-news text and not an older error.
                            emptyMessage = getString(R.string.no_news_found);
                        }
                    }
                    else{
                        emptyMessage = getString(R.string.err_server_no_conn);
                    }

                    // updateList runs after success and failure alike; on the first load it builds
                    // the adapter and the empty state from whatever items exist.
                    updateList();
                    loadingBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest( "users_uploaded_news",page,"", "", "", "", "", "", "", "", "", "", session.getUid(),"", null, null));
            newsTask.execute();
        }
        else{
            endReached = true;
            // NO INTERNET
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Fetches the profile for the stored user id and dispatches on status. The reporter check at
     * the end reads session after any update, so a user who has just become a reporter gets the
     * list in the same pass, and a failed request falls back to the reporter flag stored earlier.
     */
    private void loadProfile(){

        LoadProfileTask profileTask = new LoadProfileTask(new BooleanFlagCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String msg, String name, String mail, String phone, String image, boolean reporter) {
                progressDialog.dismiss();
                if(result.equals("1")){

                    switch (status){
                        case "1" :
                            // Only status "1" writes to session; updateProfileViews then reads the
                            // new values back from it.
                            session.setName(name);
                            session.setEmail(mail);
                            session.setMobile(phone);
                            session.setDisplayPicture(image);
                            session.setReporter(reporter);
                            updateProfileViews();
                            break;
                        case "-1" :
                            helper.showErrorDialog(getString(R.string.error_unauth_access),msg);
                            break;
                        case "-2" :
                            helper.showMessage(msg);
                            break;
                        default:
                            // With false the message is ignored and the not-logged notice is
                            // hidden.
                            showNotLoggedMessage(false,msg);
                            break;
                    }

                }
                else{
                    Toast.makeText(ProfileActivity.this,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                }

                if(session.getReporter()){
                    loadNews();
                }
            }
        }, helper.buildRequest( "user_profile",  0,"", "", "", "", "", "", "", "", "", "", session.getUid(),"", null, null));
        profileTask.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors apply to the views this
        // activity inflates.
        Context context = ViewPumpContextWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Views and listeners are set up before any request starts, so the callbacks find them ready.
     * Reporters load the profile only when online and otherwise see the no-connection notice.
     * Non-reporters load it without a network check and get the apply button. Logged-out users see
     * only the not-logged notice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = findViewById(R.id.toolbar_pro);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        helper = new NetworkHelper(this);
        session = new AppPreferences(this);

        items = new ArrayList<>();
        // This screen loads its list itself; an earlier save elsewhere needs no reload here.
        AppConfig.newsUpdated = false;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user waits until each request's callback dismisses it.
        progressDialog.setCancelable(false);

        // EMPTY LAYOUT
        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessageText = findViewById(R.id.textView_empty_msg);
        retryButton = findViewById(R.id.button_empty_try);
        // Default empty text until a load replaces it.
        emptyMessage = getString(R.string.no_news_found);

        addNewsButton = findViewById(R.id.btn_details_add_news);
        applyReporterButton = findViewById(R.id.btn_profile_apply_reporter);
        newsList = findViewById(R.id.rv_profile);
        profileImage = findViewById(R.id.iv_prof);
        loadingBar = findViewById(R.id.progressBar_prof);
        emailText = findViewById(R.id.tv_prof_email);
        mobileText = findViewById(R.id.tv_prof_mobile);
        notLoggedText = findViewById(R.id.textView_notlog);

        helloText = findViewById(R.id.tv_details_hello);
        // The greeting uses the stored name first; updateProfileViews rewrites it once the profile
        // arrives.
        helloText.setText(getString(R.string.hello)+" "+session.getName()+",");

        LinearLayout adPlaceHolder = findViewById(R.id.ll_adView);
        helper.showBannerAd(adPlaceHolder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        newsList.setLayoutManager(layoutManager);
        newsList.setItemAnimator(new DefaultItemAnimator());

        // Scroll loads set refreshing to true, so updateList only notifies the existing adapter
        // instead of rebuilding it.
        newsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int counter, int total) {
                if(!endReached){
                    // A zero delay still posts the load to a later turn of the current looper
                    // instead of running it inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadNews();
                        }
                    }, 0);
                }
                else{
                    // NEWS END
                    adapter.hideFooter();
                }
            }
        });

        // Retry clears only the end flag; page, items and refreshing stay, so the page that last
        // failed is requested again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endReached = false;
                loadNews();
            }
        });

        addNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfileActivity.this, UploadsNewsActivity.class);
                startActivity(i);
            }
        });

        if(session.isLogged()){

            if(session.getReporter()){
                addNewsButton.setVisibility(View.VISIBLE);
                if(helper.isNetworkAvailable()){
                    loadProfile();
                }
                else{
                    showNotLoggedMessage(true,getString(R.string.err_internet_not_conn));
                }
            }
            else{
                addNewsButton.setVisibility(View.GONE);
                loadProfile();
                applyReporterButton.setVisibility(View.VISIBLE);
                applyReporterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Normal logins send empty credentials; the other login types first enter
                        // an email and password in the admin dialog.
                        if(session.getLoginType().equals("normal")){
                            requestReporter("","");
                        }
                        else{
                            showAdminDialog();
                        }
                    }
                });
            }

        }
        else{
            showNotLoggedMessage(true,getString(R.string.not_log));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // REFRESH DELETED NEWS USING LIVE BUS
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDelete(Counter event) {
        // Delivered on the main thread, including a sticky Counter posted before registration in
        // onStart. The list is replaced with the items in the shared holder. The event is removed
        // on both the success and failure paths so it is not delivered again on the next start.
        try{
            items.clear();
            items.addAll(SharedListHolder.getInstance().getItems());
            adapter.notifyDataSetChanged();
            GlobalBus.getBus().removeStickyEvent(event);
        }catch (Exception e){
            GlobalBus.getBus().removeStickyEvent(event);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back; the edit item opens ProfileEditActivity, whose successful save sets
        // AppConfig.profileUpdated for onResume.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:
                Intent i = new Intent(ProfileActivity.this,ProfileEditActivity.class);
                startActivity(i);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // The flag is cleared before the redraw, so one save leads to one redraw.
        if(AppConfig.profileUpdated){
            AppConfig.profileUpdated = false;
            updateProfileViews();
        }
        // Set by UploadsNewsActivity and UploadedNewsEditActivity after a save: the list reloads
        // from its first page.
        if(AppConfig.newsUpdated){
            AppConfig.newsUpdated = false;
            // All paging state is reset so loadNews asks for page 1 and updateList builds a new
            // adapter.
            items.clear();
            page = 1;
            loadedCount = 0;
            endReached = false;
            refreshing = false;
            loadNews();
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so bus events, the sticky delete event
        // included, reach only a started activity.
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Without refreshing, a new adapter is built over the same items list, the empty state is
     * updated and ads are requested; during scroll loads the adapter is only notified. Ads are
     * therefore requested only when an adapter is built. Exceptions are printed and swallowed.
     */
    public void updateList(){

        try{
            if(!refreshing){
                adapter = new NewsAdapter(ProfileActivity.this,items,true);
                newsList.setAdapter(adapter);
                updateEmptyState();
                loadAds();
            }
            else{
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void updateEmptyState(){
        loadingBar.setVisibility(View.GONE);
        // Null ad slots count as entries here, like news items.
        if(items.size() > 0){
            newsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else{
            emptyMessageText.setText(emptyMessage);
            newsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows msg in the notice; false hides it and ignores msg.
     */
    public void showNotLoggedMessage(Boolean show,String msg) {
        if(show){
            notLoggedText.setText(msg);
            notLoggedText.setVisibility(View.VISIBLE);
        }
        else{
            notLoggedText.setVisibility(View.GONE);
        }
    }

    public void updateProfileViews(){
        mobileText.setText(session.getMobile());
        emailText.setText(session.getEmail());
        helloText.setText(getString(R.string.hello)+" "+session.getName()+",");
        // A picture loads only when a URL is stored; otherwise the image view keeps what it
        // already shows.
        if(!session.getDisplayPicture().equals("")){
            RequestCreator requestCreator = Picasso.get().load(session.getDisplayPicture());
            requestCreator.placeholder(R.drawable.placeholder_prof);
            requestCreator.into(profileImage);
        }
        // Only the reporter case changes the buttons; nothing here shows the apply button again
        // for a non-reporter.
        if(session.getReporter()){
            addNewsButton.setVisibility(View.VISIBLE);
            applyReporterButton.setVisibility(View.GONE);
        }

    }
}
