/*
 * Records a failed or unavailable outcome passed in as a JSON launch parameter. runTest reads
 * timestamp and status from mParam; for FAILURE or UNAVAILABLE it builds a response holding the
 * id, status and timestamp, sets RUN_OKAY with a WARNING test status and calls reportResults.
 * reportResults fills the default notification, tags the record type with the timestamp and saves
 * through SelfCareContentProvider.sendResult. Other statuses, no parameter, bad JSON or a disabled
 * record end NOT_RUN without saving. buildParamObject creates matching parameters.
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
 *    TestCase1007
 * 
 * ______________________________________________________________________________
 *
 * PURPOSE:
 * 		Test Case 1007 - reports a FAILURE or UNAVAILABLE status
 * 
 * </pre></code>
 */
public class TestCase1007 extends DiagnosticTestCase
{
	private static Logger log = Logger.getLogger(TestCase1007.class);
	
	/**
	 * Status codes expected in the parameter; UNKNOWN is the default when the status key is
	 * missing, and runTest reports only FAILURE (4) and UNAVAILABLE (5).
	 */
	public static final int UNKNOWN = -1;
	public static final int IDLE = 0;
	public static final int RUNNING = 1;
	public static final int SUCCESS = 2;
	
	public static final int CANCELED = 3;
	public static final int FAILURE = 4;
	public static final int UNAVAILABLE = 5;

	
	// Private data
	private TestCaseData	mTestCaseData;
	/**
	 * Per-run fields, reassigned by runTest apart from mTestTimestamp, which keeps an earlier
	 * run's value when the new parameter omits timestamp.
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
		mTestCaseData = dtfInstance.getTestCaseData("1007");
		mNotification = dtfInstance.getDefaultNotification("1007");
		
		mRunStatus = RunStatus.RUNNING;
		mTestStatus = TestStatus.NOT_RUN;
		mResult = new StringBuilder();
			
		// The record fetched for id 1007 gates the test; when it is disabled the parameter is
		// never parsed.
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
					
					// Example: {"timestamp":42,"status":5} gives {"c":"1007","s":5,"t":42}; status
					// 2 or a missing status (UNKNOWN) leaves response null and the run NOT_RUN.
					if (status == FAILURE || status == UNAVAILABLE) {
						response = new JSONObject();
						response.put("c", "1007");
						response.put("s",status);
						response.put("t",mTestTimestamp);
						
						mRunStatus = RunStatus.RUN_OKAY;	
					}else {
						mRunStatus = RunStatus.NOT_RUN;
						mTestStatus = TestStatus.NOT_RUN;
					}
	
				} catch (JSONException e) {
					// A put failing after response was created also lands here, so the check below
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

			log.debug("Testcase 1007 results <<" + mResult + ">>");
		}
		else
		{
			log.debug("Testcase 1007 is not allowed.");
			mRunStatus = RunStatus.NOT_RUN;
			mTestStatus = TestStatus.NOT_RUN;
		}

		// mRunStatus is now RUN_OKAY or NOT_RUN, so within runTest only a FAILURE or UNAVAILABLE
		// status reaches reportResults.
		if (mRunStatus == RunStatus.NOT_RUN)
		{
			log.debug("Testcase 1007 did not run and will not save result");
		}
		else
		{
			reportResults();
		}

		log.debug("Testcase 1007 done");
	}


	// ----------------------------------------------------------------------
	// Publish results
	// ----------------------------------------------------------------------
	protected void reportResults()
	{
		log.info("Reporting Testcase 1007 to content-provider");
		try
		{
			mNotification.setResult(mResult.toString());
			mNotification.setText(mNotification.getTitle());
			
			// get the type from the testcase record
			String type = mTestCaseData.getType();
			if  ( type != null   )
			{
				// With type diag and timestamp 42 the record type becomes diag-42; a timestamp of
				// zero or less leaves it unchanged.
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
			// The exception is caught and logged without being rethrown, so a failing send does
			// not propagate out of runTest.
			log.error("Error occured executing reporting Testcase 1007");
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
			// Uses the same keys runTest reads, so the string form of this object parses there.
			obj.put("timestamp",timestamp);
			obj.put("status",status);
			
		} catch (JSONException e) {
		}
		
		return obj;
	}
	
}
