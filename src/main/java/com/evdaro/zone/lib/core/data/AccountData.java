package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.RefreshAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton manages access to account data. Updates data file when loaded
 * data is too old. To force an update, use update()
 * 
 * Provides easy access to data about the account holder: SOC codes,
 * features, bundle subscriptions, and so forth. Use the "instance"
 * function to obtain the singleton instance.
 */
public class AccountData {

    // =========================================================
    // SAMPLE RESPONSE
    /*

    {
        "timestamp": ...,
        "mdn":"...",
        "accountHolder":"false",
        "acctType":"...",
        "acctSubType":"...",
        "socs": [ ... ],
        "features": [ ... ],
        "bundle_subscriptions": [ ... ],
        "devices": [
            { "mdn": "...", "os": "Android"}
        ]
    }
     */

    // =========================================================
    
    private static Logger log = Logger.getLogger(AccountData.class);
    
    /** File where account data is cached */
    private static final String ACCOUNT_DATA_FILE = "zonesg_cache.json";

    // =========================================================
    // SINGLETON AND UPDATE MANAGEMENT
    // =========================================================
    
    private static AccountData sInstance = null;
    private static boolean sUpdateRequested = false;

    private static Object sSync = new Object();
    private static AccountDataUpdateTask sUpdateTask = null;

    private static HashSet<Listener> sListeners = new HashSet<Listener>();

    public static interface Listener {
        void accountDataUpdated(AccountData data);

        void updateFailed();
    }

    /**
     * Only the file is deleted; an instance already loaded stays in memory.
     */
    public static void clear(Context ctx) {
        ctx.deleteFile(ACCOUNT_DATA_FILE);
    }

    public static AccountData instance(Context ctx) {
        return instance(ctx, false);
    }

    /**
     * Returns the cached instance at once, loading it from the cache file only when none is held
     * yet. Listeners hear of that load, or of its failure, before this returns.
     */
    public static AccountData instance(Context ctx, boolean manual) {
        // Create the instance. We load whatever we have, and automatically ask for an update.
        AccountData data = sInstance;
        if (data == null) {
            data = readFromFile(ctx, ACCOUNT_DATA_FILE);
            if (data != null) {
                sInstance = data;
                notifyListeners();
            } else {
                notifyFailed();
            }
        }

        // Stale or missing data still goes back to the caller while a background refresh starts.
        // Once any update has been requested, later calls here start no further one; only update()
        // can.
        if (data == null || data.isExpired())
            if (!sUpdateRequested)
                update(ctx, false, manual);
        
        return data;
    }

    public static boolean update(Context ctx, boolean force) {
        return update(ctx, force, false);
    }

    /**
     * Returns true only when a task was started. A non-forced call while a task is pending does
     * nothing and returns false. A forced call starts another task even if one is running.
     */
    public static boolean update(Context ctx, boolean force, boolean manual) {

        boolean update = false;
        if (isAccountDataSupported(ctx)) {
            update = force;
            if (sUpdateTask == null || force) {
                sUpdateRequested = true;
                sUpdateTask = new AccountDataUpdateTask(ctx, manual);
                sUpdateTask.execute(new Void[0]);
                update = true;
            }
        }
        
        return update;
    }

    /**
     * An empty URL resource means update() never starts a task.
     */
    public static boolean isAccountDataSupported(Context ctx) {
        String url = ctx.getString(R.string.zone_sg_url);
        return Util.isNonEmptyString(url);
    }

    public static AccountData instance() {
        synchronized (sSync) {
            return sInstance;
        }
    }

    public static void addListener(Listener l) {
        synchronized (sListeners) {
            sListeners.add(l);
        }
    }

    public static void removeListener(Listener l) {
        synchronized (sListeners) {
            sListeners.remove(l);
        }
    }

    /**
     * The object is built before the file is written, so JSON the constructor cannot take is never
     * saved. sUpdateTask is cleared so the next non-forced update() can start. Listeners are told
     * last so they read the new sInstance.
     */
    private static synchronized void setInstance(Context ctx, JSONObject jsonObject) {
        AccountData data = new AccountData(ctx, jsonObject);
        saveToFile(ctx, ACCOUNT_DATA_FILE, jsonObject);
        sInstance = data;
        sUpdateTask = null;
        notifyListeners();
    }

    /**
     * The listener set is copied under lock so a listener may remove itself during the call, as
     * RefreshAccountData does. An exception from one listener is logged and the rest are still
     * called.
     */
    private static void notifyListeners() {
        HashSet<Listener> tmp = new HashSet<Listener>();
        synchronized (sListeners) {
            tmp.addAll(sListeners);
        }
        for (Listener l : tmp) {
            try {
                l.accountDataUpdated(sInstance);
            } catch (Throwable tr) {
                log.error("updating account data", tr);
            }
        }
    }

    private static void notifyFailed() {
        HashSet<Listener> tmp = new HashSet<Listener>();
        synchronized (sListeners) {
            tmp.addAll(sListeners);
        }
        for (Listener l : tmp) {
            try {
                l.updateFailed();
            } catch (Throwable tr) {
                log.error("updating account data", tr);
            }
        }
    }

    private static synchronized void clearUpdateTask() {
        sUpdateTask = null;
    }

    // =========================================================
    // DATA ITEMS
    // =========================================================

    /** Temporary file for storing info about new bundle subscriptions */
    private static final String TMP_PRODUCTS = "tmp_products";

    private JSONObject mJson;
    private SharedPreferences mTempPrefs;
    private Date mTimestamp;
    private String mAccountMdn;
    private String mAccountType, mAccountSubType;
    private Boolean mAccountHolder = null;
    private Set<String> mSocCodes = new HashSet<String>();
    private Set<String> mFeatures = new HashSet<String>();
    private Set<String> mBundleSubscriptions = new HashSet<String>();
    private Map<String, DeviceInfo> mDevices = new TreeMap<String, DeviceInfo>();

    // =========================================================

    public AccountData(Context ctx, JSONObject o) {

        mJson = o;
        mTempPrefs = ctx.getSharedPreferences(TMP_PRODUCTS, Context.MODE_PRIVATE);
        // A missing timestamp becomes 0, the epoch, so isExpired() is true at once and a refresh
        // follows.
        long ms = o.optLong("timestamp", 0);
        mTimestamp = new Date(ms);
        try {
            // optString gives "" for a missing key, and parseBoolean("") is false. So only the
            // literal "unknown" leaves mAccountHolder null; absence means "not holder".
            String s = o.optString("accountHolder");
            if (s != null && !"unknown".equalsIgnoreCase(s)) {
                mAccountHolder = Boolean.parseBoolean(s);
            }
        } catch (Throwable tr) {
            // NOOP
        }

        mAccountMdn = o.optString("mdn", "");
        mAccountType = o.optString("acctType", "");
        mAccountSubType = o.optString("acctSubType", "");
        JSONArray array = o.optJSONArray("socs");
        insertValues(mSocCodes, array);
        array = o.optJSONArray("features");
        insertValues(mFeatures, array);
        // The camelCase key wins when both spellings are present.
        array = o.optJSONArray("bundleSubscriptions");
        if (array == null)
            array = o.optJSONArray("bundle_subscriptions");
        insertValues(mBundleSubscriptions, array);

        // If we now have subscription to a bundle, we can remove
        // it from the list of temporary new subscriptions.
        for (String bundle : mBundleSubscriptions) {
            // Temporary entries are dropped once the server confirms the subscription, ending the
            // grace period early.
            if (mTempPrefs.getLong(bundle, 0) != 0) {
                mTempPrefs.edit().remove(bundle).commit();
            }
        }

        // Check and insert devices
        array = o.optJSONArray("devices");
        // Devices are keyed by MDN, so a repeated MDN keeps the later entry. A malformed entry
        // stops the loop, and earlier devices stay.
        if (array != null) {
            try {
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject dev = array.getJSONObject(i);
                    DeviceInfo deviceInfo = new DeviceInfo(dev.getString("mdn"), dev.getString("os"));
                    mDevices.put(deviceInfo.getMdn(), deviceInfo);
                }
            } catch (Throwable tr) {
                log.error("Account Data JSON", tr);
            }
        }
    }

    public JSONObject getJsonData() {
        return mJson;
    }

    /** Returns the timestamp of the account data */
    public Date getTimestamp() {
        return mTimestamp;
    }

    /** Returns true if our account data is expired */
    public boolean isExpired() {
        long ms = System.currentTimeMillis();
        ms -= mTimestamp.getTime();
        // With an interval of 3600000 ms, data stamped 3600000 ms ago is expired. A clock set back
        // gives a negative age, which never expires.
        return ms >= BrandData.instance().getAccountRefreshInterval();
    }

    /**
     * Returns true if this application instance runs on the account holder MDN.
     * Note, this value is ONLY reliable if the application has MDN filtering.
     */
    public boolean isAccountHolder() {
        // Three states: true, false, or unknown (null). Unknown reads as false here and true in
        // mightBeAccountHolder().
        return mAccountHolder != null && mAccountHolder.booleanValue();
    }

    /**
     * Returns true if it is not known whether this application instance runs on the account holder MDN.
     * Note, this value is ONLY reliable if the application has MDN filtering.
     */
    public boolean mightBeAccountHolder() {
        return mAccountHolder == null;
    }

    /** Returns the account holder MDN or empty string if not known */
    public String getAccountMdn() {
        return mAccountMdn;
    }

    /** Returns the account type, or empty string if not known */
    public String getAccountType() {
        return mAccountType;
    }

    /** Returns the account sub-type, or empty string if not known */
    public String getAccountSubType() {
        return mAccountSubType;
    }

    /** Returns true if the SOC code is set on the account */
    public boolean hasSocCode(String socCode) {
        return mSocCodes.contains(socCode);
    }

    /** Returns true if the feature is set on the account holder */
    public boolean hasFeature(String feature) {
        return mFeatures.contains(feature);
    }

    /**
     * Returns true if the account holder has a bundle subscription.
     */
    public boolean hasBundleSubscription(String bundleId) {
        // The grace period applies only to bundles also listed in features. With no temporary
        // entry ts is 0, so now - ts is the whole epoch offset and fails any normal limit. Expired
        // entries are removed from prefs as a side effect of this check.
        boolean hasIt = mBundleSubscriptions.contains(bundleId);
        if (!hasIt && mFeatures.contains(bundleId)) {
            // If user has recently subscribed to a new bundle, we give
            // the subscription time to activate. We store temporary
            // bundle subscription in SharedPreferences for a period by this
            // application.
            long ts = mTempPrefs.getLong(bundleId, 0);
            long now = System.currentTimeMillis();
            long tmLimit = BundlesData.instance().getCacheBundleSubscriptionPeriod();
            if (now - ts < tmLimit) {
                hasIt = true;
            } else {
                // The temporary subscription has run out, so it is removed.
                if (ts != 0)
                    mTempPrefs.edit().remove(bundleId).commit();
            }
        }
        return hasIt;
    }

    /** Returns all available bundle subscriptions */
    public Iterable<String> getBundleSubscriptions() {
        return mBundleSubscriptions;
    }

    /** Associates a temporary bundle subscription with the account data */
    public static void addTempBundleSubscription(Context ctx, String bundleId) {

        SharedPreferences prefs = ctx.getSharedPreferences(TMP_PRODUCTS, Context.MODE_PRIVATE);
        // Listeners are notified with the current sInstance, which may still be null.
        prefs.edit().putLong(bundleId, System.currentTimeMillis()).commit();
        notifyListeners();
    }

    /** Returns all devices */
    public Map<String, DeviceInfo> getDevices() {
        return mDevices;
    }

    /** Returns device info by its MDN, or null if none found */
    public DeviceInfo getDevice(String mdn) {
        return mDevices.get(mdn);
    }
    
    /** Filters all devices with same OS type */
    public Set<String> filterDevicesWithOS(String deviceSystem) {
        TreeSet<String> mdns = new TreeSet<String>();
        for (DeviceInfo di : mDevices.values()) {
           // deviceSystem must be non-null. The result is a sorted copy, so changing it does not
           // touch mDevices.
           if (deviceSystem.equals(di.getOsType()))
               mdns.add(di.getMdn());
        }
        
        return mdns;
    }

    /** Filters all devices with set of OS types */
    public Set<String> filterDevicesWithOS(Set<String> deviceSystems) {
        TreeSet<String> mdns = new TreeSet<String>();
        for (DeviceInfo di : mDevices.values()) {
           if (deviceSystems.contains(di.getOsType()))
               mdns.add(di.getMdn());
        }
        
        return mdns;
    }

    /**
     * An element that fails stops the loop; values added before it are kept.
     */
    private void insertValues(Set<String> tmp, JSONArray array) {
        try {
            if (array != null) {
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    tmp.add(array.getString(i));
                }
            }
        } catch (Throwable tr) {
            log.error("Account Data JSON", tr);
        }
    }

    /**
     * Returns null when the file is absent, or when it cannot be decrypted or parsed. No exception
     * escapes.
     */
    private static AccountData readFromFile(Context ctx, String filename) {
        AccountData data = null;
        InputStream stream = null;
        try {
            File f = ctx.getFileStreamPath(filename);
            if (f.exists()) {
                stream = new FileInputStream(f);
                JSONObject obj = readInputStream(ctx, stream);
                if (obj != null) {
                    data = new AccountData(ctx, obj);
                }
            }
        } catch (Throwable tr) {
            log.error("Loading data from " + filename, tr);
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (Throwable tr) {
                    log.debug("Error closing input stream: ", tr);
                }
        }

        return data;
    }

    private static JSONObject readInputStream(Context ctx, InputStream stm) throws IOException {
        JSONObject data = null;
        // 2 = decrypt
        int mode = 2;
        String key = com.evdaro.zone.lib.core.deviceauth.Util.getEncryptionKey(ctx);
        String json = null;
        try {
            json = com.evdaro.zone.lib.core.deviceauth.Util.encryptOrdecrypt(key, mode, null, stm, null);
        } catch (Throwable tr) {
            log.error("Decryption failed:", tr);
        }

        try {
            // A failed decryption leaves json null. A top-level value that is not an object fails
            // the cast. Both end here as a logged error and a null result.
            JSONTokener tokener = new JSONTokener(json);
            data = (JSONObject) tokener.nextValue();
        } catch (Throwable tr) {
            log.error("Parsing JSON:" + json, tr);
        }

        return data;
    }

    private static void saveToFile(Context ctx, String filename, JSONObject obj) {
        // The old file is removed first, so a failed write leaves no cache rather than the
        // previous one. A null obj only deletes.
        ctx.deleteFile(filename);
        if (obj != null) {
            String json = obj.toString();
            try {
                FileOutputStream stream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
                String key = com.evdaro.zone.lib.core.deviceauth.Util.getEncryptionKey(ctx);
                // 1 = encrypt
                int mode = 1;
                com.evdaro.zone.lib.core.deviceauth.Util.encryptOrdecrypt(key, mode, stream, null,
                        json.getBytes());
            } catch (Throwable tr) {
                log.error("Saving Zone SG cache", tr);
            }
        }
    }

    // =========================================================
    // BUNDLE CRITERIA MATCHING
    // =========================================================

    public boolean checkBundleCriteria(String criteria) {

        // Format is "prefix/name,flag[,flag...]/name,flag...". The first segment is ignored.
        // Segments are ORed and flags within one are ANDed. E means eligible, NE not eligible, S
        // subscribed, NS not subscribed. Other flags are ignored. For example, "x/a,E,NS/b,S" is
        // true if a is eligible and unsubscribed, or if b is subscribed. A segment with no flag,
        // or naming an unknown bundle, never matches.
        boolean matches = false;
        String[] criteriaParts = criteria.split("/");
        BundlesData brandBundles = BundlesData.instance();
        for (int i = 1; i < criteriaParts.length; ++i) {
            String part = criteriaParts[i];
            String[] bundleCheckUp = part.split(",");
            if (bundleCheckUp.length >= 2) {
                String bundleName = bundleCheckUp[0];
                SprintBundle bundle = brandBundles.getBundle(bundleName);

                // We need the bundle to work with it!
                if (bundle == null)
                    continue;

                boolean hasMatch = true;
                for (int j = 1; j < bundleCheckUp.length; ++j) {
                    String p = bundleCheckUp[j];
                    if ("E".equals(p)) {
                        if (!bundle.isAccountEligibleFor(this)) {
                            hasMatch = false;
                            break;
                        }
                    } else if ("NE".equals(p)) {
                        if (bundle.isAccountEligibleFor(this)) {
                            hasMatch = false;
                            break;
                        }
                    } else if ("S".equals(p)) {
                        if (!bundle.isAccountSubscribed(this)) {
                            hasMatch = false;
                            break;
                        }
                    } else if ("NS".equals(p)) {
                        if (bundle.isAccountSubscribed(this)) {
                            hasMatch = false;
                            break;
                        }
                    }
                }

                if (hasMatch) {
                    matches = true;
                    break;
                }
            }
        }

        return matches;
    }

    // =========================================================
    // UPDATE TASK
    // =========================================================

    private static class AccountDataUpdateTask extends AsyncTask<Void, Void, JSONObject> {

        private Context mContext, mManualContext;

        public AccountDataUpdateTask(Context ctx, boolean manual) {

            // Need only app context for this operation
            mContext = ctx.getApplicationContext();
            // The caller's context is held only for manual updates, to show the failure toast.
            mManualContext = manual ? ctx : null;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            Prefs prefs = new Prefs(mContext);
            String serviceUrl = prefs.resolveAccountDataUrl();
            JSONObject result = null;
            if (Util.isEmptyString(serviceUrl)) {
                log.error("Cannot access ZGS: no url");
                result = null;
            } else {
                HttpURLConnection con = null;
                try {

                    String jsonResults = null;
                    try {
                        con = HTTPRequestHelper.prepareGetRequest(serviceUrl);
                        int returnCode = con.getResponseCode();
                        // Any status other than 200 is handled as a failure, so the task yields
                        // null.
                        if (returnCode != HttpURLConnection.HTTP_OK) {
                            throw new Exception("HTTP protocol error: " + returnCode);
                        }

                        byte[] data = HTTPRequestHelper.readResult(con);
                        jsonResults = new String(data, "UTF-8");
                    } finally {
                        if (con != null)
                            con.disconnect();
                    }

                    // Okay, if we got here, we should have the results to use
                    if (jsonResults.startsWith("HTTP protocol error: "))
                        throw new Exception(jsonResults);

                    JSONTokener tokener = new JSONTokener(jsonResults);
                    try {
                        result = (JSONObject) tokener.nextValue();

                        // If the "@xmlns:err" is present, then something
                        // went wrong with our request.
                        if (result.has("@xmlns:err")) {
                            log.error("JSON error " + jsonResults);
                            // the object is still returned
                        }
                    } catch (Throwable tr) {
                        log.error("Error parsing JSON from ZGS", tr);
                        log.debug("Parsing JSON:" + jsonResults, tr);
                    }
                } catch (Exception ex) {
                    log.error("Caught exception in ZoneGatewayService", ex);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject dataObject) {

            // Runs on the main thread. Success clears the task inside setInstance, failure clears
            // it here, so either way a later non-forced update() may start.
            if (dataObject != null) {
                AccountData.setInstance(mContext, dataObject);
            } else {
                AccountData.notifyFailed();
                AccountData.clearUpdateTask();

                // Notify the user the update failed
                if (mManualContext != null) {
                    try {
                        Toast toast = Toast.makeText(mManualContext, mManualContext.getString(R.string.account_data_update_error),
                                Toast.LENGTH_LONG);
                        toast.show();
                    } catch (Throwable tr) {
                        log.error("Update", tr);
                    }
                }
            }
        }
    }
 
    // =========================================================
    // REFRESH HANDLER
    // =========================================================

    public static class RefreshAccountData implements RefreshAction.Handler {
        @Override
        public String getName() {
            return "AccountData";
        }

        @Override
        public void refresh(Context context, final Runnable callback) {
            // With no account data URL no update can start, so there is nothing to wait for.
            if (!AccountData.isAccountDataSupported(context)) {
                if (callback != null)
                    callback.run();
                return;
            }

            // The listener removes itself on the first notification of either kind, so the
            // callback runs once per refresh.
            if (callback != null) {
                // Attach the refresh listener to the execution
                AccountData.Listener listener = new AccountData.Listener() {
                    public void accountDataUpdated(AccountData data) {
                        callback.run();
                        removeListener(this);
                    }

                    public void updateFailed() {
                        callback.run();
                        removeListener(this);
                    }
                };
                AccountData.addListener(listener);
            }

            // Forced, so a new task starts even while one is pending. Manual, so a failure shows a
            // toast.
            AccountData.update(context, true, true /* manual */);
        }
    }
}
