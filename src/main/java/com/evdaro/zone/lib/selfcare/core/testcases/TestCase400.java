package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * Test Case to determine whether the data connection is working. Also if data connection is working
 * then kick-off TestCase401 (PRL check) and TestCase403.
 */
public class TestCase400 extends DiagnosticTestCase {

  private static Logger log = Logger.getLogger(TestCase400.class);

  private Handler       mHandler;
  private Context       mContext;
  private TestCaseData  mTestCaseData;
  private SelfCareNotification mNotification;
  private StringBuilder mDescription;
  private RunStatus     mRunStatus   = RunStatus.NOT_RUN;
  private TestStatus    mTestStatus  = TestStatus.NOT_RUN;

  /**
   * TestCase401 receives this handler and posts its delayed PRL comparison on it, so it has to be
   * set before runTest whenever the data check can pass.
   */
  public void setHandler(Handler handler) {
    this.mHandler = handler;
  }

  /**
   * Tests whether the data network is working by sending
   * a request to the DVP server with parameters based on
   * device Build information.
   *
   * Note:
   *    If this fails for some reason, TestCase401 and
   *    TestCase403 will not run.
   */
  @Override
  protected void runTest(Context context, DiagnosticListener listener) {

    log.debug("Testcase 400 runTest started.");
    this.mRunStatus = RunStatus.RUNNING;
    this.mTestStatus = TestStatus.NOT_RUN;
    this.mDescription = new StringBuilder();
    this.mContext = context;

    // get all the generic information
    String contentData = null;

    try {
      DTFInfo dtf = DTFInfo.instance();
      this.mTestCaseData = dtf.getTestCaseData("400");
      this.mNotification = dtf.getDefaultNotification("400");

      // A disabled test is still reported. reportResults also sends a matching "disabled" record
      // for 401.
      if (!this.mTestCaseData.isEnabled()) {
        // Default is don't send test case.
        this.mRunStatus = RunStatus.NOT_RUN;
        this.mTestStatus = TestStatus.NOT_RUN;
        clearMessage();
        this.mDescription.append(context.getString(R.string.data_test_disabled));
      } else {
        // run the test
        int retryCount = 1;    // default should run the test once

        /*
         * get the device information
         */
        Prefs prefs = new Prefs(context);
        String deviceInfoUrl = prefs.getBaseDVPUrl(R.string.base_dvp_url);
        String prl = prefs.getPrl();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(4);
        params.add(new BasicNameValuePair("make", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("swVer", Build.DISPLAY));
        params.add(new BasicNameValuePair("prlVer", prl));

        // Values are URL-encoded as UTF-8, so a model "A B" becomes model=A+B.
        String paramString = URLEncodedUtils.format(params, "UTF-8");

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(deviceInfoUrl + "?" + paramString);

        Connectivity connection = Connectivity.instance(this.mContext);

        int retryAttempts = this.getRetryAttempts();
        // Counts outside 0..10 keep the single default attempt. A count of 0 skips the loop, so
        // the report goes out with RUNNING, NOT_RUN and an empty description.
        if ((retryAttempts >= 0) && (retryAttempts <= 10)) {
          retryCount = retryAttempts;
        }

        // Each attempt overwrites both statuses. Only a PASS ends the loop early.
        while (retryCount > 0) {
          retryCount--;

          try {
            // Wait a maximum of 15 seconds for data connection to get established
            long endTime = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < endTime) {
              // sleep for half a second and check we are still connected
              Thread.sleep(500);
              log.debug("runTest - Waiting for Data network to be established.");

              if (connection.isConnectedToNetwork()) {
                log.debug("Data network connected...ok!");
                break;
              }
            }

            // execute the web call
            HttpResponse response = httpclient.execute(httpget);

            // Any status other than 200 counts as FAIL, but the run itself is still RUN_OKAY.
            int statusCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();

            // contentData stays null when there is no entity or no content stream.
            if (entity != null) {
              // read the response content
              InputStream instream = entity.getContent();
              if (instream != null) {
                // convert content stream to a String
                contentData = HTTPRequestHelper.inputStreamToString(instream);
              } // end if
            } // end if

            log.debug("runTest - data connection content = " + contentData);
            this.mRunStatus = RunStatus.RUN_OKAY;

            if (statusCode == 200) {
              this.mTestStatus = TestStatus.PASS;
              this.mDescription.append(context.getString(R.string.data_test_ok));
            } else {
              this.mTestStatus = TestStatus.FAIL;
              this.mDescription.append(context.getString(R.string.data_test_failed));
            }
          } catch (InterruptedException ie) {
            this.mRunStatus = RunStatus.RUN_ERROR;
            this.mTestStatus = TestStatus.FAIL;
            clearMessage();
            this.mDescription.append(context.getString(R.string.data_test_error));
            log.debug("runTest - radio connection task was interrupted:" + ie);
          } catch (Exception e) {
            this.mRunStatus = RunStatus.RUN_ERROR;
            this.mTestStatus = TestStatus.FAIL;
            clearMessage();
            this.mDescription.append(context.getString(R.string.data_test_error));
            log.error("Data Connection Task", e);
          }

          // Only a 200 response runs 401 and 403. Both receive the same response body to parse for
          // themselves.
          if (this.mTestStatus == TestStatus.PASS) {
            /*
             * Data connection ok (pass) - Execute TestCase401 and TestCase403
             */
            log.debug("Testcase 400 - before running TestCase401 and TestCase403");

            // Pass the content (String) received to each of the test cases
            // and let each of them parse the content for necessary information
            TestCase401 prlTest = new TestCase401(contentData, this.mHandler, this.mNotification);
            prlTest.execute(context, null);

            log.debug("Testcase 400 - after running TestCase401, before running TestCase403");
            TestCase403 fusTest = new TestCase403(contentData, this.mNotification);
            fusTest.execute(context, null);

            log.debug("Testcase 400 - after running TestCase403");
            // The data network has passed and the tests were run so
            // stop retrying
            retryCount = 0;
          }
        } // end while
      }
    } catch (Throwable t) {
      // Catches failures outside the per-attempt handling, such as settings or request building.
      // These are reported as RUN_ERROR with NOT_RUN.
      StringBuilder msg = new StringBuilder("TestCase:");
      msg.append("400").append(" aborted due to error:");
      log.error(msg, t);
      this.mRunStatus = RunStatus.RUN_ERROR;
      this.mTestStatus = TestStatus.NOT_RUN;
      clearMessage();
      this.mDescription.append(context.getString(R.string.data_test_error));
    }

    // Runs on every path, including disabled and aborted runs.
    reportResults();
    log.debug("Testcase 400 diagnostics completed.");
  }

  protected void reportResults() {
    try {
      this.mNotification.setText(this.mDescription.toString());
      SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus);

      // Replaces mNotification and mTestCaseData with 401 objects, so any later use of these
      // fields sees the 401 record. The record carries 400's NOT_RUN statuses.
      if (!this.mTestCaseData.isEnabled()) {
        // Report that test case 401 was disabled as well.
        log.debug("PRL check was disabled");
        // The argument list reads the expiration from the 400 notification before the field is
        // reassigned.
        this.mNotification = new SelfCareNotification("401", "PRL Test Result", null,
            "PRL check not run", null, null, null, null, mNotification.getExpiration(), null, null, null);
        this.mTestCaseData = new TestCaseData("401", "prl");
        this.mNotification.setText(mContext.getString(R.string.prl_test_disabled));
        SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus);
      }
    } catch (RuntimeException e) {
      log.error("Error occured executing reporting Testcase400");
    }
  }

  private void clearMessage() {
    this.mDescription.delete(0, this.mDescription.length());
  }
}
