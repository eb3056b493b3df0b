/*
 * Keeps the user's profile, login flags, app settings and ad configuration in the private
 * "setting" SharedPreferences file. Profile strings, the password and the ad types and ids go
 * through CryptoHelper.decrypt before they are stored, and that method encrypts them with the
 * device key. They come back through CryptoHelper.encrypt, which decrypts them, so the file holds
 * ciphertext while callers get plain text. Plain flags, the category, night mode and the two ad
 * intervals are stored as they are. loadAdConfig copies the stored ad settings into AppConfig's
 * static fields, and saveAdConfig writes them.
 */
package com.quaroto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Keys under which values are stored; a few more keys ("sel_cat", "firstopen", "noti", "cat")
     * are inline literals in their accessors, and renaming any key leaves values saved under the
     * old name unreachable.
     */
    static String typeNativeKey = "type_native";
    static String startAppIdKey = "startapp_id";
    static String uidKey = "uid";
    static String nameKey = "name";
    static String emailKey = "email";
    static String mobileKey = "mobile";
    static String remKey = "rem";
    static String isReporterKey = "isreporter";
    static String passKey = "pass";
    static String autoLoginKey = "autologin";
    static String dpKey = "dp";
    static String loginTypeKey = "loginType";
    static String authIdKey = "auth_id";
    static String nightModeKey = "nightmode";
    static String isLoggedKey = "islogged";
    static String isBannerKey = "isbanner";
    static String isInterKey = "isinter";
    static String isNativeKey = "isnative";
    static String idBannerKey = "id_banner";
    static String idInterKey = "id_inter";
    static String idNativeKey = "id_native";
    static String nativePosKey = "native_pos";
    static String interPosKey = "inter_pos";
    static String typeBannerKey = "type_banner";
    static String typeInterKey = "type_inter";
    /**
     * One editor is taken in the constructor and shared by every setter; each apply writes
     * everything put on it so far, asynchronously.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor e;
    CryptoHelper crypto;
    public AppPreferences(Context context){
        // Creating the helper creates or loads the symmetric key, so every AppPreferences
        // construction touches the key store.
        crypto = new CryptoHelper(context);
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        e = prefs.edit();
    }
    public void setReporter(Boolean value){
        e.putBoolean(isReporterKey, value);
        e.apply();
    }
    public void setCategorySelected(Boolean value){
        e.putBoolean("sel_cat", value);
        e.apply();
    }
    /**
     * Stores a whole login session in one apply: the eight strings are encrypted, while rem and
     * isReporter are stored plain and must be non-null because putBoolean unboxes them.
     */
    public void saveUser(String uid, String name, String mobile, String email, String dp, String authId, Boolean isReporter, Boolean rem, String pw, String loginType) {
        e.putBoolean(remKey, rem);
        e.putString(uidKey, crypto.decrypt(uid));
        e.putString(nameKey, crypto.decrypt(name));
        e.putString(mobileKey, crypto.decrypt(mobile));
        e.putString(emailKey, crypto.decrypt(email));
        e.putString(passKey, crypto.decrypt(pw));
        e.putString(dpKey, crypto.decrypt(dp));
        e.putString(loginTypeKey, crypto.decrypt(loginType));
        e.putString(authIdKey, crypto.decrypt(authId));
        e.putBoolean(isReporterKey, isReporter);
        e.apply();
    }
    public void setDisplayPicture(String dp){
        e.putString(dpKey, crypto.decrypt(dp));
        e.apply();
    }
    /**
     * Any remember-me change also blanks the stored password, writing "" directly, without the
     * encryption saveUser applies.
     */
    public void setRememberMe(Boolean rem){
        e.putBoolean(remKey, rem);
        e.putString(passKey, "");
        e.apply();
    }
    public void setEmail(String email){
        e.putString(emailKey, crypto.decrypt(email));
        e.apply();
    }
    public void setName(String name){
        e.putString(nameKey, crypto.decrypt(name));
        e.apply();
    }
    public void setMobile(String mobile){
        e.putString(mobileKey, crypto.decrypt(mobile));
        e.apply();
    }
    public void setFirstOpen(Boolean firstOpen){
        e.putBoolean("firstopen", firstOpen);
        e.apply();
    }
    public void setNotification(Boolean noti){
        e.putBoolean("noti", noti);
        e.apply();
    }
    public void setLogged(Boolean logged){
        e.putBoolean(isLoggedKey, logged);
        e.apply();
    }
    public void setCategory(String cat){
        e.putString("cat", cat);
        e.apply();
    }
    public void setNightMode(String nightMode){
        e.putString(nightModeKey, nightMode);
        e.apply();
    }
    public void setAutoLogin(Boolean value){
        e.putBoolean(autoLoginKey, value);
        e.apply();
    }
    /**
     * Encrypted fields are read back through crypto.encrypt, which decrypts; if decryption fails
     * the result is the literal text "null", not a Java null.
     */
    public String getAuthId(){
        return crypto.encrypt(prefs.getString(authIdKey, ""));
    }
    public String getCategory(){
        return prefs.getString("cat", "");
    }
    /**
     * With nothing stored, night mode reads as "system".
     */
    public String getNightMode(){return prefs.getString(nightModeKey, "system");}
    public Boolean getAutoLogin(){return prefs.getBoolean(autoLoginKey, false);}
    /**
     * First-open and notifications default to true when never set.
     */
    public Boolean getFirstOpen(){return prefs.getBoolean("firstopen", true);}
    public Boolean getNotification(){return prefs.getBoolean("noti", true);}
    /**
     * getRememberMe and isRememberMe read the same key with the same default.
     */
    public Boolean getRememberMe(){return prefs.getBoolean(remKey, false);}
    /**
     * Reporter status defaults to true, unlike the other account flags.
     */
    public Boolean getReporter(){return prefs.getBoolean(isReporterKey, true);}
    public Boolean getCategorySelected(){return prefs.getBoolean("sel_cat", false);}
    public String getLoginType(){return crypto.encrypt(prefs.getString(loginTypeKey, ""));}
    public String getPassword(){return crypto.encrypt(prefs.getString(passKey, ""));}
    public String getDisplayPicture(){return crypto.encrypt(prefs.getString(dpKey, ""));}
    public String getEmail(){return crypto.encrypt(prefs.getString(emailKey, ""));}
    public String getUid(){return crypto.encrypt(prefs.getString(uidKey, ""));}
    public String getMobile(){return crypto.encrypt(prefs.getString(mobileKey, ""));}
    public String getName(){return crypto.encrypt(prefs.getString(nameKey, ""));}
    public boolean isLogged(){return prefs.getBoolean(isLoggedKey, false);}
    public Boolean isRememberMe(){return prefs.getBoolean(remKey, false);}
    /**
     * Start-up defaults: puts the stored ad config into AppConfig.
     */
    public void initDefaults(){
        loadAdConfig();
    }
    /**
     * Type and id strings written by saveAdConfig are ciphertext and are decrypted here before
     * reaching AppConfig. When nothing was saved, the flags read false, ids empty, and the
     * intervals 5 and 9.
     */
    public void loadAdConfig(){
        AppConfig.isBannerAd = prefs.getBoolean(isBannerKey,false);
        AppConfig.isInterAd = prefs.getBoolean(isInterKey,false);
        AppConfig.isNativeAd = prefs.getBoolean(isNativeKey,false);

        AppConfig.bannerAdType = crypto.encrypt(prefs.getString(typeBannerKey,"admob"));
        AppConfig.interAdType = crypto.encrypt(prefs.getString(typeInterKey,"admob"));
        AppConfig.nativeAdType = crypto.encrypt(prefs.getString(typeNativeKey,"admob"));

        AppConfig.bannerAdId = crypto.encrypt(prefs.getString(idBannerKey,""));
        AppConfig.interAdId = crypto.encrypt(prefs.getString(idInterKey,""));
        AppConfig.nativeAdId = crypto.encrypt(prefs.getString(idNativeKey,""));

        AppConfig.startAppId = crypto.encrypt(prefs.getString(startAppIdKey,""));

        // The counts saved as posInterstitial and posNative become these intervals.
        AppConfig.interAdInterval = prefs.getInt(interPosKey,5);
        AppConfig.nativeAdInterval = prefs.getInt(nativePosKey,9);
    }
    /**
     * Counterpart of loadAdConfig: the three types, three ids and the StartApp id are encrypted,
     * the flags and the two position counts stay plain, and all of them are written in one apply.
     */
    public void saveAdConfig(boolean isBanner, boolean isInter, boolean isNative, String typeBanner, String typeInterstitial, String typeNative, String idBanner, String idInterstitial, String idNative, String idStartApp, int posInterstitial, int posNative){

        e.putBoolean(isBannerKey,isBanner);
        e.putBoolean(isInterKey,isInter);
        e.putBoolean(isNativeKey,isNative);

        e.putString(typeBannerKey,crypto.decrypt(typeBanner));
        e.putString(typeInterKey,crypto.decrypt(typeInterstitial));
        e.putString(typeNativeKey,crypto.decrypt(typeNative));

        e.putString(idBannerKey,crypto.decrypt(idBanner));
        e.putString(idInterKey,crypto.decrypt(idInterstitial));
        e.putString(idNativeKey,crypto.decrypt(idNative));

        e.putString(startAppIdKey,crypto.decrypt(idStartApp));

        e.putInt(interPosKey,posInterstitial);
        e.putInt(nativePosKey,posNative);
        e.apply();
    }
}
