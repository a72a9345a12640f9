package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.os.Handler;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.guardian.connections.VoiceConnectionTest;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;

/**
 * Starts an asynchronous voice connection test and reports its result from the testCompleted
 * callback. The disabled case is reported directly from runTest.
 */
public class TestCase402 extends DiagnosticTestCase implements VoiceConnectionTest.Listener {

	private static Logger log = Logger.getLogger(TestCase402.class);
	
	private SelfCareNotification mNotification;
	private Context mContext;
	private TestCaseData mTestCaseData;
	private StringBuilder mDescription;

	private VoiceConnectionTest mVoiceConnectionTest;
	private VoiceConnectionTest.Status mVoiceStatus = null;
	
	private RunStatus runStatus = RunStatus.NOT_RUN;
	private TestStatus testStatus = TestStatus.NOT_RUN;

	/*
	 * Description: Checks to see if test is allowed to run and initializes and starts a 
     * VoiceConnectionTest
	 */
	@Override
	protected void runTest(Context context, DiagnosticListener listener) {

		log.debug("Testcase 402 runTest started.");
		
		// A fresh description is made on every run, so text from an earlier run is not carried
		// over.
		mContext = context;
        mDescription = new StringBuilder();
        // Get test case data
        DTFInfo dtfInfo = DTFInfo.instance();
        mTestCaseData = dtfInfo.getTestCaseData("402");
        mNotification = dtfInfo.getDefaultNotification("402");
		
        // if voice test case is enabled, continue to execute.  Otherwise
        // report back that it is disabled.
		 if (mTestCaseData.isEnabled()) {
	            
			 	log.debug("Testcase 402 allowed to run.");
			 	// if voice is supported and we are not in airplane mode
			 	if (GuardianData.instance().isVoiceSupported() && !Util.isAirplaneMode(context)) {
			 		
			 		log.debug("Testcase 402 allowed to run because voice is supported and not in airplane mode.");
			 		// RUNNING is set before the test starts. The callback later replaces it with
			 		// the final status.
			 		runStatus = RunStatus.RUNNING;
	            
			 		// create instance of VoiceConnectionTest class
			 		mVoiceConnectionTest = new VoiceConnectionTest(context);
	            
			 		// set listener to the callback in TestCase402 class
			 		mVoiceConnectionTest.setListener(this);
	            
			 		// allocate a handler on the current thread
			 		Handler mUIHandler = new Handler();
	            
			 		// start the voice connection test with a delay of 0
			 		mVoiceConnectionTest.start(mUIHandler, 0L);
			 				 	
			 		} else {
			 			log.debug("Testcase 402 not run because voice is unsupported or in airplane mode.");
			 			runStatus = RunStatus.NOT_RUN;
			 			testStatus = TestStatus.NOT_RUN;
			 			mDescription.append(mContext.getString(R.string.voice_test_disabled));
			 			reportResults(mDescription.toString());
			 		}

		 } else {
	            log.debug("Testcase 402 is disabled.");
	            runStatus = RunStatus.NOT_RUN;
	            testStatus = TestStatus.NOT_RUN;
	            
	            // Report the results.
	            mDescription.append(mContext.getString(R.string.voice_test_disabled));
	            reportResults(mDescription.toString());
		 }
	}
	
	/* 
	 * Description:  Callback invoked when the VoiceConnectionTest is complete; reports and cleans up
	 */
	@Override
	public void testCompleted(VoiceConnectionTest.Status status, String message) {
		log.debug("Testcase 402 received onTestCompleted callback.");
		
		if (mVoiceConnectionTest != null) {
			// The outcome comes from the test object's own status, not from the status argument.
			mVoiceStatus = mVoiceConnectionTest.getStatus();

        	 if (mVoiceStatus == VoiceConnectionTest.Status.STATUS_SUCCESS) {
        		   runStatus = RunStatus.RUN_OKAY;
                   testStatus = TestStatus.PASS;
                   mDescription.append(mContext.getString(R.string.voice_test_ok));
        	 }

        	 else {
        		 runStatus = RunStatus.RUN_OKAY;
        		 testStatus = TestStatus.FAIL;
        		 // The failure text is added only when there is no message. A non-empty message
        		 // replaces the description in reportResults anyway.
        		 if (message == null) {
        			 mDescription.append(mContext.getString(R.string.voice_test_failed));
        	 }
        		 }	
        }
            
		// Report the results.
		reportResults(message);
		
		// clean up the listener
		cleanUp();
        
		log.debug("Testcase 402 diagnostics completed.");
	}
	
	/*
	 *  Description: Reports back to the SelfCareContentProvider with the status of the tests
	 */
	 protected void reportResults(String message) {
			// Update notification and send the result

         log.info("Reporting TestCase402 to content-provider");
         // A RuntimeException while reporting is logged and swallowed, so testCompleted still goes
         // on to cleanUp.
         try {
             // A non-empty message takes priority over the built description.
             if (Util.isNonEmptyString(message)) {
                 mNotification.setText(message);
             } else {    
                 mNotification.setText(mDescription.toString());
             }
             
             SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, testStatus, runStatus);
         } catch (RuntimeException e) {
             log.error("Error occured executing reporting 402");
         }
	 }
	 
	 /*
	  * Clean up after the test has completed
	  */
	public void cleanUp() {
		if (mVoiceConnectionTest != null) {
			// Detaches this instance from further callbacks. The test object itself stays
			// referenced.
			mVoiceConnectionTest.setListener(null);
			log.debug("VoiceConnectionTest cleaned up.");
		}
	}
}
