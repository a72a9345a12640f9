package com.evdaro.zone.lib.guardian.power_settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.connections.ConnectionState;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

/**
 * Power setting for the 4G WiMAX radio. High power expects it enabled, while moderate and low
 * power both expect it disabled.
 */
public class WiMaxPowerSetting extends PowerSetting
{
	// Static configurable power setting configuration
	public static final String	SETTING_ACTION		= "page";
	public static final String	SETTING_EXTRA		= null;
	public static final String	SETTING_URI			= "77";
	public static final String	TEMPLATE_TYPE		= "wimax";
	private static final String	WIMAX_ENABLED		= "wimax.enabled";

	// Feature status expected at each power usage level
	private static final FeatureStatus	WIMAX_MODERATE	= FeatureStatus.DISABLED;
	private static final FeatureStatus	WIMAX_LOW		= FeatureStatus.DISABLED;
	private static final FeatureStatus	WIMAX_HIGH		= FeatureStatus.ENABLED;

	// Configuration for this instance of the setting
	private FeatureStatus		mWiMax					= FeatureStatus.NOT_APPLICABLE;
	private ConnectionState		mWiMaxConnectionState	= ConnectionState.UNKNOWN;
	private PowerUsage			mWiMaxUsage				= PowerUsage.UNKNOWN;

	// Status line configuration
	private StatusLine[] mStatusLines = null;

	/**
	 * Constructor for create method of the factory
	 * 
	 * @param context
	 *            The current context used for accessing application resources
	 * @param psd
	 *            The static PowerSettingData instance used to get text values
	 *            associated with this PowerSetting instance
	 * @param usage
	 *            The power usage setting used for this instance
	 */
	public WiMaxPowerSetting(Context context, PowerSettingData psd, PowerUsage usage)
	{
		super(context, psd, R.drawable.ic_4g, usage);

		// Set up the status display lines
		mStatusLines = new StatusLine[]{
				new StatusLine(psd.getConfigValue("wimax.label")) };

		configure();
	}

	public static class Factory extends PowerSetting.Factory
	{
		public Factory()
		{
			super(TEMPLATE_TYPE);
		}

		@Override
		public PowerSetting create(Context context, PowerSettingData psd, PowerUsage usage)
		{
			return new WiMaxPowerSetting(context, psd, usage);
		}
	}

	@Override
	public boolean isSupported(Context context)
	{
		boolean result = false;
		Connectivity connectivity = Connectivity.instance(context);
		if (null != connectivity)
		{
			ConnectionState connectivityState = connectivity.getConnectionState(ConnectionType.NETWORK_4G_WIMAX);
			// Only the three known states count as supported. UNKNOWN, or no Connectivity
			// instance, makes the setting unsupported.
			switch (connectivityState)
			{
				case NOT_CONNECTED:
				case CONNECTED:
				case OFF:
					result = true;
					break;
			}
		}
		return result;
	}

	@Override
	public PowerUsage update()
	{
		PowerUsage usage = getPowerUsageSetting();
		// Starts as the requested usage. Only CURRENT_SETTING goes on to recompute it from the
		// observed radio state.
		mWiMaxUsage = usage;
		switch (usage)
		{
			case CURRENT_SETTING:
				Connectivity connectivity = Connectivity.instance(getApplicationContext());
				if (null != connectivity)
				{
					mWiMaxConnectionState = connectivity.getConnectionState(ConnectionType.NETWORK_4G_WIMAX);
					switch (mWiMaxConnectionState)
					{
						case NOT_CONNECTED:
						case CONNECTED:
							mWiMax = FeatureStatus.ENABLED;
							break;
						case OFF:
							mWiMax = FeatureStatus.DISABLED;
							break;
						case UNKNOWN:
						default:
							mWiMax = FeatureStatus.NOT_APPLICABLE;
							break;
					}
				}
				else
				{
					mWiMax = FeatureStatus.NOT_APPLICABLE;
				}
				break;
			case SAVED_SETTING:
				SharedPreferences savedSettings = getSavedSettings(getApplicationContext());
				mWiMax = FeatureStatus.NOT_APPLICABLE;
				if (hasSavedSettings(savedSettings))
				{
					try
					{
						// valueOf throws on a name that is not a FeatureStatus constant, and the
						// catch then keeps NOT_APPLICABLE.
						mWiMax = FeatureStatus.valueOf(savedSettings.getString(WIMAX_ENABLED, FeatureStatus.NOT_APPLICABLE.name()));

					}
					catch (Throwable t)
					{
						// Keep NOT_APPLICABLE for an unreadable saved value
					}
				}
				// Saved and fixed levels return the requested usage unchanged and skip the ranking
				// below.
				return usage;
			case LOW_POWER:
				mWiMax = WIMAX_LOW;
				return usage;
			case MODERATE_POWER:
				mWiMax = WIMAX_MODERATE;
				return usage;
			case HIGH_POWER:
				mWiMax = WIMAX_HIGH;
				return usage;
		}

		// Only CURRENT_SETTING reaches this point. Levels are tested from low to moderate, so the
		// first match wins and anything else ranks as HIGH_POWER.
		if (properlyDisabled(WIMAX_LOW, mWiMax))
		{
			mWiMaxUsage = PowerUsage.LOW_POWER;
		}
		else if (properlyDisabled(WIMAX_MODERATE, mWiMax))
		{
			mWiMaxUsage = PowerUsage.MODERATE_POWER;
		}
		else
		{
			mWiMaxUsage = PowerUsage.HIGH_POWER;
		}
		return mWiMaxUsage;
	}

	/**
	 * This method provides access to the current WiMAX status
	 */
	public FeatureStatus getWiMax()
	{
		return mWiMax;
	}

	/**
	 * This method is used to add text fields to the status line objects for the
	 * specific settings used
	 */
	@Override
	public StatusLine[] getStatusLines(Context context)
	{
		String textStatus;

		// In CURRENT_SETTING mode the live connection state is used, so "connected" can be shown
		// apart from "on". The other modes only know the feature status.
		if (PowerUsage.CURRENT_SETTING == getPowerUsageSetting())
		{
			// Determine the text status based on current connectivity service
			// values
			switch (mWiMaxConnectionState)
			{
				case CONNECTED:
					textStatus = getPowerSettingData().getConfigValue("connected");
					break;
				case NOT_CONNECTED:
					textStatus = getPowerSettingData().getConfigValue("on");
					break;
				case OFF:
					textStatus = getPowerSettingData().getConfigValue("off");
					break;
				case UNKNOWN:
				default:
					textStatus = getPowerSettingData().getConfigValue("n/a");
					break;
			}
		}
		else
		{
			// Determine the text status based on the current feature support
			// values
			switch (mWiMax)
			{
				case ENABLED:
					textStatus = getPowerSettingData().getConfigValue("on");
					break;
				case DISABLED:
					textStatus = getPowerSettingData().getConfigValue("off");
					break;
				default:
					textStatus = getPowerSettingData().getConfigValue("n/a");
					break;
			}
		}
		// Index 0 is the only status line, built in the constructor.
		mStatusLines[0].setValue(textStatus, getPowerUsageRanking());
		return mStatusLines;
	}

	@Override
	public void save(SharedPreferences.Editor preferencesEditor)
	{
		preferencesEditor.putString(WIMAX_ENABLED, mWiMax.name());
	}

	@Override
	public void apply(List<ManualInstruction> manualInstructions)
	{
		Connectivity connectivity = Connectivity.instance(getApplicationContext());
		if (null != connectivity)
		{
			ConnectionState connectivityState = connectivity.getConnectionState(ConnectionType.NETWORK_4G_WIMAX);
			// Every state other than NOT_CONNECTED or CONNECTED counts as disabled here, including
			// UNKNOWN. In update() UNKNOWN maps to NOT_APPLICABLE instead.
			FeatureStatus currentWiMax = FeatureStatus.DISABLED;
			switch (connectivityState)
			{
				case NOT_CONNECTED:
				case CONNECTED:
					currentWiMax = FeatureStatus.ENABLED;
					break;
			}

			// The radio is not switched from here. A mismatch adds a manual instruction that opens
			// the WiMAX settings screen; a not-applicable target asks for nothing.
			if (currentWiMax != mWiMax && mWiMax != FeatureStatus.NOT_APPLICABLE)
			{
				final Context context = getApplicationContext();
				ComponentName componentToLaunch = new ComponentName("com.android.settings", "com.android.settings.wimax.WimaxSettings");
				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				settingsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				settingsIntent.setComponent(componentToLaunch);
				// NEW_TASK lets the intent be started from the application context.
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The instruction text follows the radio's current state. A radio that is on asks
				// the user to turn it off, and one that is off asks to turn it on.
				switch (currentWiMax)
				{
					case ENABLED:
						manualInstructions.add(new ManualInstruction(context.getString(R.string.manual_wimax_off), settingsIntent));
						break;
					case DISABLED:
						manualInstructions.add(new ManualInstruction(context.getString(R.string.manual_wimax_on), settingsIntent));
						break;
				}
			}
		}
	}
}
