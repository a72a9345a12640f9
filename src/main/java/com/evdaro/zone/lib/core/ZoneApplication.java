package com.evdaro.zone.lib.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.evdaro.psdg.android.commons.CommandActivity;
import com.evdaro.psdg.android.commons.PrefsCommandHandler;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * ZoneApplication extends android.app.Application and is what is 
 * instantiated as the application.
 * 
 */
public class ZoneApplication extends Application {

    private static Logger log = Logger.getLogger(ZoneApplication.class);
    private static Context sApplicationContext = null;
    private static Prefs sPrefs = null;

    /**
     * Returns whether the zone is enabled or not, or the given default
     * if the preferences are not available.
     */
    public static boolean isEnabled(boolean enabled) {
        // Falls back to the given default until onCreate has created sPrefs.
        boolean result = enabled;
        
        if (sPrefs != null) {
            result = sPrefs.isEnabled(enabled);
        }
        
        return result;
    }

    /**
     * Set whether the zone is enabled or not. Does not actually unhide
     * the zone; just sets the preference flag. Must call {@link #hideZone(Context, HashSet)}
     * or {@link #unhideZone(Context)} to actually hide/unhide.
     */
    private static void setEnabled(boolean enabled) {
        if (sPrefs != null) {
            // Passing !enabled as the default makes a missing preference count as different, so it
            // is written the first time. Otherwise it is written only on a change. Example:
            // enabled=false with nothing stored gives isEnabled(true)=true, so false is stored.
            if (sPrefs.isEnabled(!enabled) != enabled) {
                sPrefs.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Disable all the components except the excluded ones.
     */
    public static void hideZone(Context context, HashSet<ComponentName> exclusionList) {
        try {
            // Defaults to true so that, with no stored flag, the zone is treated as visible and
            // gets hidden.
            boolean enabled = ZoneApplication.isEnabled(true);
            PackageManager manager = context.getPackageManager();
            
            if (!enabled) {
                // Zone looks to be disabled, so check it against the
                // actual state of the LaunchZone component
                ComponentName launchzone = new ComponentName(context, LaunchZone.class);
                // The LaunchZone component's real state overrides a flag that says disabled;
                // DEFAULT and ENABLED both count as visible.
                int state = manager.getComponentEnabledSetting(launchzone);
                enabled = (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            }
            
            log.debug ("hideZone, enabled=" + enabled);
            
            if (enabled) {
                ArrayList<ComponentName> components = getComponents(context, manager);
                
                // The caller's set is changed in place. CommandActivity and BootCompleteReceiver
                // are always added so they keep receiving intents while the zone is hidden.
                exclusionList.add(new ComponentName(context.getPackageName(), CommandActivity.class.getCanonicalName()));
                exclusionList.add(new ComponentName(context.getPackageName(), BootCompleteReceiver.class.getCanonicalName()));
                
                for (ComponentName component : components) {
                    if (!exclusionList.contains(component)) {
                        log.info("Hiding Zone by disabling " + component.toString());
                        // DONT_KILL_APP keeps the running process alive while its components are
                        // disabled.
                        manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        log.info("Hiding Zone but leaving " + component.toString() + " enabled");
                    }
                }
                
                // The flag is written only after every component was handled; an exception skips
                // it.
                setEnabled(false);
                log.info("Zone is hidden.");
            }
        } catch (Throwable t) {
            log.error("############### Error hiding Zone: ", t);
        }
    }
    
    /**
     * Enable all the components.
     */
    public static void unhideZone(Context context) {
        try {
            // Defaults to false so that, with no stored flag, the zone is treated as hidden and
            // its components get enabled.
            boolean enabled = ZoneApplication.isEnabled(false);
            PackageManager manager = context.getPackageManager();
            
            if (enabled) {
                // Zone looks to be enabled, so check it against the
                // actual state of the LaunchZone component
                ComponentName launchzone = new ComponentName(context, LaunchZone.class);
                int state = manager.getComponentEnabledSetting(launchzone);
                enabled = (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            }
            
            log.debug ("unhideZone, enabled=" + enabled);
            
            if (!enabled) {
                ArrayList<ComponentName> components = getComponents(context, manager);
                for (ComponentName component : components) {
                    log.info("Unhiding Zone by enabling " + component.toString());
                    // Enables every component, including the ones hideZone left enabled.
                    manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                
                setEnabled(true);
            }
        } catch (Throwable t) {
            log.error("Error unhiding Zone: ", t);
        }
    }

    // Returns a list of all components in this package.
    private static ArrayList<ComponentName> getComponents(Context context, PackageManager manager) throws PackageManager.NameNotFoundException {

        ArrayList<ComponentName> components = new ArrayList<ComponentName>();
        
        PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 
                PackageManager.GET_ACTIVITIES | 
                PackageManager.GET_RECEIVERS | 
                PackageManager.GET_SERVICES | 
                PackageManager.GET_UNINSTALLED_PACKAGES);
        
        for (ActivityInfo activity : packageInfo.activities) {
            ComponentName component = new ComponentName(activity.packageName, activity.name);
            components.add(component);
        }
        
        for (ActivityInfo receiver : packageInfo.receivers) {
            ComponentName component = new ComponentName(receiver.packageName, receiver.name);
            components.add(component);
        }
        
        for (ServiceInfo service : packageInfo.services) {
            ComponentName component = new ComponentName(service.packageName, service.name);
            components.add(component);
        }
        
        return components;
    }
    
    /**
     * Get the application context from anywhere.
     */
    public static Context getContext() {
        return sApplicationContext;
    }
    
    @Override
    public void onCreate() {

        // Context and prefs are set before anything else so the static getters work for everything
        // initialized afterwards.
        sApplicationContext = getApplicationContext();
        sPrefs = new Prefs(sApplicationContext);
        
        super.onCreate();

        // Initialize helper app content interface.
        AuxillaryContentDBProvider.initialize(sApplicationContext);
        
        // Register command handlers; one PrefsCommandHandler instance
        // is shared by all the pref commands.
        PrefsCommandHandler prefsCommandHandler = new PrefsCommandHandler();
        
        // The same handler instance serves all three pref actions.
        CommandActivity.addCommandHandler("com.evdaro.psdg.SET_PREF", prefsCommandHandler);
        CommandActivity.addCommandHandler("com.evdaro.psdg.REMOVE_PREF", prefsCommandHandler);
        CommandActivity.addCommandHandler("com.evdaro.psdg.CLEAR_PREFS", prefsCommandHandler);
    }
    
    /**
     * Deletes ALL files stored on this device associated with the application package except for 
     * those files stored in lib/ sub-directory.
     * 
     */
    public static void clearApplicationData(Context context) {

        log.debug("################################## ZoneApplication.clearApplicationData() ##################################");
        File cache = context.getCacheDir();
        // The parent of the cache directory is the app's data directory; every top-level entry
        // except "lib" is removed.
        File appDir = new File(cache.getParent());
        log.debug("**************** cache=" + cache + ", appDir=" + appDir + " *******************");
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Only the top-level "lib" entry is spared; a "lib" further down is deleted.
                if (!s.equals("lib")) {
                    File file = new File(appDir, s);
                    deleteDir(file);
                    log.info("**************** File " + file + " DELETED *******************");
                }
            }
        }
    }

    /**
     * deleteDir deletes a directory recursively
     */
    static public boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty directory. Deletion stops at
        // the first failure, leaving the rest in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // Deletes a plain file or a directory that is now empty.
        return dir.delete();
    }
    
}
