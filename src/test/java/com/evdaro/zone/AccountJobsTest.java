/*
 * Runs whole-app scenarios under Robolectric against the server of WithStandInServer. StartApp
 * launches the app on a feed URL, taps labels, settles pending work, and exposes the screen text
 * and the intents sent outside the app. Shadows replace dialogs and install sessions. Helpers
 * change the state the app reads on the device, namely MDN, installed packages, version code and
 * free storage, and on the server, namely subscriptions. Installs are completed by waiting for a
 * pending session in InstallSessionShadow and confirming it. Scheduled work is found among the
 * alarm shadow's alarms by the service its intent targets, and most assertions pass the screen
 * text as their failure message.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.evdaro.internal.SystemProperties;
import com.evdaro.psdg.android.appupdater.AppUpdateDialogActivity;
import com.evdaro.psdg.android.appupdater.AppUpdaterService;
import com.evdaro.psdg.android.appupdater.ConfigurationActivity;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.service.AutoUpdateService;
import com.evdaro.zone.lib.core.tpi.Dashboard;
import com.evdaro.zone.lib.installer.InstallStatus;
import com.evdaro.zone.lib.installer.InstallerTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The account and bundle jobs of the core, app updates and installs, against the stand-in
 * server: account data for the device's MDN, the bundle items and dashboards it unlocks,
 * bundle sign-up with its install, the update notice and check, auto-update.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h2000dp", shadows = {ManagedDialogShadow.class, InstallSessionShadow.class})
public class AccountJobsTest extends WithStandInServer {

    /** The stand-in's eligible account (no subscription) and its phones. */
    private static final String MDN = "9135550100";
    /** Another eligible account, for the tests that give it a subscription. */
    private static final String SUBSCRIBER = "9135550300";

    @Test
    public void accountDataLoadsForTheDeviceMdnAndUpdatesTheOpenPage() throws Exception {
        // No MDN is set yet, so the first account lookup finds no phones.
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("No supported devices on your account."));
        // The feed's app_version, 2, is newer than the app's 1: the update is noticed.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(ConfigurationActivity.NOTIFICATION_ID));

        // The phone learns its number; the user asks for the account again.
        setMdn(MDN);
        // The new account request picks up the MDN set just above, and the page already open shows
        // the result without navigating again.
        app.tap("Update my account");
        app.settle();
        String screen = app.screen();
        // The account's first two numbers appear with dashes; the third must not be listed.
        assertTrue(screen, screen.contains("913-555-0100") && screen.contains("913-555-0101"));
        assertFalse(screen, screen.contains("913-555-0102"));
        // The account response is also kept as a cache file in the files dir.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "zonesg_cache.json").isFile());
    }

    @Test
    public void withoutSubscriptionTheBundleIsOfferedAndItsDashboardsStayLocked() throws Exception {
        // The MDN is set before launch, so the first account lookup already finds the account.
        setMdn(MDN);
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        String screen = app.screen();
        // Without a subscription the page offers the sign-up and the bundle's apps, and hides the
        // usage and dashboard sections.
        assertTrue(screen, screen.contains("Sign up for Premium") && screen.contains("Premium apps"));
        assertFalse(screen, screen.contains("Your bundle usage.") || screen.contains("Dashboards"));
    }

    @Test
    public void subscribedBundleShowsWhatItsInstalledDashboardAppReports() throws Exception {
        // The server subscription, the MDN and the installed dashboard app are all in place before
        // launch.
        subscribe(SUBSCRIBER, "premium");
        setMdn(SUBSCRIBER);
        // Puts the bundle's app on the device with a fixed signature, so the page can find it and
        // query it.
        installPackage("com.evdaro.premium", "0102030405060708");
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        String screen = app.screen();
        assertFalse(screen, screen.contains("Sign up for Premium"));

        // The dashboard app answers the query that the page sent it, through its callback.
        Intent query = null;
        // Keeps the last dashboard query among the intents the app sent outside.
        for (Intent intent : app.outside) {
            if (Dashboard.DASHBOARD_QUERY_ACTION.equals(intent.getAction())) {
                query = intent;
            }
        }
        PendingIntent callback = query.getParcelableExtra("callback");
        // The reply lists each subscriber's number and state; the page must show both numbers,
        // joined by a comma, whether locked or unlocked.
        callback.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra("reply",
                "{\"packageName\":\"com.evdaro.premium\",\"subscribers\":["
                + "{\"number\":\"9135550100\",\"state\":\"locked\"},{\"number\":\"9135550101\",\"state\":\"unlocked\"}]}"));
        app.settle();
        screen = app.screen();
        assertTrue(screen, screen.contains("913-555-0100, 913-555-0101"));
    }

    @Test
    public void bundleSignupInstallsItsAppThenItsDashboards() throws Exception {
        setMdn(MDN);
        // Storage must be free for the download to start; bundleSignupShowsTheDownloadError leaves
        // this out.
        freeStorage();
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        app.tap("Premium");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Install the Premium sign-up app?"));
        app.tap("OK");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Installing…"));
        // First install: the sign-up app.
        completeInstall(app);

        // The sign-up app, started with a callback, calls back when the user has signed up.
        Intent signup = app.outside.get(app.outside.size() - 1);
        assertEquals("com.evdaro.premium.SIGNUP", signup.getAction());
        ((PendingIntent) signup.getParcelableExtra("callback")).send();
        app.settle();
        // Second install; the package is then added to the package manager directly, so the page
        // sees it installed.
        completeInstall(app);
        installPackage("com.evdaro.premium", "0102030405060708");
        app.tap("Phone extras");
        app.settle();
        String screen = app.screen();
        // With the bundle subscribed and installed, usage shows and the sign-up offer is gone.
        assertTrue(screen, screen.contains("Your bundle usage.") && !screen.contains("Sign up for Premium"));
    }

    @Test
    public void bundleSignupShowsTheDownloadError() throws Exception {
        setMdn(MDN);
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        app.tap("Premium");
        app.settle();
        app.tap("OK");
        app.settle();
        // Without freeStorage, Robolectric's storage reports no space, so the download is refused
        // with this message.
        assertTrue(app.screen(), app.screen().contains("Not enough storage space to download"));
    }

    @Test
    public void appOlderThanTheFeedsMinVersionNoticesTheUpdateOnceAWeek() throws Exception {
        // Version code 0 is below the feed's minimum version, so the app must notice the update at
        // launch.
        setVersionCode(0);
        StartApp app = StartApp.launch(server.url("/feed"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notice = shadowOf(manager).getNotification(ConfigurationActivity.NOTIFICATION_ID);
        assertTrue(notice.tickerText.toString().startsWith("Update available"));
        PendingIntent tap = notice.contentIntent;
        // The notice's intent starts an activity from outside one, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(tap).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Dismissed, the notice stays away for the week: the next feed update leaves the user alone.
        manager.cancelAll();
        FeedUpdateService.startUpdateService(RuntimeEnvironment.getApplication(), false);
        app.settle();
        assertNull(shadowOf(manager).getNotification(ConfigurationActivity.NOTIFICATION_ID));

        // Tapping the notice hands over to the updater app with the update check of the feed.
        tap.send();
        app.settle();
        Intent updater = app.outside.get(app.outside.size() - 1);
        assertEquals(ConfigurationActivity.ACTION_UPGRADE_CHECK, updater.getAction());
        // The updater is told which package to check through the package parameter of the data
        // URI.
        assertEquals("com.evdaro.zone", updater.getData().getQueryParameter("package"));
    }

    @Test
    public void bootSchedulesTheUpdateCheckThatNotifiesAndReschedules() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        StartApp app = new StartApp();
        // The boot broadcast goes to the app's own package, which must set the alarm for the
        // update check.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        app.settle();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Fires the scheduled check now instead of waiting for its time.
        updateCheck(alarms).send();
        app.settle();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notice appears asynchronously, so the test polls for up to about five seconds (50
        // rounds of 100 ms).
        for (int i = 0; i < 50 && manager.getActiveNotifications().length == 0; i++) {
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(manager).getNotification(ConfigurationActivity.NOTIFICATION_ID));
        // The next check comes after the server's ttl, a day.
        long next = 0;
        // Polls until the alarm has moved at least 23 hours ahead; checking for 23 rather than 24
        // hours leaves room for time spent in the test.
        for (int i = 0; i < 50 && next < System.currentTimeMillis() + 23 * 3600000L; i++) {
            Thread.sleep(100);
            next = alarm(alarms, AppUpdaterService.class).triggerAtTime;
        }
        assertTrue(next + "", next >= System.currentTimeMillis() + 23 * 3600000L);
    }

    @Test
    public void autoUpdateDownloadsTheNewAppAndInstallsIt() throws Exception {
        setVersionCode(0);
        freeStorage();
        // With auto-update on, the app installs the update instead of posting a notice.
        new com.evdaro.zone.lib.core.Prefs(RuntimeEnvironment.getApplication()).setAutoUpdateZone(true);
        StartApp app = StartApp.launch(server.url("/feed"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(ConfigurationActivity.NOTIFICATION_ID));

        // The install alarm comes due; the user confirms the install that the platform asks about.
        Application context = RuntimeEnvironment.getApplication();
        alarm(shadowOf(context.getSystemService(AlarmManager.class)), AutoUpdateService.class).operation.send();
        app.settle();
        completeInstall(app);
        // The last outside intent is the install confirmation, and no session is left pending
        // afterwards.
        assertTrue(app.outside.get(app.outside.size() - 1).getAction().endsWith("CONFIRM_INSTALL"));
        assertTrue(InstallSessionShadow.PENDING.isEmpty());
    }

    @Test
    public void autoUpdateCheckThatFailsLeavesTheNextOneToInstall() throws Exception {
        setVersionCode(0);
        freeStorage();
        Application context = RuntimeEnvironment.getApplication();
        StartApp app = new StartApp();
        com.evdaro.zone.lib.core.Prefs prefs = new com.evdaro.zone.lib.core.Prefs(context);
        // The update check's server does not answer; the next check, which it answers, installs.
        prefs.setLatestVersionPath("http://localhost:1/update");
        AutoUpdateService.performUpdate(context);
        app.settle();
        // The second check uses the server's update path; the test passes only if the failed first
        // check did not stop it from scheduling the install.
        prefs.setLatestVersionPath(server.url("/update?package=%PACKAGE%"));
        AutoUpdateService.performUpdate(context);
        app.settle();
        // The assertion is inside alarm: an AutoUpdateService alarm must have been set.
        alarm(shadowOf(context.getSystemService(AlarmManager.class)), AutoUpdateService.class);
    }

    @Test
    public void appLogsToLogcatUnderItsPrefix() {
        // The log4j output must reach logcat under the tag "Zone:" followed by the logger's class
        // name.
        Logger.getLogger(AccountData.class).warn("account check");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Zone:" + AccountData.class.getName())) {
            logged |= item.msg.contains("account check");
        }
        assertTrue(logged);
    }

    @Test
    public void downloadedBundlesOutliveTheNextStart() throws Exception {
        StartApp.launch(server.url("/feed"));
        assertEquals("apk", BundlesData.instance().getBundle("premium").getType());
        try {
            // The next start of the app sets up the core again (here its item types stay registered).
            new CoreZone().onCreate(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException alreadyRegistered) {
        }
        // The bundle must still be there whether or not the second setup threw.
        assertEquals("apk", BundlesData.instance().getBundle("premium").getType());
    }

    @Test
    public void installerTaskTakesADownloadOfUnknownLengthAndReportsAFailedOne() throws Exception {
        freeStorage();
        new StartApp();
        // A loopback server on a free port answers with response length 0, which makes the JDK
        // server send the body chunked, so the client cannot know its length in advance.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            // A tiny body is enough; the task is expected to reach COMPLETE.
            exchange.getResponseBody().write("PK".getBytes());
            exchange.close();
        });
        chunked.start();
        try {
            assertEquals(InstallStatus.Stage.COMPLETE, runInstallerTask(
                    "http://localhost:" + chunked.getAddress().getPort() + "/app.apk").getStage());
        } finally {
            chunked.stop(0);
        }
        // A path the server does not serve makes the download fail with this message.
        InstallStatus missing = runInstallerTask(server.url("/apk/missing.apk"));
        assertEquals("The download failed", missing.getMessage());
    }

    /** The status an install task ends with, the user confirming its install. */
    private static InstallStatus runInstallerTask(String url) throws Exception {
        // A one-element array lets the lambda hand the last status back to this method.
        InstallStatus[] last = new InstallStatus[1];
        new InstallerTask(RuntimeEnvironment.getApplication(), status -> last[0] = status, "com.evdaro.test", url)
                .execute();
        // Polls up to 50 times, confirming any pending install and running main-looper work each
        // round, until the stage is COMPLETE or ERROR; it returns null if no status ever came.
        for (int i = 0; i < 50 && (last[0] == null || last[0].getStage() != InstallStatus.Stage.COMPLETE
                && last[0].getStage() != InstallStatus.Stage.ERROR); i++) {
            InstallSessionShadow.confirm();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return last[0];
    }

    @Test
    public void updateDialogActivityKeepsItsOneDialogWhenRecreated() {
        // A phone without the updater app.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.evdaro.ce.updater", "com.evdaro.ce.updater.UpdaterForgroundService"));
        ActivityController<AppUpdateDialogActivity> dialog =
                Robolectric.buildActivity(AppUpdateDialogActivity.class).setup();
        // After recreation the dump must show one AppUpgradeDialogFragment at index 0 and none at
        // index 1, so no second copy was added.
        dialog.recreate();
        StringWriter fragments = new StringWriter();
        dialog.get().getSupportFragmentManager().dump("", null, new PrintWriter(fragments), new String[0]);
        assertTrue(fragments.toString(), fragments.toString().contains("#0: AppUpgradeDialogFragment"));
        assertFalse(fragments.toString(), fragments.toString().contains("#1: AppUpgradeDialogFragment"));
    }

    private static PendingIntent updateCheck(ShadowAlarmManager alarms) {
        return alarm(alarms, AppUpdaterService.class).operation;
    }

    /** The alarm set for a service of the app. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> service) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        // Keeps the last matching alarm and skips alarms with no operation or no component.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && service.getName().equals(intent.getComponent().getClassName())) {
                found = alarm;
            }
        }
        assertNotNull("no alarm for " + service, found);
        return found;
    }

    /** The app installed on the phone is an older build. */
    private static void setVersionCode(int versionCode) {
        Application context = RuntimeEnvironment.getApplication();
        // Changes the version code that the package manager reports for this app.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionCode = versionCode;
    }

    /** Free space on the phone's internal and external storage (Robolectric's has none). */
    private static void freeStorage() {
        // Registers 100000 blocks, 50000 free and 50000 available, for both storage roots.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** The user confirms the install that the platform asks about. */
    private static void completeInstall(StartApp app) throws Exception {
        // Waits up to about five seconds for a session to be pending before confirming it.
        for (int i = 0; i < 50 && InstallSessionShadow.PENDING.isEmpty(); i++) {
            Thread.sleep(100);
        }
        InstallSessionShadow.confirm();
        app.settle();
    }

    @Test
    public void subscribedAccountGetsItsDashboardAppInstalled() throws Exception {
        subscribe(SUBSCRIBER, "premium");
        setMdn(SUBSCRIBER);
        freeStorage();
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        // The account, updated with the bundles' data at hand, has the dashboard app fetched.
        app.tap("Update my account");
        app.settle();
        // The install starts asynchronously, so the test polls until a session is pending.
        for (int i = 0; i < 50 && InstallSessionShadow.PENDING.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(InstallSessionShadow.PENDING.isEmpty());
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Installing…"));
    }

    private static void installPackage(String name, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = new Signature[] {new Signature(signature)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void setMdn(String mdn) throws Exception {
        // Sets the number through SystemProperties, where the app's account lookup reads it.
        new SystemProperties(RuntimeEnvironment.getApplication()).setString(1, mdn);
    }

    /** A test's own subscription of the stand-in's account to a bundle. */
    private static void subscribe(String mdn, String bundle) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(
                server.url("/account?mdn=" + mdn + "&subscribe=" + bundle)).openConnection();
        // A POST to the account path with the subscribe parameter; any answer other than 200 fails
        // the test.
        con.setRequestMethod("POST");
        assertEquals(200, con.getResponseCode());
    }
}
