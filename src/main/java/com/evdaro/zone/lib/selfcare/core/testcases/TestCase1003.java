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
 * * Indicates signal strength is 0 (Failed)
 */
public class TestCase1003 extends DiagnosticTestCase{
    private static Logger log = Logger.getLogger(TestCase1003.class);

    private static final String TESTCASE_ID = "1003";

    /**
     * Values of the "strength" parameter. Only FAILED is reported; WEAK, GOOD, STRONG and UNKNOWN
     * are not.
     */
    public static final int UNKNOWN = -1;
    public static final int FAILED = 0;
    public static final int WEAK = 1;
    public static final int GOOD = 2;
    public static final int STRONG = 3;


/* Expected data */
/*  timestamp
 *  strength
 *  operatorName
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
                    // A missing "strength" key keeps UNKNOWN (-1), so an absent value is never
                    // taken for FAILED (0).
                    int signalStrength = UNKNOWN;
                    // Stays null when the key is absent. The operator name is optional and never
                    // blocks the result.
                    String operatorName = null;

                    /* Get whatever parameters we can. */
                    if (paramObject.has("timestamp")){
                        mTestTimestamp = paramObject.getLong("timestamp");
                    }
                    if (paramObject.has("strength")){
                        signalStrength = paramObject.getInt("strength");
                    }
                    if(paramObject.has("operatorName")) {
                        operatorName = paramObject.getString("operatorName");
                    }

                    /* If signal strength is failed, send result. */
                    if (signalStrength == FAILED){

                        /* Build the results object. */
                        resultObject = new JSONObject();
                        // Example with no operator name: {"c":"1003","s":0,"t":1400000000000}.
                        // With a name, a "d" entry holding it is added.
                        resultObject.put("c", TESTCASE_ID);
                        resultObject.put("s", signalStrength);
                        resultObject.put("t", mTestTimestamp);

                        /*  If available, add the operator network name to the json string */
                        if ( (operatorName != null) && (operatorName.length() > 0) ) {
                            // A null or empty name leaves "d" out entirely rather than writing it
                            // empty.
                            resultObject.put("d", operatorName);
                        }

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

            // Example: type "signal" with timestamp 1400000000000 becomes "signal-1400000000000".
            // A null type or a timestamp of 0 or less leaves the type as is.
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
     * @param signalStrength Last signal strength received by the device
     * @param operatorName The network operator name, this field will get attached to
     *                   the result JSONObject if available
     *
     * @return paramObject
     */
    public static JSONObject buildParamObject(long timestamp, int signalStrength, String operatorName){
        JSONObject paramObject = null;

        try {
            paramObject = new JSONObject();
            paramObject.put("timestamp", timestamp);
            paramObject.put("strength", signalStrength);
            // A null name leaves the key out, so runTest finds no "operatorName" and writes no "d"
            // field.
            if (operatorName != null) {
                paramObject.put("operatorName", operatorName);
            }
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

}// end of TestCase1003
