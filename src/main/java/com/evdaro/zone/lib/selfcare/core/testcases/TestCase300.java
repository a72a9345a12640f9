/*
 * Holds the state a diagnostic case reports: context, notification, test-case data, a description
 * buffer, and run and test statuses that both start at NOT_RUN. reportResults copies the
 * description into the notification text and passes it with both statuses to
 * SelfCareContentProvider, logging any RuntimeException instead of propagating it.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;

/**
 * This is a skeletal file for a new test case
 */
public class TestCase300 extends DiagnosticTestCase {
  private static Logger log = Logger.getLogger(TestCase300.class);

  private Context       mContext;
  private SelfCareNotification mNotification;
  private TestCaseData  mTestCaseData;
  private StringBuilder mDescription = new StringBuilder();
  private RunStatus     mRunStatus   = RunStatus.NOT_RUN;
  private TestStatus    mTestStatus  = TestStatus.NOT_RUN;

  @Override
  protected void runTest(Context context, DiagnosticListener listener) {

  }

  /**
   * reportResults - reports the results to the database
   */
  protected void reportResults() {
    log.info("Reporting TestCase300 to content-provider");
    try {
      // mNotification and mContext must be set before reporting; a null notification throws
      // NullPointerException here, and the catch below turns that into a log entry.
      mNotification.setText(mDescription.toString());
      SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus);
    } catch (RuntimeException e) {
      log.error("Error occured executing reporting Testcase300");
    }
  }
}
