/*
 * Runs the app's self-update cycle as an IntentService that handles one intent at a time on its
 * worker thread. An intent without a known action checks the network, fetches eligible update
 * entries and downloads each one synchronously. Each finished download sets an alarm for
 * ACTION_INSTALL_UPDATE. That step first sets an ACTION_COMPLETE_UPDATE alarm carrying the current
 * version code, then installs the package. When that alarm fires, a higher version code posts a
 * notification. Without a usable network, the check is retried by an alarm two minutes later.
 */
package com.evdaro.zone.lib.core.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evdaro.psdg.android.appupdater.DownloadUtil;
import com.evdaro.psdg.android.appupdater.Entry;
import com.evdaro.psdg.android.appupdater.Response;
import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.commons.util.FileDownloadUtil;
import com.evdaro.zone.lib.core.LaunchZone;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.installer.ZoneInstaller;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class AutoUpdateService extends IntentService {

    private static final String ACTION_INSTALL_UPDATE = "com.evdaro.zone.lib.core.service.AutoUpdateService.ACTION_INSTALL_UPDATE";
    private static final String ACTION_COMPLETE_UPDATE = "com.evdaro.zone.lib.core.service.AutoUpdateService.ACTION_COMPLETE_UPDATE";

    private static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    private static final String EXTRA_CURRENT_VERSION = "EXTRA_CURRENT_VERSION";

    private static final int NOTIFICATION_ID_UPDATE_SUCCESSFUL = 12345;

    private Logger log=Logger.getLogger(AutoUpdateService.class);

    public AutoUpdateService() {
        super("AutoUpdateService");
        // With redelivery on, an intent whose handling was cut short by the process dying is
        // delivered again, so an interrupted step runs once more.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(ACTION_INSTALL_UPDATE.equals(intent.getAction())){
            installUpgrade(intent.getStringExtra(EXTRA_FILE_PATH));
        }
        else if(ACTION_COMPLETE_UPDATE.equals(intent.getAction())){
            completeUpdate(intent.getIntExtra(EXTRA_CURRENT_VERSION, -1));
            return;
        }else {
            // Reached from performUpdate, from the retry alarm and from any intent whose action
            // matches neither constant.
            checkForUpdate();
        }


    }

    private void checkForUpdate() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // Only mobile, Wi-Fi or WiMAX connections that are available and not roaming count. A null
        // info means there is no active network.
        if((info!=null) &&
                (    (info.getType()==ConnectivityManager.TYPE_MOBILE)
                        || (info.getType()==ConnectivityManager.TYPE_WIFI)
                        || (info.getType()==ConnectivityManager.TYPE_WIMAX)
                )
                && info.isAvailable()
                && !info.isRoaming()
        ){
            Prefs prefs = new Prefs(AutoUpdateService.this);
            long now = System.currentTimeMillis();
            // Called before the server is contacted, so it runs even when the check or every
            // download fails.
            prefs.setLatestVersionAcknowledged(prefs.getLatestVersion(), now);
            String url = prefs.getResolveLatestVersionPath();
            log.debug("Version Path: " +  url);
            // A null response or a null entry list ends the run with nothing downloaded and no
            // retry set.
            Response response = DownloadUtil.checkForUpdate(AutoUpdateService.this, url);
            if (response != null) {
                List<Entry> entries = response.getEligibleEntries(AutoUpdateService.this);
                if (entries != null) {
                    // Entries download one after another on this thread. Each completed download
                    // sets its own install alarm.
                    for (Entry e : entries) {
                        String fUrl = e.getUrl();
                        log.debug("Installing update: " + fUrl);
                        downloadUpdate(fUrl);
                    }
                }
            }
        }
        else{
            log.debug("Network is unavailable, scheduling a retry");
            scheduleRetry();
        }
    }

    private void scheduleRetry() {

        // The intent has no action, so when it fires it runs checkForUpdate again.
        Intent i = new Intent(getBaseContext(), AutoUpdateService.class);
        PendingIntent pi = PendingIntent.getService(getBaseContext(), 0, i, 0);

        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // 2*60*1000 is 120000 ms. An equal PendingIntent is built on each call, so a new retry
        // replaces any pending one. RTC does not wake the device, so a sleeping device gets the
        // retry when it next wakes.
        am.set(AlarmManager.RTC,
                System.currentTimeMillis() + 2*60*1000,
                pi);

    }

    private void completeUpdate(int oldCode){
        // Read once the install has had eight seconds, so a replaced package reports its new code
        // here.
        int vCode = Util.getVersionCode(getBaseContext());

        log.debug("oldCode: " + oldCode + " newCode: " + vCode);

        // Example: old 41 and current 42 post the notification, and equal codes do nothing. A
        // missing extra gives -1, which is below any non-negative version code, so that case also
        // notifies.
        if(oldCode<vCode){
	        //the version code went up, so it was an upgrade
	        log.debug("executing sendUpdateNotification()");
	        sendUpdateNotification();
        }
        return;
    }

    //notification messages
    private void sendUpdateNotification(){
        log.debug("Sending update notification");

        try {
            Notification.Builder builder = new Notification.Builder(getBaseContext());

            // Auto-cancel removes the notification when it is tapped, and the tap opens
            // LaunchZone.
            builder.setOngoing(false)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setTicker(getString(R.string.updated))
                    .setContentText(getString(R.string.updated))
                    .setSmallIcon(R.drawable.ic_launcher_app)
                    .setContentIntent(getLaunchZoneIntent());


            NotificationManager mgr = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed ID makes a later update notification replace an earlier one instead of
            // stacking.
            mgr.notify(NOTIFICATION_ID_UPDATE_SUCCESSFUL, builder.getNotification());

            log.debug("Sent update notification");
        } catch (Resources.NotFoundException e) {
            log.debug("Error sending update notification", e);
        }


    }

    /**
     * The started intent carries no action, so it runs checkForUpdate on the service's worker
     * thread.
     */
    public static void performUpdate(Context ctx){
        Intent i = new Intent(ctx, AutoUpdateService.class);
        ctx.startService(i);
    }

    private void downloadUpdate(String url) {

        //note that this method is blocking and does not use the UI thread

        FileDownloadUtil.downloadFileSync(this, url,
                new FileDownloadUtil.StatusListener() {
            @Override
            public void progressChanged(int percentComplete) {
                log.debug("progressChanged: " + percentComplete);
            }

            @Override
            public void downloadFailed(String errorMessage) {
                // A failed download is only logged; nothing is retried or scheduled.
                log.debug("Download failed: " + errorMessage);
            }

            @Override
            public void downloadCompleted(String filePath) {
                log.debug("downloadCompleted: " + filePath);
                setInstallAlarm(filePath);
            }
        });
    }

    private void setInstallAlarm(String filePath) {

        log.debug("Setting install alarm");

        //the install runs twelve seconds after the download has completed

        long runAt = System.currentTimeMillis() + 2*1000 + 10*1000;

        PendingIntent pi = getInstallIntent(filePath);

        AlarmManager am = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.RTC, runAt, pi);
    }

    private PendingIntent getInstallIntent(String filename) {

        Intent i = new Intent(ACTION_INSTALL_UPDATE);
        i.setClass(getBaseContext(), AutoUpdateService.class);
        i.putExtra(EXTRA_FILE_PATH, filename);
        // The file URI makes each install intent differ under Intent.filterEquals, which ignores
        // extras. Without it, a second download would get back the first PendingIntent, still
        // holding the old path, from getService with request code 0 and flags 0. Its alarm would
        // then replace the first one.
        i.setData(Uri.fromFile(new File(filename)));

        return PendingIntent.getService(getBaseContext(), 0, i, 0);
    }

    /**
     * The completion alarm is set before installing. The system alarm service holds it, so it can
     * still fire if replacing this package ends the process.
     */
    private void installUpgrade(String filePath) {

        // set alarm to complete update
        setPostInstallAlarm();

        //install the downloaded package
        ZoneInstaller.installPackage(Uri.fromFile(new File(filePath)),true, getPackageName());
    }

    private void setPostInstallAlarm() {
        log.debug("Setting post-install alarm");

        PendingIntent pi = getPostInstallIntent();

        AlarmManager am = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);

        // Fires 8000 ms after it is set; completeUpdate compares the version codes at that point.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 8*1000, pi);
    }

    private PendingIntent getPostInstallIntent() {

        // Read when the alarm is set, which is before installing, so this is the old version code
        // that completeUpdate compares against.
        int vCode = Util.getVersionCode(getBaseContext());

        Intent i = new Intent(ACTION_COMPLETE_UPDATE);
        i.setClass(getBaseContext(), AutoUpdateService.class);
        i.putExtra(EXTRA_CURRENT_VERSION, vCode);

        // The install intent also uses request code 0, but the different action keeps the two
        // PendingIntents apart.
        return PendingIntent.getService(getBaseContext(), 0, i, 0);
    }

    private PendingIntent getLaunchZoneIntent() {
        Intent i = new Intent(getBaseContext(), LaunchZone.class);
        return PendingIntent.getActivity(getBaseContext(), 0, i, 0);
    }
}
