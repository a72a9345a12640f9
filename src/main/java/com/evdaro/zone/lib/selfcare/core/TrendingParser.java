package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.util.Log;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.selfcare.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is used to parse trending data returned by the Zone WDS gateway.
 */
public class TrendingParser {

    public static final String TAG = "Zone-Care";

    public static final String DOC_TYPE_TROUBLESHOOTING = "TroubleshootingGuide";
    public static final String DOC_TYPE_HOW_TO = "HowToSetupGuide";
    public static final String DOC_TYPE_FAQ = "FAQ";

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static TrendingParser sInstance = null;
    /**
     * Length of the last JSON array parsed; -1 until an array has been seen.
     */
    private int mArticlesCount = -1;

    private TrendingParser() {}

    /**
     * Returns a singleton instance of this class.
     */
    public static TrendingParser getInstance() {
        if (sInstance == null) {
            sInstance = new TrendingParser();
        }
        return sInstance;
    }

    /**
     * Parses the raw JSON data to create a list of {@code TrendingData} object
     * instances. If there are any problems in the process, it returns an empty
     * list.
     * 
     * 
     * @param data
     * @return A list of {@code TrendingData} object instances or an empty list
     *         if there was no viable data to return.
     */
    protected List<TrendingData> parse(String data, Context context) {
        List<TrendingData> mTrendingData = new ArrayList<TrendingData>();
        // Null or empty input gives an empty list.
        if (Util.isNonEmptyString(data)) {
            JSONTokener tokener = new JSONTokener(data);
            try {
                Object obj = tokener.nextValue();
                // Only a top-level array is read; an object or any other value gives an empty
                // list.
                if (obj instanceof JSONArray) {
                    JSONArray json = (JSONArray) obj;
                    this.mArticlesCount = json.length();
                    for (int i = 0; i < this.mArticlesCount; i++) {
                        // A non-object element throws, ending the parse, and records already added
                        // are still returned.
                        JSONObject record = json.getJSONObject(i);
                        // optString gives an empty string for a missing key, so title and topicId
                        // may be empty.
                        String title = record.optString("title");
                        String topicId = record.optString("topicId");
                        // The article URL has the form base + article path +
                        // "?topic=<topicId>&content=<contentId>", using the configured parameter
                        // names.
                        StringBuilder sb = new StringBuilder(context.getString(R.string.base_trending_url));
                        sb.append(context.getString(R.string.trending_article_request)).append("?").append(
                                context.getString(R.string.trending_topic_param)).append("=").append(topicId).append("&")
                                .append(context.getString(R.string.trending_content_param)).append("=").append(
                                        context.getString(R.string.trending_content_id));
                        TrendingData trendingData = new TrendingData(title, sb.toString());
                        mTrendingData.add(trendingData);
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "Trending data parser reporting err:", e);
            }
        }
        return mTrendingData;
    }
}
