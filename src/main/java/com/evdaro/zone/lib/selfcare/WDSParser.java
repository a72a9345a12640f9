/*
 * Turns a JSON search response into a list of WDSData entries and remembers the total hit count it
 * reported. parse reads the first JSON value, stores its "numFound" text in a field, and walks the
 * "docs" array. It keeps only entries whose docType passes isValidDocType, and stamps each one
 * with the count that getNumFound derives from that stored text. The count field outlives a call,
 * so a response without "numFound" reuses the previous response's value. A single shared instance
 * comes from getInstance.
 */
package com.evdaro.zone.lib.selfcare;

import android.util.Log;

import com.evdaro.psdg.android.commons.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses WDS search results and keeps the count of retrieved articles.
 */
public class WDSParser
{
    public static final String TAG = "Zone-Care";

    public static final String DOC_TYPE_TROUBLESHOOTING = "TroubleshootingGuide";

    public static final String DOC_TYPE_HOW_TO = "HowToSetupGuide";

    public static final String DOC_TYPE_FAQ = "FAQ";

    /**
     * Created lazily on the first getInstance call and then returned on every later call.
     */
    private static WDSParser sInstance = null;

    /**
     * Raw "numFound" value from the last parsed response
     */
    private String mNumFound = null;

    /**
     * Rewritten by every getNumFound call; -1 means the stored text was missing or not an integer.
     */
    private int mArticlesCount = -1;

    public static WDSParser getInstance()
    {
        if (sInstance == null) {
            sInstance = new WDSParser();

        }
        return sInstance;
    }

    /**
     * @return the number of articles found, or -1 if unknown
     */
    public int getNumFound() {
        try {
            // parseInt(null) also throws NumberFormatException, so before any "numFound" has been
            // read this returns -1; "42" gives 42, while "4.2" or "" give -1.
            mArticlesCount = Integer.parseInt(mNumFound);
        } catch (NumberFormatException nfe) {
            mArticlesCount = -1;
        } catch (Throwable e) {
            mArticlesCount = -1;
        }
        return mArticlesCount;

    }

    /**
     * @param data
     * @return
     */
    protected List<WDSData> parse(String data)
    {
        // The list is returned in every path, so callers get an empty list, never null, for blank
        // or unparsable input.
        List<WDSData> mWDSData = new ArrayList<WDSData>();

        if (Util.isNonEmptyString(data))
        {

            JSONTokener tokener = new JSONTokener(data);
            WDSData wdsData = null;
            try
            {
                // nextValue reads only the first JSON value, so a top-level array or scalar leaves
                // the result empty.
                Object obj = tokener.nextValue();
                if (obj instanceof JSONObject)
                {
                    Log.d(TAG, "Object is an instanceOf JSONObject");
                    JSONObject json = (JSONObject) obj;
                    if (json.has("numFound"))
                    {
                        // getString coerces a numeric value to its text, so both 42 and "42" are
                        // stored as "42".
                        mNumFound = json.getString("numFound");
                    }

                    JSONArray docs = json.optJSONArray("docs");
                    if (docs != null)
                    {
                        for (int x = 0; x < docs.length(); x++) {

                            // A non-object element throws here; the catch below then ends parsing,
                            // and the entries added so far are still returned.
                            JSONObject searchFor = docs.getJSONObject(x);
                            if (searchFor != null) {

                                // optString yields "" for a missing key, so entries may carry an
                                // empty title or url.
                                String title = searchFor.optString("title");
                                String url = searchFor.optString("url");
                                // Every kept entry gets the same response-wide total, not its own
                                // position.
                                int articles = getNumFound();
                                // Filtering results based on doc-type
                                String docType = searchFor.optString("docType");
                                // Documents with a missing or unknown docType are dropped, so the
                                // list can be shorter than "docs".
                                if (isValidDocType(docType)) {
                                    wdsData = new WDSData(title, url, articles);
                                    mWDSData.add(wdsData);
                                }

                            }
                        }
                        return mWDSData;
                    }
                    if (obj instanceof JSONArray)
                    {
                        Log.d(TAG, "Object is an instanceOf a JSONArray");
                    }

                }
            } catch (Throwable e) {
                // Invalid data
                Log.e(TAG, "WDS data parser reporting err:", e);
            }
        }
        return mWDSData;
    }

    /**
     * @param docType
     * @return
     */
    public boolean isValidDocType(String docType) {
        // Matching ignores case, so "faq" and "FAQ" both pass, while null or "Video" return false;
        // WDSSearchInfo.setDocType uses an exact-case match instead.
        boolean isValid = false;
        if (docType != null) {
            if (docType.equalsIgnoreCase(DOC_TYPE_FAQ)) {
                isValid = true;
            } else if (docType.equalsIgnoreCase(DOC_TYPE_HOW_TO)) {
                isValid = true;
            } else if (docType.equalsIgnoreCase(DOC_TYPE_TROUBLESHOOTING)) {
                isValid = true;
            }
        }

        return isValid;
    }
}
