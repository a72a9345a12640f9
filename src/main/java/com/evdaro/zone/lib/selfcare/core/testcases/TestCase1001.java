package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.utils.Constants;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This should be run at the following criteria: <br>
 * * High power usage alert
 */
public class TestCase1001 extends DiagnosticTestCase{
    /**
     * Each run parses mParam as JSON and reports only a HIGH power usage level. Every other
     * outcome ends NOT_RUN, and nothing is saved.
     */
    private static Logger log = Logger.getLogger(TestCase1001.class);

    private static final String  TESTCASE_ID = "1001";

/* Expected data */
/*  timestamp
 *  powerUsageLevel
 */

    /* The context object passed into the test method */
    private Context mContext;

    /* Status and result */
    private RunStatus mRunStatus = RunStatus.NOT_RUN;
    private TestStatus mTestStatus = TestStatus.NOT_RUN;
    private StringBuilder mResult;
    /**
     * Stays 0 when the parameters carry no timestamp. reportResults then leaves the test type
     * without a suffix.
     */
    private long mTestTimestamp = 0;

    private SelfCareNotification mNotification;
    private TestCaseData mTestCaseData;

    /**
     * Test run
     */
    @Override
    protected void runTest(Context context, DiagnosticListener callback) {

        /* Save context */
        mContext = context;

        // Test data and the default notification are fetched on every run, so reportResults always
        // works on the objects fetched here.
        DTFInfo dtfInfo = DTFInfo.instance();
        mTestCaseData = dtfInfo.getTestCaseData(TESTCASE_ID);
        mNotification = dtfInfo.getDefaultNotification(TESTCASE_ID);

        /* Initialize values. */
        mRunStatus = RunStatus.RUNNING;
        // RUNNING is set before any check. Every path below moves it to NOT_RUN or RUN_OKAY, and
        // only a status other than NOT_RUN reaches reportResults.
        mTestStatus = TestStatus.NOT_RUN;
        mResult = new StringBuilder();

        /* try to run test only if it is allowed */
        if (mTestCaseData.isEnabled()) {

            // Stays null on every path except the reported one, which the check after the try
            // block relies on.
            JSONObject resultObject = null;

            if (mParam != null) {

                try {
                    // A string that is not a JSON object throws JSONException, and the run ends
                    // NOT_RUN.
                    JSONObject paramObject = new JSONObject(mParam);
                    Constants.Levels powerUsageLevel = Constants.Levels.UNKNOWN;

                    /* Get whatever parameters we can. */
                    if (paramObject.has("timestamp")){
                        // getLong throws JSONException on a non-numeric value, which also ends the
                        // run NOT_RUN.
                        mTestTimestamp = paramObject.getLong("timestamp");
                    }
                    if (paramObject.has("powerUsageLevel")){
                        if (paramObject.optInt("powerUsageLevel", -1) == Constants.Levels.HIGH.getLevel()) {
                            powerUsageLevel = Constants.Levels.HIGH;
                        }
                    }

                    /* Only deal with HIGH levels, do not run for anything else. */
                    if (powerUsageLevel == Constants.Levels.HIGH) {

                        /* Build the results object. */
                        resultObject = new JSONObject();
                        // Result keys: c is the test case id, s the level, t the event timestamp
                        // (0 when none was given).
                        resultObject.put("c", TESTCASE_ID);
                        resultObject.put("s", powerUsageLevel.getLevel());
                        resultObject.put("t", mTestTimestamp);

                        mRunStatus = RunStatus.RUN_OKAY;

                    }
                    else {
                        mRunStatus = RunStatus.NOT_RUN;
                        mTestStatus = TestStatus.NOT_RUN;
                    }

                } catch (JSONException ex) {
                    mRunStatus = RunStatus.NOT_RUN;
                    mTestStatus = TestStatus.NOT_RUN;
                }

            }
            else {
                mRunStatus = RunStatus.NOT_RUN;
                mTestStatus = TestStatus.NOT_RUN;
            }

            // Only here are the WARNING status and the result text set, so a reported run always
            // carries WARNING and the JSON string.
            if ((mRunStatus == RunStatus.RUN_OKAY) && (resultObject != null)) {
                mTestStatus = TestStatus.WARNING;
                mResult.append(resultObject.toString());
            }

            log.debug("Testcase "+TESTCASE_ID +" results <<" + mResult + ">>");

        }
        else {
            log.debug("Testcase "+TESTCASE_ID+" is not allowed.");
            mRunStatus = RunStatus.NOT_RUN;
            mTestStatus = TestStatus.NOT_RUN;
        }

        /* --- REPORTING RESULTS --- */
        if (mRunStatus == RunStatus.NOT_RUN) {
            log.debug("Testcase "+TESTCASE_ID+" did not run and will not save result");
        } else {
            reportResults();
        }

        log.debug("Testcase "+TESTCASE_ID+" done");

    }

    /**
     * Called only after a RUN_OKAY run, once runTest has set mNotification and mTestCaseData.
     */
    protected void reportResults() {

        log.info("Reporting Testcase "+TESTCASE_ID+" to content-provider");

        try {

            mNotification.setResult(mResult.toString());

            // Set the text in the notification
            mNotification.setText(mNotification.getTitle());

            // Example: type "alert" with timestamp 1400000000000 becomes "alert-1400000000000". A
            // null type or a timestamp of 0 or less leaves the type as is.
            String testType = mTestCaseData.getType();

            // the type is postfixed with a dash and the test timestamp
            if ((testType != null) && (mTestTimestamp > 0)) {

                mTestCaseData.setType(testType + "-" + mTestTimestamp);

            }

            // persist and notify
            SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus, true);
        }
        catch (RuntimeException ex) {
            // A RuntimeException from the notification, the test data or sendResult ends reporting
            // here. runTest still finishes and logs "done".
            log.error("Error occured executing reporting Testcase "+TESTCASE_ID);
        }

    }// end of reportResults


     /**
     * Utility method that builds the param JSON object
     * for the Test Case object
     *
     * @param timestamp event timestamp
     * @param powerUsageLevel Power Usage status
     *
     * @return paramObject
     */
    public static JSONObject buildParamObject(long timestamp, int powerUsageLevel){
        // If a put fails, the object is returned with the keys added so far. It is never null,
        // because the constructor runs first.
        JSONObject paramObject = null;

        try {
            paramObject = new JSONObject();
            paramObject.put("timestamp", timestamp);
            paramObject.put("powerUsageLevel", powerUsageLevel);
        } catch (JSONException ex){
        }

        return (paramObject);

    }//end of buildParamObject

    /*
     * Clear StringBuilder.
     */
    private void clearMessage() {
        mResult.delete(0, mResult.length());
    }

}// end of TestCase1001
