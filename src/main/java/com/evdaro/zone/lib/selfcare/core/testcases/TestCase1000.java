/*
 * Turns a battery problem report, passed as a JSON parameter, into a saved WARNING result. runTest
 * reads timestamp, batteryProblemStatus, healthStatus, chargeStatus and pluggedStatus from mParam,
 * which buildParamObject produces. Only when batteryProblemStatus is 1 and the case data is
 * enabled does it build a compact JSON result and call reportResults, which stores it through
 * SelfCareContentProvider. Every other path leaves the run status NOT_RUN and saves nothing.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.os.BatteryManager;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCase1000 extends DiagnosticTestCase {
	private static Logger log = Logger.getLogger(TestCase1000.class);
	private RunStatus mRunStatus = RunStatus.NOT_RUN;
	private TestStatus mTestStatus = TestStatus.NOT_RUN;
	private StringBuilder mResult;
	private Context mContext;
	private SelfCareNotification mNotification;
	private TestCaseData mTestCaseData;
	/**
	 * Stays 0 when the parameter has no timestamp, which also stops reportResults from adding a
	 * suffix to the type.
	 */
	private long mTestTimestamp = 0;

	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
		mContext = context;
		DTFInfo dtfInstance = DTFInfo.instance();
		mTestCaseData = dtfInstance.getTestCaseData("1000");
		mNotification = dtfInstance.getDefaultNotification("1000");
		mRunStatus = RunStatus.RUNNING;
		mTestStatus = TestStatus.NOT_RUN;
		mResult = new StringBuilder();
		if (mTestCaseData.isEnabled()) {
			JSONObject paramOut = null;
			if (mParam != null) {
				try {
					JSONObject paramIn = new JSONObject(mParam);
					// Defaults apply to absent keys; status 0 means no problem, so a parameter
					// lacking batteryProblemStatus produces no result.
					int status = 0;
					int health = BatteryManager.BATTERY_HEALTH_UNKNOWN;
					int charge = BatteryManager.BATTERY_STATUS_UNKNOWN;
					int plugged = Battery.UNKNOWN;
					if (paramIn.has("timestamp")) {
						mTestTimestamp = paramIn.getLong("timestamp");
					}
					if (paramIn.has("batteryProblemStatus")) {
						status = paramIn.getInt("batteryProblemStatus");
					}
					if (paramIn.has("healthStatus")) {
						health = paramIn.getInt("healthStatus");
					}
					if (paramIn.has("chargeStatus")) {
						charge = paramIn.getInt("chargeStatus");
					}
					if (paramIn.has("pluggedStatus")) {
						plugged = paramIn.getInt("pluggedStatus");
					}
					if (status == 1) {
						paramOut = new JSONObject();
						paramOut.put("c", "1000");
						paramOut.put("s", status);
						paramOut.put("t", mTestTimestamp);
						StringBuilder detail = new StringBuilder();
						detail.append(health);
						detail.append(",");
						detail.append(charge);
						detail.append(",");
						detail.append(plugged);
						// For health 2, charge 3 and plugged 1, the result gets c "1000", s 1, t
						// the timestamp and d "2,3,1".
						paramOut.put("d", detail);

						mRunStatus = RunStatus.RUN_OKAY;
					} else {
						mRunStatus = RunStatus.NOT_RUN;
						mTestStatus = TestStatus.NOT_RUN;
					}

				} catch (JSONException e) {
					mRunStatus = RunStatus.NOT_RUN;
					mTestStatus = TestStatus.NOT_RUN;
				}
			} else {
				mRunStatus = RunStatus.NOT_RUN;
				mTestStatus = TestStatus.NOT_RUN;
			}

			// The only path to WARNING; runTest never sets FAIL or CRITICAL.
			if (mRunStatus == RunStatus.RUN_OKAY && paramOut != null) {
				mTestStatus = TestStatus.WARNING;
				mResult.append(paramOut.toString());
			}

			log.debug("Testcase 1000 results <<" + mResult + ">>");
		} else {
			log.debug("Testcase 1000 is not allowed.");
			mRunStatus = RunStatus.NOT_RUN;
			mTestStatus = TestStatus.NOT_RUN;
		}

		// Every branch above ends in RUN_OKAY or NOT_RUN, so a result is saved only for a reported
		// problem.
		if (mRunStatus == RunStatus.NOT_RUN) {
			log.debug("Testcase 1000 did not run and will not save result");
		} else {
			reportResults();
		}
		log.debug("Testcase 1000 done");
	}

	protected void reportResults() {
		log.info("Reporting Testcase 1000 to content-provider");
		try {
			// Populate the notification with the result and send it
			mNotification.setResult(mResult.toString());
			mNotification.setText(mNotification.getTitle());
			String id = mTestCaseData.getType();
			// With type "BAT" and timestamp 5000, the type becomes "BAT-5000"; the change is made
			// on the TestCaseData object fetched from DTFInfo.
			if (id != null && mTestTimestamp > 0) {
				mTestCaseData.setType(id + "-" + mTestTimestamp);
			}
			SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus,
					mRunStatus, true);
		} catch (RuntimeException e) {
			log.error("Error occured executing reporting Testcase 1000");
		}
	}

	private void clearMessage() {
		mResult.delete(0, mResult.length());
	}

	/**
	 * Writer side of the parameter that runTest reads; the boolean is stored as 1 or 0, and a
	 * JSONException leaves the object partly filled rather than null.
	 */
	public static JSONObject buildParamObject(long timestamp, boolean hasBatteryProblem,
			int healthStatus, int chargeStatus, int pluggedStatus) {
		JSONObject paramObj = null;

		try {
			paramObj = new JSONObject();
			paramObj.put("timestamp", timestamp);
			paramObj.put("batteryProblemStatus", hasBatteryProblem ? 1 : 0);
			paramObj.put("healthStatus", healthStatus);
			paramObj.put("chargeStatus", chargeStatus);
			paramObj.put("pluggedStatus", pluggedStatus);
		} catch (JSONException e) {
		}

		return paramObj;
	}
}
