/*
 * Reads four device values from SystemProperties in one pass and wraps them in a holder that has
 * only getters. initialize is the only way to get a holder, since the constructor is private. It
 * returns null when none of the four values passes Util.isNonEmptyString, and also when any read
 * throws, so callers must check for null before using the getters.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;

import com.evdaro.internal.SystemProperties;
import com.evdaro.psdg.android.commons.Util;

import org.apache.log4j.Logger;

/**
 * The device's own MDN, MEID, NAI and reseller id, as the system properties hold them. The dev
 * preference screen offers them as the default values of its fields.
 */
public class DevPreferenceData {
    private static Logger log = Logger.getLogger(DevPreferenceData.class);

    /** System property ids, as the psdg Prefs getters read them. */
    private static final int MDN_PROPERTY = 1;
    private static final int NAI_PROPERTY = 2;
    private static final int MEID_PROPERTY = 30;
    private static final int RESELLER_ID_PROPERTY = 420;

    private String mMdn;
    private String mMeid;
    private String mNai;
    private String mReseller;

    private DevPreferenceData(String mdn, String meid, String nai, String reseller) {
        mMdn = mdn;
        mMeid = meid;
        mNai = nai;
        mReseller = reseller;
    }

    /**
     * Reads the device values. Returns null if the device holds none of them.
     */
    public static DevPreferenceData initialize(Context context) {
        // Stays null unless at least one value is present; a failure at any point below also
        // leaves it null.
        DevPreferenceData result = null;
        try {
            SystemProperties props = new SystemProperties(context);
            String mdn = props.getString(MDN_PROPERTY);
            String meid = props.getString(MEID_PROPERTY);
            String nai = props.getString(NAI_PROPERTY);
            String reseller = props.getString(RESELLER_ID_PROPERTY);
            // One present value is enough, and the other three are kept exactly as read. For
            // example, a device with only an MDN still gets a holder, with the meid, nai and
            // reseller as SystemProperties returned them.
            if (Util.isNonEmptyString(mdn) || Util.isNonEmptyString(meid)
                    || Util.isNonEmptyString(nai) || Util.isNonEmptyString(reseller)) {
                result = new DevPreferenceData(mdn, meid, nai, reseller);
            }
        } catch (Exception e) {
            // Every exception, including SystemPropertiesException, is logged and swallowed, so to
            // the caller a failed read looks the same as a device with no values.
            log.error("Failed to read the device values", e);
        }
        return result;
    }

    public String getMdn() {
        return mMdn;
    }

    public String getMeid() {
        return mMeid;
    }

    public String getNai() {
        return mNai;
    }

    public String getReseller() {
        return mReseller;
    }
}
