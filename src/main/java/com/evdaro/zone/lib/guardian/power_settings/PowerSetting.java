/*
 * Base for power settings, each of which reports, stores and requests a device feature state,
 * together with a static registry of factories keyed by setting type. createPowerSettings() walks
 * the configured setting data in order, finds each type's factory and builds every setting for one
 * PowerUsage mode. Subclasses compute their ranking in update(), which is called from configure()
 * and refresh(). saveCurrentSettings() snapshots the live state of every supported setting into a
 * private, date-stamped preferences file that SAVED_SETTING mode later reads back, and
 * clearCurrentSettings() empties that file.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class PowerSetting
{
    private static Logger log = Logger.getLogger(PowerSetting.class);
    /**
     * Filled by addPowerSetting(); a data key with no entry here makes createPowerSettings() skip
     * that setting.
     */
    private static HashMap<String, Factory> sFactories = new HashMap<String,Factory>();

    public static final String SAVED_POWER_SETTINGS = "saved_power_settings";
    /**
     * hasSavedSettings() treats a non-empty value under this key as proof that a snapshot exists.
     */
    private static final String SETTINGS_TIMESTAMP = "settings.timestamp";
    
    public abstract static class Factory
    {
        private String mKey;

        protected Factory(String key)
        {
            mKey = key;
        }

        /**
         * Returns null when the data holds nothing under this factory's key.
         */
        public PowerSetting create(GuardianData data, PowerUsage policy)
        {
            PowerSetting setting = null;
            PowerSettingData psd = data.getPowerSettingData(mKey);
            
            if (psd != null)
            {
                setting = create(data.getApplicationContext(), psd, policy);
            }
            return setting;
        }

        public abstract PowerSetting create(Context ctx,
                                            PowerSettingData data,
                                            PowerUsage powerUsageSetting);
    }

    /**
     * A duplicate key is logged, and the new factory still replaces the old one.
     */
    public static void addPowerSetting(String key, Factory factory)
    {
        Factory f = sFactories.get(key);

        if (f != null)
        {
            log.error("Error: duplicate power setting key '"+key+"'");
        }
        sFactories.put(key, factory);
    }

    public static Factory getFactory(String key)
    {
        return sFactories.get(key);
    }

    /**
     * Settings come back in GuardianData's order. Data whose key has no registered factory is left
     * out, so the list can be shorter than the data, or empty.
     */
    public static List<PowerSetting> createPowerSettings(PowerUsage usage)
    {
        List<PowerSetting> result = new LinkedList<PowerSetting>();        
        GuardianData data = GuardianData.instance();
        Context ctx = data.getApplicationContext();
        Iterable<PowerSettingData> psds = data.getPowerSettingOrder();

        for (PowerSettingData psd : psds)
        {
            Factory factory = PowerSetting.getFactory(psd.getKey());
            if (factory != null)
            {
                PowerSetting setting = factory.create(ctx, psd, usage);
                result.add(setting);
            }
        }
        return result;
    }

    /**
     * True unless the threshold is DISABLED and the feature is ENABLED. Example: required DISABLED
     * with current ENABLED gives false; required ENABLED gives true for any current status;
     * required DISABLED with current NOT_APPLICABLE gives true.
     */
    public static boolean properlyDisabled(FeatureStatus required, FeatureStatus current)
    {
        return (required != FeatureStatus.DISABLED || current != FeatureStatus.ENABLED);
    }

    /**
     * Same test for the ON/OFF pair: false only when required is OFF and current is ON.
     */
    public static boolean properlyOff(FeatureStatus required, FeatureStatus current)
    {
        return (required != FeatureStatus.OFF || current != FeatureStatus.ON);
    }

    private PowerSettingData mData;
    private int mIconResId;
    private PowerUsage mPowerUsageSetting;
    /**
     * Set from update() by configure() and refresh(); null until a subclass calls configure().
     */
    private PowerUsage mPowerUsageRanking;
    private Context mApplicationContext;
    

    public static class ManualInstruction
    {
        private String mMessage;
        private Intent mIntent;
        
        public ManualInstruction(String message, Intent intent)
        {
            mMessage = message;
            mIntent = intent;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public Intent getIntent()
        {
            return mIntent;
        }

        /**
         * Renders the HTML message as plain text for list display; for example, <br/> becomes a
         * line break.
         */
        public String toString()
        {
            return Html.fromHtml(mMessage).toString();
        }
    }

    protected PowerSetting(Context ctx,
                           PowerSettingData data,
                           int iconResId,
                           PowerUsage powerUsageSetting)
    {
        // Keeps the application context rather than the context passed in, which may be an
        // activity.
        mApplicationContext = ctx.getApplicationContext();
        mData = data;
        mIconResId = iconResId;
        mPowerUsageSetting = powerUsageSetting;
    }

    public PowerSettingData getPowerSettingData()
    {
        return mData;
    }

    /**
     * Subclasses call this at the end of their own constructor, after their fields are
     * initialized, because update() reads those fields.
     */
    protected void configure()
    {
        mPowerUsageRanking = update();
    }

    protected Context getApplicationContext()
    {
        return mApplicationContext;
    }

    public boolean isSupported(Context ctx)
    {
        return true;
    }

    /**
     * Only the live mode can change after construction, so the other modes keep their ranking and
     * return false.
     */
    public boolean refresh()
    {
        boolean result = false;

        if (mPowerUsageSetting == PowerUsage.CURRENT_SETTING)
        {
            mPowerUsageRanking = update();
            result = true;
        }

        return result;
    }

    public PowerUsage getPowerUsageSetting()
    {
        return mPowerUsageSetting;
    }

    public PowerUsage getPowerUsageRanking()
    {
        return mPowerUsageRanking;
    }

    public int getWeight()
    {
        return mData.getWeight();
    }

    public String getName()
    {
        return mData.getName();
    }

    public String getLabel()
    {
        return mData.getLabel();
    }

    public String getDescription()
    {
        return mData.getDescription();
    }

    public int getIconResId()
    {
        return mIconResId;
    }

    public String getAction()
    {
        return mData.getAction();
    }

    public String getUri()
    {
        return mData.getUri();
    }

    public String getExtra()
    {
        return mData.getExtra();
    }
    
    public abstract StatusLine[] getStatusLines(Context context);

    public int getColorResId(PowerUsage usageLevel)
    {
        // Only live states get a color for their usage level; preset and saved modes use the
        // normal color.
        return mPowerUsageSetting == PowerUsage.CURRENT_SETTING ? usageLevel.getColorResId() : R.string.html_color_normal;
    }

    protected abstract PowerUsage update();

    public abstract void save(SharedPreferences.Editor editor);

    public abstract void apply(List<ManualInstruction> manualInstructions);

    /**
     * Both overloads check only the timestamp, not any setting keys.
     */
    public static boolean hasSavedSettings(Context ctx)
    {
        SharedPreferences saved = ctx.getSharedPreferences(SAVED_POWER_SETTINGS, Context.MODE_PRIVATE);
        String timestamp = saved.getString(SETTINGS_TIMESTAMP, null);
        return Util.isNonEmptyString(timestamp);
    }

    public static boolean hasSavedSettings(SharedPreferences saved)
    {
        String timestamp = saved.getString(SETTINGS_TIMESTAMP, null);
        return Util.isNonEmptyString(timestamp);
    }

    public static void saveCurrentSettings(Context ctx)
    {
        // Each setting built here reads the live state while it is constructed.
        List<PowerSetting> settings = PowerSetting.createPowerSettings(PowerUsage.CURRENT_SETTING);
        SharedPreferences saved = ctx.getSharedPreferences(SAVED_POWER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saved.edit();
        // Clearing first drops keys left by settings that are no longer present or supported.
        editor.clear();

        // Date only, in the default locale; in this code the value matters only as a non-empty
        // marker.
        DateFormat df = DateFormat.getDateInstance();
        String timestamp = df.format(new Date());
        editor.putString(SETTINGS_TIMESTAMP, timestamp);
        
        for (PowerSetting setting : settings)
        {
            if (setting.isSupported(ctx))
            {
                setting.save(editor);
            }
        }

        // commit() writes synchronously and returns false on failure, which is logged here.
        if (!editor.commit())
        {
            log.error("Error: Could not save power settings to " + SAVED_POWER_SETTINGS);
        }
    }

    public static void clearCurrentSettings(Context ctx)
    {
        SharedPreferences saved = ctx.getSharedPreferences(SAVED_POWER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saved.edit();
        // Also removes the timestamp, so hasSavedSettings() returns false afterwards.
        editor.clear();

        if (!editor.commit())
        {
            log.error("Error: Could not clear power settings from " + SAVED_POWER_SETTINGS);
        }
    }

    /**
     * The same private file that saveCurrentSettings() and clearCurrentSettings() write.
     */
    public static SharedPreferences getSavedSettings(Context ctx)
    {
        return ctx.getSharedPreferences(SAVED_POWER_SETTINGS, Context.MODE_PRIVATE);
    }
    
}
