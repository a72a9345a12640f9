/*
 * Records a failed or unavailable outcome received as a JSON launch parameter. runTest takes
 * timestamp and status from mParam; FAILURE or UNAVAILABLE produces a response with the id, status
 * and timestamp, a RUN_OKAY run with WARNING test status and a call to reportResults.
 * reportResults puts that text into the default notification, suffixes the record type with the
 * timestamp and saves through SelfCareContentProvider.sendResult. Any other status, a null
 * parameter, bad JSON or a disabled record ends NOT_RUN and nothing is saved. buildParamObject
 * creates parameters in the matching shape.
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
 * 	TestCase1008
 * 
 * ______________________________________________________________________________
 *
 * PURPOSE:
 * 	Test Case 1008 - reports a FAILURE or UNAVAILABLE status
 * 
 * </pre></code>
 */
public class TestCase1008 extends DiagnosticTestCase
{
	private static Logger log = Logger.getLogger(TestCase1008.class);
	
	/**
	 * Values of the status parameter; UNKNOWN stands in when the key is absent, and runTest
	 * reports only FAILURE (4) and UNAVAILABLE (5).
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
	 * State for one run, set again by each runTest call except mTestTimestamp, which keeps its
	 * previous value if the new parameter lacks timestamp.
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
		mTestCaseData = dtfInstance.getTestCaseData("1008");
		mNotification = dtfInstance.getDefaultNotification("1008");
		
		mRunStatus = RunStatus.RUNNING;
		mTestStatus = TestStatus.NOT_RUN;
		mResult = new StringBuilder();
			
		// Lookup of the record for id 1008 decides whether the parameter is examined at all.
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
					
					// Example: {"timestamp":42,"status":4} gives {"c":"1008","s":4,"t":42}; status
					// 1 or no status key (UNKNOWN) produces no response and the run ends NOT_RUN.
					if (status == FAILURE || status == UNAVAILABLE) {
						response = new JSONObject();
						response.put("c", "1008");
						response.put("s",status);
						response.put("t",mTestTimestamp);
						
						mRunStatus = RunStatus.RUN_OKAY;	
					}else {
						mRunStatus = RunStatus.NOT_RUN;
						mTestStatus = TestStatus.NOT_RUN;
					}
	
				} catch (JSONException e) {
					// Reached also when a put fails after response exists, which is why the check
					// below requires RUN_OKAY as well as a non-null response.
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

			log.debug("Testcase 1008 results <<" + mResult + ">>");
		}
		else
		{
			log.debug("Testcase 1008 is not allowed.");
			mRunStatus = RunStatus.NOT_RUN;
			mTestStatus = TestStatus.NOT_RUN;
		}

		// Only RUN_OKAY or NOT_RUN is possible here, so within runTest only a FAILURE or
		// UNAVAILABLE status is saved.
		if (mRunStatus == RunStatus.NOT_RUN)
		{
			log.debug("Testcase 1008 did not run and will not save result");
		}
		else
		{
			reportResults();
		}

		log.debug("Testcase 1008 done");
	}


	// ----------------------------------------------------------------------
	// Publish results
	// ----------------------------------------------------------------------
	protected void reportResults()
	{
		log.info("Reporting Testcase 1008 to content-provider");
		try
		{
			mNotification.setResult(mResult.toString());
			mNotification.setText(mNotification.getTitle());
			
			// get the type from the testcase record
			String type = mTestCaseData.getType();
			if  ( type != null   )
			{
				// With type diag and timestamp 42 the saved type is diag-42; a timestamp of zero
				// or below keeps the type as it was.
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
			// Caught and logged without the exception, so a failure in the notification or the
			// send does not escape runTest.
			log.error("Error occured executing reporting Testcase 1008");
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
		// Valid only after runTest has created mResult; empties it without replacing it.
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
			// Same keys runTest reads, so this object's string form is input runTest can parse.
			obj.put("timestamp",timestamp);
			obj.put("status",status);
			
		} catch (JSONException e) {
		}
		
		return obj;
	}
}
