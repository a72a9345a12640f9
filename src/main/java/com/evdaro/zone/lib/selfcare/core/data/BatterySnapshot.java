/*
 * Holds one reading of battery state (status, health, level and scale, plug source, temperature,
 * voltage, technology) and turns it into derived values: percent charge, GOOD/MEDIUM/BAD ratings
 * for level, temperature and voltage, text labels, and string or drawable resource ids for
 * display. Raw values arrive through setters or from JSON. Every derived getter reads those fields
 * at call time, so the raw values must be set before ratings or ids are asked for.
 * checkChargingProblem is the one check that writes state: it updates the stored charging problem
 * type, which getChargingProblemType, getStatusLineIndicator and toJsonObject then see.
 * toJsonObject and fromJsonObject carry the raw fields through fixed JSON keys.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import android.os.BatteryManager;

import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class BatterySnapshot {
	
	private static final Logger log = Logger.getLogger(BatterySnapshot.class);
	
	/**
	 * Rating values: the ProblemState methods return GOOD, MEDIUM or BAD, larger meaning worse,
	 * and setChargingProblemType keeps only those three.
	 */
	public static final int UNKNOWN = -1;
	public static final int GOOD = 0;
	public static final int MEDIUM = 1;
	public static final int BAD = 2;
	
	/**
	 * Status and health start as the platform's UNKNOWN constants, so hasStatus is false and
	 * checkHealthProblem reports a problem until real values are set.
	 */
	private int mStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	private int mHealth = BatteryManager.BATTERY_HEALTH_UNKNOWN;
	private int mResourceId = Battery.UNKNOWN;
	private int mLevel = Battery.UNKNOWN;
	private int mPlugged = Battery.UNKNOWN;
	private boolean mPresent = true;
	private int mScale = Battery.UNKNOWN;
	private String mTechnology = "";
	private int mTemperature = Battery.UNKNOWN;
	private int mVoltage = Battery.UNKNOWN;
	/**
	 * Update interval and last-update time are only stored and returned; no other method in this
	 * class reads them, and neither goes into or comes out of JSON.
	 */
	private long mUpdateInterval = 2000;
	private long mLastUpdateTs = -1;
	/**
	 * Last result written by checkChargingProblem, held to GOOD, MEDIUM, BAD or Battery.UNKNOWN by
	 * setChargingProblemType; it is not serialized.
	 */
	private int mChargingProblemType = Battery.UNKNOWN;
	
	public BatterySnapshot () {}
	
	/**
	 * Starts from the field defaults and overlays whatever keys the JSON holds; a string that
	 * fails to parse leaves every default in place.
	 */
	public BatterySnapshot (String jsonString) {
		fromJsonString(jsonString);
	}
	
	public BatterySnapshot (JSONObject jsonObj) {
		fromJsonObject(jsonObj);
	}

	/**
	 * @return the mStatus
	 */
	public int getStatus() {
		return mStatus;
	}
	
	public boolean hasStatus() {
		// Any status other than BATTERY_STATUS_UNKNOWN counts, including codes no other method
		// here recognizes.
		boolean hasStatus = mStatus == BatteryManager.BATTERY_STATUS_UNKNOWN ? false : true;
		return  hasStatus;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * @return the mHealth
	 */
	public int getHealth() {
		return mHealth;
	}

	/**
	 * @param health the health to set
	 */
	public void setHealth(int health) {
		mHealth = health;
	}

	public String getHealthDesc() {
		String healthType = "Unknown";
		int health = getHealth();
		// Unmatched codes fall to the default and read "Unknown", the same text as
		// BATTERY_HEALTH_UNKNOWN.
		switch(health) {
		case BatteryManager.BATTERY_HEALTH_COLD: 
			healthType = "Cold";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD: 
			healthType = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD: 
			healthType = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT: 
			healthType = "Overheat";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: 
			healthType = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN: 
			healthType = "Unknown";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: 
			healthType = "Failed";
			break;
		default:
			healthType = "Unknown";
			break;
		}
		return healthType;
	}

	/**
	 * @return the mResourceId
	 */
	public int getResourceId() {
		return mResourceId;
	}

	/**
	 * @param res_id the resource id to set
	 */
	public void setResourceId(int res_id) {
		this.mResourceId = res_id;
	}

	/**
	 * @return the mLevel
	 */
	public int getLevel() {
		return mLevel;
	}
	
	/**
	 * @return the level as a rounded percentage
	 */
	public int getPercentAsInt() {
		// Rounds half up by adding 0.5 before the int cast truncates; for example level 2 on scale
		// 3 gives 66.67, plus 0.5 is 67.17, cast to 67.
		float temp = getPercentAsFloat();
		int levelInt = (int)(temp+0.5f);
		return levelInt;
	}
	
	/**
	 * @return the level as a percentage of the scale
	 */
	public float getPercentAsFloat() {
		// A scale of zero or less is treated as 1 to avoid dividing by zero, so level 45 with
		// scale 0 gives 4500, while level 45 with scale 100 gives 0.45 times 100, 45.0.
		float levelMax = mScale > 0 ? mScale : 1;
		float percent = mLevel / levelMax;
		return percent * 100;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		mLevel = level;
	}
	
	/**
	 * Rates the rounded percent: 20 or less is BAD, 21 to 50 is MEDIUM, above 50 is GOOD; for
	 * example 35 percent gives MEDIUM.
	 */
	public int getLevelProblemState() {
		int levelStat = GOOD;
		int level = getPercentAsInt();
		if (level <= 20) {
			levelStat = BAD;
		}
		else if (level <= 50) {
			levelStat = MEDIUM;
		}
		return levelStat;
	}

	/**
	 * @return the mPlugged
	 */
	public int getPlugged() {
		return mPlugged;
	}

	/**
	 * @param plugged the plugged state to set
	 */
	public void setPlugged(int plugged) {
		mPlugged = plugged;
	}
	
	public String getChargingDesc() {
		String chargeDesc = "None";
		int plugStat = getPlugged();
		switch(plugStat) {
		// Codes 1 and 2 are the platform's AC and USB plug values; any other value, unplugged
		// included, reads "None".
		case 0: 
			chargeDesc = "None"; 
			break;
		case 1: 
			chargeDesc = "AC"; 
			break;
		case 2: 
			chargeDesc = "USB"; 
			break;
		default: 
			chargeDesc = "None"; 
			break;
		}
		return chargeDesc;
	}

	/**
	 * @return the mPresent
	 */
	public boolean isPresent() {
		return mPresent;
	}

	/**
	 * @param present the present flag to set
	 */
	public void setPresent(boolean present) {
		this.mPresent = present;
	}

	/**
	 * @return the mScale
	 */
	public int getScale() {
		return mScale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(int scale) {
		mScale = scale;
	}

	/**
	 * @return the mTechnology
	 */
	public String getTechnology() {
		return mTechnology;
	}

	/**
	 * @param technology the technology to set
	 */
	public void setTechnology(String technology) {
		// Null is stored as an empty string so getTechnology and the JSON output always carry a
		// string.
		if (technology == null) {
			mTechnology = "";
		}
		else {
			mTechnology = technology;
		}
	}

	/**
	 * @return the mTemperature
	 */
	public int getTemperature() {
		return mTemperature;
	}
	
	public float getTemperatureAsFloat() {
		// The raw value is divided by ten, so a stored 355 becomes 35.5.
		float degrees = mTemperature / 10f;
		return degrees;
	}

	/**
	 * @param temperature the temperature to set
	 */
	public void setTemperature(int temperature) {
		mTemperature = temperature;
	}
	
	public int getTemperatureProblemState() {
		int tempStat = GOOD;
		float temp = getTemperatureAsFloat();
		// The outer band is checked first: at or below -10 or at or above 40 is BAD; otherwise at
		// or below 0 or at or above 30 is MEDIUM. For example 35.5 is MEDIUM and 20 is GOOD.
		if (temp <= -10f || temp >= 40f) {
			tempStat = BAD;
		}
		else if (temp <= 0f || temp >= 30f) {
			tempStat = MEDIUM;
		}
		return tempStat;
	}

	/**
	 * @return the mVoltage
	 */
	public int getVoltage() {
		return mVoltage;
	}

	public float getVoltageAsFloat() {
		// Divides by 1000, so a stored 4250 reads as 4.25.
		float volts = mVoltage / 1000f;
		return volts;
	}
	
	/**
	 * @param voltage the voltage to set
	 */
	public void setVoltage(int voltage) {
		mVoltage = voltage;
	}

	public int getVoltageProblemState() {
		int voltageStat = GOOD;
		float temp = getVoltageAsFloat();
		// BAD is checked first, at or below 3.1 or at or above 4.4; from 4.2 up to below 4.4 then
		// rates MEDIUM. So 4.25 is MEDIUM, 3.0 is BAD and 3.8 is GOOD.
		if (temp <= 3.1f || temp >= 4.4f) {
			voltageStat = BAD;
		}
		else if (temp <= 2.9f || temp >= 4.2f) {
			voltageStat = MEDIUM;
		}
		return voltageStat;
	}
	/**
	 * @return the mUpdateInterval
	 */
	public long getUpdateInterval() {
		return mUpdateInterval;
	}
	/**
	 * @param updateInterval the update interval to set
	 */
	public void setUpdateInterval(long updateInterval) {
		mUpdateInterval = updateInterval;
	}
	/**
	 * @return the mLastUpdateTs
	 */
	public long getLastUpdateTs() {
		return mLastUpdateTs;
	}
	/**
	 * @param lastUpdateTs the last update timestamp to set
	 */
	public void setLastUpdateTs(long lastUpdateTs) {
		mLastUpdateTs = lastUpdateTs;
	}

	public void setChargingProblemType(int chargingProblemType) {
		// Any value outside GOOD, MEDIUM and BAD is stored as Battery.UNKNOWN.
		switch(chargingProblemType) {
		case GOOD:
		case BAD:
		case MEDIUM:
			mChargingProblemType = chargingProblemType;
			break;
		default:
			mChargingProblemType = Battery.UNKNOWN;
			break;
		}
	}
	public int getChargingProblemType() {
		return mChargingProblemType;
	}
	public String getChargingProblemTypeDesc() {
		String chargeProblemDesc = "Unknown";
		int probType = getChargingProblemType();
		// Maps the stored code to text; Battery.UNKNOWN and any other unmatched code read
		// "Unknown".
		switch(probType) {
		case 2: 
			chargeProblemDesc = "USB"; 
			break;
		case 1: 
			chargeProblemDesc = "AC"; 
			break;
		case 0: 
			chargeProblemDesc = "Good"; 
			break;
		default: 
			chargeProblemDesc = "Unknown"; 
			break;
		}
		return chargeProblemDesc;
	}
	public boolean hasChargingProblem () {
		// Delegates to checkChargingProblem, so each call also refreshes the stored charging
		// problem type.
		boolean hasChargeProb = checkChargingProblem ();
		return hasChargeProb;
	}

	public boolean hasHealthProblem () {
		boolean hasHealthProb = checkHealthProblem ();
		return hasHealthProb;
	}

	public boolean hasBatteryProblem () {
		boolean hasProb = checkBatteryProblem ();
		return hasProb;
	}

	public boolean checkBatteryProblem() {
		// The charging check runs first, so its update of the charging problem type happens on
		// every call; the health check runs only when the charging check returns false.
		boolean hasProblem = checkChargingProblem ();
		hasProblem = hasProblem || checkHealthProblem ();
		return hasProblem;
	}
	public boolean checkChargingProblem() {
		boolean hasChargeProblem = false;
		int pluggedStatus = getPlugged(); // AC, USB, or None
		int chargingStatus = getStatus(); // Charging, Not Charging, Full Charge, Discharging
		log.debug("checkChargingProblem() - at start - plugged ["+pluggedStatus+"] - charging ["+chargingStatus+"] - percent"+" ["+getPercentAsInt()+"]");
		// Every branch leaves hasChargeProblem false, so the result is false for each input. What
		// varies is the stored type: plug codes 2 (USB) and 1 (AC) set GOOD for the four known
		// statuses and Battery.UNKNOWN otherwise, while any other plug code leaves the previously
		// stored type unchanged.
		switch(pluggedStatus) {
		case 2:
			// Plugged into USB
			switch(chargingStatus) {
			case BatteryManager.BATTERY_STATUS_CHARGING: // Battery charging
				setChargingProblemType(GOOD);
				hasChargeProblem = false;
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // Battery not charging
				setChargingProblemType(GOOD);
				hasChargeProblem = false;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING: // Battery discharging
				setChargingProblemType(GOOD);
				hasChargeProblem = false;
				break;
			case BatteryManager.BATTERY_STATUS_FULL: // Battery full charge
				setChargingProblemType(GOOD);
				hasChargeProblem = false;
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN: // Battery status unknown
			default:
				setChargingProblemType(Battery.UNKNOWN);
				hasChargeProblem = false;
				break;
			}
			break;
		case 1:
				// Plugged into AC
				switch(chargingStatus) {
				case BatteryManager.BATTERY_STATUS_CHARGING: // Battery charging
					setChargingProblemType(GOOD);
					hasChargeProblem = false;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // Battery not charging
					setChargingProblemType(GOOD);
					hasChargeProblem = false;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING: // Battery discharging
					setChargingProblemType(GOOD);
					hasChargeProblem = false;
					break;
				case BatteryManager.BATTERY_STATUS_FULL: // Battery full charge
					setChargingProblemType(GOOD);
					hasChargeProblem = false;
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN: // Battery status unknown
				default:
					setChargingProblemType(Battery.UNKNOWN);
					hasChargeProblem = false;
					break;
				}
			break;
			case -1:
			case -2:
			default:
				// Not plugged in or unknown power source
				break;
			
		}
		
		log.debug("checkChargingProblem() - Battery charge status - plugged ["+pluggedStatus+"] - charging ["+chargingStatus+"] - hasChargingProblem? ["+hasChargeProblem+"]");
		
		return hasChargeProblem;
	}

	public boolean checkHealthProblem() {
		// Starts true so that only BATTERY_HEALTH_GOOD clears it; every other code, known or not,
		// counts as a health problem.
		boolean hasHealthProblem = true;
		int batteryHealth = mHealth;
		log.debug("checkHealthProblem() - Checking battery health status ["+batteryHealth+"]");
		switch(batteryHealth) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			hasHealthProblem = true;
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			hasHealthProblem = true;
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			hasHealthProblem = false;
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			hasHealthProblem = true;
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			hasHealthProblem = true;
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			hasHealthProblem = true;
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			hasHealthProblem = true;
			break;
		default: // Battery health status unknown - so assume there's a health problem
			hasHealthProblem = true;
			break;
		}
		log.debug("checkHealthProblem() - Battery health status ["+batteryHealth+"] - hasHealthProblem? ["+hasHealthProblem+"]");
		return hasHealthProblem;
	}

	/**
	 * Returns 0 when no problem is found; a health problem, or a charging problem rated BAD or
	 * MEDIUM, yields the not-connected symbol.
	 */
	public int getStatusLineIndicator () {
		int resId = 0;
		if (hasChargingProblem()) {
			if (getChargingProblemType() == BAD) {
				resId = R.drawable.sym_not_connected;
			}
			else if (getChargingProblemType() == MEDIUM) {
				resId = R.drawable.sym_not_connected;
			}
		}
		if (hasHealthProblem()) {
			resId = R.drawable.sym_not_connected;
		}
		return resId;
	}
	/**
	 * <p>Returns an int array of resource ids for various charging related
	 * text.</p>
	 * <p>Returns label id, description id, and troubleshoot search term id.</p>
	 */
	public int[] getPluggedResourceIds () {
		// These defaults describe an unplugged device and are kept whenever the plug code or
		// charging status is not matched below.
		int plugLabelId = R.string.device_not_plugged_label;
		int plugDescId = R.string.device_not_plugged_description;
		int plugSearchTitleId = R.string.conserve_battery_search_term;	
		
		int pluggedStatus = getPlugged(); // AC, USB, or None
		int chargingStatus = getStatus(); // Charging, Not Charging, Full Charge, Discharging
		// Code 1 is AC and 2 is USB. For example AC with BATTERY_STATUS_DISCHARGING gives the AC
		// source-issue label, the AC not-charging description and the charging troubleshoot search
		// term.
		switch(pluggedStatus) {
		case 1:
				// Plugged into AC
				switch(chargingStatus) {
				case BatteryManager.BATTERY_STATUS_CHARGING: // Battery charging
					plugLabelId = R.string.ac_power_source_issue_label;
					plugDescId = R.string.device_plugged_ac_description;
					plugSearchTitleId = R.string.conserve_battery_search_term;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING: // Battery discharging
					plugLabelId = R.string.ac_power_source_issue_label;
					plugDescId = R.string.battery_not_charging_ac_description;
					plugSearchTitleId = R.string.troubleshoot_charging_search_term;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // Battery not charging
					plugLabelId = R.string.battery_not_charging_label;
					plugDescId = R.string.battery_not_charging_description;
					plugSearchTitleId = R.string.conserve_battery_search_term;
					break;
				case BatteryManager.BATTERY_STATUS_FULL: // Battery full charge
					plugLabelId = R.string.battery_fully_charged_label;
					plugDescId = R.string.battery_fully_charged_description;
					plugSearchTitleId = R.string.conserve_battery_search_term;
					break;
				default:
					break;
			}
			break;
		case 2:
				// Plugged into USB
				switch(chargingStatus) {
				case BatteryManager.BATTERY_STATUS_CHARGING: // Battery charging
					plugLabelId = R.string.usb_power_source_issue_label;
					plugDescId = R.string.device_plugged_usb_description;
					plugSearchTitleId = R.string.conserve_battery_search_term;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING: // Battery discharging
					plugLabelId = R.string.usb_power_source_issue_label;
					plugDescId = R.string.battery_not_charging_usb_description;
					plugSearchTitleId = R.string.troubleshoot_charging_search_term;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // Battery not charging
					plugLabelId = R.string.battery_not_charging_label;
					plugDescId = R.string.battery_not_charging_description;
					plugSearchTitleId = R.string.conserve_battery_search_term;
					break;
				case BatteryManager.BATTERY_STATUS_FULL: // Battery full charge
					plugLabelId = R.string.battery_fully_charged_label;
					plugDescId = R.string.battery_fully_charged_description;
					plugSearchTitleId = R.string.conserve_battery_search_term;
					break;
				default:
					break;
				}
				break;
		case 0:
		case -1:
		case -2:
		default:
			// Not plugged in - keep the "not plugged" defaults
			
			break;
		}

		// Return everything - might not have matched.
		return new int[]{plugLabelId, plugDescId, plugSearchTitleId};
	}
	
	public int[] getHealthResourceIds () {
		// Label and description stay -1 when the health code matches no case, so the caller
		// receives -1 in the first two slots; the search term slot always holds a resource id.
		int healthLabelId = -1;
		int healthDescId = -1;
		int healthSearchTermId = R.string.conserve_battery_search_term;	
		int batteryHealth = mHealth;
		switch(batteryHealth) {
			case BatteryManager.BATTERY_HEALTH_COLD:
				healthLabelId = R.string.battery_cold_label;
				healthDescId = R.string.battery_cold_description;
				healthSearchTermId = R.string.troubleshoot_battery_search_term;
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				healthLabelId = R.string.battery_dead_label;
				healthDescId = R.string.battery_dead_description;
				healthSearchTermId = R.string.troubleshoot_battery_search_term;
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				healthLabelId = R.string.battery_good_label;
				healthDescId = R.string.battery_good_description;
				healthSearchTermId = R.string.conserve_battery_search_term;
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				healthLabelId = R.string.battery_overheating_label;
				// Only the AC and USB plug constants select the plugged wording; any other plug
				// value gets the unplugged text.
				if (mPlugged == BatteryManager.BATTERY_PLUGGED_AC || mPlugged == BatteryManager.BATTERY_PLUGGED_USB) {
					healthDescId = R.string.battery_overheating_plugged_description;
				}
				else {
					healthDescId = R.string.battery_overheating_unplugged_description;
				}
				healthSearchTermId = R.string.troubleshoot_battery_search_term;
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				healthLabelId = R.string.battery_overcharging_label;
				if (mPlugged == BatteryManager.BATTERY_PLUGGED_AC || mPlugged == BatteryManager.BATTERY_PLUGGED_USB) {
					healthDescId = R.string.battery_overcharging_plugged_description;
				}
				else {
					healthDescId = R.string.battery_overcharging_unplugged_description;
				}
				healthSearchTermId = R.string.troubleshoot_battery_search_term;
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				healthLabelId = R.string.battery_unknown_label;
				healthDescId = R.string.battery_unknown_description;
				healthSearchTermId = R.string.troubleshoot_battery_search_term;
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				healthLabelId = R.string.battery_unspecified_failure_label;
				healthDescId = R.string.battery_unspecified_failure_description;
				healthSearchTermId = R.string.troubleshoot_battery_search_term;
				break;
			default:
			break;
		}
		// Return everything - might not have matched.
		return new int[]{healthLabelId, healthDescId, healthSearchTermId};
	}

	/**
	 * Calling hasChargingProblem here also refreshes the stored charging problem type; if a put
	 * throws, the object is returned with the keys written so far.
	 */
	public JSONObject toJsonObject () {
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("status", mStatus); 
			jsonObj.put("health", mHealth); 
			jsonObj.put("level", mLevel); 
			jsonObj.put("pluggedState", mPlugged); 
			jsonObj.put("present", mPresent); 
			jsonObj.put("scale", mScale); 
			jsonObj.put("technology", mTechnology); 
			jsonObj.put("temperature", mTemperature); 
			jsonObj.put("voltage", mVoltage); 
			// Both flags are computed at call time, and fromJsonObject does not read them back.
			jsonObj.put("hasChargingProblem", hasChargingProblem());
			jsonObj.put("hasHealthProblem", hasHealthProblem());	
		} catch (JSONException e) {
			log.debug("captureBatterySnapshot() - Battery snapshot error - JSON");
		}	
		
		return jsonObj;
	}
	
	/**
	 * Only keys present in the object are applied, so missing keys keep current values; a
	 * JSONException, such as a non-numeric value, stops the copy at that key and keeps the fields
	 * already set.
	 */
	public void fromJsonObject (JSONObject jsonObj) {
		
		try {
			if (jsonObj.has("status")) {
				setStatus(jsonObj.getInt("status"));
			}
			if (jsonObj.has("health")) {
				setHealth(jsonObj.getInt("health"));
			}
			if (jsonObj.has("level")) {
				setLevel(jsonObj.getInt("level"));
			}
			if (jsonObj.has("pluggedState")) {
				setPlugged(jsonObj.getInt("pluggedState"));
			}
			if (jsonObj.has("present")) {
				setPresent(jsonObj.getBoolean("present"));
			}
			if (jsonObj.has("scale")) {
				setScale(jsonObj.getInt("scale"));
			}
			if (jsonObj.has("technology")) {
				setTechnology(jsonObj.getString("technology"));
			}
			if (jsonObj.has("temperature")) {
				setTemperature(jsonObj.getInt("temperature"));
			}
			if (jsonObj.has("voltage")) {
				setVoltage(jsonObj.getInt("voltage"));
			}
		} catch (JSONException e) {
			log.debug("fromJsonObject - Battery JSON string error - JSONException");
		}
	}
	
	public void fromJsonString (String jsonString) {
		try {
			// A parse failure is logged with the input and leaves all fields unchanged.
			JSONObject jsonObj = new JSONObject(jsonString);
			fromJsonObject(jsonObj);
		} catch (JSONException e) {
			log.info("constructor - JSONException parsing string [" + jsonString+"]");
		}	
	}
	public String toJsonString (int indent) {
		String jsonText = "";
		// A positive indent pretty-prints. If that throws, the compact form is built instead,
		// which runs toJsonObject, and so the charging check, a second time.
		if (indent > 0) {
			try {
				jsonText =  toJsonObject().toString(indent);
			} catch (JSONException e) {
				jsonText =  toJsonObject().toString();				
			}
		}
		else {
			jsonText =  toJsonObject().toString();
		}
		return jsonText;
	}
}
