/*
 * Parses the guardian JSON configuration into device-specific flags and lookup tables, and holds
 * one process-wide instance. initialize builds it from the stored file through the base class, and
 * loadFromUrl replaces it with a downloaded copy only when that copy's version is higher. Both
 * paths construct a new object first and install it with setInstance only if construction
 * succeeds; if it throws, the previous instance stays. Construction has side effects beyond this
 * object: it pushes settings intents into SettingsIntentFactory and the international code map
 * into PhoneUtil. Each list section is kept twice, as an ordered list and as a keyed map of the
 * same objects.
 */
package com.evdaro.zone.lib.guardian.data;

import android.content.Context;
import android.content.Intent;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.core.PhoneUtil;
import com.evdaro.zone.lib.core.action.SettingsIntentFactory;
import com.evdaro.zone.lib.guardian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardianData extends ReadOnlyJsonData {
    /**
     * Declared above sInstance on purpose: static fields initialize in textual order, so the
     * logger exists before staticConstructor may need it.
     */
    private static Logger log = Logger.getLogger(GuardianData.class);
    
    public static final String JSON_LOADER_TYPE = "guardian_data";
    private static final String TAG = "Guardian";    
    
    private static final String FIELD_PROTECTION_APPS = "protection_apps";
    private static final String FIELD_PERMISSION_SETTINGS = "permission_settings";
    private static final String FIELD_POWER_SETTINGS = "power_settings";
    private static final String FIELD_SETTINGS = "settings";
    private static final String FIELD_LTE_DEVICES = "lte_devices";
    private static final String FIELD_NO_VOICE = "no_voice";
    public static final String FIELD_DONT_ACTIVATE = "dont_activate";
    public static final String DSA_CLIENT = "dsa_client";
    private static final String FIELD_FILESYSTEMS = "filesystems";
    private static final String FIELD_INTER_CODE_NUMBER = "interational_code_number";
    private static final String FIELD_DATA_TEST = "data_test_url";

    private static final String GUARDIAN_FILENAME = "guardian_data.json";
    /**
     * The default instance is built with null context and data, so the constructor returns right
     * after super and every field keeps its initializer value: voice on, LTE off, DSS supported,
     * DSA off, empty tables, empty test URL. If super throws, sInstance starts as null.
     */
    private static GuardianData sInstance = staticConstructor();
    public static String getPath() {
        return GUARDIAN_FILENAME;
    }
    
    /**
     * These initial values are what a device not named in any of the device lists ends up with.
     */
    private boolean mIsVoiceCapable = true;
    private boolean mIsLteCapable = false;
    private boolean mIsDSSClientSupported = true;
    private boolean mIsDSAClient = false;

    /**
     * Keyed by the root File, so lookups compare with File.equals on the path; mFilesystemOrder
     * holds the same objects in JSON order.
     */
    private HashMap<File, FilesystemInfo> mFilesystems = new HashMap<File, FilesystemInfo>();
    private ArrayList<FilesystemInfo> mFilesystemOrder = new ArrayList<FilesystemInfo>();

    private ArrayList<PowerSettingData> mPowerSettingOrder = new ArrayList<PowerSettingData>();
    private HashMap<String, PowerSettingData> mPowerSettings = new HashMap<String, PowerSettingData>();
    
    private ArrayList<ProtectionAppData> mProtectionAppsOrder = new ArrayList<ProtectionAppData>();
    private HashMap<String, ProtectionAppData> mProtectionApps = new HashMap<String, ProtectionAppData>();
    
    private ArrayList<PermissionSettingData> mPermissionSettingOrder = new ArrayList<PermissionSettingData>();
    private HashMap<String, PermissionSettingData> mPermissionSettings = new HashMap<String, PermissionSettingData>();
    
    /**
     * Besides code-to-number pairs, this map carries the reserved keys "minMCC" and "maxMCC".
     */
    private HashMap<String, String> mInterCodeNumber = new HashMap<String, String>();
    private String mDataTestUrl = "";

    private static GuardianData staticConstructor( ) {
        GuardianData result = null;
        try {
            result = new GuardianData(null, null);
        } catch (Throwable t) {
            log.error("Construction default GuardianData", t);
        }
        return result;
    }
    
    /**
     * Reads the field without taking the class lock; instanceSync and setInstance both synchronize
     * on GuardianData.class.
     */
    public static GuardianData instance() {
        return sInstance;
    }    
    
    public static synchronized GuardianData instanceSync() {
        return sInstance;
    }
    
    public static synchronized void setInstance(GuardianData instance) {
        sInstance = instance;
    }
    
    /**
     * A null result from the base loader is replaced by an empty object so the parse path still
     * runs; with no data_test_url key it then reads the default from resources, which needs a
     * non-null context. On a construction failure the old sInstance is returned unchanged.
     */
    public static GuardianData initialize(Context context, boolean clear) {
        JSONObject data = initialize(context, GUARDIAN_FILENAME, R.raw.guardian_data, clear);
        if (data==null) {
            data = new JSONObject();
        }
        try {
            GuardianData result = new GuardianData(context, data);
            GuardianData.setInstance(result);
        } catch ( Throwable t ) {
            log.error("Creating new GuardianData", t);
        }
        return sInstance;
        
    }

    /**
     * Downloads only when the advertised version is newer or no valid version is held. Example:
     * held 5, advertised 7 downloads; held 7, advertised 7 skips. After parsing, the file's own
     * version decides: advertised 7 but file says 6 with held 5 still saves and installs, because
     * 6 > 5.
     */
    public static GuardianData loadFromUrl(Context context, String url, long newVersion) {
        
        // -1 stands for "no instance", which makes the oldVersion < 0 check force a download.
        long oldVersion = -1;
        if (sInstance != null) {
            oldVersion = sInstance.getVersion();
        }
        
        if (oldVersion < newVersion || oldVersion < 0) {
            JSONObject jsonData = loadJsonFromUrl(context, url);
            if (jsonData == null) {
                jsonData = new JSONObject(); // guaranteed not null
            }
            try {
                GuardianData result = new GuardianData(context, jsonData);
                
                long downloadedVersion = result.getVersion();
                // The JSON is written to disk only here, so a file that is not newer than the held
                // version is neither saved nor installed.
                if (oldVersion < downloadedVersion) {
                    saveJsonData(context, GUARDIAN_FILENAME, jsonData);
                    GuardianData.setInstance(result);
                }
            } catch ( Throwable t ) {
                log.error("Creating GuardianData", t);
            }
        }
    
        return sInstance;
    }
    
    public static class Loader extends JsonLoader {

        @Override
        public boolean loadJson(Context context, String url, long version) {
            GuardianData.loadFromUrl(context, url, version);
            return false;
        }
    }   
    
    /**
     * Any JSONException from a required field aborts the whole object; initialize and loadFromUrl
     * catch it and keep the previous instance.
     */
    public GuardianData(Context context, JSONObject data) throws JSONException {
        super(context, data);
        
        if (data==null) {
            return;
        }
        JSONObject json = data;
        
        // When the key is absent, the fallback comes from resources, so context must be non-null
        // whenever data lacks this key.
        if (json.has(FIELD_DATA_TEST)) {
            this.mDataTestUrl = json.getString(FIELD_DATA_TEST);
        } else {
            this.mDataTestUrl = context.getString(R.string.data_test_url);
        }
        
		// Each device-list section checks entries in order and stops at the first one
		// Util.matchesDeviceId accepts; only a match changes the default flag.
		if (json.has(FIELD_LTE_DEVICES)) {
			JSONArray devices = json.getJSONArray(FIELD_LTE_DEVICES);
	        int count = devices.length();
	        Util.getDeviceIds();
	        for (int x=0; x<count; x++) {
	        	String device = devices.getString(x);
	        	if (Util.matchesDeviceId(device)) {
	        		mIsLteCapable = true;
	        		break;
	        	}
	        }
		}

        // voice_support
        if (json.has(FIELD_NO_VOICE)) {
            // A match here turns voice off for this device.
            JSONArray devices = json.getJSONArray(FIELD_NO_VOICE);
            int count = devices.length();
            for (int x=0; x<count; x++) {
                String device = devices.getString(x);
                if (Util.matchesDeviceId(device)) {
                    mIsVoiceCapable = false;
                    break;
                }
            }
        }
        
        // not activated client
        if (json.has(FIELD_DONT_ACTIVATE)) {
        	// A match clears mIsDSSClientSupported, so isDSSClientSupported is false only for listed devices.
        	JSONArray devices = json.getJSONArray(FIELD_DONT_ACTIVATE);
            int count = devices.length();
            for (int x=0; x<count; x++) {
                String device = devices.getString(x);
                if (Util.matchesDeviceId(device)) {
                	mIsDSSClientSupported = false;
                    break;
                }
            }
        	
        }
       
        // DSA client support
        if (json.has(DSA_CLIENT)) {
            // A match here turns DSA support on.
            JSONArray devices = json.getJSONArray(DSA_CLIENT);
            int count = devices.length();
            for (int x=0; x<count; x++) {
                String device = devices.getString(x);
                if (Util.matchesDeviceId(device)) {
                    mIsDSAClient = true;
                    break;
                }
            }
        }
        
        // Unlike filesystems, every device id with a settings section is applied, in the order
        // getDeviceIdsReversed returns.
        if (json.has(FIELD_SETTINGS)) {
            JSONObject settingsByDevice = json.getJSONObject(FIELD_SETTINGS);
            String[] orderedDeviceIds = Util.getDeviceIdsReversed();
            SettingsIntentFactory settingsIntentFactory = SettingsIntentFactory.instance();
            for (String deviceId : orderedDeviceIds) {
                JSONObject settingsMap = settingsByDevice.optJSONObject(deviceId);
                if (settingsMap==null) {
                    continue;
                }
                Iterator<String> iKeys = settingsMap.keys();
                while (iKeys.hasNext()) {
                    String settingName = iKeys.next();
                    // getJSONObject throws when a setting value is not an object, which fails the
                    // whole construction; entries that yield a null intent are skipped instead.
                    JSONObject obj = settingsMap.getJSONObject(settingName);
                    Intent intent = Util.createIntentFromJSON(context, obj);
                    if (intent != null) {
                        settingsIntentFactory.setIntent(settingName, intent);
                    }
                }
            }
        }
        
        if (json.has(FIELD_FILESYSTEMS)) {
            JSONObject filesystemMap = json.getJSONObject(FIELD_FILESYSTEMS);
            JSONArray filesystems = null;
            // Only the first device id, in getDeviceIds order, that has an entry is used; the rest
            // are ignored.
            for (String deviceId : Util.getDeviceIds()) {
                if (filesystemMap.has(deviceId) == true) {
                    filesystems = filesystemMap.getJSONArray(deviceId);
                    break;
                }
            }
            if (filesystems != null) {
                int count = filesystems.length();
                for (int x=0; x<count; x++) {
                    // Each entry is a positional array [path, type, name]. Example: ["/mnt/usb",
                    // "usb", "USB"] gets MEDIA, because only "internal", "sdcard" and "external"
                    // are mapped.
                    JSONArray filesystem = filesystems.getJSONArray(x);
                    String pathName = filesystem.getString(0);
                    File path = new File(pathName);
                    String typeName = filesystem.getString(1);
                    FilesystemInfo.Type type = FilesystemInfo.Type.MEDIA;
                    if ("internal".equals(typeName)) {
                        type = FilesystemInfo.Type.INTERNAL;
                    } else if ("sdcard".equals(typeName)) {
                        type = FilesystemInfo.Type.SD_CARD;
                    } else if ("external".equals(typeName)) {
                        type = FilesystemInfo.Type.REMOVABLE;
                    }
                    String filesystemName = filesystem.getString(2);
                    FilesystemInfo info = new FilesystemInfo(path, filesystemName, type);
                    // A repeated path replaces the map entry, but the ordered list keeps both
                    // objects.
                    mFilesystems.put(path, info);
                    mFilesystemOrder.add(info);
                }
            }
        }
        
        if (json.has(FIELD_POWER_SETTINGS)) {
            JSONArray powerSettings = json.getJSONArray(FIELD_POWER_SETTINGS);
            int count = powerSettings.length();
            for (int x=0; x<count; x++) {
                JSONObject item = powerSettings.getJSONObject(x);
                // All eight fields are required; a missing one throws and fails construction. A
                // repeated key keeps the last item in the map while the list keeps all of them.
                PowerSettingData psd = new PowerSettingData(
                                                           item.getString("key"),
                                                           item.getString("name"),
                                                           item.getString("label"),
                                                           item.getString("description"),
                                                           item.getString("action"),
                                                           item.getString("uri"),
                                                           item.getString("extra"),
                                                           item.getInt("weight"));
                mPowerSettingOrder.add(psd);
                mPowerSettings.put(psd.getKey(), psd);
                // Optional per-setting string values; keys whose value optString gives as null are
                // not stored.
                if (item.has("config_data")) {
                    JSONObject configData = item.getJSONObject("config_data");
                    @SuppressWarnings("unchecked")
                    Iterator<String> configKeys = configData.keys(); 
                    while (configKeys.hasNext()) {
                        String key = configKeys.next();
                        String value = configData.optString(key, null);
                        if (value != null) {
                            psd.setConfigValue(key, value);
                        }
                    }
                }
            }
        }
        
        // Entries missing name or package are skipped rather than failing construction; the map is
        // keyed by package name.
        if (json.has(FIELD_PROTECTION_APPS)) {
            JSONArray protectionApps = json.getJSONArray(FIELD_PROTECTION_APPS);
            int count = protectionApps.length();
            for (int x=0; x<count; x++) {
                JSONObject protectionApp = protectionApps.getJSONObject(x);
                String name = protectionApp.optString("name", null);
                String packageName = protectionApp.optString("package", null);
                if (name == null || packageName == null) {
                    continue;
                }
                ProtectionAppData appData = new ProtectionAppData(name, packageName);
                mProtectionApps.put(packageName,  appData);
                mProtectionAppsOrder.add(appData);
            }
        }
        
        if (json.has(FIELD_PERMISSION_SETTINGS)) {
            JSONArray premissionSettings = json.getJSONArray(FIELD_PERMISSION_SETTINGS);
            int count = premissionSettings.length();
            for (int x=0; x<count; x++) {
                JSONObject permissionSetting = premissionSettings.getJSONObject(x);
                String permission = permissionSetting.optString("permission", null);
                String label = permissionSetting.optString("label", null);
                String description = permissionSetting.optString("description", null);
                String iconName = permissionSetting.optString("icon", null);
                // All four fields must be present or the entry is skipped; the icon name is
                // resolved to a resource ID inside PermissionSettingData.
                if (permission == null || label == null || description == null 
                                                                || iconName == null) {
                    continue;
                }
                PermissionSettingData permissionData = new PermissionSettingData(getApplicationContext(), 
                                               permission, label, description, iconName);
                mPermissionSettings.put(permission, permissionData);
                mPermissionSettingOrder.add(permissionData);
            }
        }

        if (json.has(FIELD_INTER_CODE_NUMBER)) {
            JSONArray interCodesArrays = json.getJSONArray(FIELD_INTER_CODE_NUMBER);
            // minMCC and maxMCC are overwritten on every element, so only the last element's
            // values remain. Example: elements with minMCC 200 then 300 leave 300. A missing code
            // is stored under "".
            mInterCodeNumber.clear();
            JSONObject jObject;
            int size = interCodesArrays.length();
            for (int i = 0; i < size; i++) {
                jObject = interCodesArrays.getJSONObject(i);
                mInterCodeNumber.put(jObject.optString("code", ""), jObject.optString("number", ""));
                mInterCodeNumber.put("minMCC", jObject.optString("minMCC", "0"));
                mInterCodeNumber.put("maxMCC", jObject.optString("maxMCC", "0"));
            }
            // Passes this map to PhoneUtil; this only happens when the key is present, so
            // otherwise PhoneUtil's map is left as it was.
            PhoneUtil.setInternationalCodeNumberMap(mInterCodeNumber);
        }
    }
    
    public boolean isLteCapable() {
        return mIsLteCapable;
    }

    public boolean isVoiceSupported(){
        return mIsVoiceCapable;
    }
    
    public boolean isDSSClientSupported(){
        return mIsDSSClientSupported;
    }
    
    public boolean isDSAClientSupported() {
        return mIsDSAClient;
    }
    
    /**
     * Returns null for a path not listed for this device.
     */
    public FilesystemInfo getFilesystemInfo(File path) {
        return mFilesystems.get(path);
    }
    
    /**
     * Returns the internal list itself, so changes by a caller alter this instance; the same holds
     * for the other list and map getters below.
     */
    public List<FilesystemInfo> getFilesystemOrder() {
        return mFilesystemOrder;
    }
    
    /**
     * An unknown path falls back to MEDIA, the same type used for unrecognized type names in the
     * JSON.
     */
    public FilesystemInfo.Type getFilesystemType(File path) {
        FilesystemInfo.Type result = FilesystemInfo.Type.MEDIA;
        FilesystemInfo info = mFilesystems.get(path);
        if (info != null) {
            result = info.getType();
        }
        return result;
    }
    
    public Iterable<PowerSettingData> getPowerSettingOrder() {
        return mPowerSettingOrder;
    }
    
    /**
     * Returns null for an unknown key.
     */
    public PowerSettingData getPowerSettingData(String key) {
        return mPowerSettings.get(key);
    }
    
    public ProtectionAppData getProtectionAppData(String packageName) {
        return mProtectionApps.get(packageName);
    }
    
    public Iterable<ProtectionAppData> getProtectionApps() {
        return mProtectionAppsOrder;
    }
    
    public PermissionSettingData getPermissionSettingData(String permission) {
        return mPermissionSettings.get(permission);
    }

    /**
     * All permission settings, keyed by permission name.
     */
    public HashMap<String, PermissionSettingData> getPermissionSettingData() {
        return mPermissionSettings;
    }
    
    public Iterable<PermissionSettingData> getPermissionSettings() {
        return mPermissionSettingOrder;
    }

    public String getDataTestUrl() {
        return mDataTestUrl;
    }

    /**
     * Includes the "minMCC" and "maxMCC" entries alongside the code-to-number pairs.
     */
    public HashMap<String, String> getInternationalCodeNumber() {
        return mInterCodeNumber;
    }

}
