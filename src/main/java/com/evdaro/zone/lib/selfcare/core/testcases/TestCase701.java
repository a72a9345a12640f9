/*
 * Reports the device's available RAM as given by ActivityManager, marking WARNING when the system
 * flags low memory and PASS otherwise. runTest loads the case data and default notification from
 * DTFInfo and fills mDescription with a formatted size message. It ends by calling reportResults,
 * which copies the description into the notification and sends it with the current statuses. A
 * disabled case reports NOT_RUN, and any Exception reports RUN_ERROR with FAIL.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;

/*
 * This class contains the logic for the diagnostic when run for available memory
 * 
 */
public class TestCase701 extends DiagnosticTestCase {

    private SelfCareNotification mNotification;

    private TestCaseData mTestCaseData;

    private StringBuilder mDescription;

    private Context mContext = null;

    private boolean mLowMemoryIndicator;

    private long mAvailableMemory;

    private RunStatus runStatus = RunStatus.NOT_RUN;

    private TestStatus testStatus = TestStatus.NOT_RUN;

    /*****************************************************
     * Log for Test Case 701
     ****************************************************/
    private Logger log = Logger.getLogger(TestCase701.class);

    @Override
    protected void runTest(Context context, DiagnosticListener listener) {
        log.debug("Testcase 701 runTest started.");

        // Both statuses are reset at the start of each run because they are fields that persist
        // between runs of the same instance.
        runStatus = RunStatus.RUNNING;
        testStatus = TestStatus.NOT_RUN;

        mContext = context;
        mDescription = new StringBuilder();

        try {

            DTFInfo dtfInfo = DTFInfo.instance();

            mTestCaseData = dtfInfo.getTestCaseData("701");
            mNotification = dtfInfo.getDefaultNotification("701");

            if (isEnabled()) {

                // "activity" is the value of Context.ACTIVITY_SERVICE.
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");

                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

                activityManager.getMemoryInfo(memoryInfo);

                mAvailableMemory = memoryInfo.availMem;

                mLowMemoryIndicator = memoryInfo.lowMemory;

                // formatFileSize turns the byte count into a readable size, for example 1536 bytes
                // into roughly 1.5 KB, which fills the placeholder in the message resources.
                String totalSize = Formatter.formatFileSize(context, mAvailableMemory);

                runStatus = RunStatus.RUN_OKAY;

                testStatus = TestStatus.PASS;

                // PASS is set first and is downgraded to WARNING only when the system's lowMemory
                // flag is set; the amount itself never changes the status.
                if (mLowMemoryIndicator) {
                    testStatus = TestStatus.WARNING;
                    mDescription.append(context.getString(R.string.memory_low_memory, totalSize));
                } else {
                    mDescription.append(context.getString(R.string.memory_available, totalSize));
                }

                log.debug("Memory available: " + mAvailableMemory + " Low Mem: " + mLowMemoryIndicator);

            } else {
                runStatus = RunStatus.NOT_RUN;
                testStatus = TestStatus.NOT_RUN;
                clearMessage();
                mDescription.append(context.getString(R.string.memory_test_disabled));
            }

        } catch (Exception e) {

            log.error("Exception: ", e);
            runStatus = RunStatus.RUN_ERROR;
            testStatus = TestStatus.FAIL;
            // Clearing discards any text appended before the failure, so only the error message is
            // reported.
            clearMessage();
            mDescription.append(context.getString(R.string.memory_test_error));
        }

        // Report the results.
        reportResults(mDescription.toString());

        log.debug("Testcase 701 diagnostics completed.");

    }

    /*******************************************************************************************
     * This method sends the run status, test status and notification to SelfCare Content Provider.
     ******************************************************************************************/

    protected void reportResults(String message) {

        // The notification text is replaced by the description built in runTest, so mDescription
        // and mNotification must be set before this runs.
        mNotification.setText(mDescription.toString());

        SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, testStatus, runStatus);

    }

    private void clearMessage() {
        mDescription.delete(0, mDescription.length());
    }

}
