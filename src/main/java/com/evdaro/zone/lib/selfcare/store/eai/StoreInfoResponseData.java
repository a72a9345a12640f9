/*
 * Holds one store's details, filled either from a JSON store object by the JSON constructor or
 * from a Parcel through CREATOR and the Parcel constructor. Parsing goes through the setters, and
 * most flag setters also record their flag in mSupportMap under the same JSON key it was read
 * from. That map is what supportsAppointmentReason and meetsCriteria consult, so a flag set only
 * by assigning its field is invisible to them. writeToParcel and readFromParcel must keep the
 * exact same field order, and full service is not written but rebuilt on read from the sales and
 * repair flags.
 */
package com.evdaro.zone.lib.selfcare.store.eai;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evdaro.zone.lib.core.eai.EaiResponseData;
import com.evdaro.zone.lib.selfcare.store.location.SimpleFilterItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable so instances can be passed between Android components; writeToParcel is
 * the sending half, CREATOR and the Parcel constructor the receiving half.
 */
public class StoreInfoResponseData extends EaiResponseData implements Parcelable {

    /**
     * Maps an appointment reason code to the mSupportMap key whose flag decides whether the store
     * offers that reason; filled once by the static block and read only by
     * supportsAppointmentReason.
     */
    private static final Map<String, String> sAppointmentReasonMap = new HashMap<String, String>();

    /**
     * Key names used to read the store JSON; the feature-flag keys among them double as
     * mSupportMap keys and are what filter lookup keys are matched against in meetsCriteria.
     */
    public static final String STORE_ID_KEY = "storeId";
    public static final String STREET_ADDRESS1_KEY = "line1";
    public static final String STREET_ADDRESS2_KEY = "line2";
    public static final String CITY_KEY = "city";
    public static final String STATE_KEY = "state";
    public static final String ZIPCODE_KEY = "zipCode";
    public static final String STORE_ADDRESS_KEY = "storeAddress";
    public static final String PHONE_KEY = "storePhone";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String DISTANCE_KEY = "distance";
    public static final String STORE_NAME_KEY = "storeName";
    public static final String SALES_HOURS_KEY = "salesHours";
    public static final String TIMEZONE_KEY = "timezone";
    public static final String READY_NOW_KEY = "readyNowServiceInd";
    public static final String SPANISH_SUPPORT_KEY = "spanishInd";
    public static final String BILL_PAY_SUPPORT_KEY = "paymentsInd";

    public static final String REPAIR_SERVICE_KEY = "cdmaRepairInd";
    public static final String SALES_SERVICE_KEY = "salesServiceInd";
    public static final String FULL_SERVICE_KEY = "fullService";
    public static final String EXCHANGE_KEY = "exchangeServiceInd";
    public static final String SMALL_BUSINESS_KEY = "smallBusinessInd";

    /**
     * Appointment reason codes; a code not listed in sAppointmentReasonMap is treated as supported
     * by every store.
     */
    public static final String READY_NOW_APPT_CODE = "cs";
    public static final String REPAIR_APPT_CODE = "ei";
    public static final String SMALL_BIZ_APPT_CODE = "sb";


    private String mStoreId;
    private String mAddressLine1;
    private String mAddressLine2;
    private String mCity;
    private String mState;
    private String mZip;
    private String mEmail;
    private String mSalesHours;
    private String mTimeZone;

    private String mStorePhone;
    private String mRepairStorePhone;

    private String mLocName;
    /**
     * Boxed, so they stay null until a setter, parseFromJson or readFromParcel assigns them; the
     * double getters and writeToParcel unbox them, so they must be set first.
     */
    private Double mLatitude;
    private Double mLongitude;
    private String mDistance;
    private String mStoreHours;
    private String mRepairHours;
    private boolean bReadyNowSupport;
    private boolean bAppointmentSupport;
    private boolean bSpanishSupport;
    private boolean bBillPaySupport;
    private boolean bFullService;
    private boolean bRepairService;

    private boolean bExchangeSupport;
    private boolean bSalesService;
    private boolean bSmallBuisnessSupport;
    /**
     * Feature flags keyed by their JSON key, kept in step by the flag setters; changes made
     * through setAppointmentSupport or setRepairSupport touch only their fields and do not reach
     * this map.
     */
    private HashMap<String, Boolean> mSupportMap = new HashMap<String, Boolean>();

    static {
        sAppointmentReasonMap.put(READY_NOW_APPT_CODE, READY_NOW_KEY);
        sAppointmentReasonMap.put(REPAIR_APPT_CODE, REPAIR_SERVICE_KEY);
        sAppointmentReasonMap.put(SMALL_BIZ_APPT_CODE, SMALL_BUSINESS_KEY);
    }

    public StoreInfoResponseData() {

    }

    /**
     * A missing required key stops parsing at that step and is only logged, leaving fields set
     * before it in place and the rest at their defaults; the log line prints the partially filled
     * object through toString.
     */
    public StoreInfoResponseData(JSONObject store) {
        try {
            parseFromJson(store);
        } catch (JSONException je) {
            Log.d("SelfCare", "Failed to parse store from json: " + this);
        }
    }

    /**
     * createFromParcel delegates to the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<StoreInfoResponseData> CREATOR = new Parcelable.Creator<StoreInfoResponseData>() {
        @Override
        public StoreInfoResponseData createFromParcel(Parcel in) {
            return new StoreInfoResponseData(in);
        }

        @Override
        public StoreInfoResponseData[] newArray(int size) {
            return new StoreInfoResponseData[size];
        }

    };

    public StoreInfoResponseData(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * @return the storeId
     */
    public String getStoreId() {
        return mStoreId;
    }

    /**
     * @param storeId the storeId to set
     */
    public void setStoreId(String storeId) {
        this.mStoreId = storeId;
    }

    /**
     * @return the storeAddress.line1
     */
    public String getAddressLine1() {
        return mAddressLine1;
    }

    /**
     * @param addressLine1 the storeAddress.line1 to set
     */
    public void setAddressLine1(String addressLine1) {
        this.mAddressLine1 = addressLine1;
    }

    /**
     * @return the storeAddress.line2
     */
    public String getAddressLine2() {
        return mAddressLine2;
    }

    /**
     * @param addressLine2 the storeAddress.line2 to set
     */
    public void setAddressLine2(String addressLine2) {
        this.mAddressLine2 = addressLine2;
    }

    /**
     * @return the storeAddress.city
     */
    public String getCity() {
        return mCity;
    }

    /**
     * @param city the storeAddress.city to set
     */
    public void setCity(String city) {
        this.mCity = city;
    }

    /**
     * @return the storeAddress.state
     */
    public String getState() {
        return mState;
    }

    /**
     * @param state the storeAddress.state to set
     */
    public void setState(String state) {
        this.mState = state;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.mEmail = email;
    }

    /**
     * @return the storeAddress.zipCode
     */
    public String getZip() {
        return mZip;
    }

    /**
     * @param zip the storeAddress.zipCode to set
     */
    public void setZip(String zip) {
        this.mZip = zip;
    }

    /**
     * @return the storePhone
     */
    public String getStorePhone() {
        return mStorePhone;
    }

    /**
     * @param storePhone the phone to set
     */
    public void setStorePhone(String storePhone) {
        this.mStorePhone = storePhone;
    }

    /**
     * @return the repair phone
     */
    public String getRepairStorePhone() {
        return mRepairStorePhone;
    }

    /**
     * @param storePhone the repair phone to set
     */
    public void setRepairStorePhone(String storePhone) {
        this.mRepairStorePhone = storePhone;
    }

    /**
     * @return the locationName
     */
    public String getLocationName() {
        return mLocName;
    }

    /**
     * @param locName the locationName to set
     */
    public void setLocationName(String locName) {
        this.mLocName = locName;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return mDistance;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    /**
     * @return the storeHours
     */
    public String getStoreHours() {
        return mStoreHours;
    }

    /**
     * @param storeHours the storeHours to set
     */
    public void setStoreHours(String storeHours) {
        this.mStoreHours = storeHours;
    }

    public void setRepairHours(String repairHours) {
        this.mRepairHours = repairHours;
    }

    public String getRepairHours() {
        return mRepairHours;
    }

    /**
     * @return the bReadyNowSupport
     */
    public boolean isReadyNowSupported() {
        return bReadyNowSupport;
    }

    /**
     * @param readyNowSupport the bReadyNowSupport to set
     */
    public void setReadyNowSupport(boolean readyNowSupport) {
        this.bReadyNowSupport = readyNowSupport;
        mSupportMap.put(READY_NOW_KEY, readyNowSupport);
    }

    /**
     * @return the bAppointmentSupport
     */
    public boolean isAppointmentSupported() {
        return bAppointmentSupport;
    }

    /**
     * @param appointmentSupport the bAppointmentSupport to set
     */
    public void setAppointmentSupport(boolean appointmentSupport) {
        this.bAppointmentSupport = appointmentSupport;
    }

    /**
     * @return the bSpanishSupport
     */
    public boolean isSpanishSupported() {
        return bSpanishSupport;
    }

    /**
     * @param spanishSupport the bSpanishSupport to set
     */
    public void setSpanishSupport(boolean spanishSupport) {
        this.bSpanishSupport = spanishSupport;
        mSupportMap.put(SPANISH_SUPPORT_KEY, spanishSupport);
    }

    /**
     * @return the bBillPaySupport
     */
    public boolean isBillPaySupported() {
        return bBillPaySupport;
    }

    /**
     * @param billPaySupport the bBillPaySupport to set
     */
    public void setBillPaySupport(boolean billPaySupport) {
        this.bBillPaySupport = billPaySupport;
        mSupportMap.put(BILL_PAY_SUPPORT_KEY, billPaySupport);
    }

    /**
     * Set by parseFromJson and readFromParcel to sales and repair both being true; setFullService
     * can also set it on its own.
     */
    public boolean isFullService() {
        return bFullService;
    }

    public void setFullService(boolean value) {
        bFullService = value;
        mSupportMap.put(FULL_SERVICE_KEY, value);
    }

    public boolean isRepairSupported() {
        return bRepairService;
    }

    public void setRepairSupport(boolean v) {
        bRepairService = v;
    }

    public void setExchangeSupport(boolean value) {
        bExchangeSupport = value;
        mSupportMap.put(EXCHANGE_KEY, value);
    }

    public boolean isExchangeSupported() {
        return bExchangeSupport;
    }

    /**
     * @return the salesHours
     */
    public String getSalesHours() {
        return mSalesHours;
    }

    /**
     * @param salesHours the salesHours to set
     */
    public void setSalesHours(String salesHours) {
        this.mSalesHours = salesHours;
    }

    /**
     * @return the timeZone
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }


    /**
     * Reads the same field as isRepairSupported.
     */
    public boolean hasRepairService() {
        return bRepairService;
    }

    /**
     * Records the flag under cdmaRepairInd, the key the "ei" appointment reason resolves to.
     */
    public void setHasRepairService(boolean hasRepairService) {
        mSupportMap.put(REPAIR_SERVICE_KEY, hasRepairService);
        this.bRepairService = hasRepairService;
    }

    public boolean hasSalesService() {
        return bSalesService;
    }

    public void setHasSalesService(boolean hasSalesService) {
        mSupportMap.put(SALES_SERVICE_KEY, hasSalesService);
        this.bSalesService = hasSalesService;
    }

    public boolean isSmallBuisnessSupported() {
        return bSmallBuisnessSupport;
    }

    /**
     * Stored under smallBusinessInd, which the "sb" appointment reason resolves to.
     */
    public void setSmallBuisnessSupport(boolean smallBuisnessSupport) {
        mSupportMap.put(SMALL_BUSINESS_KEY, smallBuisnessSupport);
        this.bSmallBuisnessSupport = smallBuisnessSupport;
    }

    /**
     * Resolves the code to a support key: an unknown code such as "xx" returns true; "ei" maps to
     * cdmaRepairInd and returns the recorded repair flag; a mapped key with no entry yet returns
     * false, as for a store built with the no-argument constructor and no flag setters called.
     */
    public boolean supportsAppointmentReason(String reasonCode) {
        String supportKey = sAppointmentReasonMap.get(reasonCode);
        if (supportKey == null) {
            return true;
        } else {
            if (mSupportMap != null) {
                if (mSupportMap.containsKey(supportKey)) {
                    return mSupportMap.get(supportKey);
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: readFromParcel reads the same fields in the same order,
     * so adding or moving one must be done in both. Flags take one byte each, 1 for true; full
     * service is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStoreId);
        dest.writeString(mAddressLine1);
        dest.writeString(mAddressLine2);
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mZip);
        dest.writeString(mEmail);
        dest.writeString(mStorePhone);
        dest.writeString(mRepairStorePhone);
        dest.writeString(mLocName);
        dest.writeDouble(mLatitude.doubleValue());
        dest.writeDouble(mLongitude.doubleValue());
        dest.writeString(mDistance);
        dest.writeString(mStoreHours);
        dest.writeString(mRepairHours);
        dest.writeString(mTimeZone);
        dest.writeString(mSalesHours);
        dest.writeByte((byte) (bReadyNowSupport ? 1 : 0));
        dest.writeByte((byte) (bAppointmentSupport ? 1 : 0));
        dest.writeByte((byte) (bSpanishSupport ? 1 : 0));
        dest.writeByte((byte) (bBillPaySupport ? 1 : 0));
        dest.writeByte((byte) (bSalesService ? 1 : 0));
        dest.writeByte((byte) (bRepairService ? 1 : 0));
        dest.writeByte((byte) (bSmallBuisnessSupport ? 1 : 0));
        dest.writeByte((byte) (bExchangeSupport ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        if (in != null) {
            mStoreId = in.readString();
            mAddressLine1 = in.readString();
            mAddressLine2 = in.readString();
            mCity = in.readString();
            mState = in.readString();
            mZip = in.readString();
            mEmail = in.readString();
            mStorePhone = in.readString();
            mRepairStorePhone = in.readString();
            mLocName = in.readString();
            mLatitude = in.readDouble();
            mLongitude = in.readDouble();
            mDistance = in.readString();
            mStoreHours = in.readString();
            mRepairHours = in.readString();
            mTimeZone = in.readString();
            mSalesHours = in.readString();

            // Flags go through their setters so mSupportMap is rebuilt on the receiving side;
            // appointment support is assigned directly, as its setter keeps no map entry anyway.
            setReadyNowSupport(in.readByte() == 1);
            bAppointmentSupport = in.readByte() == 1;
            setSpanishSupport(in.readByte() == 1);
            setBillPaySupport(in.readByte() == 1);
            setHasSalesService(in.readByte() == 1);
            setHasRepairService(in.readByte() == 1);
            setSmallBuisnessSupport(in.readByte() == 1);
            setExchangeSupport(in.readByte() == 1);
            // Derived only after both the sales and repair bytes are read, matching how
            // parseFromJson computes it.
            setFullService(bSalesService && bRepairService);
        }
    }

    /**
     * Reads the address from the nested storeAddress object and the rest from the top level.
     * storeAddress, storeId and the repair, sales, Spanish and payment flags are required and
     * throw JSONException when absent; other strings and doubles fall back to null and 0 through
     * the helpers.
     */
    protected void parseFromJson(JSONObject store) throws JSONException {
        JSONObject address = store.getJSONObject(STORE_ADDRESS_KEY);

        setStoreId(store.getString(STORE_ID_KEY));

        setLatitude(doubleFromJson(store, LATITUDE_KEY));
        setLongitude(doubleFromJson(store, LONGITUDE_KEY));
        setZip(stringFromJson(address, ZIPCODE_KEY));
        setAddressLine1(stringFromJson(address, STREET_ADDRESS1_KEY));
        setCity(stringFromJson(address, CITY_KEY));
        setState(stringFromJson(address, STATE_KEY));
        setAddressLine2(stringFromJson(address, STREET_ADDRESS2_KEY));
        setDistance(stringFromJson(store, DISTANCE_KEY));
        setLocationName(stringFromJson(store, STORE_NAME_KEY));
        setStorePhone(stringFromJson(store, PHONE_KEY));

        // Full service is computed from these two, so both must be set before it.
        setHasRepairService(store.getBoolean(REPAIR_SERVICE_KEY));
        setHasSalesService(store.getBoolean(SALES_SERVICE_KEY));
        setFullService(hasRepairService() && hasSalesService());
        setSpanishSupport(store.getBoolean(SPANISH_SUPPORT_KEY));
        // Semicolon-separated hours become one line per entry. Store hours and sales hours both
        // come from salesHours; a store without them has none to show.
        String hours = store.optString(SALES_HOURS_KEY);
        // Example: "08:00-17:00;09:00-15:00" becomes "8:00-17:00" and "9:00-15:00" on two lines.
        setStoreHours(trunLeadingZeros(hours.replace(";", "\n")));
        setSalesHours(trunLeadingZeros(hours.replace(";", "\n")));
        setBillPaySupport(store.getBoolean(BILL_PAY_SUPPORT_KEY));
        setTimeZone(stringFromJson(store, TIMEZONE_KEY));

        // These three flags are read as strings: Boolean.valueOf gives true only for "true" in any
        // letter case, so a missing key (null) or any other text gives false instead of throwing.
        setReadyNowSupport(Boolean.valueOf(stringFromJson(store, READY_NOW_KEY)));
        setSmallBuisnessSupport(Boolean.valueOf(stringFromJson(store, SMALL_BUSINESS_KEY)));
        setExchangeSupport(Boolean.valueOf(stringFromJson(store, EXCHANGE_KEY)));
    }

    /**
     * Returns null when the key is missing or cannot be read as a string, so optional fields never
     * abort parsing.
     */
    protected String stringFromJson(JSONObject obj, String key) {
        String val = null;

        try {
            val = obj.getString(key);
        } catch (JSONException je) {
            // line2 is optional, so its absence is not logged
            if (!STREET_ADDRESS2_KEY.equals(key))
                Log.d("SelfCare", je.getMessage());
        }

        return val;
    }

    /**
     * Returns 0 when the key is missing or not numeric, so a store without coordinates ends up at
     * latitude and longitude 0 rather than failing.
     */
    protected double doubleFromJson(JSONObject obj, String key) {
        double val = 0;

        try {
            val = obj.getDouble(key);
        } catch (JSONException je) {
            Log.d("SelfCare", je.getMessage());
        }

        return val;
    }

    // Drops the leading zero of the hours, such as "09:05" -> "9:05"; minutes keep theirs
    private String trunLeadingZeros(String str) {
        // A zero is removed only when not preceded by a digit or colon and followed by 1 to 9, so
        // "10:00" and "00:30" are untouched while "-05:00" becomes "-5:00".
        return str.replaceAll("(?<![\\d:])0(?=[1-9])", "");
    }

    @Override
    public String toString() {
        // Lists the id, address, store phone, name, coordinates, distance and store hours only;
        // flags, repair phone and hours, email and time zone are left out.
        return "StoreInfoResponseData [mStoreId=" + mStoreId + ", mAddressLine1=" + mAddressLine1 + ", mAddressLine2="
                + mAddressLine2 + ", mCity=" + mCity + ", mState=" + mState + ", mZip=" + mZip + ", mStorePhone="
                + mStorePhone + ", mLocName=" + mLocName + ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
                + ", mDistance=" + mDistance + ", mStoreHours=" + mStoreHours + "]";
    }

    /**
     * Builds line1, then line2 on its own line when not null, then "city, state" on a final line;
     * the zip is not included. Example: line1 "A", null line2, city "B", state "C" gives "A\nB,
     * C".
     */
    public String addressString() {
        StringBuilder b = new StringBuilder(this.getAddressLine1());

        if (this.getAddressLine2() != null)
            b.append("\n").append(this.getAddressLine2());
        b.append("\n").append(this.getCity()).append(", ").append(this.getState());

        return b.toString();
    }

    /**
     * Each selected filter whose lookup key has an entry in mSupportMap must map to true;
     * unselected filters and keys with no entry are ignored, and an empty set passes. Example:
     * selected spanishInd and paymentsInd with Spanish true and payments false gives false. Once
     * false, the result stays false for the rest of the loop.
     */
    public boolean meetsCriteria(Set<SimpleFilterItem> criteria) {
        boolean meetsAll = true;
        for (SimpleFilterItem f : criteria) {
            String key = f.getLookupKey();
            if (f.isSelected() && mSupportMap.containsKey(key)) {
                if (meetsAll && mSupportMap.get(key))
                    continue;
                else
                    meetsAll = false;
            }
        }
        return meetsAll;
    }
}
