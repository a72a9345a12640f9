/*
 * Checks auxiliary or external storage utilization against the threshold shared with TestCase700
 * and reports a PASS or WARNING result per filesystem through SelfCareContentProvider. It acquires
 * a SystemResourceData snapshot. When auxiliary usages exist, each is reported under its own case
 * id counting up from 702; otherwise a single external-storage usage is reported under the 702
 * data, and a failed acquisition leads to the invalid external usage. The default notification
 * text is a format template filled with "above" or "below" and the threshold. A disabled case
 * sends nothing.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.data.FilesystemInfo;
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

public class TestCase702 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase702.class);

    @Override
    protected void runTest(Context context, DiagnosticListener listener) {
        log.debug("Testcase 702 runTest started.");
        // Read on each run, so a change to TestCase700.sThreshold takes effect here from the next
        // run.
        float mThreshold = TestCase700.sThreshold;
        RunStatus runStatus = RunStatus.RUNNING;
        TestStatus testStatus = TestStatus.NOT_RUN;

        DTFInfo dtfInfo = DTFInfo.instance();
        TestCaseData tcd = dtfInfo.getTestCaseData("702");
        SelfCareNotification n = dtfInfo.getDefaultNotification("702");

        if (tcd.isEnabled()) {

            SystemResourceData srd = null;
            try {
                // A runtime exception from acquire is caught by neither try block and leaves
                // runTest; only the two checked exceptions are logged, and they leave srd null.
                srd = SystemResourceData.acquire(context.getApplicationContext(), System.currentTimeMillis(), null);
            } catch (InterruptedException e) {
                log.error("Error retrieving SystemResourceData:", e);
            } catch (IOException e) {
                log.error("Error retrieving SystemResourceData:", e);
            }
            try {

                FilesystemUtilization fsu = null;
                if (srd != null) {
                    fsu = srd.getInternalStorageUsage();
                } else {

                    fsu = SystemResourceData.getInvalidInternalStorageUsage();
                }

                // Without a snapshot there are no auxiliary usages, which routes control to the
                // external-storage branch.
                FilesystemUtilization[] auxsystems = null;
                if (srd != null) {
                    auxsystems = srd.getAuxillaryStorageUsages();
                }

                if (auxsystems != null && auxsystems.length > 0) {

                    // each auxiliary filesystem is reported under its own case id, starting at 702
                    int id = 702;
                    // Example: with two auxiliary filesystems, the first is sent as case 702 and
                    // the second as 703, each with its own name and status.
                    for (FilesystemUtilization auxUtilization : auxsystems) {

                        // The notification is fetched again on each pass instead of reusing the
                        // one whose text setText overwrote on the previous pass, because its text
                        // serves as the format template.
                        n = dtfInfo.getDefaultNotification("702");
                        String defaultText = n.getText();
                        FilesystemInfo fsi = auxUtilization.getInfo();

                        String filesystemName;
                        StringBuilder desc;

                        // Without filesystem info, the media_storage label is used as the name.
                        if (fsi != null) {
                            filesystemName = fsi.getName();
                        } else {
                            filesystemName = context.getString(R.string.media_storage);
                        }

                        // Above the threshold warns and at or below passes; with 80.0, a reading
                        // of 85 warns and 80 passes.
                        if (auxUtilization.getPctMemUsed() > mThreshold) {
                            runStatus = RunStatus.RUN_OKAY;
                            testStatus = TestStatus.WARNING;
                            desc = new StringBuilder(filesystemName);
                            desc.append(String.format(defaultText, "above", mThreshold)).append("% Warning");
                            n.setText(desc.toString());

                            // The case id is set on tcd before each send, so after the loop tcd
                            // carries the last id used.
                            tcd.setCaseId(String.valueOf(id));

                            SelfCareContentProvider.sendResult(context, tcd, n, testStatus, runStatus);

                        } else if (auxUtilization.getPctMemUsed() <= mThreshold) {
                            runStatus = RunStatus.RUN_OKAY;
                            testStatus = TestStatus.PASS;
                            String formatThereshold = String.format(defaultText, "below", mThreshold);
                            desc = new StringBuilder(filesystemName);
                            desc.append(formatThereshold).append("% OK");
                            n.setText(desc.toString());
                            tcd.setCaseId(String.valueOf(id));
                            SelfCareContentProvider.sendResult(context, tcd, n, testStatus, runStatus);

                        }

                        // Incremented after each filesystem, whichever branch ran.
                        id++;

                    }

                } else {
                    FilesystemUtilization externUsage = null;
                    if (srd != null)
                        externUsage = srd.getExternalStorageUsage();
                    else
                        externUsage = SystemResourceData.getInvalidExternalStorageUsage();

                    // The single external usage is always labelled media_storage and is reported
                    // under the case data as fetched for 702.
                    String filesystemName = context.getString(R.string.media_storage);

                    if (externUsage.getPctMemUsed() > mThreshold) {

                        runStatus = RunStatus.RUN_OKAY;
                        testStatus = TestStatus.WARNING;
                        StringBuilder desc = new StringBuilder(filesystemName);
                        desc.append(String.format(n.getText(), "above", mThreshold)).append("% Warning");
                        n.setText(desc.toString());

                        SelfCareContentProvider.sendResult(context, tcd, n, testStatus, runStatus);
                    } else {
                        if (externUsage.getPctMemUsed() <= mThreshold) {
                            runStatus = RunStatus.RUN_OKAY;
                            testStatus = TestStatus.PASS;
                            StringBuilder desc = new StringBuilder(filesystemName);
                            desc.append(String.format(n.getText(), "below", mThreshold)).append("% OK");

                            n.setText(desc.toString());
                            SelfCareContentProvider.sendResult(context, tcd, n, testStatus, runStatus);
                        }
                    }
                }
            } catch (Throwable t) {
                // Errors here are logged and swallowed, so results already sent for earlier
                // filesystems remain and later ones are skipped.
                StringBuilder sb = new StringBuilder("TestCase:");
                sb.append("702").append(" aborted due to error:");
                log.error(sb, t);
            }
            log.debug("Testcase 702 diagnostics completed.");
        }
    }
}
