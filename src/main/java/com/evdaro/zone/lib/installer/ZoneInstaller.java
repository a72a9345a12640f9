package com.evdaro.zone.lib.installer;

import android.content.Context;
import android.net.Uri;

import org.apache.log4j.Logger;

/**
 * Abstract installer used by the bundle installation AsyncTask to install an
 * archive. Once an instance has been set, client code may simply call the
 * static installPackage method.
 */
public abstract class ZoneInstaller {
    private Context mApplicationContext;
    private static ZoneInstaller sInstance = null;
    private static Logger log = Logger.getLogger(ZoneInstaller.class);
 
    public static boolean installPackage(Uri uri, boolean replaceExisting, String pkgName) {
        if(sInstance == null) {
            log.error("Null ZoneInstaller instance.");
            throw new RuntimeException("Null ZoneInstaller");
        }
        
        return sInstance.installPackageImpl(uri, replaceExisting, pkgName);
    }

    protected ZoneInstaller(Context context) {
        mApplicationContext = context.getApplicationContext();
    }
    
    public Context getApplicationContext() {
        return mApplicationContext;
    }
    
    protected abstract boolean installPackageImpl(Uri uri, boolean replaceExisting, String pkgName);
    
    protected static void setInstance(ZoneInstaller instance) {
        if(sInstance == null) {
            sInstance = instance;
        }
        else {
            throw new RuntimeException("ZoneInstaller instance already initialized");
        }
    }
    
    public static boolean initialized() {
        return sInstance != null;
    }
}
