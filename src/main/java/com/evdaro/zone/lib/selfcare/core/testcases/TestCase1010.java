/*
 * Turns a data-connection event into a diagnostic record for case 1010. runTest parses the JSON
 * string in mParam for timestamp, dataStatus, connType and state. If the status is anything other
 * than idle, running, success or user cancel, runTest builds a compact JSON result, marks the test
 * WARNING and hands the result with the notification to SelfCareContentProvider through
 * reportResults. When the case is disabled, mParam is absent, parsing fails or the status is
 * harmless, run and test status stay NOT_RUN and nothing is saved. buildParamObject writes a
 * parameter object under the same four keys that runTest reads.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.connections.DataConnectionTest;
import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCase1010 extends DiagnosticTestCase {
	  private static Logger log = Logger.getLogger(TestCase1010.class);

	  private Context		mContext;
	  private SelfCareNotification mNotification;
	  private TestCaseData mTestCaseData;
	  private StringBuilder	mResult;
	  private RunStatus     mRunStatus  = RunStatus.NOT_RUN;
	  private TestStatus    mTestStatus = TestStatus.NOT_RUN;
	  private long 			mTestTimestamp = 0;
	  /**
	   * Sentinel kept for connType and state when the event carries no such key, so that part of
	   * the result then reads "-1,-1".
	   */
	  public  static final int UNKNOWN = -1;
	  
	  @Override
	  protected void runTest(Context context, DiagnosticListener listener) {
	    // Starting at STATUS_IDLE means a missing or unmatched dataStatus is treated as no
	    // problem, so nothing is reported.
	    DataConnectionTest.Status dataStatus = DataConnectionTest.Status.STATUS_IDLE;
	    mContext = context;
	    DTFInfo dtf = DTFInfo.instance();

	    // get all the generic information
	    mTestCaseData = dtf.getTestCaseData("1010");
	    mNotification = dtf.getDefaultNotification("1010");
	    mRunStatus = RunStatus.RUNNING;
	    mTestStatus = TestStatus.NOT_RUN;
	    int dataState = UNKNOWN;
	    int connectionType = UNKNOWN;

	    mResult = new StringBuilder();

	    if (mTestCaseData.isEnabled()) {
	      JSONObject jsonObject = null;
	      // get all the specific information for the event
	      if (mParam != null) {
	        try {
	          jsonObject = new JSONObject(mParam);

	          if (jsonObject.has("timestamp")) {
	            mTestTimestamp = jsonObject.getLong("timestamp");
	          }
	          if (jsonObject.has("dataStatus")) {
	        	  // Linear search over the enum comparing each constant's numeric code with the
	        	  // event value; the last matching constant wins, and no match leaves STATUS_IDLE.
	        	  for (DataConnectionTest.Status s : DataConnectionTest.Status.values()) {
	        	      if (s.getStatus() == jsonObject.getInt("dataStatus")) {
	        	          dataStatus = s;
	        	      }
	        	  }
	          }

	          if (jsonObject.has("connType")) {
	            connectionType = jsonObject.getInt("connType");
	          }
	          if (jsonObject.has("state")) {
	            dataState = jsonObject.getInt("state");
	          }

	          // Any status constant outside the four listed below counts as a problem, and that is
	          // the only path that produces a saved record.
	          boolean hasProblem = true;
				switch (dataStatus) {
				case STATUS_IDLE:
				case STATUS_RUNNING:
				case STATUS_SUCCESS:
				case STATUS_USER_CANCEL:
					hasProblem = false;
					break;
				default:
					hasProblem = true;
				}

	          if (hasProblem) {
	            // construct the json object for the result field
	            jsonObject = new JSONObject();
	            jsonObject.put("c", "1010");
	            jsonObject.put("s", dataStatus.getStatus());
	            jsonObject.put("t", mTestTimestamp);

	            StringBuilder buf = new StringBuilder();
	            buf.append(connectionType);
	            buf.append(",");
	            buf.append(dataState);
	            // The "d" field joins connection type and state with a comma, e.g. connType 1 and
	            // state 2 give "1,2".
	            jsonObject.put("d", buf);
	            
	            mRunStatus = RunStatus.RUN_OKAY;
	          } else {
	            mRunStatus  = RunStatus.NOT_RUN;
	            mTestStatus = TestStatus.NOT_RUN;
	          }
	        } catch (JSONException e) {
	          mRunStatus  = RunStatus.NOT_RUN;
	          mTestStatus = TestStatus.NOT_RUN;
	        }
	      } else {
	        mRunStatus  = RunStatus.NOT_RUN;
	        mTestStatus = TestStatus.NOT_RUN;
	      }

	      // jsonObject is rebuilt as the compact record only on the problem path, so only then is
	      // the record appended and the result raised to WARNING.
	      if (mRunStatus == RunStatus.RUN_OKAY && jsonObject != null) {
	        // at least one attribute meets the criteria
	        mTestStatus = TestStatus.WARNING;
	        mResult.append(jsonObject.toString());
	      }
	      log.debug("Testcase 1010 results <<" + mResult + ">>");

	    } else {
	      log.debug("Testcase 1010 is not allowed.");
	      mRunStatus = RunStatus.NOT_RUN;
	      mTestStatus = TestStatus.NOT_RUN;
	    }

	    if (mRunStatus == RunStatus.NOT_RUN) {
	      log.debug("Testcase 1010 did not run and will not save result");
	    } else {
	      reportResults();
	    }
	    log.debug("Testcase 1010 done");
	  }

	  /**
	   * reportResults - reports the results to the database
	   */
	  protected void reportResults() {
	    log.info("Reporting Testcase 1010 to content-provider");
	    try {
	      mNotification.setResult(mResult.toString());
	      mNotification.setText(mNotification.getTitle());
	      String type = mTestCaseData.getType();
	      if (type != null) {
	        // A positive timestamp is appended to the type before sending, e.g. type "x" with
	        // timestamp 1700 becomes "x-1700"; a timestamp of 0, the value kept when the key is
	        // absent, leaves the type unchanged.
	        if (mTestTimestamp > 0) {
	          type = type + "-" + mTestTimestamp;
	          mTestCaseData.setType(type);
	        }
	      }
	      SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus, true);
	    } catch (RuntimeException e) {
	      log.error("Error occured executing reporting Testcase 1010");
	    }
	  }

	  private void clearMessage() {
	    mResult.delete(0, mResult.length());
	  }

	  /**
	   * Builds the input that runTest parses, so the keys "timestamp", "dataStatus", "connType"
	   * and "state" must match the lookups there.
	   */
	  public static JSONObject buildParamObject(long timestamp, int statusObj, int dataType, int dataState) {
	    JSONObject params = null;
	    try {
	      params = new JSONObject();
	      params.put("timestamp", timestamp);
	      params.put("dataStatus", statusObj);
	      params.put("connType", dataType);
	      params.put("state", dataState);

	    } catch (JSONException e) {
	    }
	    return params;
	  }
}
