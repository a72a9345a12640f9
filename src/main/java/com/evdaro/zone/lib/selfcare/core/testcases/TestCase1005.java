/*
 * Turns a data-connection event, passed in as a JSON parameter string, into a stored self-care
 * result, and does so only when the connection failed or was unavailable. runTest reads timestamp,
 * dataStatus and httpCode from mParam and, for those two states, builds a small result object with
 * keys c, s, t and d. The status fields, result buffer and timestamp are instance state written by
 * runTest and read by reportResults, which runTest calls only after a RUN_OKAY outcome.
 * reportResults copies the result into the notification, suffixes the test type with the timestamp
 * and hands everything to the content provider. buildParamObject writes the same three keys that
 * runTest parses.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.connections.DataConnectionTask;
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
 * * data failed
 * * data status is unavailable
 */
public class TestCase1005 extends DiagnosticTestCase{
    private static Logger log = Logger.getLogger(TestCase1005.class);

    private static final String TESTCASE_ID = "1005";

    /**
     * Default for httpCode when the parameter lacks it; the value -1 is still sent in the "d"
     * field of the result.
     */
    public static final int UNKNOWN = -1;


/* Expected data */
/*  timestamp
 *  dataStatus
 *  httpCode
 */

    /* The context object passed into the test method */
    private Context mContext;

    /* Status and result */
    private RunStatus mRunStatus = RunStatus.NOT_RUN;
    private TestStatus mTestStatus = TestStatus.NOT_RUN;
    private StringBuilder mResult;
    /**
     * Remains 0 when the parameter has no timestamp, and reportResults only suffixes the type when
     * this is above zero.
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

        DTFInfo dtfInfo = DTFInfo.instance();
        // Both objects are fetched again on every run and are what reportResults later fills in
        // and sends.
        mTestCaseData = dtfInfo.getTestCaseData(TESTCASE_ID);
        mNotification = dtfInfo.getDefaultNotification(TESTCASE_ID);

        /* Initialize values. */
        mRunStatus = RunStatus.RUNNING;
        // Stays NOT_RUN unless a result object is built, in which case it is raised to WARNING
        // further down.
        mTestStatus = TestStatus.NOT_RUN;
        mResult = new StringBuilder();

        /* try to run test only if it is allowed */
        if (mTestCaseData.isEnabled()) {

            JSONObject resultObject = null;

            if (mParam != null) {

                try {
                    JSONObject paramObject = new JSONObject(mParam);
                    boolean sendResult = false;
                    // A missing or unmatched dataStatus leaves this as STATUS_IDLE, which the
                    // switch below treats as nothing to report.
                    DataConnectionTask.Status dataStatus = DataConnectionTask.Status.STATUS_IDLE;
                    int httpCode = UNKNOWN;

                    /* Get whatever parameters we can. */
                    if (paramObject.has("timestamp")){
                        mTestTimestamp = paramObject.getLong("timestamp");
                    }
                    if (paramObject.has("dataStatus")){
                        // Linear scan for the enum constant whose numeric code equals dataStatus;
                        // a non-integer value makes getInt throw JSONException, which ends the run
                        // as NOT_RUN.
                        for (DataConnectionTask.Status s : DataConnectionTask.Status.values()) {
                            if (s.getStatus() == paramObject.getInt("dataStatus")) {
                                dataStatus = s;
                            }
                        }
                    }
                    if (paramObject.has("httpCode")){
                        httpCode = paramObject.getInt("httpCode");
                    }

                    /* Only send if there is a real problem. */
                    switch (dataStatus) {

                        // Only STATUS_FAILURE and STATUS_UNAVAILABLE set sendResult to true; every
                        // other listed state and the default branch leave it false.
                        case STATUS_IDLE: sendResult = false;
                            break;

                        case STATUS_RUNNING: sendResult = false;
                            break;

                        case STATUS_SUCCESS: sendResult = false;
                            break;

                        case STATUS_FAILURE: sendResult = true;
                            break;

                        case STATUS_UNAVAILABLE:sendResult = true;
                            break;

                        case STATUS_CANCELED: sendResult = false;
                            break;

                        default:
                            break;

                    }

                    if (sendResult){

                        /* Build the results object. */
                        resultObject = new JSONObject();
                        resultObject.put("c", TESTCASE_ID);
                        resultObject.put("s", dataStatus.getStatus());
                        resultObject.put("t", mTestTimestamp);
                        // Example: a dataStatus matching STATUS_FAILURE with httpCode 503 and
                        // timestamp 42 gives c "1005", s the failure code, t 42 and d 503.
                        resultObject.put("d", httpCode);

                        mRunStatus = RunStatus.RUN_OKAY;

                    }
                    else {
                        mRunStatus = RunStatus.NOT_RUN;
                        mTestStatus = TestStatus.NOT_RUN;
                    }

                } catch (JSONException ex) {
                    // Unparseable mParam text ends here too, so no result is saved.
                    mRunStatus = RunStatus.NOT_RUN;
                    mTestStatus = TestStatus.NOT_RUN;
                }

            }
            else {
                mRunStatus = RunStatus.NOT_RUN;
                mTestStatus = TestStatus.NOT_RUN;
            }

            // resultObject is non-null only when the sendResult branch built it, so the WARNING
            // status and the result text are set together.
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
            // Reached only with RUN_OKAY, so mResult already holds the result JSON when
            // reportResults reads it.
            reportResults();
        }

        log.debug("Testcase "+TESTCASE_ID+" done");

    }

    protected void reportResults() {

        log.info("Reporting Testcase "+TESTCASE_ID+" to content-provider");

        try {

            mNotification.setResult(mResult.toString());

            // Set the text in the notification
            mNotification.setText(mNotification.getTitle());

            String testType = mTestCaseData.getType();

            // the type is postfixed with a dash and the test timestamp
            if ((testType != null) && (mTestTimestamp > 0)) {

                // Example: a type of "data" with timestamp 42 becomes "data-42"; this changes the
                // TestCaseData object obtained from DTFInfo.
                mTestCaseData.setType(testType + "-" + mTestTimestamp);

            }

            // persist and notify
            SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus, true);
        }
        catch (RuntimeException ex) {
            // A RuntimeException from any reporting step is logged without its stack trace and is
            // not rethrown, so runTest still completes.
            log.error("Error occured executing reporting Testcase "+TESTCASE_ID);
        }

    }// end of reportResults


     /**
     * Utility method that builds the param JSON object
     * for the Test Case object
     *
     * @param timestamp event timestamp
     * @param dataStatus Status of the data connection
     * @param httpCode The HTTP error code
     *
     * @return paramObject
     */
    public static JSONObject buildParamObject(long timestamp, int dataStatus, int httpCode){
        JSONObject paramObject = null;

        try {
            paramObject = new JSONObject();
            paramObject.put("timestamp", timestamp);
            // runTest matches this against the numeric codes of DataConnectionTask.Status; a value
            // that matches none of them is handled as idle and reports nothing.
            paramObject.put("dataStatus", dataStatus);
            paramObject.put("httpCode", httpCode);
        } catch (JSONException ex){
        }

        return (paramObject);

    }//end of buildParamObject

    /*
     * Clear StringBuilder.
     */
    private void clearMessage() {
        // Empties the buffer in place rather than replacing it.
        mResult.delete(0, mResult.length());
    }

}// end of TestCase1005
