/*
 * Checks internal-storage utilization against a percentage threshold and reports PASS or WARNING
 * through SelfCareContentProvider. It reads the case data and default notification from DTFInfo
 * and acquires a SystemResourceData snapshot, falling back to an invalid usage value when
 * acquisition fails. The notification's default text serves as a format template filled with
 * "above" or "below" and the threshold. When the case is disabled or a Throwable escapes, nothing
 * is sent and only a log line records the outcome.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemUtilization;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import java.io.IOException;

import org.apache.log4j.Logger;

public class TestCase700 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase700.class);
    /**
     * Public and mutable; TestCase702 reads this same value, so a change here alters both storage
     * checks.
     */
    public static float sThreshold = 80.0f;

    @Override
    protected void runTest(final Context context, DiagnosticListener listener) {
        log.debug("Testcase 700 runTest started.");

        RunStatus runStatus = RunStatus.RUNNING;
        TestStatus testStatus = TestStatus.NOT_RUN;

        try {
            DTFInfo dtfInfo = DTFInfo.instance();
            TestCaseData tcd = dtfInfo.getTestCaseData("700");
            SelfCareNotification n = dtfInfo.getDefaultNotification("700");

            if (tcd.isEnabled()) {

                SystemResourceData srd = null;
                try {
                    // Only InterruptedException and IOException are caught here; srd stays null
                    // after either one, which selects the fallback below.
                    srd = SystemResourceData.acquire(context.getApplicationContext(), System.currentTimeMillis(), null);
                } catch (InterruptedException e) {
                    log.error("Error retrieving SystemResourceData:", e);
                } catch (IOException e) {
                    log.error("Error retrieving SystemResourceData:", e);
                }
                
                FilesystemUtilization fsu = null;
                if (srd != null) {
                    fsu = srd.getInternalStorageUsage();
                } else {  
                    fsu = SystemResourceData.getInvalidInternalStorageUsage(); 
                }

                // Only strictly greater than the threshold warns: with 80.0, a reading of 80.0
                // passes and 80.5 warns.
                if (fsu.getPctMemUsed() > sThreshold) {
                        
                    runStatus = RunStatus.RUN_OKAY;
                    testStatus = TestStatus.WARNING;
                    String msg = n.getText();
                    StringBuilder desc = new StringBuilder(context.getString(R.string.app_storage));
                    // The result reads as the app_storage string, then the template filled with
                    // "above" and the threshold, then "% Warning"; the template must take a string
                    // followed by a numeric argument.
                    desc.append(String.format(msg, "above", sThreshold)).append("% Warning");

                    n.setText(desc.toString());
                    SelfCareContentProvider.sendResult(context, tcd, n, testStatus, runStatus);
                } else {
                    
                    // Readings at or below the threshold pass, with the same text layout ending in
                    // "% OK".
                    if (fsu.getPctMemUsed() <= sThreshold) {                           
                        runStatus = RunStatus.RUN_OKAY;
                        testStatus = TestStatus.PASS;             
                        StringBuilder desc = new StringBuilder(context.getString(R.string.app_storage));
                        desc.append(String.format(n.getText(), "below", sThreshold)).append("% OK");

                        n.setText(desc.toString());
                        SelfCareContentProvider.sendResult(context, tcd, n, testStatus, runStatus);
                    }
                }
            } else {
                runStatus = RunStatus.NOT_RUN;
                testStatus = TestStatus.NOT_RUN;
                log.debug("Testcase 700 is not allowed.");

            }
        } catch (Throwable t) {
            // Any error, including one from DTFInfo or the notification, is logged and swallowed,
            // so the caller gets no result for this case.
            StringBuilder sb = new StringBuilder("TestCase:");
            sb.append("700").append(" aborted due to error:");
            log.error(sb, t);
        }
        log.debug("Testcase 700 diagnostics completed.");
    }
}
