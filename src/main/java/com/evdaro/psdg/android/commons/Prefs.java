/*
 * Wraps one SharedPreferences store, chosen when the object is built, and gives typed getters and
 * setters for app settings. These cover version and upgrade data, device identifiers that can be
 * overridden locally, base URLs with a short newest-first history, privacy statement acceptance
 * and crash-report flags. Each setter opens its own editor and calls commit, so each write is
 * persisted synchronously before the call returns. Identifier getters read a stored override
 * first, fall back to SystemProperties or Platform, and return an empty string instead of
 * throwing. Getters that fall back to a string resource or a version code depend on the Context
 * kept from construction.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evdaro.internal.Platform;
import com.evdaro.internal.SystemProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Nothing is cached in fields: every getter reads mPref at call time, so a value committed through
 * any Prefs on the same file is seen on the next read.
 */
public class Prefs {
    private static final String PREF_NOTIFICATION_COUNT = "notificationCount";
    private static final String PREF_ALARM_TIME = "alarmTime";

    /**
     * The number of notifications waiting to be posted; 0 if none.
     */
    public int getNotificationCount() {
        return mPref.getInt(PREF_NOTIFICATION_COUNT, 0);
    }

    public void setNotificationCount(int count) {
        // getShared returns mPref, so this writes the same store that getNotificationCount reads.
        getShared().edit().putInt(PREF_NOTIFICATION_COUNT, count).commit();
    }

    /**
     * The time the notification alarm is set for; 0 if none is set.
     */
    public void setAlarmTime(long time) {
        // commit blocks until the value is written and returns a success flag, which this method
        // drops.
        getShared().edit().putLong(PREF_ALARM_TIME, time).commit();
    }

    private Logger log = Logger.getLogger(Prefs.class);

    /**
     * Default number of numbered slots (basePrefName + "1" up to basePrefName + "3") kept by the
     * base URL history helpers; callers can pass a different max to the overloads that take one.
     */
    protected static final int PREF_BASE_URL_TOTAL = 3;

    private static final String PREF_BASE_DVP_URL = "dvp_url";

    /**
     * Keys for the locally stored overrides read by the identifier getters below; an absent or
     * empty value means no override is active.
     */
    private static final String PREF_CUSTOM_NAI = "funnyPref1";
    private static final String PREF_CUSTOM_MEID = "funnyPref2";
    private static final String PREF_CUSTOM_RESELLER_ID = "funnyPref3";
    private static final String PREF_CUSTOM_MSID = "funnyPref4";
    private static final String PREF_CUSTOM_PRL = "funnyPref5";
    private static final String PREF_CUSTOM_MDN = "funnyPref6";
    private static final String PREF_LATEST_VERSION = "latestVersion";
    private static final String PREF_MINIMUM_VERSION = "minimumVersion";
    /**
     * Key strings are saved on the device exactly as spelled here, so changing one would leave the
     * values already stored under the old key unread.
     */
    private static final String PREF_LATEST_VERSION_ACKNOWLEDGED = "latesetVersionAcknowledged";
    private static final String PREF_LATEST_VERSION_ACKNOWLEDGED_TIMESTAMP = "latesetVersionAcknowledgedTimestamp";
    private static final String PREF_LATEST_PATH = "latestVersionPath";
    /**
     * Public so other code can read or watch the accepted version directly in the store.
     */
    public static final String PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION = "acceptedPrivacyStatementVersion";
    private static final String PREF_ZMS_CRASH_REPORT = "zmsCrashReport";
    private static final String PREF_LOCAL_CRASH_REPORT = "localCrashReport";
    private static final String PREF_AUTO_UPDATE_ZONE = "autoUpdateZone";
    private static final String PREF_APP_UPGRADE_LAST_NOTIFIED_DATE = "appUpgradeLastNotifiedDate";
    private static final String PREF_APP_UPGRADE_LAST_NOTIFIED_VERSION = "appUpgradeLastNotifiedVersion";

    private SharedPreferences mPref;
    private Context mContext;

    /**
     * A null file name selects the app's default preferences file. PrivacyStatement and
     * PrefsCommandHandler also use that default file when they are given no name, so all three
     * share one store in that case.
     */
    public Prefs(Context context, String pref_file_name) {
        mContext = context;
        if (pref_file_name == null)
            mPref = PreferenceManager.getDefaultSharedPreferences(context);
        else
            mPref = context.getSharedPreferences(pref_file_name, Context.MODE_PRIVATE);
    }

    public Prefs(Context context) {
        this(context, null);
    }

    public SharedPreferences getShared() {
        return mPref;
    }

    public Context getContext() {
        return mContext;
    }

    public int getLatestVersion() {
        // When no value is stored, the default comes from Util.getVersionCode(mContext);
        // clearLatestVersion removes the key so that this fallback applies again.
        return mPref.getInt(PREF_LATEST_VERSION, Util.getVersionCode(mContext));
    }

    public void setLatestVersion(int code) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putInt(PREF_LATEST_VERSION, code);

        editor.commit();
    }

    public void clearLatestVersion() {
        SharedPreferences.Editor editor = mPref.edit();

        editor.remove(PREF_LATEST_VERSION);

        editor.commit();
    }

    public int getMinimumVersion() {
        // Uses the same version-code fallback as getLatestVersion when nothing has been stored.
        return mPref.getInt(PREF_MINIMUM_VERSION, Util.getVersionCode(mContext));
    }

    public void setMinimumVersion(int version) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putInt(PREF_MINIMUM_VERSION, version);

        editor.commit();
    }

    public int getLatestVersionAcknowledged() {
        return mPref.getInt(PREF_LATEST_VERSION_ACKNOWLEDGED, Util.getVersionCode(mContext));
    }

    public long getLatestVersionAcknowledgedTimestamp() {
        // A result of 0 means no acknowledgement has been recorded.
        return mPref.getLong(PREF_LATEST_VERSION_ACKNOWLEDGED_TIMESTAMP, 0);
    }

    /**
     * Version and timestamp go through one editor and one commit, so they are stored together.
     */
    public void setLatestVersionAcknowledged(int code, long timestamp) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putInt(PREF_LATEST_VERSION_ACKNOWLEDGED, code);
        editor.putLong(PREF_LATEST_VERSION_ACKNOWLEDGED_TIMESTAMP, timestamp);

        editor.commit();
    }

    public String getLatestVersionPath() {
        String value = mPref.getString(PREF_LATEST_PATH, null);
        // A stored path wins; otherwise the upgrade_url string resource is returned.
        // clearLatestVersionPath removes the key so that the resource is used again.
        return (value != null) ? value : mContext.getString(R.string.upgrade_url);
    }

    public void clearLatestVersionPath() {
        SharedPreferences.Editor editor = mPref.edit();

        editor.remove(PREF_LATEST_PATH);

        editor.commit();
    }

    public String getResolveLatestVersionPath() {
        // Hands the stored or default path to Util.resolveUrl together with the Context.
        return Util.resolveUrl(mContext, getLatestVersionPath());
    }

    public void setLatestVersionPath(String path) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_LATEST_PATH, path);

        editor.commit();
    }

    public String getNai() {
        // The empty string is the result for every failure, whether the lookup comes back empty or
        // throws. A stored override is returned exactly as saved, while a system value is
        // lowercased. For example, a stored "ABC" comes back as "ABC", but a system "ABC" comes
        // back as "abc".
        String nai = "";
        try {
            nai = mPref.getString(PREF_CUSTOM_NAI, "");

            // An absent key and an empty override both fall through to the system lookup.
            if (nai == null || nai.equals("")) {
                SystemProperties props = new SystemProperties(mContext);
                // 2 is the NAI property id
                nai = props.getString(2);
                if (nai == null || nai.equals("")) {
                    log.error("Exception - Failed to retrieve the NAI_PROPERTY");
                    nai = "";
                }
                nai = nai.toLowerCase();
            } else {
                log.error("Using custom NAI_PROPERTY");
                log.debug("Custom NAI '" + nai + "'");
            }
        } catch (Exception e) {
            log.error("Exception - Failed to retrieve the NAI_PROPERTY", e);
            nai = "";
        }
        return nai;
    }

    /**
     * Storing "" makes getNai fall back to SystemProperties again and makes isCustomNai return
     * false.
     */
    public void setNai(String nai) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_CUSTOM_NAI, nai);

        editor.commit();
    }

    public boolean isCustomNai() {
        return hasValueFor(PREF_CUSTOM_NAI);
    }

    /**
     * Reads the key as a string with a null default and leaves the emptiness test to
     * Util.isNonEmptyString. The key must hold a string, because SharedPreferences.getString
     * throws ClassCastException for a key stored with another type.
     */
    public boolean hasValueFor(String prefKey) {
        String value = mPref.getString(prefKey, null);
        return Util.isNonEmptyString(value);
    }

    /**
     * Getter for meid.
     * 
     * @return The custom meid if one is stored, otherwise the meid from the system properties.
     */
    public String getMeidString() {

        String custom_meid;

        try {
            // Retrieve the meid value first from the Preference
            // If the value is "" then retrieve it from the System Properties

            custom_meid = mPref.getString(PREF_CUSTOM_MEID, "");

            // Unlike the NAI, MSID, PRL and MDN lookups, the MEID from SystemProperties is
            // returned without lowercasing.
            if (custom_meid == null || custom_meid.equals("")) {
                SystemProperties props = new SystemProperties(mContext);
                // 30 is the MEID property id
                custom_meid = props.getString(30);
                if (custom_meid == null || custom_meid.equals("")) {
                    log.error("Failed to retrieve the MEID_PROPERTY");
                    custom_meid = "";
                }
            } else {
                log.error("Using custom MEID_PROPERTY");
                log.debug("custom meid '" + custom_meid + "'");
            }
        } catch (Exception e) {
            log.error("Exception - Failed to retrieve the MEID_PROPERTY", e);
            custom_meid = "";
            log.debug("custom meid '" + custom_meid + "'");
        }
        return custom_meid;
    }

    public void setMeidString(String meid) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_CUSTOM_MEID, meid);

        editor.commit();
    }

    public boolean isCustomMeid() {
        return hasValueFor(PREF_CUSTOM_MEID);
    }

    /**
     * Getter for msid.
     * 
     * @return The custom msid if one is stored, otherwise the msid from the system properties.
     */
    public String getMsid() {

        String custom_msid = "";

        try {
            custom_msid = mPref.getString(PREF_CUSTOM_MSID, "");
            // Follows the same override-then-system flow as getNai, including lowercasing of the
            // system value only.
            if (custom_msid == null || custom_msid.equals("")) {
                SystemProperties props = new SystemProperties(mContext);
                // 35 is the MSID property id
                custom_msid = props.getString(35);
                if (custom_msid == null || custom_msid.equals("")) {
                    custom_msid = "";
                    log.error("Failed to retrieve the MSID_PROPERTY");
                    log.debug("custom msid '" + custom_msid + "'");
                }
                custom_msid = custom_msid.toLowerCase();
            } else {
                log.error("Using custom MSID_PROPERTY");
                log.debug("custom msid '" + custom_msid + "'");
            }
        } catch (Exception e) {
            log.error("Failed to retrieve the MSID_PROPERTY", e);
            custom_msid = "";
        }
        return custom_msid;
    }

    public void setMsid(String msid) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_CUSTOM_MSID, msid);

        editor.commit();
    }

    public boolean isCustomMsid() {
        return hasValueFor(PREF_CUSTOM_MSID);
    }

    /**
     * Getter for reseller id.
     * 
     * @return The custom reseller id if one is stored, otherwise the reseller id from the system properties.
     */
    public String getResellerId() {

        String custom_reseller_id = "";

        try {
            custom_reseller_id = mPref.getString(PREF_CUSTOM_RESELLER_ID, "");

            // The system value is returned as props.getString gives it, with no lowercasing. Only
            // an exception, caught below, turns the result into "".
            if (custom_reseller_id == null || custom_reseller_id.equals("")) {
                SystemProperties props = new SystemProperties(mContext);
                // 420 is the reseller id property id
                custom_reseller_id = props.getString(420);
            } else {
                log.error("Using custom RESELLER_ID");
                log.debug("custom reseller id '" + custom_reseller_id + "'");
            }
        } catch (Exception e) {
            log.error("Failed to retrieve the reseller id");
            custom_reseller_id = "";
        }
        return custom_reseller_id;
    }

    public void setResellerId(String reseller) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_CUSTOM_RESELLER_ID, reseller);

        editor.commit();
    }

    public boolean isCustomReseller() {
        return hasValueFor(PREF_CUSTOM_RESELLER_ID);
    }

    /**
     * Getter for PRL.
     * 
     * @return The custom PRL if one is stored, otherwise the PRL version from the platform.
     */
    public String getPrl() {
        String custom_prl = "";

        try {
            // If the value is "" then retrieve it from the platform
            custom_prl = mPref.getString(PREF_CUSTOM_PRL, "");

            if (custom_prl == null || custom_prl.equals("")) {
                // A Platform is built from mContext before the static getCdmaPrlVersion call reads
                // the PRL; the instance itself is not kept.
                new Platform(mContext);
                custom_prl = Platform.getCdmaPrlVersion();
                if (custom_prl == null || custom_prl.equals("")) {
                    log.error("Failed to retrieve the PRL_PROPERTY");
                    custom_prl = "";
                }
                custom_prl = custom_prl.toLowerCase();
            } else {
                log.error("Using custom PRL_PROPERTY");
                log.debug("custom PRL '" + custom_prl + "'");
            }
        } catch (Exception e) {
            log.error("Failed to retrieve the PRL_PROPERTY", e);
            custom_prl = "";
        }
        return custom_prl;
    }

    public void setPrl(String prl) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_CUSTOM_PRL, prl);

        editor.commit();
    }

    public boolean isCustomPrl() {
        return hasValueFor(PREF_CUSTOM_PRL);
    }

    /**
     * Getter for MDN.
     * 
     * @return The custom MDN if one is stored, otherwise the MDN from the system properties.
     */
    public String getMdn() {
        String custom_mdn = "";

        try {
            // Retrieve the mdn value first from the Preference
            // If the value is "" then retrieve it from the System Properties
            custom_mdn = mPref.getString(PREF_CUSTOM_MDN, "");

            // Same flow as getNai: a stored override is returned unchanged and the system MDN is
            // lowercased.
            if (custom_mdn == null || custom_mdn.equals("")) {
                SystemProperties props = new SystemProperties(mContext);
                // 1 is the MDN property id
                custom_mdn = props.getString(1);
                if (custom_mdn == null || custom_mdn.equals("")) {
                    log.error("Failed to retrieve the MDN_PROPERTY");
                    custom_mdn = "";
                }
                custom_mdn = custom_mdn.toLowerCase();
            } else {
                log.error("Using custom MDN_PROPERTY");
                log.debug("custom PRL '" + custom_mdn + "'");
            }
        } catch (Exception e) {
            log.error("Exception - Failed to retrieve the MDN_PROPERTY", e);
            custom_mdn = "";
        }
        return custom_mdn;
    }

    public void setMdn(String mdn) {
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(PREF_CUSTOM_MDN, mdn);

        editor.commit();
    }

    public boolean isCustomMdn() {
        return hasValueFor(PREF_CUSTOM_MDN);
    }


    /**
     * A null or empty stored value falls back to the resource. setBaseUrl removes the key for null
     * or empty input, so the two agree: writing "" brings back the default.
     */
    protected String getBaseUrl(String basePrefName, int defaultResId) {
        String url = mPref.getString(basePrefName, null);
        if (url == null || "".equals(url))
            url = mContext.getString(defaultResId);
        return url;
    }

    protected void setBaseUrl(String basePrefName, String url) {
        SharedPreferences.Editor editor = mPref.edit();
        if (url == null || url.length() == 0) {
            editor.remove(basePrefName);
        } else {
            editor.putString(basePrefName, url);
        }
        editor.commit();
    }

    /**
     * A null key is ignored rather than passed to the editor.
     */
    protected void clearBaseUrl(String basePrefName) {
        if (basePrefName != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.remove(basePrefName);
            editor.commit();
        }
    }

    /**
     * Removes the keys basePrefName+1 through basePrefName+max in one commit. For example, base
     * "url" with max 3 removes url1, url2 and url3, skipping any that hold no value.
     */
    protected void clearBaseUrlEntries(String basePrefName, int max) {
        SharedPreferences.Editor editor = mPref.edit();
        for (int i = 1; i <= max; i++) {
            String prefName = basePrefName + i;
            String url = mPref.getString(prefName, null);
            if (url != null) {
                editor.remove(prefName);
            }
        }
        editor.commit();
    }

    protected String[] getBaseUrlEntriesAsArray(String basePrefName) {
        return getBaseUrlEntriesAsArray(basePrefName, PREF_BASE_URL_TOTAL);
    }

    /**
     * Returns null, not an empty array, when no slot holds a value, so callers must check for
     * null.
     */
    protected String[] getBaseUrlEntriesAsArray(String basePrefName, int max) {
        List<String> prefs = getBaseUrlEntries(basePrefName, max);
        int size = prefs.size();
        String[] items = null;
        if (size != 0) {
            items = new String[size];
            items = prefs.toArray(items);
        }
        return items;
    }

    /**
     * Collects slots 1 through max in order and skips absent ones, so gaps close up. With url1 and
     * url3 set, the list is [value of url1, value of url3].
     */
    protected List<String> getBaseUrlEntries(String basePrefName, int max) {
        List<String> prefs = new ArrayList<String>(max);
        for (int i = 1; i <= max; i++) {
            String value = mPref.getString(basePrefName + i, null);
            if (value != null) {
                prefs.add(value);
            }
        }
        return prefs;
    }

    protected void addBaseUrlEntry(String url, String basePrefName) {
        addBaseUrlEntry(url, basePrefName, PREF_BASE_URL_TOTAL);
    }

    /**
     * Puts url at the front and rewrites slots 1 through min(max, size), so the newest entry sits
     * in slot 1 and the oldest is dropped once max is exceeded. Example with max 3 and slots A, B,
     * C: the list becomes [url, A, B, C], size is 3, and the slots become url, A, B, so C is lost.
     * Duplicates are not filtered out, and a null url changes nothing.
     */
    protected void addBaseUrlEntry(String url, String basePrefName, int max) {
        if (url != null) {
            SharedPreferences.Editor editor = mPref.edit();
            List<String> prefs = getBaseUrlEntries(basePrefName, max);
            prefs.add(0, url);
            int size = Math.min(max, prefs.size());
            for (int i = 1; i <= size; i++) {
                url = prefs.get(i - 1);
                editor.putString(basePrefName + i, url);
            }
            editor.commit();
        }
    }

    /**
     * An empty string means no version is currently accepted.
     */
    public String getAcceptedPrivacyStatementVersion() {
        return getShared().getString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, "");
    }

    /**
     * True when the stored version equals statementVersion exactly, or when statementVersion is
     * "no_privacy_statement". statementVersion must not be null, because its equals method is
     * called. A statementVersion of "" also counts as accepted while nothing is stored, since the
     * default "" matches it.
     */
    public boolean isPrivacyStatementAccepted(String statementVersion) {
        return getShared().getString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, "").equals(statementVersion) || statementVersion.equals("no_privacy_statement");
    }

    public void setPrivacyStatementAccepted(String version) {
        SharedPreferences.Editor editor = getShared().edit();
        editor.putString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, version);
        editor.commit();
    }

    /**
     * Stores "" rather than removing the key; every non-empty version then reads as not accepted,
     * except "no_privacy_statement".
     */
    public void setPrivacyStatementDeclined() {
        SharedPreferences.Editor editor = getShared().edit();
        editor.putString(PREF_ACCEPTED_PRIVACY_STATEMENT_VERSION, "");
        editor.commit();
    }

    /**
     * Same fallback rule as getBaseUrl, but for the fixed DVP key: a null or empty stored value
     * gives the resource string.
     */
    public String getBaseDVPUrl(int defaultResId) {
        String url = mPref.getString(PREF_BASE_DVP_URL, null);
        if (url == null || "".equals(url))
            url = mContext.getString(defaultResId);
        return url;
    }

    /**
     * Null or empty input removes the key, so getBaseDVPUrl returns its default resource again.
     */
    public void setBaseDVPUrl(String url) {
        SharedPreferences.Editor editor = getShared().edit();
        if (url == null || url.length() == 0) {
            editor.remove(PREF_BASE_DVP_URL);
        } else {
            editor.putString(PREF_BASE_DVP_URL, url);
        }
        editor.commit();
    }

    /**
     * Both crash-report flags default to false until they are set.
     */
    public boolean isZMSCrashReport() {
        return mPref.getBoolean(PREF_ZMS_CRASH_REPORT, false);
    }

    public void setZMSCrashReport(boolean value) {
        getShared().edit().putBoolean(PREF_ZMS_CRASH_REPORT, value).commit();
    }

    public boolean isLocalCrashReport() {
        return mPref.getBoolean(PREF_LOCAL_CRASH_REPORT, false);
    }

    public void setLocalCrashReport(boolean value) {
        getShared().edit().putBoolean(PREF_LOCAL_CRASH_REPORT, value).commit();
    }

    public void setAutoUpdateZone(boolean value) {
        getShared().edit().putBoolean(PREF_AUTO_UPDATE_ZONE, value).commit();
    }

    public void setAppUgradeLastNotifiedDate(long timestamp) {
        getShared().edit().putLong(PREF_APP_UPGRADE_LAST_NOTIFIED_DATE, timestamp).commit();
    }

    public void setAppUgradeLastNotifiedVersion(int version) {
        getShared().edit().putInt(PREF_APP_UPGRADE_LAST_NOTIFIED_VERSION, version).commit();
    }
}
