/*
 * Runs the self-care diagnostics end to end under Robolectric and checks the status each test case
 * records. Each test boots the app with StartApp, either a full launch against the test server's
 * feed or only its content providers, then starts a run by launch, alarm, service intent, battery
 * broadcast, boot receiver or a direct execute, and lets settle run the services and looper work
 * that follow. Results are read back through the ResultsController instance, and notifications
 * through SelfCareContentProvider. The @Before step fixes the battery and storage that several
 * checks report on, so their statuses and the dashboard's figures are predictable.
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
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.deviceauth.Util;
import com.evdaro.zone.lib.selfcare.utils.Utils;
import com.evdaro.zone.lib.selfcare.core.DeleteNotificationPageActivity;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProviderMetaData;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareBootCompleteReceiver;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareEventService;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareService;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase403;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The self-care diagnostics: test runs, schedules, the results upload, the dashboards and the
 * self-care notifications, from the app's start with the stand-in server.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SelfCareDiagnosticsJobsTest extends WithStandInServer {

    /**
     * The service action that runs only the test cases named in the dtc_key string-list extra,
     * each entry built by selected().
     */
    private static final String EXECUTE_SELECTED = "com.evdaro.zone.action.EXECUTE_SELECTED_TESTCASES";

    /**
     * The same Application that StartApp gets from RuntimeEnvironment, so broadcasts, storage
     * stats and settings made here reach the app under test.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** The phone: its battery (the platform's sticky broadcast) and storage 90 % used. */
    @Before
    public void phone() {
        battery(BatteryManager.BATTERY_HEALTH_GOOD);
        // 1000 blocks in all, with 100 free and 100 available, gives 900 of 1000 used, the 90 %
        // that the dashboard test expects.
        ShadowStatFs.registerStats(context.getFilesDir(), 1000, 100, 100);
    }

    /**
     * Level 80 on a scale of 100 while discharging; only the health varies between calls.
     */
    private void battery(int health) {
        // Being sticky, the intent reaches receivers registered later too; sending it again
        // replaces it and is delivered to the receivers already registered.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** The latest result of each test case, as the dashboards read them. */
    private Map<String, ResultsController.ResultsContainer> results() {
        // The read comes first so that the container reflects what the latest run stored;
        // getResultContainer alone returns the controller's held map.
        ResultsController.getInstance().getLastChangedRecord(context);
        return ResultsController.getInstance().getResultContainer();
    }

    private String status(String caseId) {
        ResultsController.ResultsContainer rc = results().get(caseId);
        // Null when the case has no recorded result, which the tests use to assert that a case
        // reported nothing.
        return rc == null ? null : rc.getTestStatus();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : alarms()) {
            // Alarms are told apart only by the action of the intent saved in their PendingIntent;
            // calling equals on the argument keeps a null saved action from throwing, and the
            // first match wins.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static String selected(String... caseAndParams) throws Exception {
        // One dtc_key entry: {"key":"999"} for selected("999"); a second argument is added under
        // "params" as a JSON string, not a nested object.
        JSONObject key = new JSONObject().put("key", caseAndParams[0]);
        if (caseAndParams.length > 1) {
            key.put("params", caseAndParams[1]);
        }
        return key.toString();
    }

    @Test
    public void launchRunsEveryTestCaseAgainstTheDvpCheck() throws Exception {
        // launch returns only after the privacy statement is accepted and the app has settled, so
        // the start-up run has finished before any status is read.
        StartApp.launch(server.url("/feed"));
        // 400 reached the DVP stand-in, whose table holds newer software than the phone's
        assertEquals("PASS", status("400"));
        assertEquals("PASS", status("401"));
        assertEquals("WARNING", status("403"));
        assertEquals("WARNING", status("700"));
        assertEquals("PASS", status("901"));
        assertNotNull(status("402"));
        assertNotNull(status("903"));
        // once a run
        ResultsController.getInstance().readOrderedResults(context, "400");
        // readOrderedResults loads the history of case 400; one entry shows that the launch ran it
        // a single time.
        assertEquals(1, ResultsController.getInstance().getOrderedResultContainer().size());
    }

    @Test
    public void softwareCheckWarnsOfAnUpdateThatExtendsThePhonesVersion() throws Exception {
        // Only opens the app's content providers, enough to run a test case directly without any
        // activity.
        new StartApp();
        // swVer is the phone's Build.DISPLAY with ".1" appended, so the offered version is the
        // installed one extended by one more part.
        new TestCase403("swVer=" + Build.DISPLAY + ".1\nswMessage=An update is ready.\nswMOD=fumo",
                new com.evdaro.zone.lib.core.data.Notification("403", null, null, null, null, null, null, null, 3600000, null))
                .execute(context, null);
        // No settle is needed: the result is stored by the time execute returns.
        assertEquals("WARNING", status("403"));
    }

    @Test
    public void selectedTestCasesReportTheEventsPushedToThem() throws Exception {
        StartApp app = new StartApp();
        long now = System.currentTimeMillis();
        ArrayList<String> keys = new ArrayList<String>();
        // The 1005 event carries HTTP code 503, which must appear in that case's result text.
        keys.add(selected("1005", "{\"timestamp\":" + now + ",\"dataStatus\":4,\"httpCode\":503}"));
        keys.add(selected("1010", "{\"timestamp\":" + now + ",\"dataStatus\":2}"));
        keys.add(selected("999"));
        // startService only records the intent; settle picks it up and runs SelfCareService, so it
        // must come before the assertions.
        context.startService(new Intent(context, SelfCareService.class).setAction(EXECUTE_SELECTED)
                .putStringArrayListExtra("dtc_key", keys));
        app.settle();
        assertEquals("WARNING", status("1005"));
        assertTrue(results().get("1005").getResult().contains("503"));
        // a data connection that succeeded is no problem to report
        assertNull(status("1010"));
    }

    @Test
    public void testCaseAlarmRunsItsCases() throws Exception {
        StartApp app = new StartApp();
        // The action's suffix is the repeat interval, 86400000 ms (one day), and the alarm's own
        // interval must match it.
        ScheduledAlarm daily = alarm("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED_86400000");
        assertEquals(86400000L, daily.interval);
        assertNotNull(alarm("com.evdaro.zone.action.SELFCARE_REPORT_DTC_RESULTS"));
        // Sending the PendingIntent posts the broadcast; idling the main looper delivers it, then
        // settle runs the services the receiver starts.
        daily.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        app.settle();
        assertEquals("WARNING", status("700"));
        assertEquals("PASS", status("400"));
    }

    @Test
    public void bootRestartsEventServiceAndAlarms() throws Exception {
        AlarmManager am = context.getSystemService(AlarmManager.class);
        // All alarms are cancelled first, so any found afterwards can only have been set by the
        // boot receiver.
        for (ScheduledAlarm alarm : alarms()) {
            am.cancel(alarm.operation);
        }
        new SelfCareBootCompleteReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService returns the first service intent recorded, so the event service
        // must be the first one the receiver starts.
        assertEquals(SelfCareEventService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertNotNull(alarm("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED_86400000"));
        assertNotNull(alarm("com.evdaro.zone.action.SELFCARE_REPORT_DTC_RESULTS"));
    }

    @Test
    public void batteryProblemRunsQueuedTestCasesOnce() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        // The overheating health reaches the app's battery receiver as a changed sticky broadcast.
        battery(BatteryManager.BATTERY_HEALTH_OVERHEAT);
        Thread.sleep(500);
        app.settle();
        assertEquals("WARNING", status("1000"));
        assertEquals("WARNING", status("903"));
        // handed on, so a later event sends only its own cases
        assertNull(SelfCareEventService.popTestCase(0));
    }

    @Test
    public void reportAlarmUploadsTheResults() throws Exception {
        new com.evdaro.zone.lib.core.Prefs(context).setNai("diag@example.com");
        StartApp app = StartApp.launch(server.url("/feed"));
        alarm("com.evdaro.zone.action.SELFCARE_REPORT_DTC_RESULTS").operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        app.settle();
        String held;
        // The server is asked for what it holds for this phone, keyed by the app's encryption key
        // in the nai parameter; the "\\A" delimiter makes next() return the whole body as one
        // token.
        try (Scanner in = new Scanner(new URL(server.url("/dtc/results?nai=" + Util.getEncryptionKey(context)))
                .openStream()).useDelimiter("\\A")) {
            held = in.next();
        }
        // The body is the failure message, so a mismatch shows what was uploaded.
        assertTrue(held, held.contains("\"sqlite\":\"true\"") && held.contains("\"model\":\"robolectric\""));
        // the results stay where the dashboards read them
        assertEquals("PASS", status("400"));
    }

    @Test
    public void dashboardsShowTheLatestResults() throws Exception {
        // the phone's line and its message store, with no test message in it
        new com.evdaro.zone.lib.core.Prefs(context).setMdn("9135550123");
        shadowOf(context.getContentResolver()).setCursor(Uri.parse("content://sms"), new BaseCursor() {
            @Override public boolean moveToNext() { return false; }
            @Override public void close() { }
        });
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Self-care");
        app.settle();
        app.tap("Phone checks");
        app.settle();
        String screen = app.screen();
        // StartApp.screen indents the rows of a list with "  | ", so a row's title and value sit
        // on consecutive lines; the 90 % comes from the storage set in phone().
        assertTrue(screen, screen.contains("Total storage used\n  | 90% | 3.69 MB"));
        // the overview's labels: title, text, header, extra
        assertTrue(screen, screen.contains("Reviewed\n  | Today"));
        // the other page, as its row on the self-care page opens it
        app.startActivity(Action.instance().createIntent(context, new Params("page", "selfcare_network", null, null, null)));
        app.settle();
        screen = app.screen();
        // the software update that 403 found, on its row and as the data row's badge
        assertTrue(screen, screen.contains("Update Now"));
        // In DOTALL mode the pattern needs a row reading "Connected", any single line, then a line
        // holding 1, the badge count.
        assertTrue(screen, screen.matches("(?s).*\\| Connected\n  \\| [^\n]*\n  \\| 1\n.*"));
        // a messaging test that fails (no answer within its time) is reported to the diagnostics
        app.tap("Test");
        app.settle();
        // Advances the main looper's clock 41 seconds, past the messaging test's wait, so its
        // no-answer path runs; settle alone moves time only in 100 ms steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        app.settle();
        assertEquals("WARNING", status("1007"));
    }

    @Test
    public void problemNoticeOpensNotificationsWhichDelete() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        List<Notification> tray = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // the problem notice, and the update notice of the feed's app_version item
        assertEquals(2, tray.size());
        // The self-care notice is posted under the resource id R.string.notification_id, used here
        // as the notification id.
        Notification notice = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(com.evdaro.zone.lib.selfcare.R.string.notification_id);
        // Starts the intent saved in the notice's PendingIntent, as a tap on the notice would.
        app.startActivity(shadowOf(notice.contentIntent).getSavedIntent());
        app.settle();
        assertTrue(app.screen(), app.screen().contains("App Storage"));
        // tap returns false when no visible view shows the text and no menu item has that title,
        // so this asserts that the Delete control exists.
        assertTrue(app.tap("Delete"));
        app.settle();
        // the "Select all" box, as its row sends it
        app.startActivity(new Intent(context, DeleteNotificationPageActivity.class).putExtra("check_all", "check_all"));
        app.settle();
        app.tap("Delete");
        app.settle();
        assertFalse(app.screen(), app.screen().contains("App Storage"));
        // No notification of case 700 is left in the provider after the page's delete.
        assertEquals(0, SelfCareContentProvider.getNotificationCount(context, "700", true));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void deleteTakesEveryNotificationButTheUntickedOne() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        Notification notice = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(com.evdaro.zone.lib.selfcare.R.string.notification_id);
        app.startActivity(shadowOf(notice.contentIntent).getSavedIntent());
        app.settle();
        assertTrue(app.tap("Delete"));
        app.settle();
        // the "Select all" box on the header row, then the box of the Memory row cleared again
        ListView list = (ListView) app.top().findViewById(com.evdaro.zone.lib.selfcare.R.id.page_item_list);
        // Child 0 of the list is the header row, whose checkbox selects every row.
        list.getChildAt(0).findViewById(com.evdaro.zone.lib.selfcare.R.id.feature_checkbox).performClick();
        app.settle();
        // Child 2 is checked by its title before its box is cleared, so a change in row order
        // fails here rather than in the delete.
        View memory = list.getChildAt(2);
        assertEquals("Memory", ((TextView) memory.findViewById(com.evdaro.zone.lib.selfcare.R.id.feature_title))
                .getText().toString());
        memory.findViewById(com.evdaro.zone.lib.selfcare.R.id.feature_checkbox).performClick();
        app.settle();
        // the list is longer than the screen: a page down and back up, its rows shown anew
        list.scrollListBy(list.getHeight());
        app.settle();
        list.scrollListBy(-list.getHeight());
        app.settle();
        app.tap("Delete");
        app.settle();
        // the header row and the Memory row are left
        String screen = app.screen();
        // Only the header and the Memory row remain; every other notification was deleted.
        assertEquals(screen, 2, list.getAdapter().getCount());
        assertTrue(screen, screen.contains("Memory"));
        assertEquals(0, SelfCareContentProvider.getNotificationCount(context, "700", true));
    }

    @Test
    public void notificationWindowComparesTimesNotText() throws Exception {
        new StartApp();
        TimeZone zone = TimeZone.getDefault();
        try {
            // 11:xx on the phone's clock, and a warning from two hours before (9:xx)
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // (11 - utcHour + 36) % 24 - 12 lies in -12..11 and is congruent to 11 - utcHour: with
            // utcHour 15 it gives 32 % 24 - 12 = -4, "GMT-04:00", where the local hour is 11.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (11 - utcHour + 36) % 24 - 12)));
            // Two hours earlier, 9:xx on the same clock, so the warning and the current time have
            // formatted hours of different lengths.
            long then = System.currentTimeMillis() - 2 * 3600 * 1000;
            ContentValues values = new ContentValues();
            values.put("id", "903");
            values.put("status", "WARNING");
            values.put("viewed", false);
            values.put("time_stamp", then);
            // As text, "9:xx" sorts after "11:xx", so comparing date_stamp strings would put the
            // warning after the present; comparing time_stamp values does not.
            values.put("date_stamp", Utils.dateString(then, "MM/dd h:mm"));
            context.getContentResolver().insert(
                    SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType(), values);
            // A count of 1 shows that the warning fell inside the notification window.
            assertEquals(1, SelfCareContentProvider.getNotificationCount(context, "903", true));
        } finally {
            // TimeZone.setDefault changes the whole JVM, so the old zone is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rescheduleCancelsTheGlobalAlarm() throws Exception {
        new StartApp();
        // The schedule file is written where DTFInfo reads it: schedule enabled, with a frequency
        // of 3600000 ms.
        try (FileOutputStream out = context.openFileOutput(DTFInfo.getPath(), 0)) {
            out.write("{\"version\":2,\"dtf_schedule\":{\"enabled\":true,\"frequency\":3600000}}".getBytes());
        }
        DTFInfo.initialize(context, false);
        // With that schedule loaded, the global alarm is set under the action without an interval
        // suffix.
        SelfCareBootCompleteReceiver.scheduleDTC(context);
        assertNotNull(alarm("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED"));
        // Initialising again with true and rescheduling leaves no global alarm.
        DTFInfo.initialize(context, true);
        SelfCareBootCompleteReceiver.scheduleDTC(context);
        assertNull(alarm("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED"));
    }
}
