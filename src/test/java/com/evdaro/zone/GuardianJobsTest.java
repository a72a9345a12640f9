/*
 * Exercises the device guardian zone from the app's start. Tests open the feed and tap through
 * guardian pages, then check screen text, intents recorded in StartApp.outside, rows counted in
 * the reporting database, or the XML request the guardian parser builds. Device state, such as
 * installed apps, call state, battery, storage stats, network info and sync adapters, is set
 * through Robolectric shadows before or during navigation so the pages read it. Because
 * Robolectric does not deliver the package-added broadcast an app sends, install hands it to each
 * registered receiver directly.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.widget.GridView;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableActivity.StateHolder;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.guardian.GuardianReporting;
import com.evdaro.zone.lib.guardian.GuardianZoneParser;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.io.File;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.xmlpull.v1.XmlSerializer;

/**
 * The device guardian's jobs from the app's start, on the stand-in server's guardian pages.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GuardianJobsTest extends WithStandInServer {

    /**
     * The shared application, whose shadow records broadcasts and holds receivers for the whole
     * test.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Each tap must find its target; the failure message carries the screen text, and settle after
     * each tap lets the next page appear first.
     */
    private StartApp open(String... taps) throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        for (String tap : taps) {
            assertTrue(tap + " in\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        return app;
    }

    /**
     * Reads the newest outgoing intent; with none recorded, the index is -1 and the call throws.
     */
    private static Intent last(StartApp app) {
        return app.outside.get(app.outside.size() - 1);
    }

    /** An app as the package manager holds it once installed. */
    private void install(String packageName, String label, String permission) {
        // The version name "1.0" is what the inventory request is expected to report.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A requested permission is marked granted, so the app counts among those holding it, such
        // as contact readers.
        if (permission != null) {
            info.requestedPermissions = new String[] {permission};
            info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        // A launcher entry for the package lets a launch intent for the app resolve, which the
        // tile test depends on.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
        // The platform's own broadcast, which Robolectric leaves undelivered when an app sends it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Each receiver for the package-added intent is called by hand with the application as its
        // context.
        for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(added)) {
            receiver.onReceive(context, added);
        }
    }

    /**
     * Builds the request the guardian parser would send, so tests can search its text for app
     * entries.
     */
    private String guardianRequest() throws Exception {
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        new GuardianZoneParser(context, "guardian").createXmlRequest(xml);
        // Flushing writes out anything the serializer still buffers before the text is read.
        xml.flush();
        return out.toString();
    }

    /**
     * The column name goes into the SQL text and only the value is bound, so column must name a
     * column of reports.
     */
    private int reports(String column, Object value) {
        Cursor cursor = new ReportingDB(context).getReadableDatabase().rawQuery(
                "select count(*) from reports where " + column + " = ?", new String[] {String.valueOf(value)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void deviceConfigurationComesFromTheFeedLoader() throws Exception {
        // The feed loaded at launch must have filled the guardian data with version 2 by the time
        // these pages open.
        StartApp app = open("Device Guardian", "My device", "Connections", "Mobile data settings");
        assertEquals(2, GuardianData.instance().getVersion());
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, last(app).getAction());
    }

    @Test
    public void appInventoryReportsTheInstalledListThenTheChanges() throws Exception {
        // Before any change, the request carries the full inventory, including the app itself.
        assertTrue(guardianRequest().contains("package=\"com.evdaro.zone\""));
        StartApp app = open();
        install("com.example.game", "Game", null);
        app.settle();
        String request = guardianRequest();
        assertTrue(request, request.contains("package=\"com.example.game\" name=\"Game\" versionName=\"1.0\""));
        assertTrue(request, request.contains("appStatus=\"installed\""));
        // Once a change is known, the request carries only that change, so the app's own entry
        // drops out.
        assertFalse(request, request.contains("package=\"com.evdaro.zone\""));
        // After a feed update the reported change is cleared and the new app is no longer listed.
        FeedUpdateService.startUpdateService(context, true);
        app.settle();
        assertFalse(guardianRequest().contains("com.example.game"));
    }

    @Test
    public void tileOpensTheProtectionAppOrItsPage() throws Exception {
        // The stored number is set before launch, so the account it picks decides what the
        // guardian pages offer.
        new Prefs(context).setMdn("9135550100");
        StartApp app = open("Device Guardian");
        assertTrue(app.screen(), app.screen().contains("Security app: Not installed"));
        // The tile activity is started by class name.
        app.startActivity(new Intent().setClassName(context, "com.evdaro.zone.lib.guardian.GuardianTileActivity"));
        app.settle();
        // With no security app installed, the tile opens a web page and records one report under
        // that id.
        assertEquals("http://localhost:8080/protection", last(app).getDataString());
        assertEquals(1, reports("id", "mobile_security_web"));
        // Once a security app is installed, the same tile launches that app through its launcher
        // entry.
        install("com.lookout", "Lookout Security", null);
        app.startActivity(new Intent().setClassName(context, "com.evdaro.zone.lib.guardian.GuardianTileActivity"));
        app.settle();
        assertEquals("com.lookout", last(app).getComponent().getPackageName());
    }

    @Test
    public void tileOfAnAccountWithTwoEligibleBundlesOffersTheChooser() throws Exception {
        // This account has two eligible bundles, so opening Family safety shows a chooser dialog
        // instead of one page.
        new Prefs(context).setMdn("9135550300");
        StartApp app = open("Device Guardian", "Family safety");
        assertTrue(app.screen(), app.screen().contains("Choose your protection"));
        GridView chooser = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_guardian_frag);
        // The first grid item is clicked through the grid's item listener, as a real tap on it
        // would.
        chooser.performItemClick(chooser.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Locate your family"));
        assertEquals(1, reports("id", "guardian_family_safety"));
    }

    @Test
    public void protectionAndPrivacyListTheAppsAndOpenTheirDetails() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        // Apps are installed before navigating so the Protection page lists them.
        install("com.lookout", "Lookout Security", null);
        install("com.example.contacts", "Contact Sync", android.Manifest.permission.READ_CONTACTS);
        app.settle();
        for (String tap : new String[] {"Device Guardian", "My device", "Protection"}) {
            app.tap(tap);
            app.settle();
        }
        String screen = app.screen();
        assertTrue(screen, screen.contains("Lookout Security"));
        assertTrue(screen, screen.contains("Your contacts: 2"));
        app.tap("Apps that can read your contacts");
        app.settle();
        assertTrue(app.screen(), app.tap("Contact Sync"));
        app.settle();
        // Picking an app opens its system details page, with its package as the intent data.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, last(app).getAction());
        assertEquals("package:com.example.contacts", last(app).getDataString());
    }

    @Test
    public void connectionTestsReportTheirResults() throws Exception {
        StartApp app = open("Device Guardian", "My device", "Connections", "Test data connection");
        // The data test passes on the default emulated network.
        assertTrue(app.screen(), app.screen().contains("Your 3G connection is working."));
        app.tap("Test voice connection");
        app.settle();
        // The voice test's failure is stored once as a report of type TYPE_NO_VOICE.
        assertEquals(1, reports("type", GuardianReporting.TYPE_NO_VOICE));
        // The status broadcast must reach a receiver that stores true in the "wimax" preferences.
        context.sendBroadcast(new Intent("android.net.wimax.WIMAX_STATUS_CHANGED").putExtra("wimax_status", 3));
        app.settle();
        assertTrue(context.getSharedPreferences("wimax", Context.MODE_PRIVATE).getAll().containsValue(true));
    }

    @Test
    public void dataTestDuringACallAsksToEndTheCall() throws Exception {
        // An active call is set before the page opens, so the data test meets it on its first run.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        StartApp app = open("Device Guardian", "My device", "Connections", "Test data connection");
        // While the call lasts, the page asks to end it and shows no test result yet.
        assertTrue(app.screen(), app.screen().contains("End your call to run the connection test."));
        assertFalse(app.screen(), app.screen().contains("Your 3G connection test failed."));
        app.tap("OK");
        app.settle();
        // Dismissing the prompt finishes the test as failed.
        assertTrue(app.screen(), app.screen().contains("Your 3G connection test failed."));
    }

    @Test
    public void powerShowsBatteryAndAppliesAndRestoresSettings() throws Exception {
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]); // a phone lists its sync adapters
        StartApp app = open("Device Guardian", "My device", "Power");
        // A sticky broadcast is kept, so receivers registered later still get the latest battery
        // state.
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_HEALTH_OVERHEAT));
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Battery is overheating"));
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_HEALTH_GOOD));
        app.settle();
        // A second sticky broadcast replaces the first, and the warning must go away.
        assertFalse(app.screen(), app.screen().contains("Battery is overheating"));
        assertTrue(app.screen(), app.screen().contains("Not charging from the wall charger"));
        // The level reads 40% because the battery intent gives level 40 on a scale of 100.
        app.tap("40%");
        app.settle();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, last(app).getAction());
        // Apply leaves a manual step the app cannot change itself, shown as a tappable line.
        app.tap("Apply");
        app.settle();
        String manual = "Turn off GPS satellites in Location settings.";
        assertTrue(app.screen(), app.screen().contains(manual));
        app.tap(manual);
        app.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, last(app).getAction());
        // The finished page takes its dialog's window with it
        ShadowDialog.getLatestDialog().dismiss();
        // The phone reports its 4G radio, off, only after the settings were saved
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIMAX, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIMAX, 0, false, NetworkInfo.State.DISCONNECTED));
        // Power is opened again so the restore runs against the network state set above.
        assertTrue(app.screen(), app.tap("Power"));
        app.settle();
        assertTrue(app.screen(), app.tap("Restore my settings"));
        app.settle();
        assertTrue(app.screen(), app.tap("Restore"));
        app.settle();
        // The 4G radio saved as off must not be offered for turning on after the restore.
        assertFalse(app.screen(), app.screen().contains("Turn on 4G"));
    }

    /**
     * Level 40 of 100, plugged into AC, yet discharging, which the Power page shows as not
     * charging from the wall charger.
     */
    private static Intent battery(int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
    }

    @Test
    public void myDeviceAndResourcesShowEveryMountedCard() throws Exception {
        // Four directories are set up as mounted external cards, each with stats of 1000 blocks,
        // 250 free and 250 available.
        JSONArray cards = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            File card = new File(context.getFilesDir(), "card" + i);
            card.mkdirs();
            ShadowStatFs.registerStats(card, 1000, 250, 250);
            // Each card entry is an array of path, kind and label.
            cards.put(new JSONArray().put(card.getPath()).put("external").put("Card " + i));
            // A mount broadcast is sent for each card.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        }
        // The guardian data is replaced before launch, with the cards listed under the
        // "robolectric" key.
        GuardianData.setInstance(new GuardianData(context, new JSONObject().put("version", 3)
                .put("filesystems", new JSONObject().put("robolectric", cards))));
        StartApp app = open("Device Guardian", "My device");
        String screen = app.screen();
        for (String line : new String[] {"Battery level", "Protection", "Connected to", "CPU", "Card 3 storage"}) {
            assertTrue(screen, screen.contains(line));
        }
        // My device is expected to show up to Card 3 but not Card 4, which only the Resources page
        // lists.
        assertFalse(screen, screen.contains("Card 4 storage"));
        app.tap("Resources");
        app.settle();
        screen = app.screen();
        assertTrue(screen, screen.contains("Card 4"));
    }

    @Test
    public void mediaStorageKeepsItsFileCount() throws Exception {
        // Storage is mounted with registered stats so the media count can run and finish with zero
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        StartApp app = open("Device Guardian", "My device", "Resources");
        assertTrue(app.screen(), app.screen().contains("Total: 0 files"));
        // The counting task is kept in the activity's state holder under "storage_media.task".
        assertTrue(((DisplayableActivity) app.top()).getStateHolder().get("storage_media.task") != null);
    }

    @Test
    public void diagnosticsRunEachTest() throws Exception {
        StartApp app = open("Device Guardian", "My device", "Diagnostics");
        for (String result : new String[] {"Photo size:", "Location services are on.", "Bluetooth is off.",
                "Available memory:", "The sync settings", "Brightness:"}) {
            assertTrue(app.screen(), app.screen().contains(result));
        }
        StateHolder state = ((DisplayableActivity) app.top()).getStateHolder();
        // Each diagnostic keeps its task in the state holder under "diagnostic_" plus its name
        // plus ".task".
        for (String test : new String[] {"camera", "location", "bluetooth", "memory", "sync", "display"}) {
            assertTrue(test, state.get("diagnostic_" + test + ".task") != null);
        }
    }

    @Test
    public void firmwareActionsReachTheFirmware() throws Exception {
        // The taps run the three update actions in turn and then open the camera.
        StartApp app = open("Device Guardian", "My device", "Update profile", "Update coverage",
                "Update software", "Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, last(app).getAction());
        String log = ShadowLog.getLogsForTag("OMADM").toString();
        // The three update actions appear only as calls logged under the "OMADM" tag.
        assertTrue(log, log.contains("startCIDC") && log.contains("startCIPRL") && log.contains("startCIFUMO"));
    }
}
