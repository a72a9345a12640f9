package com.evdaro.zone.lib.installer.gb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.evdaro.zone.lib.installer.ZoneInstaller;

import org.apache.log4j.Logger;

/**
 * An implementation of {@link ZoneInstaller} that installs packages through
 * the {@link PackageManager}.
 * Sets itself as the default instance when calling initialize().
 * Uses a {@link PackageInstallObserver} to get feedback from the package
 * installation process.
 */
public class ZoneInstallerGB extends ZoneInstaller {

  private Logger log = Logger.getLogger(ZoneInstallerGB.class);

  /**
   * Creates the installer for the given context
   * @param context the application context
   */
  protected ZoneInstallerGB (Context context) {
    super(context);
  }

  /**
   * Set the default instance for ZoneInstaller
   * @param context the application context
   */
  public static void initialize (Context context) {
    // This replaces whatever default instance ZoneInstaller held before.
    ZoneInstaller.setInstance(new ZoneInstallerGB(context));
  }

  /**
   * Installs the given package
   * @param uri e.g. Uri.fromFile(new File("/path/file.apk"))
   * @param replaceExisting <code>true</code> to replace existing package
   * @param installerPackageName the package name of installer (may be null)
   * @return <code>true</code> if successful, else <code>false</code>
   */
  @Override
  protected boolean installPackageImpl (Uri uri,
      boolean replaceExisting, String installerPackageName) {
    boolean result = false;

    PackageManager pm = getApplicationContext().getPackageManager();
    InstallObserver installObserver = new InstallObserver();

    int flags = 0; // see PackageManager.INSTALL_* fields
    if (replaceExisting) {
      flags |= PackageManager.INSTALL_REPLACE_EXISTING; // replace
    }
    installPackage(uri,
        installObserver, flags, installerPackageName);

    // wait for observer to set result before returning
    synchronized (installObserver) {
      // wait to obtain result before proceeding
      Integer retCode = installObserver.getReturnCode();
      // The code is checked under the same lock that packageInstalled() takes, so a callback that
      // arrives before this point is not missed and the wait is skipped.
      if (retCode == null) {
        try {
          // There is a single wait with no loop. An interrupt is swallowed and can leave the code
          // null.
          installObserver.wait();
        } catch (InterruptedException ignore) {
        }
      }
    }

    // get the result
    Integer retCode = installObserver.getReturnCode();
    // A null code means no callback arrived, and the method returns false.
    if (retCode != null) { // install process is completed
      switch (retCode.intValue()) {
        case PackageManager.INSTALL_SUCCEEDED:
          result = true;
          log.info("# package " + installerPackageName + " installed successfully");
          break;
        // An existing package counts as a failure here, though it is logged only at info level.
        case PackageManager.INSTALL_FAILED_ALREADY_EXISTS:
          log.info("# package " + installerPackageName + " failed (already exists)");
          break;
        default:
          log.error("Installation failed (" + retCode + ") for pkg="
              + installerPackageName);
      }
    }

    return result;
  }

  /**
   * Class to hold the result code and notify listener
   */
  public class InstallObserver extends PackageInstallObserver {

    private Integer mReturnCode = null;

    public Integer getReturnCode () {
      return mReturnCode;
    }

    @Override
    public void packageInstalled (String packageName, int returnCode)
        throws RemoteException {

      // The code is set and waiters are woken under this observer's monitor, which
      // installPackageImpl() waits on.
      synchronized (this) {
        mReturnCode = returnCode;
        notifyAll();
      }
    }
  }
}
