package com.evdaro.zone;

import static org.junit.Assert.assertTrue;

import com.evdaro.zone.lib.core.Prefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app as the launcher starts it: the built-in content first, then the stand-in server's
 * content after the feed update, with a row for every zone on the main page.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ZoneAppTest {

    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("java", "stubs/server/ZoneServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private String launch(String feedUrl) throws Exception {
        new Prefs(RuntimeEnvironment.getApplication()).setBaseUrl(feedUrl);
        StartApp app = new StartApp();
        app.startActivity(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evdaro.zone"));
        app.settle();
        app.tap("Accept");
        app.settle();
        return app.screen();
    }

    @Test
    public void mainPageShowsEveryZoneAfterFeedUpdate() throws Exception {
        String screen = launch("http://localhost:" + port + "/feed");
        for (String zone : new String[] {"Phone extras", "Device Guardian", "Help and support",
                "Entertainment", "Self-care"}) {
            assertTrue(screen, screen.contains(zone));
        }
    }

    @Test
    public void builtInContentShowsWithNoServer() throws Exception {
        String screen = launch("http://localhost:1/feed");
        assertTrue(screen, screen.contains("Welcome"));
    }
}
