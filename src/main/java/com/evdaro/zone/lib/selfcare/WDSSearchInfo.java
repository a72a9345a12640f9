package com.evdaro.zone.lib.selfcare;

import android.util.Log;

import com.evdaro.zone.lib.selfcare.data.WDSInfo;
import com.evdaro.zone.selfcare.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information for a WDS search.
 */
@SuppressWarnings("unused")
public class WDSSearchInfo extends SearchInfo
{

    private static final String TAG = "WDSSearchInfo";

    // WDS doc type constants
    public static final String DOC_TYPE_TROUBLESHOOTING = "TroubleshootingGuide";

    public static final String DOC_TYPE_FAQ = "FAQ";

    public static final String DOC_TYPE_HOWTO = "HowToSetupGuide";

    // WDS search tags
    public static final String ROWS_TAG = "rows";

    public static final String START_TAG = "start";

    public static final String QUERY_TYPE_TAG = "queryType";

    public static final String SEARCH_VALUE_TAG = "searchValue";

    public static final String DOC_TYPE_TAG = "docType";

    public static final String DOC_TYPE_TAG_GW = "docType=";

    public static final String SEARCH_TITLE_TAG = "searchTitle";

    public static final String TITLE_TAG = "title";
    
    public static final String DOC_MAKE_TAG_GW = "make=";
    public static final String DOC_MODEL_TAG_GW = "model=";

    public enum DOC_TYPES {
        TROUBLESHOOTING, FAQ, HOWTOSETUPGUIDE
    };

    protected String mDocType;
    protected String mSearchTitle;
    /**
     * -1 means unset. Rows and start are then left out of both the search URL and the JSON string.
     */
    protected int mRows = -1;
    protected int mStart = -1;

    //'re-used' tags for WDS gateway server request
    //
    public static final String WDS_QUERY_PARM = "q=";
    public static final String WDS_ROWS_PARM = "rows=";
    public static final String WDS_START_PARM = "start=";
    public static final String WDS_FILTER_QUERY_PARM = "fq=";

    public static final String WDS_COLON = ":";
    public static final String WDS_AMPER = "&";

    /**
     * Default constructor
     */
    public WDSSearchInfo()
    {
        super();
    }

    /**
     * @param which
     *            the query type
     * @param what
     *            the search value
     * @param where
     *            the doc type
     */
    public WDSSearchInfo(String which, String what, String where)
    {
        setQueryType(which);
        setSearchValue(what);
        setDocType(where);
        // The three-argument form never has a title, so no fq title filter is sent.
        setSearchTitle(null);
    }

    /**
     * @param which
     *            the query type
     * @param what
     *            the search value
     * @param where
     *            the doc type
     * @param what2
     *            the search title
     */
    public WDSSearchInfo(String which, String what, String where, String what2)
    {
        setQueryType(which);
        setSearchValue(what);
        setDocType(where);
        setSearchTitle(what2);
    }

    /**
     * Constructor.
     * 
     * @param jsonString
     *            a string representing a JSONObject containing search query
     *            information
     */
    public WDSSearchInfo(String jsonString)
    {
        super();
        Log.d(TAG, "constructor - json string <<" + jsonString + ">>");
        parseJSONString(jsonString);
    }

    /**
     * Constructor that parses the contents of a JSONObject containing search
     * query information.
     * 
     * @param jsonObject
     */
    public WDSSearchInfo(JSONObject jsonObject)
    {
        super();
        parseJSONObject(jsonObject);
    }

    /**
     * Parses a JSONObject string.
     * 
     * @param jsonString
     *            String representing a JSONObject
     */
    public void parseJSONString(String jsonString)
    {
        Log.d(TAG, "parseJSONString - json string <<" + jsonString + ">>");

        // Malformed input is only logged and leaves every field as it was.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            parseJSONObject(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "encountered JSONException in constructor, parsing WDSSearchInfo object from string <<" + jsonString + ">>");
        }
    }

    /**
     * Parse a JSONObject.
     * 
     * @param jsonObject
     *            the JSONObject to parse
     */
    public void parseJSONObject(JSONObject jsonObject)
    {
        if (jsonObject != null) {
            // Fields are read in this order, and the first JSONException stops the rest. For
            // example, a non-numeric rows value leaves start, queryType, searchValue, docType and
            // searchTitle unchanged.
            try {
                // parse every possible search query tag
                if (jsonObject.has(ROWS_TAG)) {
                    setRows(jsonObject.getInt(ROWS_TAG));
                }

                if (jsonObject.has(START_TAG)) {
                    setStart(jsonObject.getInt(START_TAG));
                }

                if (jsonObject.has(QUERY_TYPE_TAG)) {
                    setQueryType(jsonObject.getString(QUERY_TYPE_TAG));
                }

                if (jsonObject.has(SEARCH_VALUE_TAG)) {
                    setSearchValue(jsonObject.getString(SEARCH_VALUE_TAG));
                }

                if (jsonObject.has(DOC_TYPE_TAG)) {
                    setDocType(jsonObject.getString(DOC_TYPE_TAG));
                }

                if (jsonObject.has(SEARCH_TITLE_TAG)) {
                    setSearchTitle(jsonObject.getString(SEARCH_TITLE_TAG));
                }
            } catch (JSONException e) {
                Log.e(TAG, "encountered JSONException parsing WDSSearchInfo object");
            }
        }
    }

    /**
     * Sets document search type.
     * 
     * @param type
     *            the document search type to filter by
     */
    public void setDocType(String type)
    {
        // validate WDS doc type prior to setting, allow null to
        // indicate doc should NOT be filtered by docType
        if ((type != null) &&
            (type.equals(DOC_TYPE_TROUBLESHOOTING) ||
             type.equals(DOC_TYPE_FAQ) ||
             type.equals(DOC_TYPE_HOWTO))) {
            // Matching is case-sensitive, unlike WDSParser.isValidDocType, so "faq" is ignored.
            // Any ignored value, null included, keeps the previous mDocType. It starts as null,
            // which means no docType filter is sent.
            mDocType = type;
        }
    }

    /**
     * Gets document search type.
     * 
     * @return the document type to search for in WDS
     */
    public String getDocType()
    {
        return mDocType;
    }

    /**
     * Sets title to filter WDS search by
     * 
     * @param str
     *            the filter string
     */
    public void setSearchTitle(String str)
    {
        // no range checking, assume WDS will validate
        mSearchTitle = str;
    }

    /**
     * Gets filter string for WDS search
     * 
     * @return filter string for WDS search
     */
    public String getSearchTitle()
    {
        return mSearchTitle;
    }

    /**
     * Sets number of rows to return for WDS search
     * 
     * @param numRows
     *            number of rows to return for WDS search
     */
    public void setRows(int numRows)
    {
        mRows = numRows;
    }

    /**
     * Gets number of rows to return for WDS search
     * 
     * @return the number of rows to return from WDS search
     */
    public int getRows()
    {
        return mRows;
    }

    /**
     * Sets first row position result number to return for WDS search
     * 
     * @param startRow
     *            search result number to return first (starting from zero) in
     *            search results
     */
    public void setStart(int startRow)
    {
        mStart = startRow;
    }

    /**
     * Gets first row position result number to return for WDS search
     * 
     * @return the first row to return from WDS search
     */
    public int getStart()
    {
        return mStart;
    }

    /**
     * Generates a search URL from the search query object.
     * 
     * @return String to url search
     */
    public String toSearchURL()
    {
        StringBuffer sb = new StringBuffer();
        // This stays empty until the first parameter is written, so that parameter follows "?"
        // directly and each later one gets "&". With rows 10, start 0 and search value "wifi", the
        // query begins rows=10&start=0&q=wifi.
        String paramSeperator = "";
        // A null or empty base URL gives an empty result with no parameters at all.
        String baseUrl = WDSInfo.instance().getBaseURL();
        Log.d(TAG, "toSearchUrl - base url <<" + baseUrl + ">>");

        if ((baseUrl != null) && (baseUrl.length() > 0)) {
            sb.append(baseUrl);
            if (!baseUrl.endsWith("?")) {
                sb.append("?"); // tack on leading char
            }
            // add search query parameters
            if (mRows >= 0) {
                sb.append(WDS_ROWS_PARM);
                sb.append(mRows);
                paramSeperator = WDS_AMPER;
            }

            if (mStart >= 0) {
                sb.append(paramSeperator);
                sb.append(WDS_START_PARM);
                sb.append(mStart);
                paramSeperator = WDS_AMPER;
            }

            if ((mSearchValue != null) && (mSearchValue.length() > 0)) {
                sb.append(paramSeperator);
                sb.append(WDS_QUERY_PARM);
                sb.append(mSearchValue.replace("#", "%23"));
                paramSeperator = WDS_AMPER;
            }
            Log.d(TAG, "toSearchUrl - search value <<" + mSearchValue + ">>");

            if ((mDocType != null) && (mDocType.length() > 0)) {
                sb.append(paramSeperator);
                sb.append(DOC_TYPE_TAG_GW);
                sb.append(mDocType);
                paramSeperator = WDS_AMPER;
            }

            if ((mSearchTitle != null) && (mSearchTitle.length() > 0)) {
                sb.append(paramSeperator);
                // This produces fq=title:%22term%22 for an exact title match. A title already
                // wrapped in quotes is converted rather than quoted again.
                sb.append(WDS_FILTER_QUERY_PARM);
                sb.append(TITLE_TAG);
                sb.append(WDS_COLON);

                // wrap term in quotes to send exact term search
                sb.append(wrapWithQuotes(mSearchTitle, true));
                paramSeperator = WDS_AMPER;
            }
            
            // device make
            String mMake = Utils.getDeviceMake();
            if (mMake != null) {
              sb.append(paramSeperator);
              sb.append(DOC_MAKE_TAG_GW);
              // A make reported as "unknown", in any case, is sent as a fixed make instead.
              if( mMake.equalsIgnoreCase("unknown")){
                  mMake = "kyocera";
              }
              sb.append(mMake);
              paramSeperator = WDS_AMPER;

            }
            // device model
            String mModel = Utils.getDeviceModel();
            // Model is always the last parameter, so the separator is not updated after it. A
            // model of "sdk", in any case, is replaced with a fixed model.
            if (mModel != null) {
              sb.append(paramSeperator);
              sb.append(DOC_MODEL_TAG_GW);
              if( mModel.equalsIgnoreCase("sdk")){
                  mModel = "Rise";
              }
              sb.append(mModel);
            }
        }

        // Only spaces are percent-encoded, across the whole URL including the base and the search
        // value. For example, title "Wi Fi" ends as fq=title:%22Wi%20Fi%22.
        return sb.toString().replace(" ", "%20");
    }

    /**
     * Method to wrap a string in double quotes. This is used primarily for title
     * DOES NOT sanitize the string (e.g. remove non-alphanumeric characters)
     * 
     * @param str
     * @param useHTMLQuotes
     * @return the input string wrapped in double quotes
     * (NOTE also trims leading/trailing spaces).
     */
    public String wrapWithQuotes(String str, boolean useHTMLQuotes)
    {
        String quoteWrappedStr = (str == null) ? "" : str;
        // Input already wrapped in either quote style is only converted, not trimmed or wrapped
        // again, and every quote in it is converted, inner ones included. Other input is trimmed
        // and wrapped, so " wifi " becomes %22wifi%22.
        if (isRegularQuoteWrapped(str)) {
            if (useHTMLQuotes) { // convert str to HTML quoted string
                quoteWrappedStr = str.replace("\"", "%22");
            }
        } else if (isHtmlQuoteWrapped(str)) {
            if (!useHTMLQuotes) {
                quoteWrappedStr = str.replace("%22", "\"");
            }
        } else {
            if (useHTMLQuotes) {
                quoteWrappedStr = "%22" + str.trim() + "%22";
            }
            else {
                quoteWrappedStr = "\"" + str.trim() + "\"";
            }
        }
        return quoteWrappedStr;
    }

    /**
     * @param str
     * @return
     */
    public boolean isRegularQuoteWrapped(String str)
    {
        boolean isQuoteWrapped = false;

        // The check runs on the trimmed string, so a lone "\"" counts as wrapped because it both
        // starts and ends with a quote.
        if ((str != null) && str.trim().startsWith("\"") && str.trim().endsWith("\"")) {
            isQuoteWrapped = true;
        }
        return isQuoteWrapped;
    }

    /**
     * @param str
     * @return
     */
    public boolean isHtmlQuoteWrapped(String str)
    {
        boolean isQuoteWrapped = false;

        // Likewise, "%22" on its own counts as wrapped.
        if ((str != null) && str.trim().startsWith("%22") && str.trim().endsWith("%22")) {
            isQuoteWrapped = true;
        }
        return isQuoteWrapped;
    }

    /**
     * @param str
     * @return
     */
    public boolean isQuoteWrapped(String str)
    {
        return (isRegularQuoteWrapped(str) || isHtmlQuoteWrapped(str));
    }

    /**
     * Converts search query information to JSONOBject string.
     * 
     * @return JSONObject string with search query information.
     */
    public String toJSONString()
    {
        // Returns "" if building the JSON fails.
        String jsonString = "";

        try {
            // queryType, searchValue and docType are always written, as "" when unset. Rows and
            // start are written only when set.
            JSONObject jsonObject = new JSONObject();

            // add search query fields
            if (mRows >= 0) {
                jsonObject.put(ROWS_TAG, mRows);
            }

            if (mStart >= 0) {
                jsonObject.put(START_TAG, mStart);
            }

            // query type
            if ((mQueryType != null) && (mQueryType.length() > 0)) {
                jsonObject.put(QUERY_TYPE_TAG, mQueryType);
            }
            else {
                jsonObject.put(QUERY_TYPE_TAG, "");
            }

            // search value
            if ((mSearchValue != null) && (mSearchValue.length() > 0)) {
                jsonObject.put(SEARCH_VALUE_TAG, mSearchValue);
            }
            else {
                jsonObject.put(SEARCH_VALUE_TAG, "");
            }

            // doc type
            if ((mDocType != null) && (mDocType.length() > 0)) {
                jsonObject.put(DOC_TYPE_TAG, mDocType);
            }
            else {
                jsonObject.put(DOC_TYPE_TAG, "");
            }

            // search title
            if ((mSearchTitle != null) && (mSearchTitle.length() > 0)) {
                jsonObject.put(SEARCH_TITLE_TAG, mSearchTitle);
            }

            // An empty docType read back is ignored by setDocType.
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "encountered JSONException converting WDSSearchInfo to JSON string");
        }

        return jsonString;
    }

    @Override
    public String toString()
    {
        // Debug text only; it leaves out queryType and searchTitle.
        StringBuffer sb = new StringBuffer();

        if (mRows >= 0) {
            sb.append(ROWS_TAG);
            sb.append(" [");
            sb.append(mRows);
            sb.append("] ");
        }

        if (mStart >= 0) {
            sb.append(START_TAG);
            sb.append(" [");
            sb.append(mStart);
            sb.append("] ");
        }

        if ((mSearchValue != null) && (mSearchValue.length() > 0)) {
            sb.append(SEARCH_VALUE_TAG);
            sb.append(" [");
            sb.append(mSearchValue);
            sb.append("] ");
        }

        if ((mDocType != null) && (mDocType.length() > 0)) {
            sb.append(DOC_TYPE_TAG);
            sb.append(" [");
            sb.append(mDocType);
            sb.append("] ");
        }

        return sb.toString();
    }
}
