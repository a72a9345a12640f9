/*
 * Holds process-wide configuration read from JSON: document types, a query type and pagination
 * values, plus a base URL taken from string resources. initialize builds it at startup from the
 * local file or the bundled raw resource. loadFromUrl later replaces it with a downloaded copy
 * when the version grows, and also saves that JSON locally. Both publish through the synchronized
 * setInstance, and a construction that throws keeps the previous instance.
 */
package com.evdaro.zone.lib.selfcare.data;

import android.content.Context;
import android.util.Log;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.selfcare.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDSInfo extends ReadOnlyJsonData {
    public static final String JSON_LOADER_TYPE = "wds_info";
    private static final String WDSINFO_FILENAME = "wds_info.json";
    private static final String TAG = "Zone-Care";
    private static final String FIELD_DOCTYPE = "docType";
    private static final String FIELD_QUERY_TYPE = "queryType";
    private static final String FIELD_PAGINATION_ROWS = "page_rows";
    private static final String FIELD_PAGINATION_STEP = "page_step";
    /**
     * Starts as an instance built with null context and data, so every field keeps its empty
     * default; it is null if that construction throws.
     */
    private static WDSInfo sInstance = staticConstructor();

    private String mBaseUrl = "";
    private String mQueryType = "";
    private String mPaginationSeed = "";
    private String mPaginationStep = "";
    private List<String> mDocType = new ArrayList<String>();

    private static WDSInfo staticConstructor() {
        WDSInfo result = null;
        try {
            result = new WDSInfo(null, null);
        } catch (Throwable t) {
            Log.e(TAG, "Construction default WDSInfo", t);
        }

        return result;
    }

    public static WDSInfo instance() {
        return sInstance;
    }

    public static String getPath() {
        return WDSINFO_FILENAME;
    }

    /**
     * Returns the same object as instance(), but the read is synchronized on the class, like
     * setInstance.
     */
    public static synchronized WDSInfo instanceSync() {
        return sInstance;
    }

    public static synchronized void setInstance(WDSInfo instance) {
        sInstance = instance;
    }

    /**
     * The inherited initialize reads WDSINFO_FILENAME or the bundled raw resource, depending on
     * clear. A null result becomes an empty object so an instance is still built. On failure the
     * previous sInstance is returned unchanged.
     */
    public static WDSInfo initialize(Context context, boolean clear) {
        JSONObject data = initialize(context, WDSINFO_FILENAME, R.raw.wds_info, clear);
        if (null == data) {
            data = new JSONObject(); // an empty object.
        }

        try {
            WDSInfo result = new WDSInfo(context, data);

            setInstance(result);
        } catch (Throwable t) {
            Log.e(TAG, "Creating new WDSInfo", t);
        }
        return sInstance;
    }

    public static WDSInfo loadFromUrl(Context context, String url, long newVersion) {
        // -1 means no instance exists, which forces a download below.
        long oldVersion = -1;
        if (sInstance != null) {
            oldVersion = sInstance.getVersion();
        }
        // Downloads when the advertised version is newer or no version is known. For example, with
        // old 3 and new 5: if the downloaded file reports 4 it is saved and installed; if it
        // reports 3 it is discarded and the old instance is kept.
        if (oldVersion < newVersion || oldVersion < 0) {
            JSONObject jsonData = loadJsonFromUrl(context, url);
            if (jsonData == null) {
                jsonData = new JSONObject(); // an empty object.
            }
            try {
                WDSInfo result = new WDSInfo(context, jsonData);
                long downloadedVersion = result.getVersion();
                if (oldVersion < downloadedVersion) {
                    saveJsonData(context, WDSINFO_FILENAME, jsonData);
                    setInstance(result);
                }
            } catch (Throwable t) {
                Log.e(TAG, "Creating WDSInfo", t);
            }
        }

        return sInstance;
    }

    /**
     * With null data, every field keeps its default and context is unused. With data present,
     * context must be non-null because the base URL comes from its resources. Missing keys leave
     * defaults, while a key holding the wrong JSON type throws JSONException.
     */
    public WDSInfo(Context context, JSONObject data) throws JSONException {
        super(context, data);


        if (data != null) {
            JSONObject json = data;

            mBaseUrl = context.getString(R.string.base_wds_url);
            if (json.has(FIELD_DOCTYPE)) {
                JSONArray doctypes = json.getJSONArray(FIELD_DOCTYPE);

                // Entries are appended in array order, and duplicates are kept.
                for (int x = 0, count = doctypes.length(); x < count; x++) {
                    String doctype = doctypes.getString(x);
                    mDocType.add(doctype);
                }

            }
            if (json.has(FIELD_QUERY_TYPE)) {
                mQueryType = json.getString(FIELD_QUERY_TYPE);
            }
            if (json.has(FIELD_PAGINATION_ROWS)) {
                mPaginationSeed = json.getString(FIELD_PAGINATION_ROWS);
            }
            if (json.has(FIELD_PAGINATION_STEP)) {
                mPaginationStep = json.getString(FIELD_PAGINATION_STEP);
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this instance.
     */
    public List<String> getDocTypes() {
        return mDocType;
    }

    public String getBaseURL() {
        return mBaseUrl;
    }

    public String getQueryType() {
        return mQueryType;
    }

    /**
     * Falls back to 4 when the value cannot be parsed. An absent page_rows leaves the empty
     * string, which parseInt rejects, so the result is 4 and an error is logged; "12" gives 12.
     */
    public int getPageRows() {
        int seed = 4;
        if (mPaginationSeed != null) {
            try {
                seed = Integer.parseInt(mPaginationSeed);
            } catch (Throwable t) {
                Log.e(TAG, "", t);
            }
        }

        return seed;
    }

    /**
     * Uses the same fallback as getPageRows but with a default of 5, so an absent page_step yields
     * 5.
     */
    public int getPageStep() {
        int step = 5;
        if (mPaginationStep != null) {
            try {
                step = Integer.parseInt(mPaginationStep);
            } catch (Throwable t) {
                Log.e(TAG, "", t);
            }
        }

        return step;
    }

    public static class Loader extends JsonLoader {
        @Override
        public boolean loadJson(Context context, String url, long version) {
            // Returns false whether or not the instance was replaced.
            WDSInfo.loadFromUrl(context, url, version);
            return false;
        }
    }
}
