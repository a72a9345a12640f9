/*
 * Drives the carrier care screens and carrier rules against the app's built-in carrier data, with
 * no feed reachable. Each test sets preferences through the carrier or core Prefs and starts an
 * activity through StartApp or Robolectric's activity controller. It then lets the main looper
 * settle and checks the intents collected in outside, the rendered screen text, or shadow state
 * such as the audio mode and the number of media players created.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evdaro.zone.lib.carrier.CareInterceptActivity;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.carrier.Prefs;

import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Carrier care on the phone alone (no feed server): the call to care when the intercept is
 * declined, the care page's sound and activation items, and the carrier data's rules.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CarrierCareTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** The built-in content: no feed server answers. */
    @Before
    public void noFeed() {
        new Prefs(context).setBaseUrl("http://localhost:1/feed");
    }

    /**
     * Builds a care intent for the given action; a null source adds no source extra, which is the
     * case where the care number is dialled instead of a source.
     */
    static Intent care(String action, String source) {
        Intent intent = new Intent(action);
        if (source != null) {
            intent.putExtra("com.evdaro.zone.source", source);
        }
        return intent;
    }

    /** Where the user declines the intercept, the call goes through: the source, else care. */
    @Test
    public void declinedInterceptDialsSourceOrCareNumber() throws Exception {
        // With interception off, the care request is expected to dial at once rather than stay on
        // the care page.
        new Prefs(context).setInterceptCareCall(false);
        StartApp app = new StartApp();
        app.startActivity(care("com.evdaro.zone.DSA_ACTIVITY", "5550123"));
        app.settle();
        // outside collects intents in the order they leave the app, so index 0 is the call from
        // this first start.
        assertEquals("tel:5550123", app.outside.get(0).getDataString());
        // A disabled zone dials care: with no source, the care short number (*2)
        new com.evdaro.zone.lib.core.Prefs(context).setEnabled(false);
        app.startActivity(care("com.evdaro.zone.ACTION_CUSTOMER_CARE", null));
        app.settle();
        // Index 1 is the call from the second start, made after the zone was disabled.
        Intent call = app.outside.get(1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*2", call.getDataString());
    }

    /** On a GSM network the call goes to the international care number. */
    @Test
    public void gsmCallDialsInternationalNumber() throws Exception {
        // A GSM cell location puts the phone on a GSM network, and the international care number
        // is dialled instead of the source 5550123.
        shadowOf(context.getSystemService(TelephonyManager.class)).setCellLocation(new GsmCellLocation());
        new Prefs(context).setInterceptCareCall(false);
        StartApp app = new StartApp();
        app.startActivity(care("com.evdaro.zone.DSA_ACTIVITY", "5550123"));
        app.settle();
        assertEquals("tel:+18005550100", app.outside.get(0).getDataString());
    }

    /** The care sound plays once in call mode, after the delay, and not again on a rotation. */
    @Test
    public void careSoundPlaysOnceAcrossRotation() throws Exception {
        new StartApp();
        AtomicInteger players = new AtomicInteger();
        // Counts every MediaPlayer Robolectric creates from here on, which is how playback of the
        // care sound is observed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        ActivityController<CareInterceptActivity> page = Robolectric.buildActivity(
                CareInterceptActivity.class, care("com.evdaro.zone.ACTION_CUSTOMER_CARE", null)).setup();
        AudioManager audio = context.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // The sound only comes after a delay, so this polls until the first player exists.
        waitFor(players, 1);
        // recreate destroys and rebuilds the page as a rotation does. 2.5 seconds of real time
        // then pass and the main looper drains, so a second player has every chance to appear
        // before the count is checked.
        page.recreate();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.get());
    }

    /** An unprovisioned phone gets the activate items; activate opens the activation app. */
    @Test
    public void unprovisionedPhoneActivates() throws Exception {
        // This MDN is what makes the phone count as unprovisioned here, so the care page offers
        // the activate items.
        new Prefs(context).setMdn("0000001234");
        StartApp app = new StartApp();
        // PLAY_AUDIO_MESSAGE set to false keeps the care sound out of this test.
        app.startActivity(care("com.evdaro.zone.ACTION_CUSTOMER_CARE", null)
                .putExtra("com.evdaro.zone.PLAY_AUDIO_MESSAGE", false));
        app.settle();
        assertTrue(app.tap("Phone not activated"));
        app.settle();
        Intent activate = app.outside.get(0);
        assertEquals("com.evdaro.dsa.DSA_ACTIVITY", activate.getAction());
        assertEquals("SZONE", activate.getStringExtra("com.evdaro.dsa.source"));
    }

    /** With no care number in the carrier data, the care page offers no call to a made-up one. */
    @Test
    public void carePageWithoutCareNumber() throws Exception {
        // The carrier data written here has a version and a brand but no care number. Mode 0 is
        // Context.MODE_PRIVATE, which replaces any earlier file.
        try (OutputStream out = context.openFileOutput("carrier_data.json", 0)) {
            out.write("{\"version\": 3, \"brand\": \"zone\"}".getBytes());
        }
        // Re-initialising after the write makes the care page below use this file rather than the
        // built-in data.
        CarrierBrand.initialize(context, false);
        StartApp app = new StartApp();
        app.startActivity(care("com.evdaro.zone.ACTION_CUSTOMER_CARE", null)
                .putExtra("com.evdaro.zone.PLAY_AUDIO_MESSAGE", false));
        app.settle();
        String screen = app.screen();
        // The screen text is the failure message, so a failing run shows what the page did
        // contain.
        assertFalse(screen, screen.contains("Contact zone"));
    }

    /** Reseller support follows the carrier data's reseller ids, then the NAI. */
    @Test
    public void resellerSupport() throws Exception {
        Prefs prefs = new Prefs(context);
        prefs.setResellerId("1");
        // Reseller id 1 is supported on its own; id 7 is not, even once an NAI is set.
        assertTrue(CarrierZone.isResellerSupported(context));
        prefs.setResellerId("7");
        prefs.setNai("user@mvno.sprintpcs.com");
        assertFalse(CarrierZone.isResellerSupported(context));
    }

    /**
     * Polls for up to 10 seconds of wall time. Each round runs main-looper work due in the next
     * 100 ms and sleeps 100 ms so background threads can post theirs. The final assert needs the
     * exact value, so a count that overshoots fails as well as one that never arrives.
     */
    private static void waitFor(AtomicInteger count, int value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (count.get() < value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(value, count.get());
    }
}
