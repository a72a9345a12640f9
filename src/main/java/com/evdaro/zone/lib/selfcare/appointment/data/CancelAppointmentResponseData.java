package com.evdaro.zone.lib.selfcare.appointment.data;

import com.evdaro.zone.lib.core.eai.EaiResponseData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment Cancellation Response object which holds response details.
 */
public class CancelAppointmentResponseData extends EaiResponseData {

    private static final String ADHOC_APPT_CANCEL_JSON_KEY = "m:result";

    /**
     * Compared case-insensitively, so "success" also counts.
     */
    private static final String ADHOC_APPT_CANCEL_SUCCESS = "SUCCESS";

    /** Appointment cancel result. */
    private boolean bCancelled;

    /**
     * Default Constructor.
     */
    public CancelAppointmentResponseData() {
    }

    public final boolean isCancelSuccess() {
        return bCancelled;
    }

    /**
     * Parse Cancel Appointment response.
     *
     * @param responseData JSON string response data.
     * @return ArrayList containing CancelAppointmentResponseData object.
     * @throws Exception Parsing exception.
     */
    public static ArrayList<CancelAppointmentResponseData> parse(final String responseData)
            throws Exception {
        try {
            // bCancelled defaults to false.
            CancelAppointmentResponseData apptData = new CancelAppointmentResponseData();

            // Creating main JSON object from response data
            JSONObject jsonMainObject = new JSONObject(responseData);

            // For AdHoc appointment cancellation case
            if (jsonMainObject.has(ADHOC_APPT_CANCEL_JSON_KEY)) {
                // A missing result key leaves bCancelled false. Any value other than SUCCESS, in
                // any case, also gives false.
                String cancelResponse = jsonMainObject.getString(ADHOC_APPT_CANCEL_JSON_KEY);

                if (cancelResponse.equalsIgnoreCase(ADHOC_APPT_CANCEL_SUCCESS)) {
                    apptData.bCancelled = true;
                } else {
                    apptData.bCancelled = false;
                }
            }

            // Always a single-element list.
            ArrayList<CancelAppointmentResponseData> dataList = new ArrayList<>();
            dataList.add(apptData);

            return dataList;
        } catch (JSONException jsonException) {
            sLog.warn("CancelAppointmentResponseData JSON Parsing Failed: "
                    + jsonException.toString());
            throw jsonException;
        }
    }
}
