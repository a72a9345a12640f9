/*
 * Reports a JSON battery snapshot as the result of test case "803". runTest stores the context and
 * stops early if the case is disabled. Otherwise it marks the run PASS/RUN_OKAY and sends either
 * the param, when that string contains "status", or a fresh snapshot from captureBatterySnapshot.
 * captureBatterySnapshot tags a valid snapshot with "key":"803" and falls back to
 * DEFAULT_BATTERY_SNAPSHOT when the snapshot is invalid. Any Throwable raised during the run is
 * logged and swallowed, so no result is sent in that case.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCase803 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase803.class);
    /**
     * This is the fallback result and also the initial param. Because it has no "status" entry,
     * runTest captures a live snapshot unless setParam supplies one.
     */
    public static final String DEFAULT_BATTERY_SNAPSHOT = "{\"isValid\": false}";

    private Context mContext;
    private String mParam = DEFAULT_BATTERY_SNAPSHOT;

    public static boolean shouldRun() {
        return true;
    }

    @Override
    public String getParam() {
        return mParam;
    }

    @Override
    public void setParam(String param) {
        mParam = param;
    }

    @Override
    protected void runTest(Context context, DiagnosticListener listener) {
        log.debug("Testcase 803 diagnostics started.");

        RunStatus mRunStatus = RunStatus.RUNNING;
        TestStatus mTestStatus = TestStatus.NOT_RUN;

        try {
            this.mContext = context;

            DTFInfo dtfInstance = DTFInfo.instance();
            TestCaseData testCaseData = dtfInstance.getTestCaseData("803");

            SelfCareNotification notification = dtfInstance.getDefaultNotification("803");

            // A disabled case returns before anything is sent, so no NOT_RUN result reaches the
            // content provider.
            if (!testCaseData.isEnabled()) {
                log.debug("Testcase 803 is not allowed.");
                return;
            }

            // If the context is null nothing is sent, yet the "completed" line is still logged.
            if (mContext != null) {
                mRunStatus = RunStatus.RUN_OKAY;
                mTestStatus = TestStatus.PASS;

                // Use the param as the snapshot if it contains a "status" entry

                String paramData = getParam();

                // contains is a plain substring test, so any string holding "status" anywhere is
                // sent unchanged and without the "key" tag added by captureBatterySnapshot.
                if (paramData != null && paramData.contains("status")) {
                    notification.setResult(paramData);
                } else {
                    notification.setResult(captureBatterySnapshot(Battery.instance(context)));
                }

                SelfCareContentProvider.sendResult(mContext, testCaseData, notification, mTestStatus, mRunStatus);
            }
            log.debug("Testcase 803 diagnostics completed.");
        } catch (Throwable throwable) {
            StringBuilder mErrorString = new StringBuilder();
            mErrorString.append("TestCase:").append("803").append(" aborted due to error:");
            log.error(mErrorString, throwable);
        }
    }

    /**
     * A null battery gives an empty object, "{}". A snapshot without "status", or a JSONException,
     * gives DEFAULT_BATTERY_SNAPSHOT. Otherwise the snapshot is returned with "key" set to "803".
     */
    public static String captureBatterySnapshot(Battery battery){
        JSONObject jsonSnapshot = new JSONObject();
        if (battery != null) {
            jsonSnapshot = battery.captureBatterySnapshot();

            try {
                if (!jsonSnapshot.has("status")) {
                    log.debug("Testcase 803 - Empty or invalid battery snapshot");
                    return TestCase803.DEFAULT_BATTERY_SNAPSHOT;
                }

                // put adds the entry to the object returned by Battery, or replaces an existing
                // "key".
                jsonSnapshot.put("key", "803");
            } catch (JSONException e) {
                log.debug("Testcase 803 - JSON error capturing battery snapshot");
                return TestCase803.DEFAULT_BATTERY_SNAPSHOT;
            }
        }

        return jsonSnapshot.toString();
    }
}
