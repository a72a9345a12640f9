/*
 * Reads the system memory state once per runTest call through ActivityManager.MemoryInfo and
 * reports it to the DiagnosticListener as a single TestResult. The available byte count is
 * formatted as a readable size, and the low-memory flag only chooses which message wraps it. Any
 * exception during the query yields RUN_ERROR and FAIL with a null description.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

/**
 *  Diagnostic test that checks the available memory.
 */
public class MemoryDiagnostic extends DiagnosticTest {

	private Logger log = Logger.getLogger(MemoryDiagnostic.class);
	
	public static final String TEMPLATE_TYPE = "memory";
	
	private Context mContext = null;
	private DiagnosticListener mListener = null;
	/**
	 * Available memory in bytes as reported by the system, kept from the last run.
	 */
	private long mAvailableMemory;
	private boolean mLowMemoryIndicater;
	
		
	
	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
    	
    	mContext = context.getApplicationContext();
    	mListener = listener;
    	
    	RunStatus        runStatus  = RunStatus.RUNNING;
    	TestStatus       testStatus = TestStatus.NOT_RUN;
    	String			 testInfo   = null;

    	try {
    		
    	    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	    activityManager.getMemoryInfo(mi);
    	    
    	    mAvailableMemory   = mi.availMem;
    	    mLowMemoryIndicater = mi.lowMemory;
    	    
    	    String availMem = Formatter.formatFileSize(mContext, mAvailableMemory);
    	    // Low memory changes only the message; the status stays RUN_OKAY and PASS either way.
    	    if (mLowMemoryIndicater)
	    	    testInfo       = mContext.getString(R.string.memory_low_memory, availMem);
    	    else
	    	    testInfo       = mContext.getString(R.string.memory_available, availMem);

    	    log.debug("Memory available: " + mAvailableMemory + " Low Mem: " + mLowMemoryIndicater);
    	    
        	runStatus  = RunStatus.RUN_OKAY;
        	testStatus = TestStatus.PASS;

    	} catch (Exception ex) {
    		log.error("Exception: ", ex);
    		runStatus  = RunStatus.RUN_ERROR;
        	testStatus = TestStatus.FAIL;
    	}

        // If an exception occurred, testInfo is still null at this point.
        mListener.updateTestResult(new TestResult(testStatus, runStatus, testInfo));		
	}
}
