package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsage;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsageCalculator;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;

public class TestCase902 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase902.class);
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
        mTestCaseData = dtfInfo.getTestCaseData("902");
        mNotification = dtfInfo.getDefaultNotification("902");

        mRunStatus = RunStatus.RUNNING;
        mTestStatus = TestStatus.NOT_RUN;

        mResult = new StringBuilder();

        if (mTestCaseData.isEnabled()) {
            // create our Power Usage Calculator and use this to evaluate the
            // power usage
            PowerUsageCalculator mPowerUsageCalculator = new PowerUsageCalculator();
            mPowerUsageCalculator.update();

            PowerUsage factoredPowerUsage = mPowerUsageCalculator.getCalculatedUsage();
            int powerUsageNameId = factoredPowerUsage.getShortNameResId();
            Context mApplicationContext = context.getApplicationContext();
            // The status is the resolved string of the usage's short-name resource. It is only
            // logged; the branches below compare the usage level, so translations do not matter.
            String status = mApplicationContext.getString(powerUsageNameId);

            // High is the only level that warns, while Moderate and Low both pass. For any other
            // level (unknown, saved, current) the statuses stay NOT_RUN and
            // RUNNING and the result text stays empty, but it is still reported.
            if(PowerUsage.HIGH_POWER == factoredPowerUsage) {
                mTestStatus = TestStatus.WARNING;
                mResult.append(mContext.getString(R.string.battery_power_usage_high));
                mRunStatus = RunStatus.RUN_WARN;

            } else if(PowerUsage.MODERATE_POWER == factoredPowerUsage) {
                mTestStatus = TestStatus.PASS;
                mResult.append(mContext.getString(R.string.battery_power_usage_moderate));
                mRunStatus = RunStatus.RUN_OKAY;

            } else if(PowerUsage.LOW_POWER == factoredPowerUsage) {
                mTestStatus = TestStatus.PASS;
                mResult.append(mContext.getString(R.string.battery_power_usage_low));
                mRunStatus = RunStatus.RUN_OKAY;
            }
            log.debug("Charging Status=" + status);
        } else {
            log.debug("Testcase 902 is not allowed.");
            mRunStatus = RunStatus.NOT_RUN;
            mTestStatus = TestStatus.NOT_RUN;
        }
        // This is reached for disabled test cases too, which report NOT_RUN with empty text.
        reportResults();
        log.debug("Testcase 902");
    }

    /**
     * Break out result reporting to separate method
     */
    protected void reportResults() {
        log.info("Reporting TestCase902 to content-provider");
        // RuntimeExceptions from setting the text or sending the result are logged and swallowed,
        // so runTest always completes normally.
        try {
            mNotification.setText(mResult.toString());
            SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus);
        } catch (RuntimeException e) {
            log.error("Error occured executing reporting Testcase902");
        }
    }

    private void clearMessage() {
        mResult.delete(0, mResult.length());
    }

}
