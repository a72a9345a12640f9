package com.evdaro.zone.lib.guardian.power_settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.evdaro.zone.lib.guardian.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The Battery singleton keeps data about the external Battery and allows
 * Clients to register for notifications
 */

/**
 * Battery utilities
 */
public class Battery extends BroadcastReceiver {

    /**
     * Instance fields below start at the same values onReceive uses when an extra is missing from
     * the broadcast, so an absent extra on the first broadcast does not count as a change.
     */
    private static String TAG = "Guardian";

    /**
     * Created on first use by instance(). The constructor is public, so any other instance keeps
     * its own listener list and its own receiver registration.
     */
    private static Battery sInstance = null;
    /**
     * Holds the application context, not the caller's, so the registration made in addListener is
     * not tied to an Activity or Service that may be destroyed.
     */
    private Context mApplicationContext = null;

    private int mStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private int mHealth = BatteryManager.BATTERY_HEALTH_UNKNOWN;
    /**
     * Holds the EXTRA_ICON_SMALL value from the last broadcast; stays -1 until a broadcast carries
     * it.
     */
    private int mResourceId = -1;
    private int mLevel = -1;
    private int mPlugged = -1;
    private boolean mPresent = true;
    private int mScale = -1;
    private String mTechnology = "";
    private int mTemperature = -1;
    private int mVoltage = -1;
    private long mNextTimestamp = 0;

    private boolean mHasChargingProblem = false;
    private boolean mHasHealthProblem = false;
    /**
     * Stays -1 (UNKNOWN) until checkChargingProblem first sees AC or USB power; after that it is
     * one of the CHARGING_PROBLEM_TYPE_* values or UNKNOWN.
     */
    private int mChargingProblemType = -1;
    public static final int CHARGING_PROBLEM_TYPE_NONE = 0;
    public static final int CHARGING_PROBLEM_TYPE_AC = 1;
    public static final int CHARGING_PROBLEM_TYPE_USB = 2;

    public static final boolean SHOULD_OVERRIDE_BATTERY_STATUS = false;
    public int mStatusOverride = BatteryManager.BATTERY_STATUS_UNKNOWN;
    public int mHealthOverride = BatteryManager.BATTERY_HEALTH_UNKNOWN;
    public int mPluggedOverride = -1;

    private List<BatteryListener> mListeners;

    public Battery(Context context) {
        mApplicationContext = context.getApplicationContext();
        mListeners = new ArrayList<BatteryListener>();
    }

    public static int UNKNOWN = -1;

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static Battery instance(Context context) {
        if (sInstance == null) {
            sInstance = new Battery(context);
        }
        return sInstance;
    }

    /**
     * Receive a BroadcastReceiver's intent
     * 
     * @param context Application's context
     * @param intent Intent that we received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each field is overwritten only when the broadcast value differs. A missing extra falls
        // back to the field's starting value, so a field filled earlier is reset to unknown and
        // that counts as a change.
        boolean haveChanges = false;

        if (mStatus != intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            mStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            haveChanges = true;
        }

        if (mHealth != intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
            mHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            haveChanges = true;
        }

        if (mResourceId != intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, UNKNOWN)) {
            mResourceId = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, UNKNOWN);
            haveChanges = true;
        }

        if (mLevel != intent.getIntExtra(BatteryManager.EXTRA_LEVEL, UNKNOWN)) {
            mLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, UNKNOWN);
            haveChanges = true;
        }

        if (mPlugged != intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, UNKNOWN)) {
            mPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, UNKNOWN);
            haveChanges = true;
        }

        // EXTRA_PRESENT defaults to true, so a broadcast without it reports the battery as
        // present.
        if (mPresent != intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)) {
            mPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
            haveChanges = true;
        }

        if (mScale != intent.getIntExtra(BatteryManager.EXTRA_SCALE, UNKNOWN)) {
            mScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, UNKNOWN);
            haveChanges = true;
        }

        // Technology is replaced only by a non-null extra, so a broadcast without it keeps the
        // previous value. The null check on mTechnology covers a null passed to setTechnology.
        if (intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) != null
                && mTechnology != null) {
            if (!mTechnology.equals(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY))) {
                mTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                haveChanges = true;
            }
        }

        // Restores "" after setTechnology(null), so the comparison above runs again on the next
        // broadcast.
        if (mTechnology == null) {
            mTechnology = "";
        }

        // Temperature and voltage are stored exactly as the broadcast reports them, with no unit
        // conversion.
        if (mTemperature != intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, UNKNOWN)) {
            mTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, UNKNOWN);
            haveChanges = true;
        }

        if (mVoltage != intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, UNKNOWN)) {
            mVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, UNKNOWN);
            haveChanges = true;
        }

        // Problem flags are recomputed on every broadcast, even one that changed nothing.
        // Listeners are called only when something changed.
        updateListeners(haveChanges);
    }

    /**
     * Update BroadcastReceiver Clients
     * 
     * @param haveChanges
     */
    public void updateListeners(boolean haveChanges) {
        // Update the battery status
        checkBatteryProblem();

        // The list is iterated directly, so onBatteryChange must not add or remove listeners.
        // registerReceiver without a Handler delivers on the main thread, so listeners run there.
        if (haveChanges) {
            for (BatteryListener listener : mListeners) {
                // Make sure listener is not null
                if (listener != null) {
                    listener.onBatteryChange(this);
                }
            }
        }

    }

    /**
     * Add a BatteryListener (BroadcastReceiver)
     * 
     * @param bl Battery Listener
     */
    public void addListener(final BatteryListener bl) {
        // Captured before remove/add, so the receiver is registered only when the list goes from
        // empty to one listener. Removing and then adding keeps a listener listed once and moves
        // it to the end of the notification order.
        boolean activate = mListeners.size() == 0;

        mListeners.remove(bl);
        mListeners.add(bl);
        if (activate) {
            mNextTimestamp = 0;
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // to onReceive straight away and fills the fields for the first listener.
            mApplicationContext.registerReceiver(this, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Remove a BatteryListener (BroadcastReceiver)
     * 
     * @param bl Battery Listener
     */
    public void removeListener(final BatteryListener bl) {
        // The receiver is unregistered only when the last listener leaves. The size check keeps
        // unregisterReceiver from being called while nothing is registered, which would throw
        // IllegalArgumentException. Removing a listener that is not listed changes nothing.
        if (mListeners.size() > 0) {
            mListeners.remove(bl);
            if (mListeners.size() == 0) {
                mApplicationContext.unregisterReceiver(this);
            }
        }
    }

    /**
     * Level as a truncated percent of scale: 57/100 gives 57, 199/200 gives 99. Before any
     * broadcast both are -1, so the result is 100. With scale 0, level 0 gives NaN, which casts to
     * 0, and a positive level gives Integer.MAX_VALUE.
     */
    public int getPercentAsInt() {
        float frac = ((float) mLevel / (float) mScale);
        return (int) (100 * frac);
    }

    /**
     * @return the status constants for Battery
     *         {@link android.os.BatteryManager#BATTERY_STATUS_CHARGING} {@link android.os.BatteryManager#BATTERY_STATUS_DISCHARGING}
     *         {@link android.os.BatteryManager#BATTERY_STATUS_FULL} {@link android.os.BatteryManager#BATTERY_STATUS_UNKNOWN}
     *         {@link android.os.BatteryManager#BATTERY_STATUS_NOT_CHARGING}
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Setters only store the value. Problem flags are not recomputed and listeners are not called
     * until the next updateListeners.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * @return the health constants for Battery
     *         {@link android.os.BatteryManager#BATTERY_HEALTH_COLD} {@link android.os.BatteryManager#BATTERY_HEALTH_DEAD}
     *         {@link android.os.BatteryManager#BATTERY_HEALTH_GOOD} {@link android.os.BatteryManager#BATTERY_HEALTH_OVERHEAT}
     *         {@link android.os.BatteryManager#BATTERY_HEALTH_OVER_VOLTAGE} {@link android.os.BatteryManager#BATTERY_HEALTH_UNKNOWN}
     *         {@link android.os.BatteryManager#BATTERY_HEALTH_UNSPECIFIED_FAILURE}
     */
    public int getHealth() {
        return mHealth;
    }

    public void setHealth(int health) {
        mHealth = health;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int res_id) {
        mResourceId = res_id;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * @return the plugged constants for Battery
     *         {@link android.os.BatteryManager#BATTERY_PLUGGED_AC} {@link android.os.BatteryManager#BATTERY_PLUGGED_USB}.
     */
    public int getPlugged() {
        return mPlugged;
    }

    public void setPlugged(int plugged) {
        mPlugged = plugged;
    }

    public boolean isPresent() {
        return mPresent;
    }

    public void setPresent(boolean present) {
        mPresent = present;
    }

    public int getScale() {
        return mScale;
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public String getTechnology() {
        return mTechnology;
    }

    public void setTechnology(String technology) {
        mTechnology = technology;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int temperature) {
        mTemperature = temperature;
    }

    public int getVoltage() {
        return mVoltage;
    }

    public void setVoltage(int voltage) {
        mVoltage = voltage;
    }

    /**
     * Any value other than the three CHARGING_PROBLEM_TYPE_* constants is stored as UNKNOWN.
     */
    public void setChargingProblemType(int chargingProblemType) {
        switch (chargingProblemType) {
            case CHARGING_PROBLEM_TYPE_NONE:
            case CHARGING_PROBLEM_TYPE_AC:
            case CHARGING_PROBLEM_TYPE_USB:
                mChargingProblemType = chargingProblemType;
                break;
            default:
                mChargingProblemType = UNKNOWN;
                break;
        }
    }

    public int getChargingProblemType() {
        return mChargingProblemType;
    }

    /**
     * Returns the flag from the last checkChargingProblem run; nothing is recomputed here.
     */
    public boolean hasChargingProblem() {
        return mHasChargingProblem;
    }

    public boolean hasHealthProblem() {
        return mHasHealthProblem;
    }

    public boolean hasBatteryProblem() {
        return hasChargingProblem() || hasHealthProblem();
    }

    /**
     * Determines whether there is a battery status - charging or health issues
     * 
     * @return if true, there is a battery problem, false otherwise
     */
    public boolean checkBatteryProblem() {
        return checkChargingProblem() | checkHealthProblem();
    }

    /**
     * Determines whether there is a charging status issue
     * 
     * @return if true, there is a Charging problem, false otherwise
     */
    public boolean checkChargingProblem() {
        // Reset first, so every path that does not find a problem leaves it false.
        mHasChargingProblem = false;

        int plugged = getPlugged();
        int charging = getStatus();

        Log.d(TAG, "hasChargingProblem() - at start - plugged [" + plugged + "] - charging ["
                + charging + "]");

        // problem if plugged yet not charging/full
        switch (plugged) {

        // on AC power
            case BatteryManager.BATTERY_PLUGGED_AC:
                Log.d(TAG, "Battery is connected to A/C Source");
                // On AC power, only DISCHARGING and NOT_CHARGING count as a problem. Any status
                // other than FULL or CHARGING is treated as unknown, not as a problem.
                switch (charging) {
                    // fully charged
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // charging
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        setChargingProblemType(CHARGING_PROBLEM_TYPE_NONE);
                        mHasChargingProblem = false;
                        break;
                    // discharging & not charging status should show charging
                    // problem
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        setChargingProblemType(CHARGING_PROBLEM_TYPE_AC);
                        mHasChargingProblem = true;
                        break;
                    default:
                        // unknown state unknown status
                        setChargingProblemType(UNKNOWN);
                        mHasChargingProblem = false;
                        break;
                }
                break;
            // on USB power
            case BatteryManager.BATTERY_PLUGGED_USB:
                Log.d(TAG, "Battery is plugged in a USB port");
                // Same rules as the AC case, with the problem type recorded as USB.
                switch (charging) {
                    // fully charged
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // charging
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        setChargingProblemType(CHARGING_PROBLEM_TYPE_NONE);
                        mHasChargingProblem = false;
                        break;
                    // discharging & not charging status should show charging
                    // problem
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        setChargingProblemType(CHARGING_PROBLEM_TYPE_USB);
                        mHasChargingProblem = true;
                        break;
                    default:
                        // unknown state
                        setChargingProblemType(UNKNOWN);
                        mHasChargingProblem = false;
                        break;
                }
                break;
            // unplugged, UNKNOWN, or Plugged in some other way other than
            // BATTERY_PLUGGED_AC or BATTERY_PLUGGED_USB
            default:
                // Only exact AC or USB values are checked, so unplugged (0), UNKNOWN (-1) and
                // BATTERY_PLUGGED_WIRELESS land here. mChargingProblemType keeps its earlier
                // value, so read it only when hasChargingProblem is true.
                mHasChargingProblem = false;
                break;
        }

        Log.d(TAG, "Battery charge status - plugged [" + plugged + "] - charging [" + charging
                + "] - hasChargingProblem? [" + mHasChargingProblem + "]");

        return mHasChargingProblem;

    }

    /**
     * Determines whether there is a battery status issue with health status
     * 
     * @return if true, there is a battery status problem, false otherwise
     */
    public boolean checkHealthProblem() {
        // Health starts as BATTERY_HEALTH_UNKNOWN, and a broadcast without EXTRA_HEALTH resets it
        // to that. A problem is therefore reported until a GOOD value arrives.
        mHasHealthProblem = false;

        Log.d(TAG, "Checking battery health status [" + getHealth() + "]");

        // Health status
        switch (mHealth) {
        // Battery good, no issues identified
            case BatteryManager.BATTERY_HEALTH_GOOD:
                mHasHealthProblem = false;
                break;
            // Battery is cold, might affect performance or behavior of battery
            case BatteryManager.BATTERY_HEALTH_COLD:
                // Battery is dead, check battery status
            case BatteryManager.BATTERY_HEALTH_DEAD:
                // Battery is overheated, may affect performance or behavior
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                // Battery is damaged, unknown voltage may cause device damage
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                // Battery is unknown
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                // Battery is damaged, unspecified failure
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                // Display battery alert
            default:
                // any health status other than good counts as a problem
                mHasHealthProblem = true;
                break;
        }

        Log.d(TAG, "Battery health status [" + getHealth() + "] - hasHealthProblem? ["
                + mHasHealthProblem + "]");

        return mHasHealthProblem;
    }

    /**
     * Get the battery status line icon resource
     * 
     * @return R.drawable.sym_not_connected if there is a battery issue, 0 otherwise
     */
    public int getStatusLineIndicator() {

        // 0 means no indicator. Every problem case shows sym_not_connected. It reads the cached
        // flags, so values set through setters take effect only after the next check.
        int batteryStatusIcon = 0;

        if (hasChargingProblem()) {
            if (getChargingProblemType() == CHARGING_PROBLEM_TYPE_AC) {
                Log.d(TAG, "Battery is not charging via A/C plug");
                batteryStatusIcon = R.drawable.sym_not_connected;
            } else if (getChargingProblemType() == CHARGING_PROBLEM_TYPE_USB) {
                Log.d(TAG, "Battery is not charging via USB");
                batteryStatusIcon = R.drawable.sym_not_connected;
            }
        }

        if (hasHealthProblem()) {
            Log.d(TAG, "Battery health problem - health status [" + getHealth() + "]");
            batteryStatusIcon = R.drawable.sym_not_connected;
        }

        return batteryStatusIcon;

    }

    /**
     * 
     * @return integer array of resource id's pointing to R.strings corresponding with battery
     *         plugged status: label, description, and search title
     */
    public int[] getPluggedResourceIds() {

        // initialize with defaults (not plugged)
        int labelResourceId = R.string.device_not_plugged_label;
        int descriptionResourceId = R.string.device_not_plugged_description;
        int searchResourceId = R.string.conserve_battery_search_term;

        // Reads the stored fields directly and does not depend on the problem flags.
        int plugged = getPlugged();
        int charging = getStatus();

        Log.d(TAG, "Checking battery status - plugged [" + plugged + "] - charging [" + charging
                + "]");

        // Only exact AC or USB values change the defaults; unplugged, UNKNOWN and wireless keep
        // the not-plugged strings. Within either case, a status not listed keeps them too.
        switch (plugged) {
            // on AC power
            case BatteryManager.BATTERY_PLUGGED_AC:
                Log.d(TAG, "Battery is connected to A/C Source");
                switch (charging) {
                    // power source issue
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        // plugged in, no charging problem, link to conserve battery
                        labelResourceId = R.string.ac_power_source_issue_label;
                        descriptionResourceId = R.string.device_plugged_ac_description;
                        searchResourceId = R.string.conserve_battery_search_term;
                        break;
                    // discharging & not charging status should display as issue
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        labelResourceId = R.string.ac_power_source_issue_label;
                        descriptionResourceId = R.string.battery_not_charging_ac_description;
                        searchResourceId = R.string.troubleshoot_charging_search_term;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // battery charged
                        labelResourceId = R.string.battery_fully_charged_label;
                        descriptionResourceId = R.string.battery_fully_charged_description;
                        searchResourceId = R.string.conserve_battery_search_term;
                        break;
                    default:
                        // unknown status, keep defaults
                        break;
                }
                break;
            // on USB power
            case BatteryManager.BATTERY_PLUGGED_USB:
                Log.d(TAG, "Battery is plugged in a USB port");
                switch (charging) {
                    // plugged in, no charging problem, link to conserve battery
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        labelResourceId = R.string.usb_power_source_issue_label;
                        descriptionResourceId = R.string.device_plugged_usb_description;
                        searchResourceId = R.string.conserve_battery_search_term;
                        break;
                    // discharging & not charging status should display as issue
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        labelResourceId = R.string.usb_power_source_issue_label;
                        descriptionResourceId = R.string.battery_not_charging_usb_description;
                        searchResourceId = R.string.troubleshoot_charging_search_term;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // battery charged
                        labelResourceId = R.string.battery_fully_charged_label;
                        descriptionResourceId = R.string.battery_fully_charged_description;
                        searchResourceId = R.string.conserve_battery_search_term;
                        break;
                    // unknown status, keep defaults
                    default:
                        break;
                }
                break;
        }

        Log.d(TAG, "Battery status - plugged [" + plugged + "] - charging [" + charging + "] - label id [" + labelResourceId + "] - desc id [" + descriptionResourceId + "] - search title id [" + searchResourceId + "]");

        // Fixed order of label, description, search term. Callers read the entries by position.
        return new int[] {
                labelResourceId, descriptionResourceId, searchResourceId
        };

    }

    /**
     * 
     * @return integer array of resource id's pointing to R.strings corresponding with battery
     *         health status: label, description, and search title; -1 if not exists
     */
    public int[] getHealthResourceIds() {

        // initialize with defaults
        int labelResourceId = -1;
        // -1 is kept for any health value not listed below. The search term always holds a string
        // id.
        int descriptionResourceId = -1;
        int searchResourceId = R.string.conserve_battery_search_term;

        Log.d(TAG, "Checking battery health status [" + getHealth() + "]");

        // Health status
        switch (mHealth) {
        // Battery good, no issues identified
            case BatteryManager.BATTERY_HEALTH_GOOD:
                labelResourceId = R.string.battery_good_label;
                descriptionResourceId = R.string.battery_good_description;
                searchResourceId = R.string.conserve_battery_search_term;
                break;
            // Battery is cold, might affect performance or behavior of battery
            case BatteryManager.BATTERY_HEALTH_COLD:
                labelResourceId = R.string.battery_cold_label;
                descriptionResourceId = R.string.battery_cold_description;
                searchResourceId = R.string.troubleshoot_battery_search_term;
                break;
            // Battery is dead, check battery status
            case BatteryManager.BATTERY_HEALTH_DEAD:
                labelResourceId = R.string.battery_dead_label;
                descriptionResourceId = R.string.battery_dead_description;
                searchResourceId = R.string.troubleshoot_battery_search_term;
                break;
            // Battery is overheated, may affect performance or behavior
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                labelResourceId = R.string.battery_overheating_label;
                // Only exact AC or USB values count as plugged here, so wireless charging picks
                // the unplugged description.
                if (mPlugged == BatteryManager.BATTERY_PLUGGED_AC
                        || mPlugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    descriptionResourceId = R.string.battery_overheating_plugged_description;
                } else {
                    descriptionResourceId = R.string.battery_overheating_unplugged_description;
                }
                searchResourceId = R.string.troubleshoot_battery_search_term;
                break;
            // Battery is damaged, unknown voltage may cause device damage
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                labelResourceId = R.string.battery_overcharging_label;
                // Same plugged rule as the overheat case.
                if (mPlugged == BatteryManager.BATTERY_PLUGGED_AC
                        || mPlugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    descriptionResourceId = R.string.battery_overcharging_plugged_description;
                } else {
                    descriptionResourceId = R.string.battery_overcharging_unplugged_description;
                }
                searchResourceId = R.string.troubleshoot_battery_search_term;
                break;
            // Battery is unknown
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                labelResourceId = R.string.battery_unknown_label;
                descriptionResourceId = R.string.battery_unknown_description;
                searchResourceId = R.string.troubleshoot_battery_search_term;
                break;
            // Battery is damaged, unspecified failure
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                labelResourceId = R.string.battery_unspecified_failure_label;
                descriptionResourceId = R.string.battery_unspecified_failure_description;
                searchResourceId = R.string.troubleshoot_battery_search_term;
                break;
            default:
                break;
        }

        Log.d(TAG, "Battery health status [" + getHealth() + "] - label id [" + labelResourceId + "] - desc id [" + descriptionResourceId + "] - search term id [" + searchResourceId + "]");

        // Same order as getPluggedResourceIds: label, description, search term.
        return new int[] {
                labelResourceId, descriptionResourceId, searchResourceId
        };

    }

    /**
     * Captures the current battery state as JSON, with the keys a BatterySnapshot reads: status,
     * health, level, pluggedState, present, scale, technology, temperature and voltage, plus the
     * two problem flags.
     */
    public JSONObject captureBatterySnapshot() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", getStatus());
            jsonObj.put("health", getHealth());
            jsonObj.put("level", getLevel());
            jsonObj.put("pluggedState", getPlugged());
            jsonObj.put("present", isPresent());
            jsonObj.put("scale", getScale());
            jsonObj.put("technology", getTechnology());
            jsonObj.put("temperature", getTemperature());
            jsonObj.put("voltage", getVoltage());
            jsonObj.put("hasChargingProblem", hasChargingProblem());
            jsonObj.put("hasHealthProblem", hasHealthProblem());
        } catch (JSONException e) {
            Log.d(TAG, "captureBatterySnapshot() - Battery snapshot error - JSON");
        }
        return jsonObj;
    }

    /**
     * The snapshot as text. A positive indent pretty-prints with that many spaces per level;
     * otherwise the text is compact.
     */
    public String captureBatterySnapshotAsString(int indent) {
        JSONObject jsonObj = captureBatterySnapshot();
        if (indent > 0) {
            try {
                return jsonObj.toString(indent);
            } catch (JSONException e) {
                Log.d(TAG, "captureBatterySnapshotAsString() - Battery snapshot error - JSON");
            }
        }
        return jsonObj.toString();
    }

}
