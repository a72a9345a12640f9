/*
 * Turns a JSON launch parameter about low remaining storage into a saved diagnostic result.
 * runTest parses mParam and, when its status is FAIL, builds a compact response with the id,
 * status, timestamp and a storageType,threshold detail, then calls reportResults. reportResults
 * fills the default notification, tags the record type with the timestamp and passes both to
 * SelfCareContentProvider.sendResult. Any other status, no parameter, unparsable JSON or a
 * disabled record ends NOT_RUN, and nothing is saved. buildParamObject builds parameters in the
 * shape runTest reads.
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
 *    TestCase1006
 * 
 * ______________________________________________________________________________
 *
 * PURPOSE:
 * 	  Test Case 1006 - Device has remaining storage below threshold
 * 
 *    Storage type is one of
 *    	0 - RAM
 *    	1 - Internal Storage
 *    	2 - External Storage
 *    	3 - Auxiliary Storage
 *    
 *    Only a FAIL status is reported, together with the storage type
 *    and the threshold.
 * 
 * </pre></code>
 */
public class TestCase1006 extends DiagnosticTestCase
{
	private static Logger log = Logger.getLogger(TestCase1006.class);
	
	/**
	 * Default for status and storageType when the parameter lacks those keys, so a missing status
	 * never matches FAIL.
	 */
	public static final int UNKNOWN = -1;
	public static final int RAM = 0;
	public static final int INTERNAL = 1;
	
	public static final int EXTERNAL = 2;
	public static final int AUXILLIARY = 3;
	
	/**
	 * runTest reports only FAIL (3); an input status of PASS, WARNING, CRITICAL or NOT_RUN ends
	 * with nothing saved.
	 */
	public static final int PASS = 0;
	public static final int WARNING = 1;
	
	public static final int CRITICAL = 2;
	public static final int FAIL = 3;
	public static final int NOT_RUN = 4;
	
	// Private data
	private TestCaseData	mTestCaseData;
	/**
	 * Per-run state rebuilt at the start of runTest, except mTestTimestamp, which keeps an earlier
	 * run's value on this instance when a new parameter has no timestamp key.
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
		mTestCaseData = dtfInstance.getTestCaseData("1006");
		mNotification = dtfInstance.getDefaultNotification("1006");
		
		// Each path that reaches the final check replaces RUNNING with RUN_OKAY or NOT_RUN, and
		// within runTest only RUN_OKAY leads to reportResults.
		mRunStatus = RunStatus.RUNNING;
		mTestStatus = TestStatus.NOT_RUN;
		mResult = new StringBuilder();
			
		if (mTestCaseData.isEnabled())
		{
			JSONObject response = null;
			if (mParam != null) {
				try {
					JSONObject params = new JSONObject(mParam);
					int status = UNKNOWN;  
					int storageType = UNKNOWN;  
					// -1 marks a missing value; with neither storageType nor threshold present the
					// details read -1,-1.0.
					double threshold = -1 ; 
					
					if(params.has("timestamp")) {
						mTestTimestamp = params.getLong("timestamp");
					}
					if(params.has("status")) {
						status = params.getInt("status");
					}
					if(params.has("storageType")) {
						storageType = params.getInt("storageType");
					}
					if(params.has("threshold")) {
						threshold = params.getDouble("threshold"); 
					}
					
					// Example: {"timestamp":42,"status":3,"storageType":1,"threshold":10.5} yields
					// {"c":"1006","s":3,"t":42,"d":"1,10.5"}; status 2 leaves response null.
					if(status == FAIL) {
						response = new JSONObject();
						response.put("c", "1006");
						response.put("s",status);
						response.put("t",mTestTimestamp);
						StringBuilder details = new StringBuilder(); 
						details.append(storageType);
						details.append(",");
						details.append(threshold);
						
						response.put("d",details);
						
						mRunStatus = RunStatus.RUN_OKAY;
					}else {
						mRunStatus = RunStatus.NOT_RUN;
						mTestStatus = TestStatus.NOT_RUN;
					}
				} catch (JSONException e) {
					// A malformed string or a non-numeric value ends here; response may already be
					// non-null, so the check below tests mRunStatus as well as response.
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

			log.debug("Testcase 1006 results <<" + mResult + ">>");
		}
		else
		{
			log.debug("Testcase 1006 is not allowed.");
			mRunStatus = RunStatus.NOT_RUN;
			mTestStatus = TestStatus.NOT_RUN;
		}

		if (mRunStatus == RunStatus.NOT_RUN)
		{
			log.debug("Testcase 1006 did not run and will not save result");
		}
		else
		{
			reportResults();
		}

		log.debug("Testcase 1006 done");
	}


	// ----------------------------------------------------------------------
	// Publish results
	// ----------------------------------------------------------------------
	protected void reportResults()
	{
		log.info("Reporting Testcase 1006 to content-provider");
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
			// Runtime failures while filling the notification or sending are logged without the
			// exception and not rethrown, so runTest still finishes.
			log.error("Error occured executing reporting Testcase 1006");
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
		// Requires runTest to have created mResult; clears it in place.
		mResult.delete(0, mResult.length());
	}
	
	/**
	 * Builds the request param used to launch this testcase.
	 * 
	 * @param timestamp
	 * @param status
	 * @param storageType
	 * @param threshold
	 * @return the param object, holding whatever was added before any error
	 */
	public static JSONObject buildParamObject(long timestamp, int status, 
												int storageType, double threshold) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			// The keys match those runTest looks up, so this object's string form parses there.
			obj.put("timestamp",timestamp);
			obj.put("status",status);
			
			obj.put("storageType",storageType);
			// A NaN or infinite threshold makes put throw, leaving an object with timestamp,
			// status and storageType but no threshold.
			obj.put("threshold", threshold);
			
		} catch (JSONException e) {
		}
		
		return obj;
	}

	
}
