/*
 * Drives the entertainment zone end to end under Robolectric against the server provided by
 * WithStandInServer. Each test launches or prepares the app through StartApp, taps its way to a
 * page and calls settle so queued work runs. It then checks the screen text or the intent that
 * left the app, read from the shadow's started activities or from the last entry of
 * StartApp.outside. Pictures are checked by drawing an ImageView's drawable and reading its centre
 * colour. Helpers register viewer apps so outgoing links resolve, and rebuild an activity from
 * saved state to imitate a rotation.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.entertainment.widget.EzAppWidgetProvider;
import com.evdaro.zone.lib.entertainment.widget.MusicAppWidgetProvider;
import com.evdaro.zone.lib.entertainment.widget.TV4x2WidgetProvider;
import com.evdaro.zone.sprint.dev.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Entertainment: the banners, the content launcher, the home-screen shortcut, the music search,
 * the home-screen widgets and the app search suggestions.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntertainmentJobsTest extends WithStandInServer {

    /**
     * Extra key under which a banner's click intent names the page it opens, compared with values
     * such as "zone_ent_music".
     */
    private static final String PAGE = "com.evdaro.extra.CONTENT_PAGE";

    /**
     * One application for the whole test, so shadowOf(context) collects every started activity and
     * broadcast in order.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** The launch, then the entertainment page, past the shortcut question. */
    private static StartApp entertainment() throws Exception {
        // The feed URL comes from the server shared through WithStandInServer.
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Entertainment");
        app.settle();
        // The first entry to Entertainment asks about a home-screen shortcut, so it is declined
        // here; without this tap the question would cover the page the tests look at.
        app.tap("Not now");
        app.settle();
        return app;
    }

    /** The colour at the middle of what the view shows. */
    private static int colour(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A fixed 40 by 40 ARGB_8888 bitmap and matching bounds make any drawable fill the same
        // area, whatever its intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        // Masking drops the alpha byte, so an opaque pixel 0xFF28963C gives 0x28963C, and
        // toHexString turns that into "28963c".
        return bitmap.getPixel(20, 20) & 0xFFFFFF;
    }

    /** Taps the view (a row of a gallery through its item click) and gives what it started. */
    private Intent click(View view) {
        // A row inside an AdapterView answers through the list's item listener rather than its own
        // click listener, so the click goes through performItemClick with the row's position and
        // an id of 0.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // getNextStartedActivity takes the intent off the shadow's queue, so each click reads only
        // what it started; if nothing started, the result is null and the caller's next call on it
        // throws.
        return shadowOf(context).getNextStartedActivity();
    }

    /** Each banner shows its sub items' pictures from the stand-in, and a tap runs their action. */
    @Test
    public void bannersShowServerImagesAndRunTheirActions() throws Exception {
        // The page is the one left open after entertainment() declines the shortcut question.
        Activity page = entertainment().top();
        // view id, child (-1 the view itself), the colour of the stand-in's picture, the page a tap opens
        Object[][] banners = {
            {R.id.flipper, 0, 0xE67814, "zone_ent_music"},
            {R.id.gallery, 0, 0xC81E28, "zone_ent_tv"},
            {R.id.coverflow, 0, 0x1E50C8, "zone_ent_music"},
            {R.id.twobyone_left_square, -1, 0x009696, "zone_ent_tv"},
            {R.id.twobyone_right_square, -1, 0xF0C800, "zone_ent_music"},
            {R.id.twobyone_left_flipper, 0, 0xE650A0, "zone_ent_music"},
            {R.id.twobyone_right_flipper, 0, 0x785028, "zone_ent_tv"},
            {R.id.feature_icon, -1, 0xFF3C3C, "zone_ent_music"},
        };
        // Each row is checked for its picture first and then for the page its tap opens.
        for (Object[] banner : banners) {
            View view = page.findViewById((Integer) banner[0]);
            // A negative child index means the id names the ImageView itself; otherwise the shown
            // picture is the container's first child.
            ImageView image = (ImageView) ((Integer) banner[1] < 0 ? view : ((ViewGroup) view).getChildAt(0));
            // Both sides go through toHexString, so leading zeros drop alike: 0x009696 gives
            // "9696" on each side.
            assertEquals("colour of " + banner[0], Integer.toHexString((Integer) banner[2]),
                    Integer.toHexString(colour(image)));
            assertEquals(banner[3], click(image).getStringExtra(PAGE));
        }
        // The ad banner opens a link as intent data instead of a PAGE extra, so its check reads
        // getDataString.
        ImageView ad = (ImageView) page.findViewById(R.id.banner_image);
        assertEquals("28963c", Integer.toHexString(colour(ad)));
        assertEquals("http://localhost:8080/apps", click(ad).getDataString());
    }

    /** The activity made anew from its saved state, as a rotation does. */
    private static void rotate(Activity activity) {
        Bundle state = new Bundle();
        // Saving through Instrumentation runs the activity's own onSaveInstanceState into the
        // bundle.
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        // A fresh instance of the same class gets the old intent, and setup(state) takes it
        // through create, start and resume with the saved bundle restored.
        Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state);
        // Idling the main looper runs work the new instance posted while restoring.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app on the phone that views links of the scheme (and type). */
    private void install(String pkg, String scheme, String type) throws Exception {
        // The component only needs to exist in the package manager for the filter to be attached
        // to it.
        ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity only matches filters that declare CATEGORY_DEFAULT, so without it
        // the link would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // With a MIME type in the filter, only intents that carry a matching type resolve to this
        // viewer; with null, the scheme alone decides.
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** The music page's promo asks which app plays it, also after a rotation, and opens that one. */
    @Test
    public void contentLauncherOpensChosenAppWithDeepLink() throws Exception {
        // Only one of the offered apps is installed, yet the chooser checked below still lists the
        // others by name.
        install("com.rhapsody", "rhapsody", null);
        StartApp app = entertainment();
        // The click only records the intent in the shadow, so it is started through StartApp to
        // really open the music page.
        app.startActivity(click(app.top().findViewById(R.id.feature_icon)));
        app.settle();
        ((ViewGroup) app.top().findViewById(R.id.flipper)).getChildAt(0).performClick();
        app.settle();
        // Rotating while the chooser shows checks that it survives the activity being rebuilt from
        // saved state.
        rotate(app.top());
        String screen = app.screen();
        assertTrue(screen, screen.contains("Listen now results"));
        assertTrue(screen, screen.contains("Slacker") && screen.contains("Spotify"));
        app.tap("Rhapsody");
        app.settle();
        // The last outgoing intent must be the chosen app's deep link.
        assertEquals("rhapsody://album/1", app.outside.get(app.outside.size() - 1).getDataString());
    }

    /** The shortcut question comes once (also after a rotation); the shortcut opens the zone. */
    @Test
    public void shortcutAskedOnceOpensEntertainment() throws Exception {
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Entertainment");
        app.settle();
        // The rotation happens while the shortcut question is on screen, so the question must be
        // rebuilt once and not asked again.
        rotate(app.top());
        app.tap("Add");
        app.settle();
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        // The last broadcast is the shortcut install request made by the "Add" tap.
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // Starting the shortcut's inner intent does what the home screen would do when the
        // shortcut is tapped.
        app.startActivity((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("Movies"));
        // Reopening the zone through the shortcut must not bring the question back.
        assertTrue(screen, !screen.contains("Add a shortcut"));
    }

    /** A search on the music page opens the music app's search. */
    @Test
    public void musicSearchOpensMusicApp() throws Exception {
        // This viewer declares both a scheme and a MIME type, so the search intent must carry that
        // type to resolve.
        install("com.evdaro.android.musicplus2033", "sprint-music", "application/x-sprint-music");
        StartApp app = entertainment();
        app.startActivity(click(app.top().findViewById(R.id.feature_icon)));
        app.settle();
        app.top().findViewById(R.id.actionbar_search_button).performClick();
        SearchView search = (SearchView) app.top().findViewById(R.id.actionbar_search_view);
        // Passing true submits the query; the expected link shows the outer spaces trimmed and the
        // inner space encoded as a plus sign.
        search.setQuery(" rock band ", true);
        app.settle();
        assertEquals("sprint-music:search?q=rock+band", app.outside.get(app.outside.size() - 1).getDataString());
    }

    /** Each home-screen widget shows its feed's pictures and its buttons open their links, reported. */
    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void widgetsShowTheirFeedsAndOpenTheirLinks() throws Exception {
        // Both viewers are needed because the widgets' buttons open links of both schemes.
        install("com.mobitv.client.sprinttvng", "sprinttv", "Application/x-pcs-mcd+xml");
        install("com.evdaro.android.musicplus2033", "sprint-music", "application/x-sprint-music");
        // The instance is used only for settle and outside; no screen is launched.
        StartApp app = new StartApp();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // provider, layout, picture, its colour, the button over it, the link it opens
        Object[][] widgets = {
            {TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout, R.id.btn_tv_src, 0x5A1E78,
                R.id.btn_tv_src_mask, "sprinttv://vod/2001"},
            {MusicAppWidgetProvider.class, R.layout.music_widget_layout, R.id.iv_zone_music_album, 0x3232A0,
                R.id.btn_zone_music_album_mask, "sprint-music:song/4001"},
            {EzAppWidgetProvider.class, R.layout.ent_widget_layout, R.id.iv_ezme_free_song, 0x3232A0,
                R.id.btn_ezme_free_song, "sprint-music:song/4001"},
        };
        for (Object[] widget : widgets) {
            @SuppressWarnings("unchecked")
            int id = shadowOf(manager).createWidget((Class<? extends android.appwidget.AppWidgetProvider>) widget[0],
                    (Integer) widget[1]);
            // the widget's update works in the background until it has all its pictures
            View view = shadowOf(manager).getViewFor(id);
            ImageView picture = (ImageView) view.findViewById((Integer) widget[2]);
            // Polls at most 100 times with 100 ms sleeps, about ten seconds; the view is fetched
            // again each pass because a later update may replace it.
            for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
                Thread.sleep(100);
                app.settle();
                view = shadowOf(manager).getViewFor(id);
                picture = (ImageView) view.findViewById((Integer) widget[2]);
            }
            // A picture still empty after the loop makes colour fail on its null drawable.
            assertEquals(Integer.toHexString((Integer) widget[3]), Integer.toHexString(colour(picture)));
            // The button lies over the picture, so a tap on it stands for a tap on the picture.
            view.findViewById((Integer) widget[4]).performClick();
            app.settle();
            // Two rows open the same song link from different widgets.
            assertEquals(widget[5], app.outside.get(app.outside.size() - 1).getDataString());
        }
        List<String> reports = new ArrayList<>();
        for (ReportItem item : new ReportingDB(context).getReportItems()) {
            reports.add(item.getAction());
        }
        // Exactly three "click" reports are expected, one per widget button tapped above.
        assertEquals(3, java.util.Collections.frequency(reports, "click"));
    }

    /** A widget's refresh in a new process, where no widget update has run yet, shows its feed. */
    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void widgetRefreshInANewProcessShowsTheFeed() throws Exception {
        StartApp app = new StartApp();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // provider, the service its refresh button starts, picture, its colour
        Object[][] widgets = {
            {TV4x2WidgetProvider.class, TV4x2WidgetProvider.TvUpdateService.class, R.id.btn_tv_src, 0x5A1E78},
            {MusicAppWidgetProvider.class, MusicAppWidgetProvider.MusicUpdateService.class, R.id.iv_zone_music_album,
                0x3232A0},
            {EzAppWidgetProvider.class, EzAppWidgetProvider.EzMeUpdateService.class, R.id.iv_ezme_free_song, 0x3232A0},
        };
        // Widget ids run from 1, so each id also picks its row at index id - 1.
        for (int id = 1; id <= widgets.length; id++) {
            Object[] widget = widgets[id - 1];
            // the widget stays on the home screen from the process before
            shadowOf(manager).bindAppWidgetId(id, new ComponentName(context, (Class<?>) widget[0]));
            // Starting the update service directly does what the refresh button does.
            context.startService(new Intent(context, (Class<?>) widget[1]));
            ImageView picture = null;
            // The view may still be null until the service pushes its first layout, so both the
            // view and the drawable are checked on each pass.
            for (int i = 0; i < 100 && (picture == null || picture.getDrawable() == null); i++) {
                app.settle();
                View view = shadowOf(manager).getViewFor(id);
                picture = view == null ? null : (ImageView) view.findViewById((Integer) widget[2]);
                Thread.sleep(100);
            }
            assertEquals(Integer.toHexString((Integer) widget[3]), Integer.toHexString(colour(picture)));
        }
    }

    /** Three letters or more ask the app search server (with the partner key); fewer, the history. */
    @Test
    public void suggestionsFromServerAndHistory() throws Exception {
        new StartApp();
        String authority = "content://" + context.getString(R.string.discovery_provider);
        // The first selection argument is the typed text; "rad" has three letters, so the answer
        // comes from the search server.
        Cursor found = context.getContentResolver().query(Uri.parse(authority + "/search_suggest_query"),
                null, null, new String[] {"rad"}, null);
        List<String> rows = new ArrayList<>();
        while (found.moveToNext()) {
            // Column 0 holds the row id and column 2 the shown text, giving lines such as "1 Radio
            // Waves".
            rows.add(found.getLong(0) + " " + found.getString(2));
        }
        assertEquals("[1 Radio Waves, 2 Radio Tuner Pro, 3 Radar Weather]", rows.toString());

        // One history row is written so the short query below has something to find.
        ContentValues searched = new ContentValues();
        searched.put("_id", 1);
        searched.put("suggest_text_1", "radio");
        context.getContentResolver().insert(Uri.parse(authority + "/SearchHistory"), searched);
        // "ra" has only two letters, so the rows come from the history and not from the server.
        Cursor history = context.getContentResolver().query(Uri.parse(authority + "/search_suggest_query"),
                null, null, new String[] {"ra"}, null);
        assertTrue(history.moveToNext());
        assertEquals("radio", history.getString(history.getColumnIndex("suggest_text_1")));
    }
}
