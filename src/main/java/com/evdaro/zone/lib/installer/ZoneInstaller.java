/*
 * Holds one process-wide installer, registered once by a subclass through setInstance, so callers
 * such as the download task can install an archive through the static installPackage without
 * knowing the concrete class. Subclasses supply installPackageImpl and may use the protected
 * installPackage helper. That helper streams the archive into a platform PackageInstaller session
 * and later reports the outcome to a PackageInstallObserver as a PackageManager INSTALL_* code.
 */
package com.evdaro.zone.lib.installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Abstract installer used by the bundle installation AsyncTask to install an
 * archive. Once an instance has been set, client code may simply call the
 * static installPackage method.
 */
public abstract class ZoneInstaller {
    private Context mApplicationContext;
    /**
     * Set once by setInstance and never cleared; read by the static installPackage and by
     * initialized.
     */
    private static ZoneInstaller sInstance = null;
    private static Logger log = Logger.getLogger(ZoneInstaller.class);
 
    /**
     * Throws a RuntimeException until a subclass has called setInstance.
     */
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

    /**
     * Receives the result code (PackageManager.INSTALL_*) of a package installation.
     */
    public static abstract class PackageInstallObserver {
        public abstract void packageInstalled(String packageName, int returnCode)
                throws RemoteException;
    }

    /**
     * Installs the archive at the given uri through a PackageInstaller session. The observer
     * is called once the session has ended; a confirmation that the platform asks for is shown
     * on the way.
     * @param flags PackageManager.INSTALL_* flags
     */
    protected void installPackage(Uri uri, final PackageInstallObserver observer, int flags,
            final String pkgName) {
        final Context context = getApplicationContext();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.installFlags |= flags;
        // The action ends in a nanosecond timestamp, so each call gets its own receiver and
        // concurrent installs do not see each other's results.
        String action = context.getPackageName() + ".INSTALL_RESULT." + System.nanoTime();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE);
                // Returns without unregistering, because the platform sends another broadcast for
                // the same session once the user has answered the confirmation.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    c.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                c.unregisterReceiver(this);
                // Success maps to INSTALL_SUCCEEDED; otherwise the legacy INSTALL_* code from the
                // extras is used, falling back to INSTALL_FAILED_INTERNAL_ERROR when it is absent.
                notifyObserver(observer, pkgName, status == PackageInstaller.STATUS_SUCCESS
                        ? PackageManager.INSTALL_SUCCEEDED
                        : intent.getIntExtra(PackageInstaller.EXTRA_LEGACY_STATUS,
                                PackageManager.INSTALL_FAILED_INTERNAL_ERROR));
            }
        }, new IntentFilter(action));
        try {
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            InputStream in = context.getContentResolver().openInputStream(uri);
            // An offset of 0 and a length of -1 tell the session that the size is not known in
            // advance; the entry is named after the URI's last path segment.
            OutputStream out = session.openWrite(uri.getLastPathSegment(), 0, -1);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            // fsync makes the written bytes durable before the session is committed.
            session.fsync(out);
            out.close();
            // Restricting the intent to this app's package keeps the result broadcast from
            // reaching other apps' receivers.
            Intent result = new Intent(action).setPackage(context.getPackageName());
            // The session id as request code keeps the pending intents apart, and the mutable flag
            // lets the platform add its status extras to the broadcast.
            session.commit(PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            session.close();
        } catch (IOException e) {
            log.error("Install session failed for pkg=" + pkgName, e);
            // Any I/O failure while creating or filling the session is reported at once as an
            // internal error.
            notifyObserver(observer, pkgName, PackageManager.INSTALL_FAILED_INTERNAL_ERROR);
        }
    }

    /**
     * The observer's RemoteException is logged and swallowed, so it never escapes a receiver
     * callback or the helper.
     */
    private static void notifyObserver(PackageInstallObserver observer, String pkgName, int code) {
        try {
            observer.packageInstalled(pkgName, code);
        } catch (RemoteException e) {
            log.error("Install observer failed for pkg=" + pkgName, e);
        }
    }
    
    /**
     * Allows exactly one registration; a second call throws instead of replacing the instance.
     */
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
