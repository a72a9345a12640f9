/*
 * Parses a diagnostic-test configuration JSON into a process-wide singleton holding schedule,
 * reporting, logging and master switches, thresholds, and a list of test cases. The constructor
 * fills fields only from sections that are present. For each test case entry it builds a
 * TestCaseData and a DiagnosticTestCase chosen by case id, links the two, and copies the entry's
 * notification strings. A default instance built without JSON exists from class load. initialize
 * replaces it from the bundled file, and loadFromUrl, reached through Loader, replaces it and
 * saves the JSON only when a newer version arrives. Callers read the current instance through
 * instance() or instanceSync(), and getDefaultNotification turns a case's notification data into a
 * SelfCareNotification.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.testcases.DiagnosticTestCase;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase000;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1000;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1001;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1002;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1003;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1004;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1005;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1006;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1007;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1008;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1009;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1010;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase400;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase402;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase700;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase701;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase702;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase802;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase803;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase901;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase902;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase903;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing the Diagnostic Test Framework information (DTF Info) JSON file.
 *
 */
public class DTFInfo extends ReadOnlyJsonData {

    //============================= CONSTANTS ====================================================//

    public static final String JSON_LOADER_TYPE = "dtf_info";
    private static final String DTFINFO_FILENAME = "dtf_info.json";
    /**
     * Declared above sInstance so that, in textual static initialization order, the logger already
     * exists when staticConstructor runs and may need to log a failure.
     */
    private static Logger log = Logger.getLogger(DTFInfo.class);
    
    // json fields
    private static final String FIELD_DTF_SCHEDULE       = "dtf_schedule";
    private static final String FIELD_DTC_REPORTING      = "dtc_reporting";
    private static final String FIELD_DTF_MASTER         = "dtf_master";
    private static final String FIELD_STORAGE_THRESHOLD  = "storage_threshold";
    private static final String FIELD_TESTCASES          = "test_cases";
    private static final String FIELD_RETRY_ATTEMPTS     = "retry_attempts";
    private static final String FIELD_DTC_LOGGING        = "dtc_logging";

    //============================== ATTRIBUTES ==================================================//

    // the one and only instance of this class
    private static DTFInfo sInstance = staticConstructor();
    
	/**
	 * Defaults for the time values are in milliseconds: run frequency one day, trigger one minute,
	 * reporting interval one week, reporting trigger one day. They survive only when the matching
	 * JSON section is absent, because a present section overwrites every field it governs.
	 */
	private long mDTFFrequency = DateUtils.DAY_IN_MILLIS; 
	private long mDTFTriggerTime = DateUtils.MINUTE_IN_MILLIS;
	private long mDTCReportingIntervals = DateUtils.WEEK_IN_MILLIS; 
	private long mDTCReportingTriggerTime = DateUtils.DAY_IN_MILLIS;
	private boolean mIsSchedulingEnabled = true;
	private boolean mIsReportingEnabled = false;
	private boolean mIsLoggingEnabled = false;
	private boolean mIsTestCaseAllowed = false;
	private int mBatteryThreshold = 15;
	private float mStorageThreshold = 80.0f;
	private boolean mIsOnDemandOnly = false;
	/**
	 * Keyed by case id; a later array entry with the same id replaces the earlier TestCaseData
	 * here, while mDiagnosticTestCases keeps an object for both entries.
	 */
	private HashMap<String, TestCaseData> mTestCases = new HashMap<String, TestCaseData>();
	/**
	 * Holds one element per test_cases array entry, in array order, so during parsing index x is
	 * the object for array position x.
	 */
	private ArrayList<DiagnosticTestCase> mDiagnosticTestCases = new ArrayList<DiagnosticTestCase>();
	
    //============================== CONSTRUCTORS ================================================//

    protected DTFInfo(Context context, JSONObject jsonData) throws JSONException {
        super(context, jsonData);
        
        // Null arrives only from staticConstructor; then every field keeps its default and both
        // collections stay empty.
        if (jsonData != null) {
            // Each section is guarded by has(), but getJSONObject still throws JSONException if
            // the value is not an object, which aborts the whole constructor.
            if (jsonData.has(FIELD_DTF_SCHEDULE)) {
                JSONObject dtfSchedule = jsonData.getJSONObject(FIELD_DTF_SCHEDULE);
                // Inside a present section, optBoolean yields false and optLong yields 0 for a
                // missing key. So a dtf_schedule holding only enabled:true sets both trigger time
                // and frequency to 0 rather than to their defaults.
                mIsSchedulingEnabled = dtfSchedule.optBoolean("enabled");
                mDTFTriggerTime = dtfSchedule.optLong("trigger.time");
                mDTFFrequency = dtfSchedule.optLong("frequency");
            }
            
            if (jsonData.has(FIELD_DTC_REPORTING)) {
                JSONObject dtcReporting = jsonData.getJSONObject(FIELD_DTC_REPORTING);
                mIsReportingEnabled = dtcReporting.optBoolean("enabled");
                mDTCReportingIntervals = dtcReporting.optLong("frequency");
                mDTCReportingTriggerTime = dtcReporting.optLong("trigger.time");
            }
            
            if (jsonData.has(FIELD_DTC_LOGGING)) {
                JSONObject dtcLogging = jsonData.getJSONObject(FIELD_DTC_LOGGING);
                mIsLoggingEnabled = dtcLogging.optBoolean("enabled");
            }
            
            if (jsonData.has(FIELD_DTF_MASTER)) {
                JSONObject dtfMaster = jsonData.getJSONObject(FIELD_DTF_MASTER);
                mIsTestCaseAllowed = dtfMaster.optBoolean("enabled");
                // optInt gives 0 when battery_threshold is missing, replacing the default 15
                // whenever dtf_master is present.
                mBatteryThreshold = dtfMaster.optInt("battery_threshold");
            }
            
            if (jsonData.has(FIELD_STORAGE_THRESHOLD)) {
                // Read as a long and then widened to float, so a JSON value of 85.5 is stored as
                // 85.0f.
                mStorageThreshold = jsonData.optLong(FIELD_STORAGE_THRESHOLD);
            }
            
           if (jsonData.has(FIELD_TESTCASES)) {
               JSONArray testCaseArray = jsonData.getJSONArray(FIELD_TESTCASES);
               int count = testCaseArray.length();
               
               for (int x = 0; x < count; x++) {
                   JSONObject caseObject = testCaseArray.getJSONObject(x);
                   // getString throws if case.id or type is missing, aborting construction. The
                   // callers in this class catch the error, log it, and keep the previous
                   // instance.
                   TestCaseData tcd = new TestCaseData(caseObject.getString("case.id"),
                           caseObject.getString("type"));
                   // When the entry lacks them, frequency defaults to 0, enabled to true,
                   // on.demand to false and retry_attempts to 1.
                   if (caseObject.has("frequency")) {
                       tcd.setFrequency(caseObject.getLong("frequency"));
                   } else {
                       tcd.setFrequency(0);
                   }
                   boolean isTestEnabled = true;
                   if (caseObject.has("enabled")) {
                       isTestEnabled = caseObject.getBoolean("enabled");
                   }
                   boolean isOnDemand = false;
                   if (caseObject.has("on.demand")) {
                       // A case without "on.demand" is not on-demand only, and
                       // isOnDemandOnly() reports the last value set.
                       isOnDemand = caseObject.getBoolean("on.demand");
                       mIsOnDemandOnly = isOnDemand;
                   }
                   String key = tcd.getCaseId();
                   // Called before get(x) so that the object for this entry is already at index x
                   // of mDiagnosticTestCases.
                   createDiagnosticTest(key);
                   mTestCases.put(key, tcd); 
                   DiagnosticTestCase dt = mDiagnosticTestCases.get(x);
                   dt.setCaseId(caseObject.getString("case.id"));
                   dt.setEnabled(isTestEnabled);
                   dt.setOnDemandOnly(isOnDemand);
                   if (caseObject.has(FIELD_RETRY_ATTEMPTS)) {
                       dt.setRetryAttempts(caseObject.getInt("retry_attempts"));
                   } else {
                       dt.setRetryAttempts(1);
                   }
                   // Links the two halves, so a caller holding the TestCaseData from the map can
                   // reach its DiagnosticTestCase.
                   tcd.setDiagnosticTestCase(dt);
                       
                   // Get the Notification data portion
                   if (caseObject.has("notification.data")) {
                       JSONObject data = caseObject.getJSONObject("notification.data"); 
                   
                       // Every key of notification.data is visited. optString returns the value as
                       // a string or the null fallback, and null results are not stored.
                       Iterator<?> i = data.keys();
                       while (i.hasNext()) {
                           String ikey = (String)i.next();
                           String value = data.optString(ikey, null);
                           
                           if (null != value) {
                               tcd.setNotificationValue(ikey, value);
                           }
                       }
                   }
               }
           }
        }
    }
    
    /**
     * Static constructor.
     * 
     * @return The default DTFInfo instance
     */
    private static DTFInfo staticConstructor() {
        // create the default DTF Info instance
        DTFInfo dtfInfo = null;
        try {
            // With null JSON the constructor skips all parsing, which gives the built-in defaults.
            // If it throws anyway, the instance stays null and instance() returns null until
            // initialize or loadFromUrl succeeds.
            dtfInfo = new DTFInfo(null, null);
        } catch (Throwable t) {
            log.error("Default DTFInfo constructor failed:", t);
        }
        return dtfInfo;
    }
    
    //============================== STATIC METHODS ==============================================//
    
    /**
     * Gets the current DTFInfo object  as a static instance.
     * 
     * @return The DTFInfo object
     */
    public static DTFInfo instance() {
        // Unsynchronized read; instanceSync reads the same field under the class lock that
        // setInstance uses.
        return sInstance;
    }
    
    /**
     * Return the name of the default assets file to be read.
     * 
     * @return String The local file path/name
     */
    public static String getPath() {
        return DTFINFO_FILENAME;
    }

    /**
     * Gets the current static DTFInfo object in synchronized fashion.
     * 
     * @return The DTFInfo object
     */
    public static synchronized DTFInfo instanceSync() {
        return sInstance;
    }
    
    /**
     * Sets the current static DTFInfo object in synchronized fashion.
     * @param dtfInfo the DTFInfo object
     */
    public static synchronized void setInstance(DTFInfo dtfInfo) {
        sInstance = dtfInfo;
    }

    /**
     * Initialize DTFInfo content.
     * 
     * @param context Current application context.
     * @param load Flag passed on to the base class initializer
     * @return The current DTFInfo object instance
     */
    public static DTFInfo initialize(Context context, boolean load) {
        // The overloaded base-class initializer returns the JSON for the named file and raw
        // resource, or null. A null result becomes an empty object, which parses to all defaults
        // and no test cases.
        JSONObject jsonObject = initialize(context, DTFINFO_FILENAME, R.raw.dtf_info, load);
        if (jsonObject == null) {
            // set the "empty" class 
            jsonObject = new JSONObject();
        }
        try {
            // construct the DTFInfo object
            DTFInfo dtfInfo = new DTFInfo(context, jsonObject);
            // set static reference to the DTFInfo object
            setInstance(dtfInfo);
        } catch (Throwable t) {
            // On failure sInstance is left as it was, so the method returns the earlier instance,
            // possibly the default or null.
            log.error("Error creating DTFInfo object:", t);
        }
        return sInstance;
    }
    
    /**
     * Loads and initializes the JSON data from the resource.
     * 
     * @param context Current application context.
     * @param url The URL of the JSON resource.
     * @param version The version number of the resource.
     * @return The DTFInfo object.
     */
    public static DTFInfo loadFromUrl(Context context, String url, long version) {
        // -1 stands for no current instance, which forces a fetch.
        long savedVersion = -1;
        if (sInstance != null) {
            savedVersion = sInstance.getVersion();
        }
        // only update contents if no version is known or a newer version is available
        // otherwise, just return the current instance.
        if (savedVersion < version || savedVersion < 0) {
            // A failed or empty download becomes an empty object, and the version parsed from it
            // then decides below whether anything is saved.
            JSONObject jsonObject = loadJsonFromUrl(context, url);
            if (jsonObject == null) {
                // set the default content to the empty data
                jsonObject = new JSONObject();
            }
            try {
                DTFInfo result = new DTFInfo(context, jsonObject);
                long resultVersion = result.getVersion();
                // The check uses the version reported by the parsed JSON, not the offered one. If
                // the URL was offered as 5 but its content reports 3 against a saved 3, nothing is
                // saved or replaced. Saving happens before the swap, and both are skipped when
                // parsing throws.
                if (savedVersion < resultVersion) {
                    saveJsonData(context, DTFINFO_FILENAME, jsonObject);
                    DTFInfo.setInstance(result);
                }
            } catch (Throwable t) {
                log.error("Error occured creating DTFInfo:", t);
            }
        }
        return sInstance;
    }
    
    /**
     * Returns the internal map, not a copy, so changes made by a caller affect this instance.
     */
    public HashMap<String, TestCaseData> getTestCases() {
    	return mTestCases;
    }
    
    /**
     * Returns null for an unknown or null case id.
     */
    public TestCaseData getTestCaseData(String case_id) {
    	return mTestCases.get(case_id);
    }
    
    public long getDTFwhen() {
    	return mDTFTriggerTime;
    }
    
    public long getDTFfrequency() {
    	return mDTFFrequency;
    }
    
    public boolean isOnDemandOnly() {
    	return mIsOnDemandOnly;
    }
    
    public boolean isSchedulingEnabled() {
    	return mIsSchedulingEnabled;
    }
    
    public long getDTCReportingInterval() {
    	return mDTCReportingIntervals;
    }
    
    public boolean isReportingEnabled() {
    	return mIsReportingEnabled;
    }
    
    public boolean isLoggingEnabled() {
    	return mIsLoggingEnabled;
    }
    
    public long getDTCReportingWhen() {
    	return mDTCReportingTriggerTime;
    }
    
    public boolean isTestCaseAllowed() {
    	return mIsTestCaseAllowed;
    }
    
    public int getBatteryThreshold() {
        return mBatteryThreshold;
    }
    
    public float getStorageThreshold() {
        return mStorageThreshold;
    }
    
    public List<DiagnosticTestCase> getDiagnosticTestCases() {
    	return mDiagnosticTestCases;
    }
    
    /**
     * With excludeOnDemand false, the internal list itself is returned. With true, a new list
     * holds only the cases whose isOnDemandOnly() is false, in their original order.
     */
    public List<DiagnosticTestCase> getDiagnosticTestCases(boolean excludeOnDemand) {
    	ArrayList<DiagnosticTestCase>	testCases = new ArrayList<DiagnosticTestCase>();
    	
    	if (excludeOnDemand) {
	    	if (mDiagnosticTestCases != null) {
	    		Iterator<DiagnosticTestCase> it = mDiagnosticTestCases.iterator();
	    		while(it.hasNext()) {
	    			DiagnosticTestCase tc = it.next();
	    			if (!tc.isOnDemandOnly()) {
	    				testCases.add(tc);
	    			}
	    		}
	    	}
    	} else {
    		testCases = mDiagnosticTestCases;
    	}
    	return testCases;
    }
    
	// unknown case ids fall back to TestCase000
	private void createDiagnosticTest(String caseId) {

		// Ids are matched as exact strings, so "0400" or "400 " is treated as unknown. Every
		// branch, the fallback included, appends exactly one new object, which keeps the
		// constructor's get(x) aligned.
		if ("000".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase000());
		} else if ("400".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase400());
		} else if ("402".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase402());
		} else if ("700".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase700());
		} else if ("701".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase701());
		} else if ("702".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase702());
		} else if ("802".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase802());
		} else if ("803".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase803());
		} else if ("901".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase901());
		} else if ("902".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase902());
		} else if ("903".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase903());
		} else if ("1000".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1000());
		} else if ("1001".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1001());
		} else if ("1002".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1002());
		} else if ("1003".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1003());
		} else if ("1004".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1004());
		} else if ("1005".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1005());
		} else if ("1006".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1006());
		} else if ("1007".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1007());
		} else if ("1008".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1008());
		} else if ("1009".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1009());
		} else if ("1010".equals(caseId)) {
			mDiagnosticTestCases.add(new TestCase1010());
		} else {
			mDiagnosticTestCases.add(new TestCase000());
		}
	}
	
    /**
     * Returns a SelfCareNotification built from the notification data of a test case.
     * 
     * @param case_id The test case id
     * @return The default notification for the test case
     */
    public SelfCareNotification getDefaultNotification(String case_id) {
    	
    	String id     = null;
    	String header = null;
    	String title  = null;
    	String text   = null;
    	String action = null;
    	String data   = null;
    	String extra  = null;
		String status = null;
		String result = null;
    	long expires = 0;
    	int img_id = 0;
    	String stylesheet = null;
		
		// An unknown case id leaves tcd null, and the result is a notification whose string fields
		// are all null, with expires 0.
		TestCaseData tcd = getTestCaseData(case_id);

		if (null != tcd) {
	        Map<String, Object> notificationData = tcd.getNotificationData();
	        
		    // Keys are matched exactly, and keys not listed are ignored. String fields are cast
		    // directly, so a non-String value under one of these keys throws ClassCastException.
		    for(String key : notificationData.keySet()) {
		    	if (key.equals("case.id")) {
		    		id = (String)notificationData.get(key);
		    	} else if (key.equals("title")) {
		    		title = (String)notificationData.get(key);
		    	} else if (key.equals("header")) {
		    		header = (String)notificationData.get(key);
		    	} else if (key.equals("text")) {
		    		text = (String)notificationData.get(key);
		    	} else if (key.equals("action")) {
		    		action = (String)notificationData.get(key);
		    	} else if (key.equals("uri")) {
		    		data = (String)notificationData.get(key);
		    	} else if (key.equals("extra")) {
		    		extra = (String)notificationData.get(key);
		    	} else if (key.equals("expiration")) {
		    		// expiration and img.id go through toString, so a numeric string such as
		    		// "3600" parses to 3600. A non-numeric one throws NumberFormatException out of
		    		// this method.
		    		expires = Long.valueOf(notificationData.get(key).toString());
		    	} else if (key.equals("img.id")) {
		    		img_id = Integer.valueOf(notificationData.get(key).toString());
			    } else if (key.equals("stylesheet")) {
			    	stylesheet = (String)notificationData.get(key);
			    } else if (key.equals("status")) {
			    	status = (String)notificationData.get(key);
			    } else if (key.equals("result")) {
			    	result = (String)notificationData.get(key);
			    }
		    }
		}
		// The fifth and tenth constructor arguments are always null here.
		SelfCareNotification newNotification = new SelfCareNotification(id, title, header, text,
				null, action, data, extra, expires, null, status, result);
    	return newNotification;
    }
    
    //============================= Loader ==================================================//

    /**
     * Class that loads DTFInfo instances from a specified URL.
     */  
    public static class Loader extends JsonLoader {

        public Loader() {
            super();
        }

        /**
         * Always returns false, whatever loadFromUrl did; the refreshed instance is reached
         * through DTFInfo.instance(), not through this return value.
         */
        @Override
        public boolean loadJson(Context context, String resource, long version) {
            DTFInfo.loadFromUrl(context, resource, version);
            return false;
        }
        
        

    }
}
