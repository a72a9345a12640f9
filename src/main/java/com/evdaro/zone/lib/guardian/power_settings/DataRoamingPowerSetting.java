package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

/**
 * A power setting for data roaming.
 * This class extends {@link PowerSetting}.
 * 
 * 
 */
public class DataRoamingPowerSetting extends PowerSetting {
	/** The data roaming enabled saved settings key. */
	private static final String DATA_ROAMING_ENABLED = "data_roaming.enabled";
	
	/** The action for this setting. */
	public static final String SETTING_ACTION = "page";
	
	/** The URI for this setting. */
	public static final String SETTING_URI = "76";
	
	/** The extras for this setting. */
	public static final String SETTING_EXTRA = null;
	
	/** The setting type. */
	public static final String TEMPLATE_TYPE = "data_roaming";
	
	/** The data roaming status when low. */
	private static final FeatureStatus DATA_ROAMING_LOW = FeatureStatus.DISABLED;
	
	/** The data roaming status when moderate. */
	private static final FeatureStatus DATA_ROAMING_MODERATE = FeatureStatus.ENABLED;
	
	/** The data roaming status when high. */
	private static final FeatureStatus DATA_ROAMING_HIGH = FeatureStatus.ENABLED;
	
	/** The current data roaming status. */
	private FeatureStatus mDataRoaming = FeatureStatus.NOT_APPLICABLE;
	
	/** The current data roaming power level. */
	private PowerUsage mDataRoamingUsage = PowerUsage.UNKNOWN;
	
	/** The status lines that reflect the data roaming settings. */
	private StatusLine[] mStatusLines = null;
	
	/**
	 * Instantiates a new data roaming power setting with the given configuration data and mode.
	 *
	 * @param context The application on which this setting is being used.
	 * @param psd The configuration data for this setting.
	 * @param usageLevel The configuration mode for this setting.
	 */
	public DataRoamingPowerSetting(Context context, PowerSettingData psd, PowerUsage usageLevel) {
		super(context, psd, R.drawable.ic_roaming, usageLevel);
		
		// The label comes from the "roaming.label" config value. Index 0 is the only status line,
		// and getStatusLines fills it.
		mStatusLines = new StatusLine[] {
			new StatusLine(psd.getConfigValue("roaming.label"))
		};
		
		configure();
	}
	
	/**
	 * Update the current data roaming settings.
	 * 
	 * @return Returns the current power usage.
	 */
	@SuppressWarnings("static-access")
	public PowerUsage update() {
		PowerUsage settingLevel = getPowerUsageSetting();
		mDataRoamingUsage = settingLevel; 
		// Saved and preset levels report the selected level; only the others are evaluated below.
		switch (settingLevel) {
		case SAVED_SETTING:
			SharedPreferences prefs = getSavedSettings(getApplicationContext());
			// Reset first, so missing saved settings report NOT_APPLICABLE rather than the
			// previous status.
			mDataRoaming = FeatureStatus.NOT_APPLICABLE;
			if (hasSavedSettings(prefs)) {
				try {
					// valueOf throws on a null or unknown name. The catch keeps NOT_APPLICABLE, so
					// a stored name that no longer matches a constant reads back as not
					// applicable.
					mDataRoaming = FeatureStatus.valueOf(prefs.getString(DATA_ROAMING_ENABLED, FeatureStatus.NOT_APPLICABLE.name()));
				} catch (Throwable t) { }
			}
			return mDataRoamingUsage;
		case CURRENT_SETTING:
			// With no Connectivity the status is NOT_APPLICABLE, but the level is still computed
			// below.
			Connectivity connectivity = Connectivity.instance(getApplicationContext());
			if (connectivity != null) {
				mDataRoaming = connectivity.isDataRoamingEnabled() ? FeatureStatus.ENABLED : FeatureStatus.DISABLED;
			} else {
				mDataRoaming = FeatureStatus.NOT_APPLICABLE;
			}
			break;
		case LOW_POWER:
			mDataRoaming = DATA_ROAMING_LOW;
			return mDataRoamingUsage;
		case MODERATE_POWER:
			mDataRoaming = DATA_ROAMING_MODERATE;
			return mDataRoamingUsage;
		case HIGH_POWER:
			mDataRoaming = DATA_ROAMING_HIGH;
			return mDataRoamingUsage;
		}
		
		// Reached for CURRENT_SETTING and any level the switch does not list. The LOW status is
		// tested first, then MODERATE. If neither check passes, the level is HIGH_POWER.
		if (super.properlyDisabled(DATA_ROAMING_LOW, mDataRoaming)) {
			mDataRoamingUsage = PowerUsage.LOW_POWER;
		} else if (super.properlyDisabled(DATA_ROAMING_MODERATE, mDataRoaming)) {
			mDataRoamingUsage = PowerUsage.MODERATE_POWER;
		} else {
			mDataRoamingUsage = PowerUsage.HIGH_POWER;
		}
		
		return mDataRoamingUsage;
	}
	
	/**
	 * @return Returns the data roaming status.
	 */
	public FeatureStatus getDataRoaming() {
		return mDataRoaming;
	}
	
	/**
	 * Get the status lines for this setting.
	 * 
	 * @param context The context for accessing string resources.
	 * 
	 * @return Returns the status lines that reflect the current settings.
	 */
	@Override
	public StatusLine[] getStatusLines(Context context) {
		// mDataRoaming starts as NOT_APPLICABLE, so a name resource exists even before update()
		// runs.
		mStatusLines[0].setValue(context.getString(mDataRoaming.getNameResId()), mDataRoamingUsage);
		return mStatusLines;
	}
	
	/**
	 * Append the data roaming settings to the given {@link SharedPreferences.Editor}.
	 * 
	 * @param editor {@link SharedPreferences.Editor} on which to save the settings.
	 */
	public void save(SharedPreferences.Editor editor) {
		// Stored as the constant name, which update() parses back with valueOf.
		editor.putString(DATA_ROAMING_ENABLED, mDataRoaming.name());
	}
	
	/**
	 * Apply the current settings. 
	 * 
	 * Note: Automatically adds a {@link PowerSetting.ManualInstruction} to change data roaming 
	 * setting if necessary.
	 * 
	 * @param manualInstructions A list of {@link PowerSetting.ManualInstruction} to which the instruction 
	 * to change data roaming setting should be added if necessary.
	 */
	public void apply(List<ManualInstruction> manualInstructions) {
		// 0 means no instruction is added. Generated resource IDs are never 0.
		int id = 0;
		Context context = getApplicationContext();
		Connectivity connectivity = Connectivity.instance(context);
		if (connectivity != null) {
			// Only ENABLED and DISABLED can produce an instruction, and only when the device
			// differs from the target. The setting is never changed here; the user is sent to the
			// page given by this setting's action and URI. With no Connectivity, nothing is added.
			switch (mDataRoaming) {
			case ENABLED:
				if (!connectivity.isDataRoamingEnabled()) {
					id = R.string.manual_data_roaming_on;
				}
				break;
			case DISABLED:
				if (connectivity.isDataRoamingEnabled()) {
					id = R.string.manual_data_roaming_off;
				}
				break;
			}
			if (id != 0) {
				Params params = new Params(getAction(), getUri(), getExtra(), null, null);
				Intent intent = Action.instance().createIntent(context, params);
				manualInstructions.add(
					new PowerSetting.ManualInstruction(context.getString(id), intent));
			}
		}
	}
	
	/**
	 * A factory that creates data roaming power settings.
	 * This class extends {@link PowerSetting.Factory}.
	 * 
	 * 
	 */
	static public class Factory extends PowerSetting.Factory {
		/**
		 * Instantiates a new data roaming setting factory.
		 */
		public Factory() {
			super(TEMPLATE_TYPE);
		}
		
		/**
		 * Create a data roaming power setting for the application with the given 
		 * configuration data and mode.
		 *
		 * @param context The application on which this setting is being used.
		 * @param psd The configuration data for this setting.
		 * @param usageLevel The configuration mode for this setting.
		 * 
		 * @return Returns the {@link PowerSetting} created for this configuration.
		 */
		@Override
		public PowerSetting create(Context context, PowerSettingData psd, PowerUsage usageLevel) {
			return new DataRoamingPowerSetting(context, psd, usageLevel);
		}
	}
}
