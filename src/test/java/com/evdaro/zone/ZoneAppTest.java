/*
 * Each test launches the app with a feed URL and checks for expected text in the screen text that
 * StartApp reads back.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The app as the launcher starts it: the built-in content first, then the stand-in server's
 * content after the feed update, with a row for every zone on the main page.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ZoneAppTest extends WithStandInServer {

    @Test
    public void mainPageShowsEveryZoneAfterFeedUpdate() throws Exception {
        String screen = StartApp.launch(server.url("/feed")).screen();
        for (String zone : new String[] {"Phone extras", "Device Guardian", "Help and support",
                "Entertainment", "Self-care"}) {
            // The whole screen text is the failure message, so a missing zone shows what was there
            // instead.
            assertTrue(screen, screen.contains(zone));
        }
    }

    @Test
    public void builtInContentShowsWithNoServer() throws Exception {
        // Nothing listens on port 1 of localhost, so the feed request fails and only built-in
        // content can show.
        String screen = StartApp.launch("http://localhost:1/feed").screen();
        assertTrue(screen, screen.contains("Welcome"));
    }
}
