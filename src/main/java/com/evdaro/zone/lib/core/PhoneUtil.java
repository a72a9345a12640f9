/*
 * Static helpers that read the TelephonyManager to judge network presence, network type and
 * international roaming. The roaming test uses one shared map, set through
 * setInternationalCodeNumberMap. It is checked for operator names among its keys and read for
 * "minMCC", "maxMCC" and "INTERNATIONAL" entries. The MCC check needs the two bounds as numeric
 * strings.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PhoneUtil {

    private static Logger log = Logger.getLogger(PhoneUtil.class);
    private static HashMap<String, String> internationalCodeNumberMap = new HashMap<String, String>();

    public static final String TAG = "PhoneUtil";

    public static boolean isInternationalRoaming(Context context) {
        boolean isInternationalRoaming = false;
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = telephonyMgr.getCellLocation();
        // Only a CDMA cell location is examined, so any other location type, or null, reports not
        // roaming. Roaming needs a non-blank operator name and then either that name, uppercased,
        // among the map's keys or an MCC outside the configured range.
        if (cellLocation instanceof CdmaCellLocation) {
            if (telephonyMgr.getNetworkOperatorName() != null && telephonyMgr.getNetworkOperatorName().trim().length() > 0
                    && (internationalCodeNumberMap.keySet().contains(telephonyMgr.getNetworkOperatorName().toUpperCase()) || isInternationalMCC(telephonyMgr))) {
                isInternationalRoaming = true;
            }
        }
        log.info("Is in InternationalRoaming? =" + isInternationalRoaming + ", Network Operator=" + telephonyMgr.getNetworkOperatorName() + ", Cell=" + cellLocation
                + " MCC+MNC="+ telephonyMgr.getNetworkOperator() );
        return isInternationalRoaming;
    }

    private static boolean isInternationalMCC(TelephonyManager telephonyMgr) {
        String mcc = "";
        boolean isInternationalMCC = false;

        // The MCC is the first three characters of the MCC+MNC operator string. A string under
        // three characters after trimming leaves mcc empty and the result false.
        if (telephonyMgr.getNetworkOperator() != null && telephonyMgr.getNetworkOperator().trim().length() > 2) {
            mcc = telephonyMgr.getNetworkOperator().substring(0, 3);
        }
        if (mcc.length() > 0 && TextUtils.isDigitsOnly(mcc)) {
            // An MCC equal to either bound is not international. With minMCC "300" and maxMCC
            // "320", operator "33402" gives 334 > 320 and true, while "31005" gives 310 and false.
            // A missing bound makes parseInt throw NumberFormatException.
            if (Integer.parseInt(mcc) < Integer.parseInt(internationalCodeNumberMap.get("minMCC")) ||
                    Integer.parseInt(mcc) > Integer.parseInt(internationalCodeNumberMap.get("maxMCC"))) {
                isInternationalMCC = true;
            }
        }
        return isInternationalMCC;
    }

    public static boolean hasPhoneNetwork(Context context) {
        boolean hasPhoneNetwork = true;
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // There is no network when the operator name is null, when it contains SEARCH in any case
        // while there is no cell location, or when the phone type is PHONE_TYPE_NONE.
        if (telephonyMgr.getNetworkOperatorName() == null ||
                (telephonyMgr.getNetworkOperatorName() != null && telephonyMgr.getNetworkOperatorName().toUpperCase().contains("SEARCH") && telephonyMgr.getCellLocation() == null)
                || telephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasPhoneNetwork = false;
        }
        return hasPhoneNetwork;
    }

    public static boolean isGSMNetwork(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = telephonyMgr.getCellLocation();
        return cellLocation instanceof GsmCellLocation;
    }


    public static String getFirstInternationalNumber() {
        String number = null;
        // Returns null when the map is empty or has no INTERNATIONAL entry.
        if (internationalCodeNumberMap.size() > 0) {
            number = internationalCodeNumberMap.get("INTERNATIONAL");
        }
        return number;
    }

    public static HashMap<String, String> getInternationalCodeNumberMap() {
        // Returns the shared map itself, so a caller's edits change later lookups.
        return internationalCodeNumberMap;
    }

    public static void setInternationalCodeNumberMap(HashMap<String, String> internationalCodeNumberMap) {
        PhoneUtil.internationalCodeNumberMap = internationalCodeNumberMap;
    }


}
