/*
 * Reports screen brightness, auto-brightness and the screen timeout to a DiagnosticListener as one
 * TestResult built from localized strings joined with <br/>. runTest reads the values through
 * Display.instance, and onResume reruns it with the context saved by the previous run. A failure
 * anywhere gives RUN_ERROR, FAIL and a localized error text.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.content.Context;

import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.power_settings.Display;

import org.apache.log4j.Logger;

/**
 *  Diagnostic test that checks the screen brightness and timeout.
 */
public class ScreenDiagnostic extends DiagnosticTest {

	private Logger log = Logger.getLogger(ScreenDiagnostic.class);
	
	public static final String TEMPLATE_TYPE = "display";

	private Context mContext = null;
	private DiagnosticListener mListener = null;
	

	
	@Override
	public void onResume(DiagnosticListener listener) {
		log.debug("onResume, listener=" + listener + ", key=" + getKey());
		super.onResume(listener);
		
		// Reuses the application context stored by the last runTest call.
		runTest(mContext, listener);
	}

	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
    	mContext = context.getApplicationContext();
    	mListener = listener;
    	
    	RunStatus        runStatus  = RunStatus.RUNNING;
    	TestStatus       testStatus = TestStatus.NOT_RUN;
    	String			 testInfo   = null;

    	try {
    		Display display = Display.instance(mContext);
    		StringBuilder sb = new StringBuilder();

    		// Brightness is read as a percentage and the timeout as a whole number of seconds, as
    		// the formatting below treats it.
    		int level       = display.getBrightnessPct();
    		boolean auto    = display.isAutoBrightnessModeEnabled();
    		long    timeout = display.getTimeout();
    		
    		runStatus  = RunStatus.RUN_OKAY;
    		testStatus = TestStatus.PASS;
    		
    		sb.append(mContext.getString(R.string.screen_brightness, level));
			if (auto) {
    			sb.append("<br/>");
				sb.append(mContext.getString(R.string.screen_brightness_auto));
			}
			
			sb.append("<br/>");
			String t = null;
			// The timeout is shown in seconds below 60, as exactly one minute at 60, and otherwise
			// as whole minutes by integer division: 45 gives 45 seconds, while 150 gives 150/60 =
			// 2 minutes.
			if (timeout < 60) {
				t = context.getString(R.string.seconds, Long.toString(timeout));
			} else if (timeout == 60) {
				t = context.getString(R.string.minute, "1");
			} else {
				t = context.getString(R.string.minutes, Long.toString(timeout/60));
			}
			sb.append(mContext.getString(R.string.screen_diag_timeout, t));

			testInfo = sb.toString();
						
    	} catch (Exception ex) {
    		log.error("Exception: ", ex);
    		runStatus  = RunStatus.RUN_ERROR;
        	testStatus = TestStatus.FAIL;
			testInfo   = mContext.getString(R.string.screen_error);
    	}
    	
        mListener.updateTestResult(new TestResult(testStatus, runStatus, testInfo));
	}
}
