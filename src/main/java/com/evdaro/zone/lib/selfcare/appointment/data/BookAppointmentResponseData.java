package com.evdaro.zone.lib.selfcare.appointment.data;

import com.evdaro.zone.lib.core.eai.EaiResponseData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment Response object which holds book appointment response details.
 */
public class BookAppointmentResponseData extends EaiResponseData {

    // JSON Keys
    private static final String APPT_CONF_JSON_KEY = "m:apptConfirmationNumber";

    private static final String ADHOC_APPT_CONF_JSON_KEY = "m:result";

    private static final String STATUS_INFO_JSON_KEY = "m:statusInfo";

    /** Appointment confirmation number. */
    private String mConfirmationNumber;

    /**
     * Default Constructor.
     */
    public BookAppointmentResponseData() {
        // Stays empty rather than null when the response has neither key.
        mConfirmationNumber = "";
    }


    public final String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    /**
     * Parse Book Appointment response.
     *
     * @param responseData JSON string response data.
     * @return ArrayList containing BookAppointmentResponseData object.
     * @throws Exception Parsing exception.
     */
    public static ArrayList<BookAppointmentResponseData> parse(final String responseData)
            throws Exception {
        try {
            BookAppointmentResponseData apptData = new BookAppointmentResponseData();

            // Creating main JSON object from response data
            JSONObject jsonMainObject = new JSONObject(responseData);
            // If both keys are present, statusInfo wins. A statusInfo object without a
            // confirmation number throws.
            if (jsonMainObject.has(STATUS_INFO_JSON_KEY)) {
                // For Appointment booking case
                JSONObject jsonStatusObject = jsonMainObject.getJSONObject(STATUS_INFO_JSON_KEY);
                apptData.mConfirmationNumber = jsonStatusObject.getString(APPT_CONF_JSON_KEY);
            } else if (jsonMainObject.has(ADHOC_APPT_CONF_JSON_KEY)) {
                // For AdHoc appointment booking case
                apptData.mConfirmationNumber = jsonMainObject.getString(ADHOC_APPT_CONF_JSON_KEY);
            }

            // Always a single-element list, even when no number was found.
            ArrayList<BookAppointmentResponseData> dataList = new ArrayList<>();
            dataList.add(apptData);

            return dataList;
        } catch (JSONException jsonException) {
            sLog.warn("BookAppointmentResponseData JSON Parsing Failed: "
                    + jsonException.toString());
            throw jsonException;
        }
    }
}
