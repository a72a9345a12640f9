/*
 * Runs carrier care against the server from WithStandInServer. It covers the care-call intercept
 * landing on the feed's care page, and carrier data replaced by the feed and reset to the built-in
 * data when the reseller changes. It also covers the connectivity test leading to PRL and software
 * updates. Screen text, the CarrierBrand singleton and log lines are what each test checks.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evdaro.zone.lib.carrier.CareInterceptActivity;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.carrier.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Carrier care with the carrier's servers: the care-call intercept onto the feed's care page,
 * the carrier data from the feed, and the connectivity test item.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CarrierJobsTest extends WithStandInServer {

    private final Application context = RuntimeEnvironment.getApplication();

    /** The dialled source goes to the feed's care page; the debug launcher fires it with *2. */
    @Test
    public void careCallOpensCarePage() throws Exception {
        StartApp app = new StartApp();
        app.startActivity(new Intent().setClassName(context, DebugHandleCare.class.getName()));
        app.settle();
        String screen = app.screen();
        // The screen text includes the top activity's class name here, so this proves the care
        // page opened, and the next line that it shows the feed's content.
        assertTrue(screen, screen.contains(CareInterceptActivity.class.getName()));
        assertTrue(screen, screen.contains("Try this first"));
    }

    /** The feed's carrier_data loader replaces the built-in data; a new reseller wipes it. */
    @Test
    public void carrierDataFromFeedWipedOnResellerChange() throws Exception {
        // Before any feed the built-in carrier data is at version 1; its care number, 18005550100,
        // is checked again at the end.
        assertEquals(1, CarrierBrand.instance().getVersion());
        // Launching against the server loads the feed's carrier data, version 2 with a different
        // care number.
        StartApp.launch(server.url("/feed"));
        assertEquals(2, CarrierBrand.instance().getVersion());
        assertEquals("18005550123", CarrierBrand.instance().getCustomerCareNumber());
        Prefs prefs = new Prefs(context);
        // A last reseller of 1 with a current reseller of 2 is the change that wipes the feed's
        // data.
        prefs.setLastResellerId("1");
        prefs.setResellerId("2");
        // The next start of the app, whose zone types are registered already in this process
        try {
            // onCreate runs the reseller check before registering the zone types. Registration
            // then throws because the launch above already registered them in this sandbox, and
            // the exception is swallowed so the data can still be checked.
            new CarrierZone().onCreate(context);
        } catch (IllegalStateException registeredAlready) {
            // the reseller check ran first
        }
        assertEquals(1, CarrierBrand.instance().getVersion());
        assertEquals("18005550100", CarrierBrand.instance().getCustomerCareNumber());
    }

    /**
     * The connectivity test runs and, from the data test's answer for this make and model,
     * offers the PRL and software updates, which reach the firmware.
     */
    @Test
    public void connectivityTestOffersUpdates() throws Exception {
        // The PRL is set before launch so it is already stored when the connectivity test runs.
        new Prefs(context).setPrl("60100");
        StartApp app = StartApp.launch(server.url("/feed"));
        app.tap("Help and support");
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("Pass"));
        assertTrue(screen, screen.contains("A software update for your phone is ready to install."));
        assertTrue(screen, app.tap("Update your roaming list"));
        app.settle();
        assertTrue(app.screen(), app.tap("Update your software"));
        // The firmware calls are read from log lines tagged OMADM, which is where both update
        // requests show up.
        String firmware = ShadowLog.getLogsForTag("OMADM").toString();
        assertTrue(firmware, firmware.contains("startCIPRL"));
        assertTrue(firmware, firmware.contains("startCIFUMO"));
    }
}
