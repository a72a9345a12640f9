package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This should be run at the following criteria: <br>
 * * Indicates some service state other than success
 */
public class TestCase1004 extends DiagnosticTestCase {
    private static Logger log = Logger.getLogger(TestCase1004.class);

    private static final String TESTCASE_ID = "1004";

    /**
     * SUCCESS and STAT_GOOD share the value 0, so a good state is never reported.
     */
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -1;
    public static final int STAT_GOOD = 0;
    public static final int STAT_WEAK = 1;
    /**
     * Any code other than 0 and -1 is reported, including values above STAT_FAIL.
     */
    public static final int STAT_FAIL = 2;

/* Expected data */
/*  timestamp
 *  serviceTrenderCode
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

            JSONObject resultObject = null;

            if (mParam != null) {

                try {
                    // A string that is not a JSON object throws JSONException, and the run ends
                    // NOT_RUN.
                    JSONObject paramObject = new JSONObject(mParam);
                    // A missing "serviceTrenderCode" keeps UNKNOWN, which is treated like SUCCESS
                    // and not reported.
                    int serviceState = UNKNOWN;

                    /* Get whatever parameters we can. */
                    if (paramObject.has("timestamp")){
                        mTestTimestamp = paramObject.getLong("timestamp");
                    }
                    if (paramObject.has("serviceTrenderCode")){
                        serviceState = paramObject.getInt("serviceTrenderCode");
                    }

                    // Example: code 1 at timestamp 1400000000000 builds
                    // {"c":"1004","s":1,"t":1400000000000,"d":""}.
                    if ( (serviceState != SUCCESS) && (serviceState != UNKNOWN) ) {

                        /* Build the results object. */
                        resultObject = new JSONObject();
                        resultObject.put("c", TESTCASE_ID);
                        resultObject.put("s", serviceState);
                        resultObject.put("t", mTestTimestamp);

                        // empty detail field
                        resultObject.put("d", "");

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

            // Example: type "service" with timestamp 1400000000000 becomes
            // "service-1400000000000". A null type or a timestamp of 0 or less leaves the type as
            // is.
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
     * @param serviceTrenderCode Service state of the device
     *
     * @return paramObject
     */
    public static JSONObject buildParamObject(long timestamp, int serviceTrenderCode){
        // If a put fails, the object is returned with the keys added so far. It is never null,
        // because the constructor runs first.
        JSONObject paramObject = null;

        try {
            paramObject = new JSONObject();
            paramObject.put("timestamp", timestamp);
            paramObject.put("serviceTrenderCode", serviceTrenderCode);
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


}// end of TestCase1004
