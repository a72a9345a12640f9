/*
 * Decides whether the battery charge is below a threshold read from DTFInfo. The work is done in
 * the static isBatteryLow, which callers invoke with a Context and which needs no instance. Below
 * the threshold it sends a WARNING result for test case "802" when that case is enabled, and
 * returns true. At or above the threshold it reports nothing and returns false.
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

public class TestCase802 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase802.class);

    @Override
    protected void runTest(Context context, DiagnosticListener listener) {
    }

    /**
     * Sending a result is gated on the enabled flag, but the return value is not, so a disabled
     * case still returns true when the charge is low.
     */
    public static boolean isBatteryLow(final Context context) {
        log.debug("Testcase 802 runTest started.");
        RunStatus runStatus = RunStatus.RUNNING;
        TestStatus testStatus = TestStatus.NOT_RUN;
        boolean isBatteryLow = false;

        DTFInfo dtfInfo = DTFInfo.instance();
        TestCaseData testCaseData = dtfInfo.getTestCaseData("802");
        SelfCareNotification notification = dtfInfo.getDefaultNotification("802");

        // 1. Retrieve battery information
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Both extras default to -1, so if both are absent the division gives -1 / -1 = 1, that is
        // 100%, and the battery never counts as low.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast avoids integer division, which would give 0 for any level below scale.
        // For example, level 42 and scale 100 give 0.42 * 100 = 42.0.
        float batteryPct = (level / (float) scale) * 100;

        // 2. Pull threshold from DTF
        int BATTERY_LOW_THRESHOLD = DTFInfo.instance().getBatteryThreshold();

        log.debug("Battery Level:" + batteryPct + "%");
        log.debug("SelfcareService Battery Threshold is clamped at " + BATTERY_LOW_THRESHOLD + "%");

        // 3. Check threshold level
        if (batteryPct < BATTERY_LOW_THRESHOLD) {
            // The result is below threshold.
            try {
                RunStatus mRunStatus = RunStatus.RUN_OKAY;
                TestStatus mTestStatus = TestStatus.WARNING;

                if (testCaseData.isEnabled()) {
                    SelfCareContentProvider.sendResult(context, testCaseData, notification, mTestStatus, mRunStatus);
                }

                // Set only after sendResult returns, so an exception while sending goes to the
                // catch block before this line runs.
                isBatteryLow = true;

            } catch (Throwable t) {
                log.error("Failed to detect Low Battery condition:", t);

                RunStatus mRunStatus = RunStatus.RUN_ERROR;
                TestStatus mTestStatus = TestStatus.FAIL;

                // The default notification text is replaced with the error string before the FAIL
                // result is sent.
                notification.setText(context.getString(R.string.low_battery_error));

                if (testCaseData.isEnabled()) {
                    SelfCareContentProvider.sendResult(context, testCaseData, notification, mTestStatus, mRunStatus);
                }

                // This path compares against a fixed 15% rather than the DTF threshold. With a 20%
                // charge and a threshold of 25, the normal path would return true, but this one
                // returns false.
                isBatteryLow = (batteryPct < 15);
            }
        } else {
            log.debug("Testcase 802 runTest completed.");
        }

        return isBatteryLow;
    }

}
