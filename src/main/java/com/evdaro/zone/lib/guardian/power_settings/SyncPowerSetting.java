/*
 * Ranks the device's auto-sync setup by power use, sets the master auto-sync switch, and stores it
 * in saved settings. update() fills the sync state and syncable-account count from whichever
 * profile getPowerUsageSetting() selects: the live system state, fixed values for the low,
 * moderate and high profiles, or SharedPreferences. Only the live path, plus any profile the
 * switch does not list, goes on to rank the state. getStatusLines() then shows the values from the
 * last update(), so it should run after update(). save() writes the state that the SAVED_SETTING
 * branch reads back, and apply() pushes it to the system.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;

import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncPowerSetting extends PowerSetting
{
    public static final String TEMPLATE_TYPE = "sync";
    public static final String SETTING_ACTION = "settings";
    public static final String SETTING_URI = "auto_sync";
    public static final String SETTING_EXTRA = null;
    
    private Logger log = Logger.getLogger(SyncPowerSetting.class);

    private static final String SYNC_ENABLED = "sync.enabled";
    
    /**
     * Account-count thresholds for the live ranking: up to 1 syncable account is low power, up to
     * 3 is moderate, and more is high. Each is also the fixed count reported by its profile.
     */
    private static final int ACCOUNTS_LOW = 1;
    private static final int ACCOUNTS_MODERATE = 3;
    private static final int ACCOUNTS_HIGH = 5;
    /**
     * Sync state reported for each fixed profile, and the reference states passed to
     * properlyDisabled() when the live state is ranked.
     */
    private static final FeatureStatus SYNC_LOW = FeatureStatus.DISABLED;
    private static final FeatureStatus SYNC_MODERATE = FeatureStatus.ENABLED;
    private static final FeatureStatus SYNC_HIGH = FeatureStatus.ENABLED;
    
    /**
     * Last state and count found by update(); mAccounts is -1 when the live count could not be
     * read.
     */
    private FeatureStatus mSync;
    private int mAccounts;
    private PowerUsage mSyncUsage;
    private PowerUsage mAccountsUsage;

    /**
     * One status line (sync) for stored or fixed profiles, and two (sync plus account count) for
     * the live view; getStatusLines() picks between them.
     */
    private StatusLine[] mStatusLines;
    private StatusLine[] mStatusLinesCurrent;
    
    public SyncPowerSetting(Context context, PowerSettingData psd, PowerUsage defaultPowerUsage)
    {
        super(context, psd, R.drawable.ic_sync, defaultPowerUsage);
        
        mSync = FeatureStatus.NOT_APPLICABLE;
        mSyncUsage = PowerUsage.UNKNOWN;
        mAccountsUsage = PowerUsage.UNKNOWN;
        
        mStatusLines = null;
        mStatusLinesCurrent = null;

        mStatusLines = new StatusLine[1];
        mStatusLines[0] = new StatusLine(psd.getConfigValue("sync.label"));

        mStatusLinesCurrent = new StatusLine[2];
        mStatusLinesCurrent[0] = new StatusLine(psd.getConfigValue("sync.label"));
        mStatusLinesCurrent[1] = new StatusLine(psd.getConfigValue("accounts.label"));
        
        // Runs after every field above has been set.
        configure();
    }
    
    @Override
    public PowerUsage update()
    {
        PowerUsage powerUsage = getPowerUsageSetting();
        PowerUsage result = powerUsage;
        
        // Both per-part usages start as the selected profile, so every early-return branch below
        // reports that profile unchanged.
        mSyncUsage = powerUsage;
        mAccountsUsage = powerUsage;
        
        switch (powerUsage)
        {
            //
            // Current settings are handled by reading the current SyncSettings data
            //
            case CURRENT_SETTING:
                mSync = FeatureStatus.NOT_APPLICABLE;
                // Preset before the try, so a failure in either call leaves NOT_APPLICABLE and -1
                // instead of the previous update's values.
                mAccounts = -1;
                try
                {
                    boolean enabled = ContentResolver.getMasterSyncAutomatically();
                    mSync = enabled ? FeatureStatus.ENABLED : FeatureStatus.DISABLED;
                    mAccounts = countSyncAccounts();
                }
                catch (Throwable t) 
                {
                    // The failure is logged and not rethrown, so the ranking below still runs on
                    // the preset values.
                    log.error("Current Sync Settings", t);
                }
                break;
                
            //
            // Low/Moderate/High settings use fixed values
            //
            case LOW_POWER:
                // Fixed profiles return early and skip the ranking, so usage stays equal to the
                // profile itself.
                mSync = SYNC_LOW;
                mAccounts = ACCOUNTS_LOW;
                return result;
                
            case MODERATE_POWER:
                mSync = SYNC_MODERATE;
                mAccounts = ACCOUNTS_MODERATE;
                return result;
                
            case HIGH_POWER:
                mSync = SYNC_HIGH;
                mAccounts = ACCOUNTS_HIGH;
                return result;

            case SAVED_SETTING:
                //
                // Saved Settings are retrieved from the saved 'SharedPreferences'
                //
                SharedPreferences prefs = PowerSetting.getSavedSettings(getApplicationContext());
                mSync = FeatureStatus.NOT_APPLICABLE;
                
                if (PowerSetting.hasSavedSettings(prefs))
                {
                    try
                    {
                        // valueOf() throws on a stored name that is not a FeatureStatus constant,
                        // and the empty catch then keeps NOT_APPLICABLE.
                        mSync = FeatureStatus.valueOf(prefs.getString(SYNC_ENABLED, FeatureStatus.NOT_APPLICABLE.name()));
                    }
                    catch (Throwable t) { }
                }
                // The account count is never saved, so the saved view always shows the live count.
                mAccounts = countSyncAccounts();
                return result;

            default:
                // Profiles not listed above keep whatever mSync and mAccounts the previous
                // update() left and are ranked as if live.
                break;
        }
        
        //
        // The above logic has set the syncs and accounts states to approximate 
        // the current state.  Now I need to determine each power usage type
        // separately and compare accordingly
        //        
        // Sync Power Usage - determine the best ranking for the setting based on the numbers 
        // that were retrieved
        //
        if (properlyDisabled(SYNC_LOW, mSync))
        {
            // The sync state is compared with the low profile's state first, then the moderate
            // one, and high is the fallback.
            mSyncUsage = PowerUsage.LOW_POWER;
        }
        else if (properlyDisabled(SYNC_MODERATE, mSync))
        {
            mSyncUsage = PowerUsage.MODERATE_POWER;
        }
        else
        {
            mSyncUsage = PowerUsage.HIGH_POWER;
        }

        //
        // Nothing to do if not syncing
        //
        if (mSync == FeatureStatus.ENABLED)
        {
            //
            // Accounts Power Usage - determine the best ranking for the setting based on the
            // number of syncable accounts
            //
            if (mAccounts <= ACCOUNTS_LOW)
            {
                // For example, 4 syncable accounts with sync on skip both tests (4 > 3) and rank
                // HIGH_POWER, 2 ranks MODERATE_POWER, and 0, 1 or the -1 failure value rank
                // LOW_POWER.
                mAccountsUsage = PowerUsage.LOW_POWER;
            }
            else if (mAccounts <= ACCOUNTS_MODERATE)
            {
                mAccountsUsage = PowerUsage.MODERATE_POWER;
            }
            else
            {
                mAccountsUsage = PowerUsage.HIGH_POWER;
            }
        }
        else
        {
            //
            // Since not syncing - then accounts do not use power
            //
            mAccountsUsage = PowerUsage.UNKNOWN;
        }
        
        //
        // Use whichever of the two usages is higher
        //
        if (mSyncUsage.greaterThan(mAccountsUsage))
        {
            // On a tie, or when greaterThan() is false, the accounts usage wins.
            result = mSyncUsage;
        }
        else
        {
            result = mAccountsUsage;
        }
        
        return result;
    }
    
    private int countSyncAccounts()
    {
        final AccountManager acctMgr = AccountManager.get(getApplicationContext());
        // A set, so an account that is syncable for several adapters is counted once.
        HashSet<Account> syncAccounts = new HashSet<Account>();
        
        SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes();
        for (int ndx = 0; ndx < syncAdapters.length; ndx++)
        {
            SyncAdapterType syncAdapter = syncAdapters[ndx];

            Account[] accounts = acctMgr.getAccountsByType(syncAdapter.accountType);
            for (int ndxAccount = 0; ndxAccount < accounts.length; ndxAccount++)
            {
                final Account account = accounts[ndxAccount];

                // getIsSyncable() returns a positive value only when the account is syncable for
                // that authority; 0 means not syncable and a negative value means not yet known,
                // and both are skipped.
                boolean accountIsSyncableForType = (ContentResolver.getIsSyncable(account, syncAdapter.authority) > 0);
                if (accountIsSyncableForType)
                {
                    syncAccounts.add(account);
                }
            }
        }
        
        return syncAccounts.size();
    }
    
    @Override
    public StatusLine[] getStatusLines(Context context)
    {
        StatusLine[] result = mStatusLines;
        
        //
        // If current view is asking then I need the dynamic value and its usage 
        //
        if (getPowerUsageSetting() == PowerUsage.CURRENT_SETTING)
        {
            // Only the live view uses the second line, because only there is the account count and
            // its ranking read from the system.
            result = mStatusLinesCurrent;
            result[1].setValue(Integer.toString(mAccounts), mAccountsUsage);
        }
        
        //
        // Finally update the main status
        //        
        result[0].setValue(context.getString(mSync.getNameResId()), mSyncUsage);
        // The array is reused, so the returned lines change on the next call.
        return result;
    }    
    
    public FeatureStatus getSync()
    {
        return (mSync);
    }
    
    public int getAccounts()
    {
        return (mAccounts);    
    }
    
    @Override
    public void save(SharedPreferences.Editor editor)
    {
        // Only the sync state is stored; the account count is always recounted.
        editor.putString(SYNC_ENABLED, mSync.name());
    }

    @Override
    public void apply(List<ManualInstruction> manualInstructions)
    {
        // NOT_APPLICABLE, for example after a failed read, leaves the master switch untouched.
        switch (mSync)
        {
            case DISABLED:
                ContentResolver.setMasterSyncAutomatically(false);
                break;

            case ENABLED:
                ContentResolver.setMasterSyncAutomatically(true);
                break;
                
            default:
                break;
        }
    }
    
    public static class Factory extends PowerSetting.Factory
    {
        public Factory()
        {
            // Registers under "sync", the template type this factory builds.
            super(SyncPowerSetting.TEMPLATE_TYPE);
        }
        
        @Override
        public PowerSetting create(Context context, PowerSettingData psd, PowerUsage defaultPowerUsage)
        {
            PowerSetting result = new SyncPowerSetting(context, psd, defaultPowerUsage);
            return (result);
        }
    }
}
