/*
 * Plugs the guardian zone into the host app: onCreate fills shared static registries, keyed by
 * strings used in zone content, with a JSON loader, a zone parser, page item factories, power
 * settings, action handlers and an intent factory. Actions named by the ACTION_ constants are then
 * dispatched to the nested handlers, which run OMADM sessions or start activities and return true
 * on every path. onBoot clears filesystem mount and WiMax state. exportData copies the
 * package-update database and the GuardianData file into a subdirectory, and clearData
 * reinitializes GuardianData. getComponentName turns a string from content into an activity
 * component for the software-update handler.
 */
package com.evdaro.zone.lib.guardian;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evdaro.internal.OMADM;
import com.evdaro.internal.OMADMException;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.SettingsActivity;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.core.ZoneParser;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.ActionHandler;
import com.evdaro.zone.lib.core.action.IntentFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.guardian.connections.ConnectionSettingsItem;
import com.evdaro.zone.lib.guardian.connections.ConnectionStatus;
import com.evdaro.zone.lib.guardian.connections.ConnectionTestItem;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.NetworkConnectionItem;
import com.evdaro.zone.lib.guardian.connections.VoiceConnectionTestItem;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticPageItem;
import com.evdaro.zone.lib.guardian.mydevice.MyDeviceItem;
import com.evdaro.zone.lib.guardian.power_settings.ApplyButton;
import com.evdaro.zone.lib.guardian.power_settings.BatteryStatus;
import com.evdaro.zone.lib.guardian.power_settings.BluetoothPowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.DataRoamingPowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.DisplayPowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.LocationPowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.PowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.PowerSettingItem;
import com.evdaro.zone.lib.guardian.power_settings.RestorePowerSettingItem;
import com.evdaro.zone.lib.guardian.power_settings.SyncPowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.WiFiPowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.WiMaxPowerSetting;
import com.evdaro.zone.lib.guardian.protection.AppsForPermissionItem;
import com.evdaro.zone.lib.guardian.protection.PermissionSettingItem;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionStatus;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemMounts;
import com.evdaro.zone.lib.guardian.system_resources.ResourceOverviewItem;
import com.evdaro.zone.lib.guardian.system_resources.StorageDetailsItem;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Registered with FeedUpdateService in onCreate as a FeedUpdateListener; its feed callbacks take
 * no action, and onFeedUpdateError returns false.
 */
public class Guardian implements Zone, FeedUpdateListener
{
	/**
	 * Static so the nested static handler classes can log through it; their messages appear under
	 * this class's logger name.
	 */
	private static Logger log = Logger.getLogger(Guardian.class);

	/**
	 * Also names the subdirectory that exportData creates under the export destination.
	 */
	public static final String BASE_TAG = "Guardian";

	public static final boolean DEBUG2 = false;

	/**
	 * Key under which onCreate registers GuardianZoneParser.Factory with ZoneParser.
	 */
	public static final String TYPE_GUARDIAN = "guardian";

	public static final String PAGE_PROTECTION = "Protection";

	public static final String PAGE_CONNECTIONS = "Connections";

	public static final String PAGE_POWER_CONTROLS = "PowerControls";

	/**
	 * Action names used as lookup keys; onCreate binds this one and the next two to the three
	 * nested handlers, so a rename changes the string callers must pass to Action.
	 */
	public static final String ACTION_UPDATE_PROFILE = "UpdateProfile";

	public static final String ACTION_UPDATE_COVERAGE = "UpdateCoverage";

	public static final String ACTION_UPDATE_SOFTWARE = "UpdateSoftware";

	/**
	 * Installed as an intent factory rather than an action handler, so it yields an Intent from
	 * CameraIntentFactory instead of running code.
	 */
	public static final String ACTION_CAMERA = "camera";


	@Override
	public void onBoot(Context context, Intent intent)
	{
		// Mount records are logged before and after clear, so the debug log shows the state that
		// boot discarded.
		FilesystemMounts mounts = FilesystemMounts.instance(context);

		log.debug("before clear" + mounts.toString());

		mounts.clear();

		log.debug("after clear" + mounts.toString());

		// Fetched through instance(context) like FilesystemMounts; clearing WiMax state is the
		// only other boot step.
		Connectivity connectivity = Connectivity.instance(context);
		
		connectivity.clearWiMax();
	}

	@Override
	public void onCreate(Context context)
	{
		// GuardianData is initialized before any registration; clearData calls the same
		// initializer with true instead of false.
		GuardianData.initialize(context, false);
		
		// Lets CoreZoneParser hand JSON sections named "guardian_data" to GuardianData.Loader.
		CoreZoneParser.addJsonLoader("guardian_data", new GuardianData.Loader());

		// Called only to create the FilesystemMounts instance during startup; the return value is
		// dropped.
		FilesystemMounts.instance(context);

		SettingsActivity.addSettingsResource(R.xml.guardian_preferences);
		
		// Registers this zone so FeedUpdateService calls onFeedUpdate and onFeedUpdateError.
		FeedUpdateService.addUpdateListener(this);
		
		// Like FilesystemMounts above, obtained only to create the instance; the result is not
		// kept.
		Connectivity.instance(context);

		ZoneParser.registerZoneParser(Guardian.TYPE_GUARDIAN, new GuardianZoneParser.Factory());

		// Each type string maps a page item name in zone content to its factory, so the strings
		// must match that content exactly.
		PageItemFactory.addType("guardian_tile", new GuardianTileItem.Factory());
		PageItemFactory.addType("device_guardian_tile", new DeviceGuardianTileItem.Factory());
		PageItemFactory.addType("family_guardian_tile", new FamilyGuardianTileItem.Factory());
		PageItemFactory.addType("mydevice", new MyDeviceItem.Factory());

		PageItemFactory.addType("power_setting", new PowerSettingItem.Factory());
		PageItemFactory.addType("apply_power_policy", new ApplyButton.Factory());
		PageItemFactory.addType("battery_status", new BatteryStatus.Factory());
		PageItemFactory.addType("restore_power_setting", new RestorePowerSettingItem.Factory());

		PageItemFactory.addType("protection_status", new ProtectionStatus.Factory());
		PageItemFactory.addType("privacy_summary", new PermissionSettingItem.Factory());

		// Loads package data for Protection during startup, before onCreate returns.
		Protection protection = Protection.instance(context);

		protection.loadPackageInfo();

		PageItemFactory.addType("connection_status", new ConnectionStatus.Factory());

		PageItemFactory.addType("network_connections", new NetworkConnectionItem.Factory());
		PageItemFactory.addType("connection_settings", new ConnectionSettingsItem.Factory());
		PageItemFactory.addType("connection_test", new ConnectionTestItem.Factory());
		PageItemFactory.addType("voice_test", new VoiceConnectionTestItem.Factory());
		// Unlike the other factories, this one is given the context at construction.
		PageItemFactory.addType("apps_for_permission", new AppsForPermissionItem.Factory(context));

		// Power setting kinds are keyed by name; the trailing comments give the setting each key
		// controls.
		PowerSetting.addPowerSetting("bluetooth", new BluetoothPowerSetting.Factory()); // Bluetooth
		PowerSetting.addPowerSetting("display", new DisplayPowerSetting.Factory()); // Brightness
		PowerSetting.addPowerSetting("wifi", new WiFiPowerSetting.Factory()); // WiFi
		PowerSetting.addPowerSetting("wimax", new WiMaxPowerSetting.Factory()); // WiMax
		PowerSetting.addPowerSetting("location", new LocationPowerSetting.Factory()); // Location
		PowerSetting.addPowerSetting("data_roaming", new DataRoamingPowerSetting.Factory()); // Data Roaming
		PowerSetting.addPowerSetting("sync", new SyncPowerSetting.Factory()); // Sync

		PageItemFactory.addType("resource_overview", new ResourceOverviewItem.Factory());
		PageItemFactory.addType("storage_details", new StorageDetailsItem.Factory());
		
		PageItemFactory.addType("diagnostic", new DiagnosticPageItem.Factory());
		
		// Handlers are installed on the object returned by Action.instance(), keyed by the ACTION_
		// constants.
		Action action = Action.instance();

		action.installActionHandler(Guardian.ACTION_UPDATE_PROFILE, new UpdateProfileActionHandler());
		action.installActionHandler(Guardian.ACTION_UPDATE_COVERAGE, new UpdateCoverageActionHandler());
		action.installActionHandler(Guardian.ACTION_UPDATE_SOFTWARE, new UpdateSoftwareActionHandler());

		action.installIntentFactory(ACTION_CAMERA, new CameraIntentFactory());
	}

	@Override
	public void onLaunch(Context context)
	{

	}

	@Override
	public void exportData(Context context, File destDir)
	{
		// Export layout: destDir/Guardian/ receives copies of the SQLite file and the GuardianData
		// file.
		File dest = new File(destDir, Guardian.BASE_TAG);

		GuardianDB db = null;

		try
		{
			dest.mkdirs();

			// Opening a GuardianDB and asking for its readable database yields the on-disk path of
			// guardian.db to copy.
			db = new GuardianDB(context);

			File source = new File(db.getReadableDatabase().getPath());

			Util.copy(source, dest);
			
			// GuardianData.getPath() names the second file copied into the same directory.
			source = new File(GuardianData.getPath());
			
			Util.copy(source, dest);
		}
		catch (Throwable error)
		{
			// Any Throwable from opening the database or either copy is logged, not rethrown; if
			// the first copy succeeds and the second fails, only part of the export is left.
			log.error("Error exporting zone to '" + dest + "'", error);
		}
		finally
		{
			// Closed in finally so the helper is released on both success and failure; db stays
			// null when the GuardianDB constructor itself threw.
			if (db != null) db.close();
		}
	}
	
	/**
	 * Resolves a component name from a string. Names starting "com.evdaro.zone" or
	 * "com.google.android.gsf" are full class names in that package. Otherwise the form is
	 * "package/class", where a class starting with "." is relative to the package. For example,
	 * "com.example/.Main" gives com.example / com.example.Main. Tokens after the second are
	 * ignored. Returns null when there is no "/". A null name throws.
	 */
	public static ComponentName getComponentName(String name)
	{
		String packageName = null;
		String className = null;
		
		if (name.startsWith("com.evdaro.zone"))
		{
			packageName = "com.evdaro.zone";
			className = name;
		}
		else if (name.startsWith("com.google.android.gsf"))
		{
			packageName = "com.google.android.gsf";
			className = name;
		}
		else
		{
			String[] tokens = name.split("/");
			
			// String.split drops trailing empty strings, so "com.example/" yields one token and
			// the method returns null.
			if (tokens.length >= 2)
			{
				packageName = tokens[0];
				className = tokens[1];
				
				if (className.startsWith(".")) className = packageName + className;
			}
		}
		
		log.debug("Zone.getComponentName(): " + name + " -> " + packageName + " / " + className);
		
		return ((packageName != null) && (className != null)) ? new ComponentName(packageName, className) : null;
	}
	
    public static Intent getSystemUpdateIntent()
    {
    	// Targets a fixed system update activity by explicit component; no action is set, so the
    	// intent resolves only through that component.
    	String packageName = "com.google.android.gsf";
    	String className = packageName + ".update.SystemUpdateActivity";
    	
 	    ComponentName component = new ComponentName(packageName, className);
	    
	    Intent intent = new Intent();
	    
	    intent.setComponent(component);
	    
	    return intent;
    }

	/**
	 * Starts a CIDC session through OMADM; any Throwable, including one thrown while constructing
	 * OMADM, is logged, and the handler still returns true.
	 */
	public static class UpdateProfileActionHandler implements ActionHandler
	{
		@Override
		public boolean doAction(Context context, Params params)
		{
			try
			{
				OMADM dsaOMA = new OMADM(context);

				dsaOMA.startCIDC();
			}
			catch (Throwable error)
			{
				log.error("UpdateProfileActionHandler", error);
			}

			return true;
		}
	}

	public static class UpdateCoverageActionHandler implements ActionHandler
	{
		@Override
		public boolean doAction(Context context, Params params)
		{
			try
			{
				// Start the PRL update discovery process
				OMADM dsaOMA = new OMADM(context);
				dsaOMA.startCIPRL();
			}
			catch (OMADMException error)
			{
				// Logs the same message as the general catch below, so both failure kinds look
				// identical in the log.
				log.error("UpdateCoverageHandler", error);
			}
			catch (Throwable error)
			{
				log.error("UpdateCoverageHandler", error);
			}

			return true;
		}
	}
	
	/**
	 * Dispatches on params.getUri(), compared case-insensitively, and uses params.getExtra() as
	 * the target in the Intent mode.
	 */
	public static class UpdateSoftwareActionHandler implements ActionHandler
	{
		@Override
		public boolean doAction(Context context, Params params)
		{
			String swMOD = params.getUri();
			String extra = params.getExtra();
			
			try
			{
				OMADM dsaOMA = new OMADM(context);
				
				// A null uri matches no branch, since equalsIgnoreCase(null) is false, and ends in
				// the unknown-mode log.
				if ("fumo".equalsIgnoreCase(swMOD))
				{
					dsaOMA.startCIFUMO();
				}
				else if ("Intent".equalsIgnoreCase(swMOD))
				{
					if (extra != null)
					{
						String intentStr = extra;
						// Extra "class:com.example/.Main" loses its six-character prefix and
						// resolves to com.example / com.example.Main via getComponentName; a name
						// with no slash gives a null component, leaving the intent without a
						// target.
						if (intentStr.startsWith("class:"))
						{
							String prefix = "class:";
							int start = prefix.length();
							String className = intentStr.substring(start);
							ComponentName component = getComponentName(className);
							
				            Intent intent = new Intent();
				            intent.setComponent(component);
				            
				            // Exceptions from startActivity here or in the other branches are
				            // caught by the outer catch and logged.
				            context.startActivity(intent);
						}
						else if (intentStr.startsWith("http") || intentStr.startsWith("sai"))
						{
							Uri data = Uri.parse(intentStr);
							
					        Intent intent = new Intent(Intent.ACTION_VIEW, data);
					        context.startActivity(intent);
						}
					}
				}
				else if ("Cable".equalsIgnoreCase(swMOD))
				{
					
				}
				else if ("Message".equalsIgnoreCase(swMOD))
				{
					
				}
				else if ("Google".equalsIgnoreCase(swMOD))
				{
					// Starts the fixed system update activity from getSystemUpdateIntent; extra is
					// ignored in this mode.
					Intent intent = Guardian.getSystemUpdateIntent();
					
					context.startActivity(intent);
				}
				else
				{
					log.error("Unknown swMOD for UpdateSoftware: swMOD='" + swMOD + "', extra='" + extra + "'");
				}
			}
			catch (Throwable error)
			{
				log.error("Error handling software update intent: swMOD='" + swMOD + ", extra='" + extra + "'", error);
			}

			// Returns true whether or not a session or activity was started.
			return true;
		}
	}

	public static class CameraIntentFactory implements IntentFactory {
		@Override
		public Intent createIntent(Context context, Params params) {
			// Params are ignored; the intent carries no output location extra.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			return intent;
		}
	}

	@Override
	public void onFeedUpdate(boolean success, int size) {

	}

	@Override
	public boolean onFeedUpdateError(boolean keepOldData, int errorCode,
			String errorMsg) {
		// Returns false for every error code and message.
		return false;
	}

	@Override
	public void clearData(Context context) {
				
		// Passing true here, instead of false as in onCreate, is the only difference from startup
		// initialization.
		GuardianData.initialize(context, true);
	}
}
