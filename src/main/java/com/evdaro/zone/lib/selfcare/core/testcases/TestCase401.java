/*
 * Checks whether a newer PRL is offered, using the raw text handed to the constructor. runTest
 * parses that text as Java properties and takes the prlVer entry as the list of available
 * versions. If the list is empty, it reports FAIL at once. Otherwise it posts a task on the
 * handler that, 2000 ms later, reads the current PRL from Prefs, compares it with the list, and
 * reports PASS or WARNING. Each report carries a pretty-printed JSON description with version,
 * state and description fields, built by buildDescriptionStr with defaults for missing values.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.os.Handler;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PRL test case
 *
 *   Default format:
 	{"version":"PRL","status":"Unavailable","description":"PRL version is unavailable at this time"}
 */
public class TestCase401 extends DiagnosticTestCase {
  private static Logger log = Logger.getLogger(TestCase401.class);
  /**
   * Fallback text that buildDescriptionStr returns when building or serialising the description
   * object throws.
   */
  public static final String DEFAULT_DESC_JSON_STR = "{\"version\":\"PRL\",\"status\":\"Unavailable\",\"description\":\"PRL version is unavailable at this time\"}";

  /**
   * Raw server content, loaded as properties text in runTest; only its prlVer entry is used.
   */
  private String mContent;
  private Handler mHandler;
  private Context mContext;
  /**
   * Available PRL versions from the server with quotes stripped; the current PRL is matched
   * against it as a substring.
   */
  private String mAvailablePrl;
  private String mCurrentPrl;
  private StringBuilder mDescription;
  private RunStatus runStatus = RunStatus.NOT_RUN;
  private TestStatus testStatus = TestStatus.NOT_RUN;
  private SelfCareNotification mNotification;
  private TestCaseData mTestCaseData;

  /**
   * Only the expiration of the passed notification is read; results go out under a new
   * notification and test-case data with id "401".
   */
  public TestCase401(String rawString, Handler handler, Notification notification) {
    this.mContent = rawString;
    this.mHandler = handler;

    long expiration = notification.getExpiration();
    // create notification object
    this.mNotification = new SelfCareNotification("401", "PRL Test", null, "PRL check not run",
        null, null, null, null, expiration, null, null, null);

    this.mTestCaseData = new TestCaseData("401", "prl");
  }

  public void setHandler(Handler handler) {
    this.mHandler = handler;
  }

  @Override
  protected void runTest(Context context, DiagnosticListener listener) {
    StringReader stringReader = null;
    this.runStatus = RunStatus.RUNNING;
    this.mContext = context;

    log.debug("Testcase 401 runTest started.");
    this.mDescription = new StringBuilder();

    // Process the content into a Properties object
    Properties props = new Properties();
    try {
      // A null mContent makes the StringReader constructor throw NullPointerException, which lands
      // in the RuntimeException branch.
      stringReader = new StringReader(this.mContent);
      props.load(stringReader);
      this.runStatus = RunStatus.RUN_OKAY;
    } catch (IOException e) {
      log.error("Reading values '" + this.mContent + "'", e);
      this.runStatus = RunStatus.RUN_ERROR;
      this.testStatus = TestStatus.FAIL;
      // This error text does not survive: both branches below clear the description and set the
      // statuses again before reporting.
      this.mDescription.append(buildDescriptionStr(context.getString(R.string.prl_label), context.getString(R.string.prl_unavailable_label), context.getString(R.string.prl_test_error)));

    } catch (RuntimeException re) {
      this.runStatus = RunStatus.RUN_ERROR;
      this.testStatus = TestStatus.FAIL;
      this.mDescription.append(buildDescriptionStr(context.getString(R.string.prl_label), context.getString(R.string.prl_unavailable_label), context.getString(R.string.prl_test_error)));
    } finally {
      if (stringReader != null) {
        stringReader.close();
      }
    }

    // keep the version of PRLs available from DVP
    this.mAvailablePrl = Util.stripQuotes(props.getProperty("prlVer"));

    if (Util.isNonEmptyString(this.mAvailablePrl)) {
      // compare against the current PRL after a short delay
      this.mHandler.postDelayed(new Runnable() {
        public void run() {

          // Get the current PRL from shared preferences
          Prefs prefs = new Prefs(TestCase401.this.mContext);
          TestCase401.this.mCurrentPrl = prefs.getPrl();
          log.info("CheckPrlVer returned <<currentPrl>>=" + TestCase401.this.mCurrentPrl);

          // If the current and available prl's dont match
          // set notification to show that a PRL update is still pending
          TestCase401.this.runStatus = RunStatus.RUN_OKAY;
          TestCase401.this.testStatus = TestStatus.PASS;

          // A substring test: with available "61001,61002", a current "61002" counts as up to
          // date, and so does "6100", while "60900" gives WARNING.
          if (Util.isNonEmptyString(TestCase401.this.mCurrentPrl)
              && !TestCase401.this.mAvailablePrl.contains(TestCase401.this.mCurrentPrl)) {
            // PRL needs updating!!!
            TestCase401.this.testStatus = TestStatus.WARNING;
            // Clear the initial message that was set
            clearMessage();

            // On this path the version field carries the device's current PRL, paired with the
            // update-now label as state.
            TestCase401.this.mDescription.append(buildDescriptionStr(TestCase401.this.mCurrentPrl,
                context.getString(R.string.prl_update_now),
                context.getString(R.string.prl_update_available)));
            log.debug("PRL update available for this device!!!");
          } else {
            // current and available match or currentprl is null.
            // Clear the initial message that was set
            // Note: an updated description is reported even if current PRL is null
            clearMessage();

            TestCase401.this.testStatus = TestStatus.PASS;

            // An empty current PRL still yields PASS, with the generic unavailable description
            // instead of a version.
            if (Util.isNonEmptyString(TestCase401.this.mCurrentPrl)) {
              TestCase401.this.mDescription.append(buildDescriptionStr(
                  TestCase401.this.mCurrentPrl,
                  context.getString(R.string.prl_current_label),
                  context.getString(R.string.prl_update_not_available)));
            } else {
              TestCase401.this.mDescription.append(buildDescriptionStr(context.getString(R.string.prl_label),
                  context.getString(R.string.prl_unavailable_label),
                  context.getString(R.string.prl_update_not_available)));
            }

            log.debug("No PRL update available!");
          }

          reportResults(TestCase401.this.mDescription.toString());
          log.debug("Testcase 401 diagnostics completed.");
        }
      }, 2000);
      log.info("DVP Server returned PRL versions:=" + this.mAvailablePrl);
    } else {
      // prl list is empty, report results...
      this.runStatus = RunStatus.RUN_OKAY;
      // The test ran but fails when the server lists no versions, and results are reported
      // immediately instead of after the delay.
      this.testStatus = TestStatus.FAIL;
      clearMessage();
      this.mDescription.append(buildDescriptionStr(context.getString(R.string.prl_label), context.getString(R.string.prl_unavailable_label),
          context.getString(R.string.prl_dvp_list_empty)));

      reportResults(this.mDescription.toString());
      log.debug("Testcase 401 diagnostics completed.");
    }
  }

  private void clearMessage() {
    this.mDescription.delete(0, this.mDescription.length());
  }

  /**
   * Utility method to generate a formatted JSON string from the input parameters.
   */
  protected String buildDescriptionStr(String version, String state, String description) {
    String descriptionStr = DEFAULT_DESC_JSON_STR;

    try {
      JSONObject description_obj = buildDescription(version, state, description);

      // buildDescription fills all three keys unless a put throws, so the default is used only in
      // that case.
      if (description_obj.has("version")
          && description_obj.has("state")
          && description_obj.has("description")) {
        // pretty-printed with an indent factor of 3
        descriptionStr = description_obj.toString(3);
      } else {
        // if any of the fields are missing, fall back to the default
        descriptionStr = DEFAULT_DESC_JSON_STR;
      }
    } catch (JSONException je) {
      // fall back to the default if any problems occurred
      descriptionStr = DEFAULT_DESC_JSON_STR;
    }

    return descriptionStr;
  }

  /**
   * Each null or empty argument is replaced by a default, e.g. ("", null, "x") gives version
   * "PRL", state "Unavailable", description "x".
   */
  protected JSONObject buildDescription(String version, String state, String description) {
    JSONObject description_obj = new JSONObject();

    try {
      if (version != null && version.length() > 0) {
        description_obj.put("version", version);
      } else {
        description_obj.put("version", "PRL");
      }
      if (state != null && state.length() > 0) {
        description_obj.put("state", state);
      } else {
        description_obj.put("state", "Unavailable");
      }
      if (description != null && description.length() > 0) {
        description_obj.put("description", description);
      } else {
        description_obj
            .put("description", "PRL version is unavailable at this time");
      }
    } catch (JSONException je) {
    }

    return description_obj;
  }

  /**
   * Reports under the "401"/"prl" test-case data built in the constructor, with whatever statuses
   * runTest or the delayed task last set.
   */
  protected void reportResults(String result) {
    this.mNotification.setText(this.mDescription.toString());
    SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, this.testStatus, this.runStatus);
  }

}
