/*
 * Robolectric tests drive the app's store locator and store appointments through on-screen taps,
 * and check the results both on screen and by querying the test server's gateway directly. Each
 * test first calls openStoreList, which stores the geocode URL setting, fakes a GPS fix, launches
 * the app and walks to the store map. The helpers share the static server inherited from
 * WithStandInServer. Tests that book appointments change that gateway's state, so the slot and
 * booking checks read it back afterwards.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.evdaro.zone.lib.selfcare.store.location.SimpleFilterItem;
import com.evdaro.zone.lib.selfcare.store.utils.FilterSet;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The self-care store locator and store appointments, from the self-care page's "Find a store"
 * row, against the stand-in's EAI gateway and reverse geocoding (the geocodeUrl setting points
 * the locator at it).
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class StoreLocatorJobsTest extends WithStandInServer {

    /** The map with its store list open, as the self-care page's row opens it, near Overland Park. */
    private static StartApp openStoreList(String geocodeUrl) throws Exception {
        // The setting is saved with commit, which writes synchronously, so it is in place before
        // the app launches and reads it; the URL keeps its {latitude} and {longitude} placeholders
        // as literal text.
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("geocodeUrl", geocodeUrl).commit();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.9400);
        here.setLongitude(-94.6600);
        here.setTime(System.currentTimeMillis());
        // The shadowed manager reports an enabled GPS provider and this fix as its last known
        // location, so the locator starts from these coordinates without a real location update.
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StartApp app = StartApp.launch(server.url("/feed"));
        // Each tap must find its label, or the assertion fails and prints the current screen;
        // settle runs between taps so the next screen exists before it is searched.
        for (String tap : new String[] {"Self-care", "Find a store"}) {
            assertTrue(tap + "\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        return app;
    }

    /**
     * Uses the server's geocode endpoint, then also switches from the map to the list, which the
     * first overload leaves closed.
     */
    private static StartApp openStoreList() throws Exception {
        StartApp app = openStoreList(server.url("/geocode/json?latlng={latitude},{longitude}&sensor=true"));
        assertTrue(app.screen(), app.tap("List"));
        app.settle();
        return app;
    }

    /** The action bar's search view (a menu item's action view, outside the window's views). */
    private static SearchView searchView(Activity activity) {
        // The search view is reached through the shadow's options menu because, as an action view,
        // a window-tree search would not find it; null means no menu item holds one.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getActionView() instanceof SearchView) {
                return (SearchView) menu.getItem(i).getActionView();
            }
        }
        return null;
    }

    /** Searches from the action bar, then opens the list again (the search box's focus closes it). */
    private static void search(StartApp app, String address) throws Exception {
        // The list is reopened after the search because the search box's focus closes it, and the
        // tests read stores from the list.
        assertTrue(app.search(address));
        app.settle();
        assertTrue(app.screen(), app.tap("List"));
        app.settle();
    }

    private static GoogleMap map(StartApp app) {
        return ((MapFragment) app.top().getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Tomorrow at the hour in the stores' zone. */
    private static ZonedDateTime tomorrowAt(int hour) {
        // The date is taken in the stores' zone, not the device's, so "tomorrow" agrees with the
        // slots the time screen lists; atZone settles the offset, so summer dates format as CDT
        // rather than CST.
        ZoneId zone = ZoneId.of("America/Chicago");
        return LocalDate.now(zone).plusDays(1).atTime(hour, 0).atZone(zone);
    }

    /** The time slot's row, as the time screen shows it (e.g. "10:00 AM CST"). */
    private static String slot(int hour) {
        // Locale.US fixes the AM/PM text, so slot(10) gives "10:00 AM CST" in winter, matching the
        // row label the booking tests tap.
        return DateTimeFormatter.ofPattern("h:mm a z", Locale.US).format(tomorrowAt(hour));
    }

    /**
     * Depth-first, pre-order search returning the first view of the type, the root included;
     * returns null when no view in the subtree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The \A delimiter matches only at the input's start, so next() returns the whole response
     * body as one token; an empty body makes Scanner.next throw.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(server.url(path)).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void findStoresListsTheStoresNearTheMapCentreNearestFirst() throws Exception {
        String screen = openStoreList().screen();
        assertTrue(screen, screen.contains("Metcalf Avenue Store"));
        // If the second store were missing, indexOf would give -1 and this comparison would fail,
        // so this line also requires both stores to be listed.
        assertTrue(screen, screen.indexOf("Metcalf Avenue Store") < screen.indexOf("Oak Park Mall Store"));
        assertTrue(screen, screen.contains("2.5 mi"));
    }

    @Test
    public void movingTheMapWhereNoStoreShowsZoomsOutToTheNearestStoreAndTheUser() throws Exception {
        StartApp app = openStoreList();
        // The two zoom-in taps narrow the view, so after the move to an area with no stores, the
        // checks below can show the app widened the view itself.
        app.tap("+");
        app.tap("+");
        map(app).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.10, -94.30)));
        app.settle();
        // The visible bounds must contain both a store's coordinates and the faked user fix.
        LatLngBounds shown = map(app).getProjection().getVisibleRegion().latLngBounds;
        assertTrue("Independence Center Store", shown.contains(new LatLng(39.04, -94.39)));
        assertTrue("the user", shown.contains(new LatLng(38.94, -94.66)));
    }

    @Test
    public void failedStoreSearchOffersAnotherMapApp() throws Exception {
        // This geocode address is one the test expects the lookup to fail on, which should bring
        // up the prompt for another map app.
        String screen = openStoreList("http://localhost:1/geocode/json?latlng={latitude},{longitude}").screen();
        assertTrue(screen, screen.contains("Try with an alternate map app?"));
    }

    @Test
    public void searchMovesTheSearchAndKeepsItsHistory() throws Exception {
        StartApp app = openStoreList();
        SearchView searchView = searchView(app.top());
        search(app, "Denver");
        assertTrue(app.screen(), app.screen().contains("16th Street Store"));
        // The query is set without submitting it; one suggestion shows the earlier search was
        // saved and matches its prefix.
        searchView.setQuery("Den", false);
        app.settle();
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());
    }

    @Test
    public void searchForAnAddressWithASpaceListsItsStores() throws Exception {
        StartApp app = openStoreList();
        search(app, "1600 16th St Mall, Denver, CO");
        assertTrue(app.screen(), app.screen().contains("16th Street Store"));
    }

    @Test
    public void searchDuringALocationLookupShowsTheSearchedStores() throws Exception {
        StartApp app = openStoreList();
        map(app).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.10, -94.30)));
        // Only the main looper is idled, not settle, so the search starts while work set off by
        // the camera move may still be pending.
        shadowOf(Looper.getMainLooper()).idle();
        search(app, "Denver");
        assertTrue(app.screen(), app.screen().contains("16th Street Store"));
    }

    @Test
    public void filtersNarrowTheStoresAndOutliveTheMap() throws Exception {
        StartApp app = openStoreList();
        for (String tap : new String[] {"Filter", "Spanish spoken", "Close"}) {
            assertTrue(tap + "\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        assertFalse(app.screen(), app.screen().contains("Oak Park Mall Store"));
        // Two back presses leave the map for the self-care page, so the next taps reopen the
        // locator from scratch and the filter must have persisted outside the map screen.
        app.top().onBackPressed();
        app.top().onBackPressed();
        app.settle();
        for (String tap : new String[] {"Find a store", "List"}) {
            assertTrue(tap + "\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        String screen = app.screen();
        assertTrue(screen, screen.contains("Metcalf Avenue Store"));
        assertFalse(screen, screen.contains("Oak Park Mall Store"));
    }

    @Test
    public void storeDetailsShowTheStoreAndItsDirections() throws Exception {
        StartApp app = openStoreList();
        search(app, "64111");
        assertTrue(app.screen(), app.tap("Country Club Plaza Store"));
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("4750 Broadway Blvd"));
        assertTrue(screen, screen.contains("Mon-Fri 10:05 AM-7:00 PM"));
        assertTrue(screen, screen.contains("Full service"));
        app.tap("Directions");
        app.settle();
        // outside collects intents the app sent outside itself; the last one is the directions
        // request, whose destination must be the store's coordinates.
        String directions = app.outside.get(app.outside.size() - 1).getDataString();
        assertTrue(directions, directions.contains("daddr=39.041,-94.592"));
    }

    @Test
    public void bookAnAppointmentTakesTheSlot() throws Exception {
        StartApp app = openStoreList();
        for (String tap : new String[] {"Metcalf Avenue Store", "Plan a visit", "Make an appointment",
                "Repair my phone", "Morning", slot(10)}) {
            assertTrue(tap + "\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        Activity form = app.top();
        type(form, R.id.firstname, "Pat");
        type(form, R.id.lastname, "Lee");
        type(form, R.id.phone, "9135551234");
        type(form, R.id.email, "pat@example.com");
        type(form, R.id.reenterEmail, "pat@example.org");
        app.tap("Book appointment");
        app.settle();
        // A re-entered e-mail that differs from the first must keep the same form on top instead
        // of booking.
        assertEquals("the mismatched e-mail is refused", form, app.top());
        type(form, R.id.reenterEmail, "pat@example.com");
        app.tap("Book appointment");
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.matches("(?s).*Confirmation number: A\\d+.*Repair my phone.*"));
        // The gateway is asked for slots directly; the check passes only when the first T10:00:00
        // comes after the first T10:30:00, so tomorrow's 10:00 must be gone and a later day's
        // 10:00 must still be listed, since a missing T10:00:00 gives -1 and fails.
        String slots = get("/eai?action=queryAvailableDateTimeSlotList&store=1001&dur=30");
        assertTrue("tomorrow's 10:00 is taken: " + slots, slots.indexOf("T10:30:00") < slots.indexOf("T10:00:00"));
    }

    @Test
    public void refusedBookingShowsTheGatewaysReasonAndKeepsTheForm() throws Exception {
        StartApp app = openStoreList();
        for (String tap : new String[] {"Metcalf Avenue Store", "Plan a visit", "Make an appointment",
                "Repair my phone", "Morning", slot(11)}) {
            assertTrue(tap + "\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        get("/eai?action=bookAppointmentWrapper&store=1001&fname=Sam&lname=Roe&phone=9135550000"
                + "&email=sam@example.com&dur=30&time=" + tomorrowAt(11).toInstant().toEpochMilli());
        // The slot was booked through the gateway after it was chosen on screen, so this
        // submission meets a taken time and must show the gateway's reason while keeping the form.
        Activity form = app.top();
        type(form, R.id.firstname, "Pat");
        type(form, R.id.lastname, "Lee");
        type(form, R.id.phone, "9135551234");
        type(form, R.id.email, "pat@example.com");
        type(form, R.id.reenterEmail, "pat@example.com");
        app.tap("Book appointment");
        app.settle();
        assertEquals("That time is not free at this store", ShadowToast.getTextOfLatestToast());
        assertEquals(form, app.top());
    }

    @Test
    public void walkInIsBookedAndCancelled() throws Exception {
        StartApp app = openStoreList();
        for (String tap : new String[] {"Metcalf Avenue Store", "Plan a visit"}) {
            assertTrue(tap + "\n" + app.screen(), app.tap(tap));
            app.settle();
        }
        android.widget.ListView types = find(app.top().getWindow().getDecorView(), android.widget.ListView.class);
        // Clicks the third row (position 2, id 2) of the first list view found in the window,
        // which should be the visit type that offers walk-ins.
        types.performItemClick(types.getChildAt(2), 2, 2);
        assertTrue(app.tap("Walk in"));
        app.settle();
        Activity form = app.top();
        type(form, R.id.firstname, "Pat");
        type(form, R.id.lastname, "Lee");
        type(form, R.id.phone, "9135551234");
        app.tap("Book appointment");
        app.settle();
        String screen = app.screen();
        // Walk-in confirmations begin with W and appointment ones with A; the number is captured
        // so later checks can match it.
        java.util.regex.Matcher conf = java.util.regex.Pattern.compile("Confirmation number: (W\\d+)").matcher(screen);
        assertTrue(screen, conf.find());
        // turned, the screen shows the same booking rather than booking again
        app.recreate();
        // After recreation the screen must still show the captured number, rather than a new
        // booking.
        app.settle();
        screen = app.screen();
        assertTrue(screen, screen.contains("Confirmation number: " + conf.group(1)));
        app.tap("Cancel appointment");
        app.tap("Yes");
        app.settle();
        // Cancelling the same confirmation again through the gateway must report FAILURE, which
        // the test takes as proof that the app's cancellation already took effect.
        assertTrue(get("/eai?action=cancelAppointment&conf=" + conf.group(1)).contains("FAILURE"));
    }

    @Test
    public void filterItemsEqualByKeyHashAlike() {
        // The items differ in label and flag but share a lookup key, so contains returning true
        // shows FilterSet matches items by that key.
        Set<SimpleFilterItem> set = new FilterSet();
        SimpleFilterItem saved = new SimpleFilterItem("Spanish", true);
        saved.setLookupKey("spanishInd");
        set.add(saved);
        SimpleFilterItem config = new SimpleFilterItem("Spanish spoken", false);
        config.setLookupKey("spanishInd");
        assertTrue(set.contains(config));
    }
}
