/*
 * Reads battery health from the sticky ACTION_BATTERY_CHANGED broadcast and reports the result of
 * test case "901" through reportResults. runTest must run first, because it fills the shared
 * fields (context, test-case data, notification, statuses and result text) that reportResults
 * reads. Good health reports PASS with the ok text, and any other health reports WARNING with the
 * warning text. A disabled case still reports, with NOT_RUN statuses and empty text.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;

public class TestCase901 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase901.class);
    /**
     * Holds the health code from the last enabled run and stays BATTERY_HEALTH_UNKNOWN until one
     * happens.
     */
    private int mStatus = BatteryManager.BATTERY_HEALTH_UNKNOWN;
    private Context mContext;
    private StringBuilder mResult;
    private RunStatus mRunStatus = RunStatus.NOT_RUN;
    private TestStatus mTestStatus = TestStatus.NOT_RUN;
    private TestCaseData mTestCaseData;
    private SelfCareNotification mNotification;

    @Override
    protected void runTest(Context context, DiagnosticListener listener) {
        mContext = context;
        DTFInfo dtfInfo = DTFInfo.instance();
        mTestCaseData = dtfInfo.getTestCaseData("901");
        mNotification = dtfInfo.getDefaultNotification("901");

        mRunStatus = RunStatus.RUNNING;
        mTestStatus = TestStatus.NOT_RUN;

        // A new builder on each run keeps text from an earlier run from being carried into this
        // one.
        mResult = new StringBuilder();

        if (mTestCaseData.isEnabled()) {
            // A null receiver only fetches the last sticky broadcast, so no receiver is left
            // registered.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // A missing EXTRA_HEALTH defaults to GOOD, so a broadcast without it counts as a pass.
            mStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_GOOD);
            // Only BATTERY_HEALTH_GOOD passes. Every other code, including overheat, dead and
            // unknown, falls into the warning branch.
            if (mStatus == BatteryManager.BATTERY_HEALTH_GOOD) {
                mTestStatus = TestStatus.PASS;
                mRunStatus = RunStatus.RUN_OKAY;
                mResult.append(mContext.getString(R.string.battery_health_ok));

            } else {
                mTestStatus = TestStatus.WARNING;
                mRunStatus = RunStatus.RUN_WARN;
                mResult.append(mContext.getString(R.string.battery_health_warning));

            }
            // This follows both branches, so the run status sent is RUN_OKAY either way and only
            // the test status separates a pass from a warning.
            mRunStatus = RunStatus.RUN_OKAY;
            log.debug("Charging Status=" + mStatus);
        } else {
            log.debug("Testcase 901 is not allowed.");
            // The disabled case still goes through reportResults and sends NOT_RUN with empty
            // text.
            mRunStatus = RunStatus.NOT_RUN;
            mTestStatus = TestStatus.NOT_RUN;
        }
        reportResults();
        log.debug("Testcase 901");
    }

    /**
     * Break out result reporting to separate method
     */
    protected void reportResults() {
        log.info("Reporting TestCase901 to content-provider");
        try {
            // The notification text is set before sending so the result carries the health
            // message. Only a RuntimeException is caught, and it is logged without being rethrown.
            mNotification.setText(mResult.toString());
            SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus);
        } catch (RuntimeException e) {
            log.error("Error occured executing reporting Testcase901");
        }
    }

    private void clearMessage() {
        mResult.delete(0, mResult.length());
    }

}
