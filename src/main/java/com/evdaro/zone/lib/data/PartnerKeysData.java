/*
 * Holds a map from partner name to Base64-encoded key, parsed from a JSON "keys" array of objects,
 * behind a static instance that can be replaced. At class load the instance is built with a null
 * context and null JSON, which gives an empty map. initialize replaces it from JSON supplied by
 * the base class. loadFromUrl replaces it only when the downloaded data has a newer version, and
 * saves that JSON to the partner keys file. Loader lets JsonLoader trigger loadFromUrl.
 */
package com.evdaro.zone.lib.data;

import android.content.Context;
import android.util.Base64;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.sprint.dev.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerKeysData extends ReadOnlyJsonData {
    protected static Logger sLog = Logger.getLogger(PartnerKeysData.class);

    private static final String PARTNER_KEYS_FILE = "partner_keys.json";
    /**
     * Set at class load; if the base constructor throws here, it stays null until initialize or
     * loadFromUrl succeeds.
     */
    private static PartnerKeysData sInstance = staticConstructor();
    
    private static final String KEYS_JSON = "keys";
    
    private Map<String, String> mPartnerKeys;
    
    public PartnerKeysData(Context context, JSONObject rootJson) throws JSONException {
        super(context, rootJson);
        
        mPartnerKeys = new HashMap<String, String>();
        if ( rootJson != null ) {
            // getJSONArray throws if "keys" is absent, as with the empty object substituted in
            // initialize, so the constructor fails and the instance is not replaced.
            JSONArray keys = rootJson.getJSONArray(KEYS_JSON);
            for (int ii = 0; ii < keys.length(); ++ii) {
                JSONObject keyPair = keys.getJSONObject(ii);
                Iterator<String> partnerNames = keyPair.keys();
                // One object may hold several partners; a name seen again later overwrites the
                // earlier key.
                while ( partnerNames != null && partnerNames.hasNext() ) {
                    String partner = partnerNames.next();
                    String key = keyPair.getString(partner);
                    mPartnerKeys.put(partner,  key);
                }
            }
        }
    }

    private static PartnerKeysData staticConstructor() {
        PartnerKeysData instance = null;

        try {
            instance = new PartnerKeysData(null, null);
        } catch (Throwable e) {
            sLog.info("Construction default PartnerKeysData", e);
        }

        return instance;
    }

    public static PartnerKeysData instance() {
        return sInstance;
    }

    public static String getPath() {
        return PARTNER_KEYS_FILE;
    }

    /**
     * Only these two accessors share the class lock; instance(), initialize and loadFromUrl read
     * sInstance without it.
     */
    public static synchronized PartnerKeysData instanceSync() {
        return sInstance;
    }

    public static synchronized void setInstance(PartnerKeysData instance) {
        sInstance = instance;
    }

    /**
     * Loads the partner keys in json format into memory.
     */
    public static PartnerKeysData initialize(Context context, boolean allowVersionOverride ) {
        
        JSONObject json = ReadOnlyJsonData.initialize(context, PARTNER_KEYS_FILE, R.raw.partner_keys, allowVersionOverride);
        if ( json == null ) {
            json = new JSONObject();
        }
        try {
            PartnerKeysData data = new PartnerKeysData(context, json);
            setInstance(data);
        } catch (Throwable e) {
            sLog.info("Creating new PartnerKeysData", e);
        }

        return sInstance;
    }

    public static PartnerKeysData loadFromUrl(Context context, String url, long loadVersion) {

        long curVersion = -1;
        if ( sInstance != null ) {
            curVersion = sInstance.getVersion();
        }
        // Example: with current version 3, loadVersion 5 triggers a download and 3 skips it; with
        // no instance curVersion is -1, so it always downloads.
        if ( curVersion < loadVersion  || curVersion < 0) {
            JSONObject json = ReadOnlyJsonData.loadJsonFromUrl(context, url);
            if ( json == null ) {
                json = new JSONObject();
            }
            try {
                PartnerKeysData data = new PartnerKeysData(context, json);
                long version = data.getVersion();
                // The parsed version must also exceed the current one, so a download that is no
                // newer is neither saved nor installed.
                if ( curVersion < version ) {
                    ReadOnlyJsonData.saveJsonData(context, PARTNER_KEYS_FILE, json);             
                    setInstance(data);
                }
            } catch (Throwable e) {
                sLog.info("Creating PartnerKeysData", e);
            }            
        }
        return sInstance;
    }

    public String getPartnerKey(String partner) {
        String key = mPartnerKeys.get(partner);
        String data = null;
        byte[] bdata;
        // The stored value is decoded again on every call, and the bytes become a String in the
        // platform default charset.
        bdata = Base64.decode(key, Base64.DEFAULT);
        data = new String(bdata);
        return data;
    }

    public static class Loader extends JsonLoader {

        @Override
        public boolean loadJson(Context context, String url, long version) {
            PartnerKeysData.loadFromUrl(context, url, version);
            // Returns false whatever the load outcome.
            return false;
        }

    }

}
