package com.evdaro.zone.lib.selfcare.core.data;

import android.content.Context;

import com.evdaro.zone.lib.selfcare.core.service.SelfCareEventService;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a snapshot timestamp and wraps ResultsController access to triage results. It is enabled
 * only while the current DTFInfo has logging enabled.
 */
public class DiagnosticSnapshot {

	private static Logger log = Logger.getLogger(DiagnosticSnapshot.class);

	// the one and only instance of this class
	private static DiagnosticSnapshot sInstance = staticConstructor();

	private long mSnapshotTimestamp = 0;

    /**
     * Constructor.
     * 
     * @throws JSONException
     */
    protected DiagnosticSnapshot() throws JSONException {
    }

    /**
     * Static constructor.
     * 
     * @return The DiagnosticSnapshot instance
     */
    private static DiagnosticSnapshot staticConstructor() {
        // create the default DiagnosticSnapshot instance
    	DiagnosticSnapshot diagnosticSnapshot = null;
        try {
            diagnosticSnapshot = new DiagnosticSnapshot();
        } catch (Throwable t) {
            log.error("Default DiagnosticSnapshot constructor failed:", t);
        }
        return diagnosticSnapshot;
    }
    
    /**
     * Gets the current DiagnosticSnapshot object  as a static instance (non-Thread-Safe).
     * 
     * @return DiagnosticSnapshot The DiagnosticSnapshot object
     */
    public static DiagnosticSnapshot instance() {
        return sInstance;
    }

    /**
     * Gets the current static DiagnosticSnapshot object in synchronized fashion (for use when thread-safety is required).
     * 
     * @return DiagnosticSnapshot The DiagnosticSnapshot object
     */
    public static synchronized DiagnosticSnapshot instanceSync() {
        return sInstance;
    }
    
    /**
     * Sets the current static DiagnosticSnapshot object in synchronized fashion.
     * @param DiagnosticSnapshot the DiagnosticSnapshot object
     */
    public static synchronized void setInstance(DiagnosticSnapshot DiagnosticSnapshot) {
        sInstance = DiagnosticSnapshot;
    }

    //============================= Initializers ==================================================//
    
    /**
     * Initialize DiagnosticSnapshot object for tracking DTC test results
     * 
     * @param context Current application context.
     * @param reload Flag to force a reload - not used
     * @return The current DiagnosticSnapshot object instance
     */
    public static DiagnosticSnapshot initialize(Context context, boolean reload) {
            // reload is ignored. Every call replaces the instance, so the snapshot timestamp goes
            // back to 0.
            try {
                // construct the DiagnosticSnapshot object
            	DiagnosticSnapshot diagnosticSnapshot = new DiagnosticSnapshot();
                // set static reference to the DiagnosticSnapshot object
            	DiagnosticSnapshot.setInstance(diagnosticSnapshot);
            } catch (Throwable t) {
                log.error("Error creating DiagnosticSnapshot object:", t);
            }
        return sInstance;
    }
    
    public boolean isEnabled() {
    	boolean isEnabled = false;
    	
		// False until a DTFInfo instance exists.
		if (DTFInfo.instance() != null) {
			isEnabled = DTFInfo.instance().isLoggingEnabled();
		}
		return isEnabled;
    }
    
    public long getSnapshotTimestamp() {
    	return mSnapshotTimestamp;
    }
    
    public void setSnapshotTimestamp(long timestamp) {
    	mSnapshotTimestamp = timestamp;
    }

    /**
     * 0 is also the initial value, so after a reset the instance looks as if no snapshot was ever
     * taken.
     */
    public void resetSnapshotTimestamp() {
    	mSnapshotTimestamp = 0;
    }

    //============================= queryTestCaseResults ==================================================//

	/**
	 * Launches the test case through the SelfCareEventService with the given parameters.
	 * 
	 * @param context
	 * @param caseId
	 * @param paramObj
	 * @return true if a launch was attempted
	 */
	public boolean pushTestCaseResults(Context context, int caseId, JSONObject paramObj) {
		// Converted with String.valueOf, so 1001 becomes "1001", but 0 becomes "0", not "000".
		return pushTestCaseResults(context, String.valueOf(caseId), paramObj);
	}

	/**
	 * Launches the test case through the SelfCareEventService with the given parameters.
	 * 
	 * @param context
	 * @param caseId
	 * @param paramObj
	 * @return true if a launch was attempted
	 */
	public boolean pushTestCaseResults(Context context, String caseId, JSONObject paramObj) {
		boolean attemptedToLaunch = false;

		// True means only that launchTestCase was called, not that the test case ran.
		if ((context != null) && (caseId != null) && (paramObj != null)) {
			attemptedToLaunch = true;
			SelfCareEventService.launchTestCase(context, caseId, paramObj.toString());
		}
		return attemptedToLaunch;
	}

	/**
	 * Creates a JSONObject from the current Triage test results in the
	 * database.
	 * 
	 * @param context
	 * @return JSONObject
	 */
	public JSONObject queryTriageTestResults(Context context) {
		ArrayList<ResultsController.ResultsContainer> diagnosticSnapshot = ResultsController.getInstance().readTriageResults(context);
		JSONArray data = null;
		JSONObject snapshot = null;

		// Null is returned only when there are no stored results at all.
		if ((null != diagnosticSnapshot) && (!diagnosticSnapshot.isEmpty())) {
			try {
				snapshot = new JSONObject();
				data = new JSONArray();
				JSONObject jsonObject = null;
				snapshot.put("timestamp", System.currentTimeMillis());
				snapshot.put("customer.id", Utils.getHashedMdn(context));

				Iterator<ResultsController.ResultsContainer> it = diagnosticSnapshot.iterator();
				
				while (it.hasNext()) {
					ResultsController.ResultsContainer rc = it.next();
					String result = rc.getResult();
					if (null != result) {
						try {
							// Change the result to a JSONObject before storing
							jsonObject = new JSONObject(result);
							// recreate this object for each time through the
							// loop to prevent it from being re-used
							data.put(jsonObject);
						} catch (JSONException e) {
							// skip results that are not valid JSON
						}
					}
				}
				
				// With results present but none valid JSON, a non-null snapshot is still returned.
				// It has "timestamp" and "customer.id" but no "data" key.
				if (data.length() > 0) {
					snapshot.put("data", data);
					log.info("queryTriageResults - data to send <<"
							+ (snapshot == null ? "none" : snapshot.toString(3)) + ">>");
				} else {
					log.info("queryTriageResults - no data items to send ");
				}
			} catch (JSONException e) {
				log.debug("queryTriageResults - data not sent");
			}
		} else {
			log.debug("queryTriageResults - no data to send ");
		}
		return snapshot;
	}

	/**
	 * Purges triage test results through the ResultsController.
	 * 
	 * @param context
	 * @param purgeBeforeTimestamp
	 * @return the count reported by the ResultsController.
	 */
	public int purgeTriageTestResults(Context context, long purgeBeforeTimestamp) {
		return ResultsController.getInstance().purgeTriageResults(context,
				purgeBeforeTimestamp);
	}

}
