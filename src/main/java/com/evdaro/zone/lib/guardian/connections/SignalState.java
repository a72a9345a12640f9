package com.evdaro.zone.lib.guardian.connections;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

/**
 * Cell signal state object
 *
 */
public enum SignalState {
    /**
     * Levels run from -1 to 3 in the order declared. The dBm mapping methods below never return
     * NOT_APPLICABLE; it is only ever assigned directly.
     */
    NOT_APPLICABLE(-1) {
        @Override
        public int getNameResId() {
            return R.string.not_applicable;
        }

        @Override
        public int getIconId() {
            return R.drawable.sym_na_40px;
        }
    },

    SIGNAL_FAILED(0) {
        @Override
        public int getNameResId() {
            return R.string.failed;
        }

        @Override
        public int getIconId() {
            return R.drawable.sym_not_connected_40px;
        }
    },

    SIGNAL_WEAK(1) {
        @Override
        public int getNameResId() {
            return R.string.weak;
        }

        @Override
        public int getIconId() {
            return R.drawable.sym_warning_40px;
        }
    },

    SIGNAL_GOOD(2) {
        @Override
        public int getNameResId() {
            return R.string.good;
        }

        @Override
        public int getIconId() {
            return R.drawable.sym_connected_40px;
        }
    },

    SIGNAL_STRONG(3) {
        @Override
        public int getNameResId() {
            return R.string.strong;
        }

        @Override
        public int getIconId() {
            return R.drawable.sym_connected_40px;
        }
    };

    private static Logger log = Logger.getLogger(SignalState.class);

    // CDMA dbm thresholds
    //@formatter:off
	public static final int SIGNAL_STRENGH_FAILED_MIN_DBM = -107;
	/**
	 * CDMA lower bounds are inclusive and checked from strongest down. For example, -97 maps to
	 * GOOD, -98 to WEAK, and anything below -102 to SIGNAL_FAILED.
	 */
	public static final int SIGNAL_STRENGH_WEAK_MIN_DBM   = -102;
	public static final int SIGNAL_STRENGH_GOOD_MIN_DBM   = -97;
	public static final int SIGNAL_STRENGH_STRONG_MIN_DBM = -87;
	//@formatter:on

    //@formatter:off
	// LTE dbm thresholds
	public static final int SIGNAL_STRENGH_LTE_FAILED_MIN_DBM = -115;
	/**
	 * LTE lower bounds work the same way. For example, -100 maps to GOOD, -114 to WEAK, and -115
	 * or lower to SIGNAL_FAILED.
	 */
	public static final int SIGNAL_STRENGH_LTE_WEAK_MIN_DBM   = -114;
	public static final int SIGNAL_STRENGH_LTE_GOOD_MIN_DBM   = -107;
	public static final int SIGNAL_STRENGH_LTE_STRONG_MIN_DBM = -96;
	//@formatter:on

    private int mLevel;

    SignalState(int level) {
        mLevel = level;
    }

    /**
     * Returns the Level
     *
     * @return
     */
    public int getSignalLevel() {
        return mLevel;
    }

    /**
     * Default used by any constant that does not override it; every constant declared above
     * overrides both getters.
     */
    public int getNameResId() {
        return R.string.not_applicable;
    }

    public int getIconId() {
        return R.drawable.sym_na_40px;
    }

    /**
     * Get Signal Strength values in terms of dBm. Uses the CDMA dBm first and
     * falls back to the LTE value when on an LTE network
     *
     * @param signalStrength
     * @return
     */
    public static SignalState getSignalStrengthLevel(SignalStrength signalStrength) {
        // Starts as FAILED so a null signalStrength still falls through to the LTE check below.
        SignalState sigState = SIGNAL_FAILED;
        if (signalStrength != null) {
            int dBm = signalStrength.getCdmaDbm();
            signalStrength.getCdmaEcio();
            signalStrength.getEvdoDbm();
            signalStrength.getEvdoEcio();
            signalStrength.getEvdoSnr();
            signalStrength.getGsmSignalStrength();
            signalStrength.getGsmBitErrorRate();
            sigState = SignalState.getSignalStrengthLevel(dBm);


        }

        // The LTE path is tried only when the CDMA reading rated FAILED and the network type is
        // LTE. Otherwise a FAILED result stands.
        if (sigState == SIGNAL_FAILED) {
            TelephonyManager telMgr = (TelephonyManager) ZoneApplication.getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // use LTE info for LTE devices
            if (telMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                // signalStrength may be null here; the LTE overload returns SIGNAL_FAILED in that
                // case.
                sigState = getLteSignalStrengthLevel(signalStrength);
            }
        }
        return sigState;
    }

    /**
     * Returns Signal Strength values in terms of dBm. This values corresponds with
     * the current network used (LTE , CDMA .etc)
     *
     * @param dBm
     * @return the cell SignalState, based on the current cell signal dBm
     */
    public static SignalState getSignalStrengthLevel(int dBm) {
        SignalState sigState = SIGNAL_FAILED;
        // Order matters: the highest threshold must be tested first, or strong readings would
        // match a weaker level.
        if (dBm >= SIGNAL_STRENGH_STRONG_MIN_DBM) {
            sigState = SignalState.SIGNAL_STRONG;
        } else if (dBm >= SIGNAL_STRENGH_GOOD_MIN_DBM) {
            sigState = SignalState.SIGNAL_GOOD;
        } else if (dBm >= SIGNAL_STRENGH_WEAK_MIN_DBM) {
            sigState = SignalState.SIGNAL_WEAK;
        }
        return sigState;
    }

    /**
     * Returns Signal Strength values in terms of dBm for LTE networks
     *
     * @param signalStrength the current cell signal strength
     * @return
     */
    public static SignalState getLteSignalStrengthLevel(SignalStrength signalStrength) {

        SignalState sigState = SIGNAL_FAILED;
        if (signalStrength != null) {
            try {
                // The dBm is read from the text form of the object: it is split on single spaces,
                // must yield more than 13 tokens, and token 9 is parsed as the dBm.
                String signalStrengthString = signalStrength.toString();
                String sArray[] = signalStrengthString.split(" ");

                if ((null != sArray) && (sArray.length > 13)) {
                    int dBm = Integer.parseInt(sArray[9]);
                    sigState = getLteSignalStrengthLevel(dBm);
                }
            } catch (final Exception t) {
                log.error("getLteSignalStrengthLevel encountered Exception", t);
            }
        }

        return sigState;
    }

    /**
     * Returns Signal Strength values in terms of dBm for LTE networks
     *
     * @param dBm the current cell signal dBm
     * @return
     */
    public static SignalState getLteSignalStrengthLevel(int dBm) {
        SignalState sigState = SIGNAL_FAILED;
        if (dBm >= SIGNAL_STRENGH_LTE_STRONG_MIN_DBM) {
            sigState = SignalState.SIGNAL_STRONG;
        } else if (dBm >= SIGNAL_STRENGH_LTE_GOOD_MIN_DBM) {
            sigState = SignalState.SIGNAL_GOOD;
        } else if (dBm >= SIGNAL_STRENGH_LTE_WEAK_MIN_DBM) {
            sigState = SignalState.SIGNAL_WEAK;
        }

        return sigState;
    }

}
