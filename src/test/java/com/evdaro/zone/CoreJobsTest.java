/*
 * Exercises the core app end to end from a launch: feed refresh and the polling alarm, and reports
 * sent with the feed request. It also covers alerts and their notices, page navigation, actions
 * turned into intents, item search, the helper-app content provider, stored content and encrypted
 * preference commands. Most tests launch through StartApp against either the server from
 * WithStandInServer or a dead localhost port, tap items by their text and let the main looper
 * settle. They then check the screen, the alarm manager, notifications, toasts, the databases or
 * files. The private helpers find the feed alarm, read app files and queued reports, locate views
 * by text and build command intents.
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
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.CommandActivity;
import com.evdaro.psdg.android.commons.Constants;
import com.evdaro.zone.lib.core.AboutActivity;
import com.evdaro.zone.lib.core.AirplaneModeActivity;
import com.evdaro.zone.lib.core.FeedParser;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.FeedbackActivity;
import com.evdaro.zone.lib.core.GenericDialogActivity;
import com.evdaro.zone.lib.core.ListPageActivity;
import com.evdaro.zone.lib.core.PackBroadcastReceiver;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.ScrollViewPageActivity;
import com.evdaro.zone.lib.core.TiledPageActivity;
import com.evdaro.zone.lib.core.WebviewActivity;
import com.evdaro.zone.lib.core.ZoneRedirectLauncherActivity;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/**
 * The core's jobs as the user reaches them from the launch: content refresh and polling, the
 * reports that ride on the feed request, alerts, pages, actions, item search, the helper-app
 * content provider and signed commands.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CoreJobsTest extends WithStandInServer {

    /**
     * One hour in milliseconds, 3,600,000, used to check alarm trigger times.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The alarm that starts the next feed update. */
    private static ScheduledAlarm feedAlarm() {
        // Scans every scheduled alarm and reads the intent saved in its PendingIntent. The first
        // one whose component is FeedUpdateService is returned, and null when none is scheduled.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && FeedUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Reads a whole app-private file as UTF-8; the stream is closed even if reading fails.
     */
    private static String read(String file) throws Exception {
        try (InputStream in = context().openFileInput(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Opens the reporting database for one read and closes it in finally, so a failing read still
     * releases it.
     */
    private static List<ReportItem> queuedReports() {
        ReportingDB db = new ReportingDB(context());
        try {
            return db.getReportItems();
        } finally {
            db.close();
        }
    }

    @Test
    public void refreshBringsTheServersContentAndThePollFollows() throws Exception {
        // Port 1 gives a failing feed, so the app starts on its built-in content and schedules the
        // next poll about an hour out; the check allows 5 minutes either side of now plus
        // 3,600,000 ms.
        StartApp app = StartApp.launch("http://localhost:1/feed");
        assertTrue(app.screen(), app.screen().contains("Welcome"));
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(feedAlarm().triggerAtTime - (now + HOUR)) < 5 * 60 * 1000);

        // A pack-install broadcast for the zone pack pulls the next update forward to within 5
        // minutes of now.
        context().sendBroadcast(new Intent(PackBroadcastReceiver.ACTION_PACK_INSTALLED)
                .putExtra(PackBroadcastReceiver.EXTRA_PACK_ID, "zone"));
        app.settle();
        assertTrue(feedAlarm().triggerAtTime < now + 5 * 60 * 1000);

        // Only now does the feed point at the server, so this refresh is the first to succeed;
        // afterwards the next poll lies more than 12 hours ahead.
        new Prefs(context()).setBaseUrl(server.url("/feed"));
        app.tap("Refresh");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Refresh complete."));
        app.tap("OK");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Your zones"));
        assertTrue(feedAlarm().triggerAtTime > now + 12 * HOUR);
    }

    @Test
    public void feedErrorShowsTheAppsErrorAndKeepsTheContent() throws Exception {
        // Server content is loaded first and the feed URL is broken afterwards, so the refresh
        // fails while content already exists.
        StartApp app = StartApp.launch(server.url("/feed"));
        new Prefs(context()).setBaseUrl("http://localhost:1/feed");
        app.tap("Refresh");
        app.settle();
        // The expected text is the app's own content_update_error string, read from resources.
        assertEquals(context().getString(R.string.content_update_error), ShadowToast.getTextOfLatestToast());
        app.tap("OK");
        app.settle();
        // The failed refresh leaves the loaded zones in place.
        assertTrue(app.screen(), app.screen().contains("Your zones"));
    }

    @Test
    public void reportsRideOnTheNextRequestAndOnlyTheSentOnesAreCleared() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        app.tap("Refresh");
        app.settle();
        app.tap("OK");
        app.settle();
        // The refresh after opening Phone extras saves its request under REQUEST_FILENAME. That
        // request carries an entry with id main_core, and once the server accepted it no report is
        // left queued.
        assertTrue(read(FeedUpdateService.REQUEST_FILENAME).contains("id=\"main_core\""));
        assertTrue(queuedReports().isEmpty());

        // a report queued while a request that carried none is on its way stays for the next one
        FeedParser request = new FeedParser(context());
        request.createXmlRequest();
        ReportingDB.insert(context(), ReportItem.createWebviewLink("http://localhost:8080/", System.currentTimeMillis()));
        request.xmlRequestAccepted();
        assertEquals(1, queuedReports().size());
    }

    @Test
    public void alertsAreNoticedListedAndReportedOnce() throws Exception {
        // Starting on a dead URL and switching afterwards makes the alarm-driven update below the
        // first to reach the server.
        StartApp app = StartApp.launch("http://localhost:1/feed");
        new Prefs(context()).setBaseUrl(server.url("/feed"));
        // Sending the alarm's PendingIntent runs the feed update at once instead of waiting for
        // its trigger time.
        feedAlarm().operation.send();
        app.settle();
        NotificationManager notices = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notices).getAllNotifications();
        // the alerts' notice, and the update notice of the feed's app_version item
        assertEquals(2, posted.size());
        // The core notice's content intent is followed first, then the Notifications item opens
        // the alert list.
        shadowOf(notices).getNotification(com.evdaro.zone.lib.core.Notifier.CORE_NOTIFICATION_ID).contentIntent.send();
        app.settle();
        app.tap("Notifications");
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("Your zones are ready."));
        assertFalse(screen, screen.contains("Old offer"));

        // the same content sent again is no news: its notifications are not reported again
        new Prefs(context()).setLastAppVersionForContent(-1);
        app.tap("Refresh");
        app.settle();
        app.tap("OK");
        app.settle();
        // Every queued report is checked, so a repeated report of the welcome notification
        // anywhere in the queue fails the test.
        for (ReportItem report : queuedReports()) {
            assertFalse(report.getId(), "welcome".equals(report.getId()));
        }
    }

    @Test
    public void testContentStartsOnTilesThatCountTheUnviewedAlerts() throws Exception {
        // Test content is switched on before launch, and with it the launcher intent below opens
        // the tiled page.
        new Prefs(context()).setTestContent(true);
        StartApp app = StartApp.launch(server.url("/feed"));
        app.startActivity(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        app.settle();
        assertEquals(TiledPageActivity.class, app.top().getClass());
        ImageView alerts = (ImageView) app.top().findViewById(R.id.notification_button);
        // The notification button's drawable level carries the count of unviewed alerts: 2 before
        // the alert page is opened, 0 once it has been closed.
        assertEquals(2, alerts.getDrawable().getLevel());
        alerts.performClick();
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Test content is on."));
        app.top().finish();
        app.settle();
        assertEquals(0, alerts.getDrawable().getLevel());
    }

    @Test
    public void pagesOpenAsTheUserReachesThem() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        // Each page is opened by its text from the main list and closed with finish, so the next
        // tap lands on the main list again.
        app.tap("Device Guardian");
        app.settle();
        assertEquals(TiledPageActivity.class, app.top().getClass());
        app.top().finish();
        app.settle();

        app.tap("Settings");
        app.settle();
        String settings = app.screen();
        for (String zonePreference : new String[] {"Display notifications", "Installed apps reported",
                "Intercept care calls", "Diagnostic notifications"}) {
            assertTrue(settings, settings.contains(zonePreference));
        }
        app.tap("Automatic updates");
        // The preference is read straight after the tap, with no settle in between.
        assertTrue(new Prefs(context()).isAutoUpdateZone());
        app.top().finish();
        app.settle();

        app.tap("About");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Content version: 1"));
        // The About header is the parent of the view whose text is exactly About Zone.
        View header = (View) find(app.top().getWindow().getDecorView(), "About Zone").getParent();
        int width = app.top().getResources().getDisplayMetrics().widthPixels;
        // Touch-downs go to 10 px inside each third of the screen width at y = 10; for a width of
        // 720 px that is x = 10, 250 and 490. After them the About list offers Export data.
        for (int third = 0; third < 3; third++) {
            header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * third / 3 + 10, 10, 0));
        }
        app.settle();
        ListView rows = (ListView) app.top().findViewById(R.id.page_item_list);
        // ListView only lays out rows in view, so the list is scrolled to its last row before
        // tapping one of its final items by text.
        rows.setSelection(rows.getCount() - 1);
        app.settle();
        assertTrue(app.tap("Export data"));
        app.settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Data exported"));

        app.top().finish();
        app.settle();
        app.tap("Phone extras");
        app.settle();
        app.tap("Your account");
        app.settle();
        // Your account opens in the app's webview with this URL, checked before that page is
        // closed.
        assertEquals("http://localhost:8080/mdot/index.html", app.top().getIntent().getDataString());
        assertEquals(WebviewActivity.class, app.top().getClass());
        app.top().finish();
        app.settle();
        ListView extras = (ListView) app.top().findViewById(R.id.page_item_list);
        // The extras list is scrolled to its end as well, so Highlights is laid out before it is
        // tapped.
        extras.setSelection(extras.getCount() - 1);
        app.settle();
        app.tap("Highlights");
        app.settle();
        assertEquals(ScrollViewPageActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Plans and bills"));

        // a link that names a page opens it
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/zone?p=core_extras"))
                .setClass(context(), ZoneRedirectLauncherActivity.class));
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Search the zone"));
    }

    @Test
    public void launchInAirplaneModeShowsTheAirplaneScreen() throws Exception {
        Settings.System.putInt(context().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        StartApp app = StartApp.launch(server.url("/feed"));
        assertEquals(AirplaneModeActivity.class, app.top().getClass());
    }

    @Test
    public void quitOnTheAirplaneScreenQuitsTheApp() throws Exception {
        Settings.System.putInt(context().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        StartApp app = StartApp.launch(server.url("/feed"));
        assertTrue(app.tap("Quit"));
        app.settle();
        assertNull(app.screen(), app.top());
    }

    @Test
    public void itemSearchFindsFeedItemsAndOpensThem() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        app.tap("Search the zone");
        app.settle();
        assertTrue(app.search("battery"));
        app.settle();
        String results = app.screen();
        assertTrue(results, results.contains("Battery details"));
        // Featured app does not match the query and must be missing from the results.
        assertFalse(results, results.contains("Featured app"));
        app.search("feedback");
        app.settle();
        app.tap("Send feedback");
        app.settle();
        assertEquals(FeedbackActivity.class, app.top().getClass());
    }

    @Test
    public void screensThatOnlyTheFeedOpens() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Phone extras");
        app.settle();
        app.tap("Send feedback");
        app.settle();
        ((EditText) app.top().findViewById(R.id.commentText)).setText("Works well");
        app.tap("Submit");
        app.settle();
        app.tap("Rate the zone");
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Rate this app"));
        app.tap("Cancel");
        app.top().finish();
        app.settle();
        assertEquals("Works well\n", read(FeedbackActivity.FEEDBACK_RATING_FILENAME));

        LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, Find a store still ends in an outside VIEW intent
        // whose data mentions Store.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.tap("Find a store");
        app.settle();
        // The last outside intent is taken, since earlier steps may have added others.
        Intent maps = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().contains("Store"));
    }

    @Test
    public void actionsBuildTheIntentsTheirNamesSay() throws Exception {
        StartApp.launch("http://localhost:1/feed");
        Context context = context();
        Action action = Action.instance();
        Prefs prefs = new Prefs(context);
        prefs.setMdn("9135550100");

        // %MDN% in a web link is replaced with the stored MDN, so account?mdn=%MDN% becomes
        // account?mdn=9135550100.
        Intent web = action.createIntent(context, new Params("web", "http://localhost:8080/account?mdn=%MDN%", null, null, null));
        assertEquals("http://localhost:8080/account?mdn=9135550100", web.getDataString());
        // An sms link becomes a SENDTO intent with the smsto scheme, and the third parameter
        // becomes the sms_body extra.
        Intent sms = action.createIntent(context, new Params("sms", "sms:5550100", "Hello", null, null));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        Intent page = action.createIntent(context, new Params("page", "main", null, null, null));
        assertEquals(ListPageActivity.class.getName(), page.getComponent().getClassName());
        // A page id that is not in the content gives the generic dialog instead of a list page.
        Intent missing = action.createIntent(context, new Params("page", "no_such_page", null, null, null));
        assertEquals(GenericDialogActivity.class.getName(), missing.getComponent().getClassName());
        Intent activity = action.createIntent(context, new Params("activity", AboutActivity.class.getName(), "x", null, null));
        assertEquals(AboutActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(Intent.ACTION_WEB_SEARCH, action.createIntent(context, new Params("search", "zone", null, null, null)).getAction());

        // a media app that is installed gets its content with the type its launcher declares
        IntentFilter music = new IntentFilter(Intent.ACTION_VIEW);
        music.addDataType("application/x-sprint-music");
        music.addDataScheme("http");
        music.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName player = new ComponentName("com.evdaro.android.musicplus2033", "com.evdaro.android.musicplus2033.Player");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(player, music);
        Intent song = action.createIntent(context, new Params("sprint-music", "http://localhost:8080/music/1", null, null, null));
        assertEquals("application/x-sprint-music", song.getType());
        assertEquals("http://localhost:8080/music/1", song.getDataString());
        // With no handler registered for it here, the youtube action ends at the store listing of
        // the YouTube app.
        Intent video = action.createIntent(context, new Params("youtube", "vnd.youtube:abc", null, null, null));
        assertEquals("market://details?id=com.google.android.youtube", video.getDataString());
    }

    @Test
    public void helperAppsReadItemsNotificationsAndViews() throws Exception {
        StartApp.launch(server.url("/feed"));
        ContentResolver resolver = context().getContentResolver();
        // The provider answers queries on the notifications table; the feed's content holds one
        // notification.
        try (Cursor notifications = resolver.query(AuxillaryContentDBProviderMetaData.NotificationsTableMetaData
                .getContentType(), null, null, null, null)) {
            assertEquals(1, notifications.getCount());
        }
        // The selection is a whole SQL query: notifications with no row of type notification in
        // user_views, that is, not yet viewed. One is left after launch.
        try (Cursor unseen = resolver.query(AuxillaryContentDBProviderMetaData.DistinctNotificationsTableMetaData
                .getContentType(), null, "select id from notifications as A where not exists"
                + " (select * from user_views as B where B.id = A.id and B.type = 'notification')", null, null)) {
            assertEquals(1, unseen.getCount());
        }
        // The launch itself already recorded at least one view.
        try (Cursor views = resolver.query(AuxillaryContentDBProviderMetaData.UserViewsTableMetaData.getContentType(),
                null, null, null, null)) {
            assertTrue(views.getCount() > 0);
        }
    }

    @Test
    public void storedContentKeepsWhatTheFeedSays() throws Exception {
        StartApp.launch(server.url("/feed"));
        ContentDB db = new ContentDB(context());
        Content content;
        try {
            // loadContent rebuilds the content the launch stored; the database is closed even if
            // loading throws.
            content = db.loadContent();
        } finally {
            db.close();
        }
        Page extras = content.getPage("core_extras");
        // The extras page keeps its image and has no stylesheet of its own, while its search item
        // names the main stylesheet.
        assertNotNull(extras.getImage());
        assertNull(extras.getStylesheet());
        assertEquals("main", extras.getItem("core_search").getStylesheet().getId());
        // The notification's expiration is stored exactly as the feed gives it.
        assertEquals(4102444799000L, content.getNotifications().get(0).getExpiration());
    }

    @Test
    public void signedCommandsChangeThePreferences() throws Exception {
        StartApp app = new StartApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // The command is handled during startActivity itself, so the preference is read with no
        // settle in between.
        app.startActivity(command("[{\"cmd\":\"com.evdaro.psdg.SET_PREF\",\"key\":\"testContent\",\"type\":\"boolean\",\"value\":\"true\"}]", projectKey()));
        assertTrue(prefs.getBoolean("testContent", false));
        // A fresh 2048-bit RSA key is one the app does not know, so its removal command must leave
        // the preference in place.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String remove = "[{\"cmd\":\"com.evdaro.psdg.REMOVE_PREF\",\"key\":\"testContent\"}]";
        app.startActivity(command(remove, generator.generateKeyPair().getPrivate()));
        assertTrue(prefs.contains("testContent"));
        // The same removal sent under the project key is carried out.
        app.startActivity(command(remove, projectKey()));
        assertFalse(prefs.contains("testContent"));
    }

    /**
     * Encrypts the command JSON with the private key under RSA/ECB/PKCS1Padding and puts it in
     * EXTRA_COMMAND as URL-safe Base64 with no line breaks. doFinal handles a single RSA block, so
     * the JSON must fit within the key size less 11 bytes, which is 245 bytes for a 2048-bit key.
     */
    private static Intent command(String commands, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new Intent(context(), CommandActivity.class).putExtra(Constants.EXTRA_COMMAND,
                Base64.encodeToString(cipher.doFinal(commands.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP));
    }

    /**
     * Loads the PKCS#8 DER private key from the class-path resource; the stream is closed after
     * reading.
     */
    private static PrivateKey projectKey() throws Exception {
        try (InputStream in = CoreJobsTest.class.getResourceAsStream("/prefs_signing_private.der")) {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes()));
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text.
     * It checks the view itself before its children, returns the first match in child order, and
     * returns null when none matches; views that are not groups skip the loop.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
