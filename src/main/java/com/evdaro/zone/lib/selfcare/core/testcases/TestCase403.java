/*
 * Runs a software-version check on a text payload passed into the constructor and reports one
 * result through SelfCareContentProvider. The constructor stores the payload and builds the
 * notification and test data locally. runTest parses the payload as Java properties, compares its
 * swVer value with Build.DISPLAY, and writes a WARNING or PASS description, or FAIL when parsing
 * fails or a required key is missing. runStatus, testStatus and mDescription are fields that
 * runTest sets and reportResults reads, so reportResults has to run after runTest.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.os.Build;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TestCase403 extends DiagnosticTestCase {

    private static Logger log = Logger.getLogger(TestCase403.class);
    
    private SelfCareNotification mNotification;
    private Context mContext;
    private TestCaseData mTestCaseData;
    private StringBuilder mDescription;
    private String mContent;
    
    private RunStatus runStatus = RunStatus.NOT_RUN;
    private TestStatus testStatus = TestStatus.NOT_RUN;

    /**
     * Only the expiration is taken from the incoming notification; every other notification field
     * is fixed here or left null.
     */
    public TestCase403(String data, Notification notification) {
    	mContent = data;

		// Setup needed variables from the notification
		long expire = notification.getExpiration();
		mNotification = new SelfCareNotification("403","SoftWare Update Test",
							null, "SW Update check not run",
								null, null, null,
							null, expire, null, null, null);
		// Get test data to report results
		mTestCaseData = new TestCaseData("403","sw_update");
    }
    
	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
		runStatus = RunStatus.RUNNING;
		mContext = context;
		log.debug("Testcase 403 runTest started.");
		mDescription = new StringBuilder();

		//Parse message data to get values
		Properties values = new Properties();
		StringReader reader = null;
		try {
			reader = new StringReader(mContent);
			values.load(reader);
			runStatus = RunStatus.RUN_OKAY;
		} catch (IOException e) {
			log.error("Reading values '" + mContent + "'", e);
    		runStatus = RunStatus.RUN_ERROR;
    		testStatus = TestStatus.FAIL;
    		mDescription.append(context.getString(R.string.sw_test_error));
		} catch (RuntimeException re) {
			//this catches the NPE thrown when the content is null.
    		runStatus = RunStatus.RUN_ERROR;
    		testStatus = TestStatus.FAIL;
    		mDescription.append(context.getString(R.string.sw_test_error));
		} finally {
			if(reader != null) {
				reader.close();
			}
		}

		//Look at values to see if there is an update available
		String availableVersion = Util.stripQuotes(values.getProperty("swVer"));
		String swMessage = Util.stripQuotes(values.getProperty("swMessage"));
		String swMOD = Util.stripQuotes(values.getProperty("swMOD"));
		log.debug("Testcase 403 - availableVersion [" + availableVersion + "] - swMessage ["
											+ swMessage + "] - swMod [" + swMOD + "]");
		// All three keys must be present and non-empty. After a failed load the Properties object
		// is empty, so control reaches the else branch, which clears the earlier error text before
		// appending it once.
		if (Util.isNonEmptyString(availableVersion) && 
				Util.isNonEmptyString(swMessage) && Util.isNonEmptyString(swMOD)) {
			String currentVersion = Build.DISPLAY;
			log.debug("Testcase 403 - currentVersion [" + currentVersion + "]");
			if (Util.isNonEmptyString(currentVersion)) {
				// Any difference from the installed build's display string counts as an available
				// update, so this is a plain string equality and not a version ordering.
				if (!availableVersion.equals(currentVersion)) {
					//Version does not match
					testStatus = TestStatus.WARNING;
		            mDescription.append(context.getString(R.string.sw_update_available));
				} else {
					testStatus = TestStatus.PASS;
		            mDescription.append(context.getString(R.string.sw_update_not_available));
				}
			}
		}
		else
		{
			// Clearing first keeps the error message from appearing twice when a catch block above
			// has already appended it.
			clearMessage();
			mDescription.append(context.getString(R.string.sw_test_error));
			runStatus = RunStatus.RUN_OKAY;
			testStatus = TestStatus.FAIL;
		}
		log.debug("Testcase 403 - testStatus ["+ testStatus.toString() +"] - desc ["+ mDescription.toString() +"]");
        reportResults(mDescription.toString());
        
        log.debug("Testcase 403 diagnostics completed.");
	}

	private void clearMessage() {
		mDescription.delete(0, mDescription.length());
	}

   /*
    *  Description: Reports back to the SelfCareContentProvider with the status of the tests
    */
	protected void reportResults(String message) {
		// The notification text is replaced with the accumulated description before the result is
		// sent with the current run and test statuses.
		mNotification.setText(mDescription.toString());
		SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, testStatus,
				runStatus);
	}
}
