/*
 * Installs a package from a Uri and blocks the calling thread until the platform reports the
 * outcome through an observer callback. initialize or initializeDebug registers an instance
 * through ZoneInstaller.setInstance. installPackageImpl then hands an InstallObserver to the
 * inherited installPackage, waits on that observer's monitor, and maps the stored return code to a
 * boolean. The debug flag only changes how a SecurityException from the install call is handled.
 */
package com.evdaro.zone.lib.installer.ics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.evdaro.zone.lib.installer.ZoneInstaller;

import org.apache.log4j.Logger;

/**
 * A class to handle Ice Cream Sandwich (ICS) related app installations
 *
 */
public class ZoneInstallerICS extends ZoneInstaller {

    private Logger log = Logger.getLogger(ZoneInstallerICS.class);

    /**
     * Set once by the constructor; when true, a SecurityException during install is answered by
     * checking whether the package is already present instead of rethrowing.
     */
    private boolean mIsDebug;

    protected ZoneInstallerICS(Context applicationContext, boolean debug) {
        super(applicationContext);
        mIsDebug = debug;
    }

    public static void initialize(Context applicationContext) {
        ZoneInstaller.setInstance(new ZoneInstallerICS(applicationContext, false));
    }

    public static void initializeDebug(Context applicationContext) {
        ZoneInstaller.setInstance(new ZoneInstallerICS(applicationContext, true));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evdaro.zone.lib.installer.ZoneInstaller#installPackageImpl(android
     * .net.Uri, boolean, java.lang.String)
     */
    @Override
    protected boolean installPackageImpl(Uri uri, boolean reinstall, String pkgName) {
        boolean rc = false;
        // A fresh observer per call, so each install waits only on its own result.
        InstallObserver observer = new InstallObserver();
        PackageManager pm = getApplicationContext().getPackageManager();
        // Example: reinstall true passes INSTALL_REPLACE_EXISTING, false passes 0; a package that
        // already exists can then come back as INSTALL_FAILED_ALREADY_EXISTS, handled below.
        int flags = reinstall ? PackageManager.INSTALL_REPLACE_EXISTING : 0;
        try {
            installPackage(uri, observer, flags, pkgName);
        } catch (SecurityException e) {
            if (mIsDebug) {
                // in debug mode, report success if the package is already present
                try {
                    // getPackageInfo throws when pkgName is not installed, so reaching return true
                    // means the package is present; any Throwable yields false.
                    pm.getPackageInfo(pkgName, 0);
                    return true;
                } catch (Throwable t) {
                    return rc;
                }
            } else {
                // Outside debug mode the caller must handle the SecurityException.
                throw e;
            }
        }
        // The null check and the wait share the monitor that packageInstalled locks, so a result
        // delivered before this block is seen here and a later one wakes the wait.
        synchronized (observer) {
            if (null == observer.getReturnCode()) {
                try {
                    // Waits once; if the thread is interrupted, the code may still be null and the
                    // method returns false.
                    observer.wait();
                } catch (InterruptedException ie) { /* do nothing */
                }
            }
        }
        // A null code here means no callback arrived before the wait ended, which counts as
        // failure.
        if (null != observer.getReturnCode()) {
            int rcode = observer.getReturnCode();
            switch (rcode) {
                case PackageManager.INSTALL_SUCCEEDED:
                    log.info("# package " + pkgName + " installed successfully");
                    rc = true;
                    break;
                // Already-exists is only logged as info; the method still returns false.
                case PackageManager.INSTALL_FAILED_ALREADY_EXISTS:
                    log.info("# package " + pkgName + " failed (already exists)");
                    break;
                default:
                    log.error("Installation failed (" + rcode + ") for pkg=" + pkgName);
                    break;
            }
        }
        return rc;
    }

    /**
     * Inner Class that implements callback for package installation results
     */
    public class InstallObserver extends PackageInstallObserver {
        /**
         * Null means no result yet; installPackageImpl uses that to decide whether to wait.
         */
        private Integer mReturnCode = null;

        public Integer getReturnCode() {
            return mReturnCode;
        }

        @Override
        public void packageInstalled(String pkgName, int returnCode) throws RemoteException {
            // Stores the code and wakes the waiting installer thread while holding the monitor the
            // waiter checks under.
            synchronized (this) {
                mReturnCode = returnCode;
                notifyAll();
            }
        }
    }

}
