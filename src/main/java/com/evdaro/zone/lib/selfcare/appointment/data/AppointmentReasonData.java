package com.evdaro.zone.lib.selfcare.appointment.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdaro.zone.lib.core.eai.EaiResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment Reason object which holds reasons data of the appointment.
 */
public class AppointmentReasonData extends EaiResponseData implements Parcelable {

    /** Reason Code JSON key. */
    private static final String REASON_CODE = "code";

    /** Reason Detail JSON key. */
    private static final String REASON_DETAIL = "detail";

    /** Reason Duration JSON key. */
    private static final String REASON_DURATION = "duration";

    /** Reason Text JSON key. */
    private static final String REASON_TEXT = "text";

    /** Reason code. */
    private String mCode;

    /** Reason detail. */
    private String mDetail;

    /** Reason duration. */
    private int mDuration;

    /** Reason text. */
    private String mText;

    /**
     * Default Constructor.
     */
    public AppointmentReasonData() {
    }

    /**
     * Constructor.
     *
     * @param parcelObject Parcel object.
     */
    public AppointmentReasonData(Parcel parcelObject) {
        // Reads in the order writeToParcel writes: code, detail, text, duration.
        readFromParcel(parcelObject);
    }

    private void setCode(final String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    private void setDetail(final String detail) {
        mDetail = detail;
    }

    public String getDetail() {
        return mDetail;
    }

    private void setDuration(final int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    private void setText(final String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    /**
     * Parse Appointment Reason response.
     *
     * @param responseData JSON string response data.
     * @return ArrayList containing AppointmentReasonData object.
     * @throws Exception Parsing exception.
     */
    public static ArrayList<AppointmentReasonData> parse(final String responseData)
            throws Exception {
        try {
            ArrayList<AppointmentReasonData> reasonDataList = new ArrayList<>();

            // Creating main JSON array from response data
            JSONArray jsonArrayResponse = new JSONArray(responseData);

            // An empty array gives an empty list. Each element must hold code, detail, duration
            // and text. One missing or mistyped key throws, so the whole parse fails.
            for (int reason = 0; reason < jsonArrayResponse.length(); ++reason) {
                JSONObject jsonChildObject = jsonArrayResponse.getJSONObject(reason);

                // Creating a data object.
                AppointmentReasonData data = new AppointmentReasonData();
                data.setCode(jsonChildObject.getString(REASON_CODE));
                data.setDetail(jsonChildObject.getString(REASON_DETAIL));
                data.setDuration(jsonChildObject.getInt(REASON_DURATION));
                data.setText(jsonChildObject.getString(REASON_TEXT));

                // Adding to the collection.
                if (data != null) {
                    reasonDataList.add(data);
                }
            }

            return reasonDataList;
        } catch (JSONException jsonException) {
            sLog.warn("AppointmentReasonData JSON Parsing Failed: "
                    + jsonException.toString());
            // Logged and rethrown, so the caller still sees the failure.
            throw jsonException;
        }
    }

    /*
     *  (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // One field per line, each ending in a newline.
        builder.append("code=")
                .append(mCode).append("\n")
                .append("detail=")
                .append(mDetail).append("\n")
                .append("duration=")
                .append(mDuration).append("\n")
                .append("text=")
                .append(mText).append("\n");

        return builder.toString();
    }

    /*
     *  (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
    * (non-Javadoc)
    * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
    */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is code, detail, text, duration, not declaration order. readFromParcel must
        // read in exactly this order.
        dest.writeString(mCode);
        dest.writeString(mDetail);
        dest.writeString(mText);
        dest.writeInt(mDuration);
    }

    // Creator interface to recreate objects from parcel.
    // Ordering of reading and writing should be maintained between Parcelable objects.
    // Static field used to regenerate objects individually.

    /** Creator interface for data recreation from Parcel. */
    public static final Parcelable.Creator<AppointmentReasonData> CREATOR =
            new Parcelable.Creator<AppointmentReasonData>() {

                public AppointmentReasonData createFromParcel(Parcel in) {
                    return new AppointmentReasonData(in);
                }

                public AppointmentReasonData[] newArray(int size) {
                    return new AppointmentReasonData[size];
                }
            };

    /**
     * Read Parcelable object values and set it to object's attributes.
     *
     * @param in Parcel object containing values of class attributes.
     */
    private void readFromParcel(Parcel in) {
        // A null parcel leaves the defaults: null strings and zero duration.
        if (in != null) {
            mCode = in.readString();
            mDetail = in.readString();
            mText = in.readString();
            mDuration = in.readInt();
        }
    }
}
