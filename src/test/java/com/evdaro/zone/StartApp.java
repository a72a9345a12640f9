package com.evdaro.zone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.Prefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's start: boots the app from its manifest as a phone does, starts the launcher
 * activity (or the intent given in system properties), runs the activities and services that
 * the app starts and the main looper until idle, taps the given texts in order, then prints the
 * screen it ends on and writes it as a PNG.
 * <p>
 * Properties: start.action, start.data, start.type, start.component (an activity's class name),
 * start.extras ("key=value;key=value", string extras), start.taps ("text|text|…"; a text not on
 * the screen taps the options menu item of that title; "?query" searches in the action bar),
 * start.prefs ("key=value;key=value", string settings, e.g. a server URL; true and false are
 * switches), start.png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = {ManagedDialogShadow.class, InstallSessionShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> workers = new HashMap<>();
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    private int startId;
    /** The intents that the app started for other apps' activities, in order. */
    public final java.util.List<Intent> outside = new java.util.ArrayList<>();

    /** A phone creates the app's content providers as the process starts; Robolectric waits. */
    public StartApp() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        // The phone's media player plays the app's raw sounds; Robolectric's plays what it is told of.
        for (java.lang.reflect.Field sound : R.raw.class.getFields()) {
            int id = sound.getInt(null);
            if (app.getResources().getString(id).endsWith(".wav")) {
                try (InputStream in = new BufferedInputStream(app.getResources().openRawResource(id))) {
                    AudioInputStream audio = AudioSystem.getAudioInputStream(in);
                    int ms = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                            + app.getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(ms, 0));
                }
            }
        }
    }

    /**
     * The app as the launcher starts it, with its feed at the given URL, past the privacy
     * statement of the first launch.
     */
    public static StartApp launch(String feedUrl) throws Exception {
        new Prefs(RuntimeEnvironment.getApplication()).setBaseUrl(feedUrl);
        StartApp app = new StartApp();
        app.startActivity(app.app.getPackageManager().getLaunchIntentForPackage(app.app.getPackageName()));
        app.settle();
        app.tap("Accept");
        app.settle();
        return app;
    }

    @Test
    public void start() throws Exception {
        // The phone's settings, as a signed SET_PREF command leaves them in the default preferences;
        // true and false as the switches that a settings screen leaves.
        String prefs = System.getProperty("start.prefs", "");
        for (String pref : prefs.isEmpty() ? new String[0] : prefs.split(";")) {
            int eq = pref.indexOf('=');
            String key = pref.substring(0, eq);
            String value = pref.substring(eq + 1);
            SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
            (value.matches("true|false") ? editor.putBoolean(key, Boolean.parseBoolean(value)) : editor.putString(key, value)).commit();
        }
        // The phone's battery, storage and sync adapters, which Robolectric leaves empty
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        for (File disk : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory(),
                app.getFilesDir()}) {
            ShadowStatFs.registerStats(disk, 100000, 50000, 50000);
        }
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        Intent intent = startIntent();
        System.out.println("start: " + intent);
        startActivity(intent);
        settle();
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
            System.out.println("tap: " + tap);
            if (tap.startsWith("?") ? !search(tap.substring(1)) : !tap(tap)) {
                System.out.println("  no visible view shows '" + tap + "'");
            }
            settle();
        }
        System.out.print(screen());
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        writePng(png);
        System.out.println("screen written to " + png);
    }

    /** The screen that the user sees: the top activity, or a dialog shown over it. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (activity == null) {
            return "no activity is showing\n";
        }
        out.append("activity: ").append(activity.getClass().getName()).append('\n');
        out.append("title: ").append(activity.getTitle()).append('\n');
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        return out.toString();
    }

    /** Starts the given intent as the platform would, if it names one of the app's activities. */
    public Activity startActivity(Intent intent) throws Exception {
        Class<? extends Activity> activityClass = activityClass(intent);
        if (activityClass == null) {
            System.out.println("started outside the app: " + intent);
            outside.add(intent);
            return null;
        }
        if (!stack.isEmpty() && stack.peek().get().getClass() == activityClass
                && ((intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0
                || app.getPackageManager().getActivityInfo(new ComponentName(app, activityClass), 0).launchMode
                        == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            // The platform hands the intent to the activity on top (singleTop, or cleared to it)
            stack.peek().newIntent(intent);
            return stack.peek().get();
        }
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, intent).setup();
        stack.push(controller);
        return controller.get();
    }

    /**
     * Runs the main looper, the services and activities that the app starts, and the results
     * of its background work, until nothing more happens for a second (at most a minute).
     */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = runStarted();
            if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(100);
                // The phone's clock runs on too: what the app posted for later comes due
                Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
                if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + 100) {
                    quiet = 0;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    /** Taps the visible view that shows the text, or the list row that holds it. */
    public boolean tap(String text) {
        Activity activity = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        TextView view = find(root, text);
        if (view == null) {
            return tapMenu(activity, text);
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (child.isClickable()) {
                // A finger presses and lifts on the view before its click
                View.OnTouchListener touch = shadowOf(child).getOnTouchListener();
                if (touch != null) {
                    touch.onTouch(child, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    touch.onTouch(child, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                }
                return child.performClick();
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                return list.performItemClick(child, position, list.getItemIdAtPosition(position));
            }
        }
        return view.performClick();
    }

    /** Types the query into the search view of the top activity's action bar and submits it. */
    public boolean search(String query) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getActionView() instanceof SearchView) {
                item.expandActionView();
                ((SearchView) item.getActionView()).setQuery(query, true);
                return true;
            }
        }
        return false;
    }

    /** Opens the options menu (the phone's Menu key) and taps its visible item of that title. */
    private static boolean tapMenu(Activity activity, String text) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        if (!activity.onCreateOptionsMenu(menu) || !activity.onPrepareOptionsMenu(menu)) {
            return false;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && text.equals(String.valueOf(item.getTitle()))) {
                return activity.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    private boolean runStarted() throws Exception {
        boolean busy = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            busy = true;
            runService(service);
        }
        // An intent service works on its own thread, as on a phone, until it stops itself
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it = workers.entrySet().iterator();
                it.hasNext();) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> worker = it.next();
            if (shadowOf(worker.getValue().get()).getStopSelfId() == lastStartIds.get(worker.getKey())) {
                it.remove();
                worker.getValue().destroy();
            } else {
                busy = true;
                Thread.sleep(10);
            }
        }
        // Robolectric hands the started activities back last first; the phone starts them in order
        Deque<Intent> startedActivities = new ArrayDeque<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            startedActivities.push(started);
        }
        for (Intent next : startedActivities) {
            busy = true;
            System.out.println("started: " + next);
            startActivity(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            busy = true;
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause().stop().destroy();
            // An activity that finished itself under it is not shown again
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                Activity done = finished.get();
                try {
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(),
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                stack.peek().restart().resume();
            }
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.serviceInfo.name : null;
        if (name == null) {
            System.out.println("service outside the app: " + intent);
            return;
        }
        System.out.println("service: " + name);
        Class<?> serviceClass = Class.forName(name);
        if (IntentService.class.isAssignableFrom(serviceClass)) {
            ServiceController<? extends Service> worker = workers.get(serviceClass);
            if (worker == null) {
                worker = Robolectric.buildService((Class<? extends Service>) serviceClass, intent).create();
                workers.put(serviceClass, worker);
            }
            lastStartIds.put(serviceClass, ++startId);
            worker.withIntent(intent).startCommand(0, startId);
        } else {
            Robolectric.buildService((Class<? extends Service>) serviceClass, intent)
                    .create().startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) throws Exception {
        String name = null;
        if (intent.getComponent() != null) {
            if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                name = intent.getComponent().getClassName();
            }
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        return name == null ? null : (Class<? extends Activity>) Class.forName(name);
    }

    private Intent startIntent() {
        String action = System.getProperty("start.action");
        String component = System.getProperty("start.component");
        Intent intent;
        if (action == null && component == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(action);
            if (component != null) {
                intent.setClassName(app, component);
            }
        }
        String data = System.getProperty("start.data");
        String type = System.getProperty("start.type");
        if (data != null || type != null) {
            intent.setDataAndType(data == null ? null : Uri.parse(data), type);
        }
        String extras = System.getProperty("start.extras", "");
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(";")) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        return intent;
    }

    /** Turns the phone: the activity on top is made again from its saved state. */
    public void recreate() {
        stack.peek().recreate();
    }

    /** The activity on top, the one the screen shows. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.append(indent).append(text.replace("\n", "\n" + indent)).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = view instanceof AdapterView ? indent + "| " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, inner);
            }
        }
    }

    private void writePng(File file) throws Exception {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f,
                    (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
