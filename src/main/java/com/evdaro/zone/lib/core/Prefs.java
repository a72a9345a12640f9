/*
 * Typed getters and setters over the shared preferences of the inherited commons Prefs, covering
 * feature flags, launch and database-init markers, update timing and server URLs. Each setter
 * writes one key and commits at once, so the value is persisted before it returns. URL getters
 * pass a preference key and a string resource to the inherited getBaseUrl. The base and image URLs
 * also keep a saved-entry list of three slots under a separate key.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.core.deviceauth.Util;

import java.util.List;

/**
 * The key strings below are the stored names, and renaming one strands values already saved under
 * the old name.
 */
public class Prefs extends com.evdaro.psdg.android.commons.Prefs {
    /****************************************************
     * Preferences saved in the shared preferences file *
     ****************************************************/
    private static final String PREF_IS_ENABLED = "isEnabled";
    /**
     * isFactoryDefault and setFactoryDefault read and write this key, not one named after them.
     */
    private static final String PREF_IS_ACTIVE = "isActive";

    private static final String       PREF_FIRST_LAUNCH       = "firstLaunch";
    private static final String       PREF_DB_INIT            = "dbLoaded";
    private static final String       PREF_LAUNCH_VER         = "launchVersion";

    /**
     * This key is public so other code can name it, and getLastAppVersionForContent returns 0
     * until it is first set.
     */
    public static final String        PREF_LAST_APP_VERSION_FOR_CONTENT = "lastAppVersionForContent";

    public static final String        PREF_BASE_URL                 = "baseUrl";
    /**
     * The _SAVE keys name the saved-entry lists, kept apart from the current value held under the
     * plain key.
     */
    public static final String        PREF_BASE_URL_SAVE            = "baseUrlSave";

    public static final String        PREF_IMG_BASE_URL             = "imgBaseUrl";
    public static final String        PREF_IMG_BASE_URL_SAVE        = "imgBaseUrlSave";
    private static final String       PREF_POLL_INTERVAL            = "pollInterval";
    private static final String       PREF_RETRY_INTERVAL           = "retryInterval";
    public static final String        PREF_ACCOUNT_DATA_URL         = "zonesgUrl";
    private static final String       PREF_AUTO_UPDATE_ZONE         = "autoUpdateZone";
    private static final String       PREF_LOGIN_DATA_URL           = "loginDataUrl";
    private static final String       PREF_LOGIN_DATA_EXTRA         = "loginDataExtra";

    private static final String       PREF_TEST_CONTENT             = "testContent";

    public static final String        PREF_DISPLAY_NOTIFICATIONS    = "displayNotifications";
    private static final String       PREF_DISPLAY_NOTIFICATIONS_REPORTED = "displayNotificationsReported";

    public static final String        PREF_SHOW_ERROR_DETAILS       = "showErrorDetails";
    public static final String        PREF_USE_HTTP_FOR_FEED        = "useHttpForFeed";

    private static final String       PREF_INTERCEPT_CARE_CALLS     = "interceptCareCalls";

    private static final String PREF_LAST_UPDATE = "lastUpdate";
    private static final String PREF_NEXT_UPDATE = "nextUpdate";

    private static final String PREF_CLEAR_DATA        = "clearData";

    private static final String PREF_DVP_URL_DEBUG_MODE = "dvpUrlDebugMode";
    private static final String PREF_WDS_URL           = "wdsUrl";
    private static final String PREF_TRENDER_BASE_URL  = "trenderBaseUrl";
    private static final String PREF_GEOCODE_URL       = "geocodeUrl";
    private static final String PREF_QUIXEY_SUGGEST_URL = "quixeySuggestUrl";

    /**
     * prefsId is handed to the inherited Prefs, while the one-argument form leaves that choice to
     * it.
     */
    public Prefs(Context context, String prefsId) {
        super(context, prefsId);
    }

    public Prefs(Context context) {
        super(context);
    }

    public void setEnabled(boolean setting) {
        // commit blocks until the value is written, unlike apply.
        getShared().edit().putBoolean(PREF_IS_ENABLED, setting).commit();
    }

    /**
     * The caller supplies the default, so an unset key can read differently at different call
     * sites.
     */
    public boolean isEnabled(boolean defaultValueOfEnabler) {
        return getShared().getBoolean(PREF_IS_ENABLED, defaultValueOfEnabler);
    }

    public void setFactoryDefault(boolean setting) {
        getShared().edit().putBoolean(PREF_IS_ACTIVE, setting).commit();
    }

    public boolean isFactoryDefault(boolean defaultValueOfActive) {
        return getShared().getBoolean(PREF_IS_ACTIVE, defaultValueOfActive);
    }

    public void setTestContent(boolean setting) {
        getShared().edit().putBoolean(PREF_TEST_CONTENT, setting).commit();
    }

    public boolean isTestContent() {
        return getShared().getBoolean(PREF_TEST_CONTENT, false);
    }

    public void setDisplayNotifications(boolean setting) {
        getShared().edit().putBoolean(PREF_DISPLAY_NOTIFICATIONS, setting).commit();
    }

    /**
     * Defaults to true, so notifications are allowed until false is stored.
     */
    public boolean mayDisplayNotifications() {
        return getShared().getBoolean(PREF_DISPLAY_NOTIFICATIONS, true);
    }
    
    public void setShowErrorDetails(boolean setting) {
        getShared().edit().putBoolean(PREF_SHOW_ERROR_DETAILS, setting).commit();
    }

    public boolean showErrorDetails() {
        // Defaults to false, so error details stay hidden unless turned on.
        return getShared().getBoolean(PREF_SHOW_ERROR_DETAILS, false);
    }
    
    public void setUseHttpForFeed(boolean setting) {
        getShared().edit().putBoolean(PREF_USE_HTTP_FOR_FEED, setting).commit();
    }

    public boolean useHttpForFeed() {
        return getShared().getBoolean(PREF_USE_HTTP_FOR_FEED, false);
    }

    public void setDisplayNotificationsReported(boolean setting) {
        getShared().edit().putBoolean(PREF_DISPLAY_NOTIFICATIONS_REPORTED, setting).commit();
    }

    /**
     * Reads true until a value is stored, so an unset flag counts as already reported.
     */
    public boolean getMayDisplayNotificationsReported() {
        return getShared().getBoolean(PREF_DISPLAY_NOTIFICATIONS_REPORTED, true);
    }

    public void setInterceptCareCall(boolean setting) {
        getShared().edit().putBoolean(PREF_INTERCEPT_CARE_CALLS, setting).commit();
    }

    public boolean getMayInterceptCareCall() {
        return getShared().getBoolean(PREF_INTERCEPT_CARE_CALLS, true);
    }

    public boolean isFirstLaunch(){
        // Reads true while no key is stored, until setFirstLaunch(false) is called.
        return getShared().getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean value){
        SharedPreferences.Editor edit = getShared().edit();
        edit.putBoolean(PREF_FIRST_LAUNCH, value);
        edit.commit();
    }

    public boolean isDbInitialized(){
        // False until setDbInit(true) is stored.
        return getShared().getBoolean(PREF_DB_INIT, false);
    }

    public void setDbInit(boolean value){
        SharedPreferences.Editor edit = getShared().edit();
        edit.putBoolean(PREF_DB_INIT, value);
        edit.commit();
    }

    public int getLaunchVersion(){
        // 0 means no launch version has been stored.
        return getShared().getInt(PREF_LAUNCH_VER, 0);
    }

    public void setLaunchVersion(int value){
        SharedPreferences.Editor edit = getShared().edit();
        edit.putInt(PREF_LAUNCH_VER, value);
        edit.commit();
    }

    public int getLastAppVersionForContent(){
        return getShared().getInt(PREF_LAST_APP_VERSION_FOR_CONTENT, 0);
    }

    public void setLastAppVersionForContent(int value){
        SharedPreferences.Editor edit = getShared().edit();
        edit.putInt(PREF_LAST_APP_VERSION_FOR_CONTENT, value);
        edit.commit();
    }

    public String getBaseUrl() {
        return getBaseUrl(PREF_BASE_URL, R.string.base_url);
    }

    public void setBaseUrl(String value) {
        setBaseUrl(PREF_BASE_URL, value);
    }

    public void clearBaseUrl() {
        clearBaseUrl(PREF_BASE_URL);
        // Resets the stored value and all three saved-entry slots together.
        clearBaseUrlEntries(PREF_BASE_URL_SAVE, 3);
    }

    public boolean isCustomBaseUrl() {
        // True when a value is stored under the base URL key, in contrast to getDefaultBaseUrl,
        // which reads only the resource.
        return hasValueFor(PREF_BASE_URL);
    }

    public String getDefaultBaseUrl() {
        return getContext().getString(R.string.base_url);
    }
    
    public String[] getBaseUrlEntriesAsArray() {
        // Every base URL entry call passes the same slot count of 3.
        return getBaseUrlEntriesAsArray(Prefs.PREF_BASE_URL_SAVE, 3);
    }

    public List<String> getBaseUrlEntries() {
        return getBaseUrlEntries(Prefs.PREF_BASE_URL_SAVE, 3);
    }

    public void addBaseUrlEntry(String entry) {
        addBaseUrlEntry(entry, Prefs.PREF_BASE_URL_SAVE, 3);
    }

    public String getImageBaseUrl() {
        return getBaseUrl(PREF_IMG_BASE_URL, R.string.img_base_url);
    }

    public void setImageBaseUrl(String value) {
        setBaseUrl(PREF_IMG_BASE_URL, value);
    }

    public void clearImgBaseUrl() {
        // Same reset as clearBaseUrl, for the image URL and its own entry list.
        clearBaseUrl(PREF_IMG_BASE_URL);
        clearBaseUrlEntries(PREF_IMG_BASE_URL_SAVE, 3);
    }

    public String[] getImageBaseUrlEntriesAsArray() {
        return getBaseUrlEntriesAsArray(Prefs.PREF_IMG_BASE_URL_SAVE, 3);
    }

    public List<String> getImageBaseUrlEntries() {
        return getBaseUrlEntries(Prefs.PREF_IMG_BASE_URL_SAVE, 3);
    }

    /**
     * Adds into the image URL's own three-slot list, kept apart from the base URL entries.
     */
    public void addImageBaseUrlEntry(String entry) {
        addBaseUrlEntry(entry, Prefs.PREF_IMG_BASE_URL_SAVE, 3);
    }

    public long getPollInterval(long defaultValue) {
        // The caller's default applies only when no interval has been stored.
        return getShared().getLong(PREF_POLL_INTERVAL, defaultValue);
    }

    /** Defaults to one day */
    public long getPollInterval() {
        // 86400000 ms = 24 h × 60 min × 60 s × 1000 ms.
        return getPollInterval(86400000L);
    }

    /**
     * Stored in milliseconds, matching the defaults above.
     */
    public void setPollInterval(long value) {
        SharedPreferences.Editor edit = getShared().edit();
        edit.putLong(PREF_POLL_INTERVAL, value);
        edit.commit();
    }

    public long getRetryInterval(long defaultValue) {
        return getShared().getLong(PREF_RETRY_INTERVAL, defaultValue);
    }

    /** Defaults to one hour */
    public long getRetryInterval() {
        // 3600000 ms = 60 min × 60 s × 1000 ms.
        return getRetryInterval(3600000L);
    }

    public void setRetryInterval(long value) {
        SharedPreferences.Editor edit = getShared().edit();
        edit.putLong(PREF_RETRY_INTERVAL, value);
        edit.commit();
    }

    public long getLastUpdate() {
        // Returns 0 until an update time is stored.
        return getShared().getLong(PREF_LAST_UPDATE, 0);
    }

    public void setLastUpdate(long value) {
        SharedPreferences.Editor edit = getShared().edit();
        edit.putLong(PREF_LAST_UPDATE, value);
        edit.commit();
    }

    public long getNextScheduledUpdate() {
        // Also 0 until setNextScheduledUpdate stores a time.
        return getShared().getLong(PREF_NEXT_UPDATE, 0);
    }

    public void setNextScheduledUpdate(long value) {
        SharedPreferences.Editor edit = getShared().edit();
        edit.putLong(PREF_NEXT_UPDATE, value);
        edit.commit();
    }

    public boolean shouldClearData() {
        // False until setClearData(true) is stored, and it stays set until false is written.
        return getShared().getBoolean(PREF_CLEAR_DATA, false);
    }

    public void setClearData(boolean value) {
        SharedPreferences.Editor edit = getShared().edit();
        edit.putBoolean(PREF_CLEAR_DATA, value);
        edit.commit();
    }

    public String getAccountDataUrl() {
        return getBaseUrl(PREF_ACCOUNT_DATA_URL, R.string.zone_sg_url);
    }

    public String resolveAccountDataUrl() {
        String url = getAccountDataUrl();
        // The account data URL goes through Util.addAuthData here, while getAccountDataUrl returns
        // it without that step.
        url = Util.addAuthData(getContext(), url);
        return url;
    }

    /**
     * The stored login data URL with auth data added; null if none is stored. The value "extra"
     * tells that the login data is the JSON text stored under the login data extra preference.
     */
    public String resolveLoginDataUrl() {
        String url = getShared().getString(PREF_LOGIN_DATA_URL, null);
        if (url != null) {
            url = Util.addAuthData(getContext(), url);
        }
        return url;
    }

    public String getLoginDataExtra() {
        // Null when nothing is stored, and no setter for this key or the login data URL is defined
        // here.
        return getShared().getString(PREF_LOGIN_DATA_EXTRA, null);
    }

    public void setAccountDataUrl(String value) {
        // Uses the same helper as the other base URLs but keeps no saved-entry list, so
        // clearAccountDataUrl resets only the value.
        setBaseUrl(PREF_ACCOUNT_DATA_URL, value);
    }

    public void clearAccountDataUrl() {
        clearBaseUrl(PREF_ACCOUNT_DATA_URL);
    }

    public boolean isCustomAccountDataUrl() {
        return hasValueFor(PREF_ACCOUNT_DATA_URL);
    }

    public boolean isAutoUpdateZone() {
        // False unless a value is stored, and no setter for it is defined here.
        return getShared().getBoolean(PREF_AUTO_UPDATE_ZONE, false);
    }

    /**
     * In debug mode the server URLs stored in these preferences, such as getWdsUrl, take the place
     * of the configured ones.
     */
    public boolean isDvpUrlInDebugMode() {
        // Reads false until a true value is stored, and no setter is defined here.
        return getShared().getBoolean(PREF_DVP_URL_DEBUG_MODE, false);
    }

    /**
     * Returns "" when no WDS URL is stored.
     */
    public String getWdsUrl() {
        return getShared().getString(PREF_WDS_URL, "");
    }

    /**
     * The base URL of the voice service status server; the resource string unless one is stored.
     */
    public String getTrenderBaseUrl() {
        return getBaseUrl(PREF_TRENDER_BASE_URL, R.string.base_trender_url);
    }

    /**
     * The store locator's reverse-geocoding URL, with {latitude} and {longitude} to fill in; the
     * resource string unless one is stored.
     */
    public String getGeocodeUrl() {
        return getBaseUrl(PREF_GEOCODE_URL, R.string.geocode_url);
    }

    /**
     * The app search suggest URL; the resource string unless one is stored.
     */
    public String getQuixeySuggestUrl() {
        return getBaseUrl(PREF_QUIXEY_SUGGEST_URL, R.string.quixey_suggest_url);
    }
}
