/*
 * Records a non-successful service status received as a JSON launch parameter. runTest reads
 * timestamp and status from mParam; any status other than SUCCESS, including the UNKNOWN default
 * when status is absent, yields a response with the id, status and timestamp, a RUN_OKAY run with
 * WARNING test status and a call to reportResults. reportResults fills the default notification,
 * tags the record type with the timestamp and saves through SelfCareContentProvider.sendResult.
 * SUCCESS, a null parameter, bad JSON or a disabled record end NOT_RUN without saving.
 * buildParamObject creates matching parameters.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code><pre>
 * CLASS: 
 *    TestCase1009
 * 
 * ______________________________________________________________________________
 *
 * PURPOSE:
 * 	  Test Case 1009 - reports any status other than SUCCESS
 * 
 * </pre></code>
 */
public class TestCase1009 extends DiagnosticTestCase
{
	private static Logger log = Logger.getLogger(TestCase1009.class);
	
	/**
	 * runTest compares only against SUCCESS, so every other number, whether listed here or not, is
	 * reported exactly as received.
	 */
	public static final int UNKNOWN = -1;
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	
	public static final int SERVICE_VERSION_UPDATE_REQUIRED= 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INVALID_ACCOUNT = 5;
	
	public static final int RESOLUTION_REQUIRED = 6;
	public static final int NETWORK_ERROR = 7;
	public static final int INTERNAL_ERROR = 8;
	public static final int SERVICE_INVALID = 9;
	public static final int DEVELOPER_ERROR = 10;
	public static final int LICENSE_CHECK_INVALID = 11;
	
	// Private data
	private TestCaseData	mTestCaseData;
	/**
	 * Per-run fields, reassigned at the start of runTest apart from mTestTimestamp, which keeps an
	 * earlier run's value when the new parameter has no timestamp.
	 */
	private SelfCareNotification mNotification;
	private RunStatus		mRunStatus	= RunStatus.NOT_RUN;
	private TestStatus		mTestStatus	= TestStatus.NOT_RUN;	
	private long			mTestTimestamp = 0;
	private Context			mContext;
	private StringBuilder	mResult;

	// ----------------------------------------------------------------------
	// Required overrides
	// ----------------------------------------------------------------------
	@Override
	protected void runTest(Context context, DiagnosticListener listener)
	{
		mContext = context;
		DTFInfo dtfInstance = DTFInfo.instance();
		mTestCaseData = dtfInstance.getTestCaseData("1009");
		mNotification = dtfInstance.getDefaultNotification("1009");
		
		mRunStatus = RunStatus.RUNNING;
		mTestStatus = TestStatus.NOT_RUN;
		mResult = new StringBuilder();
			
		// The record fetched for id 1009 gates the test; when it is disabled the parameter is not
		// parsed.
		if (mTestCaseData.isEnabled())
		{
			JSONObject response = null;
			if (mParam != null) {
				try {
					JSONObject params = new JSONObject(mParam);
					int status = UNKNOWN;  
					
					if(params.has("timestamp")) {
						mTestTimestamp = params.getLong("timestamp");
					}
					if(params.has("status")) {
						status = params.getInt("status");
					}
					
					// Example: {"timestamp":42,"status":7} gives {"c":"1009","s":7,"t":42};
					// {"timestamp":42} alone gives "s":-1 because status stays UNKNOWN; status 0
					// is not reported.
					if (status != SUCCESS) {
						response = new JSONObject();
						response.put("c", "1009");
						response.put("s",status);
						response.put("t",mTestTimestamp);
						
						mRunStatus = RunStatus.RUN_OKAY;	
					}else {
						mRunStatus = RunStatus.NOT_RUN;
						mTestStatus = TestStatus.NOT_RUN;
					}
	
				} catch (JSONException e) {
					// A put failing after response was built also ends here, so the check below
					// needs both RUN_OKAY and a non-null response.
					mRunStatus = RunStatus.NOT_RUN;
					mTestStatus = TestStatus.NOT_RUN;
 				}
			}
			else {
				mRunStatus = RunStatus.NOT_RUN;
				mTestStatus = TestStatus.NOT_RUN;
			}
					
			if (mRunStatus == RunStatus.RUN_OKAY && response != null) 
			{
				// should indicate warning always
				mTestStatus = TestStatus.WARNING; 
				mResult.append(response.toString());								
			}

			log.debug("Testcase 1009 results <<" + mResult + ">>");
		}
		else
		{
			log.debug("Testcase 1009 is not allowed.");
			mRunStatus = RunStatus.NOT_RUN;
			mTestStatus = TestStatus.NOT_RUN;
		}

		// mRunStatus is RUN_OKAY or NOT_RUN by now, so within runTest only a non-SUCCESS status
		// reaches reportResults.
		if (mRunStatus == RunStatus.NOT_RUN)
		{
			log.debug("Testcase 1009 did not run and will not save result");
		}
		else
		{
			reportResults();
		}

		log.debug("Testcase 1009 done");
	}


	// ----------------------------------------------------------------------
	// Publish results
	// ----------------------------------------------------------------------
	protected void reportResults()
	{
		log.info("Reporting Testcase 1009 to content-provider");
		try
		{
			mNotification.setResult(mResult.toString());
			mNotification.setText(mNotification.getTitle());
			
			// get the type from the testcase record
			String type = mTestCaseData.getType();
			if  ( type != null   )
			{
				// A type of diag with timestamp 42 becomes diag-42; a zero or negative timestamp,
				// including the default when none was sent, leaves the type unchanged.
				if ( mTestTimestamp >0) {
					mTestCaseData.setType(type + "-" +mTestTimestamp); 
				}
			}
			
			// Save the result through the content provider
			SelfCareContentProvider.sendResult(mContext, mTestCaseData,
					mNotification, mTestStatus, mRunStatus, true);
		}
		catch (RuntimeException e)
		{
			// Logged without the exception and not rethrown, so a failing send does not propagate
			// out of runTest.
			log.error("Error occured executing reporting Testcase 1009");
		}		
	}

	// ----------------------------------------------------------------------
	// Supporting methods
	// ----------------------------------------------------------------------

	/**
	 * Empty the mResult field
	 */
	private void clearMessage()
	{
		// Needs mResult from runTest; empties it in place.
		mResult.delete(0, mResult.length());
	}
	
	/**
	 * Builds the request param used to launch this testcase.
	 * 
	 * @param timestamp
	 * @param status
	 * @return the param object, holding whatever was added before any error
	 */
	public static JSONObject buildParamObject(long timestamp, int status) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			// The keys match those runTest reads, so the string form of this object parses there.
			obj.put("timestamp",timestamp);
			obj.put("status",status);
			
		} catch (JSONException e) {
		}
		
		return obj;
	}
}
