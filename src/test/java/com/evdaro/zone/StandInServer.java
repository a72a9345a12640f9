package com.evdaro.zone;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The stand-in server (stubs/server/ZoneServer.java) run as the README runs it, on the port that
 * the app's server settings name (8080), for the tests that need the carrier's servers.
 */
public final class StandInServer {

    private final Process process;
    private final int port;

    private StandInServer(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts the server and waits until it listens (while another holds the port, up to ten minutes). */
    public static StandInServer start() throws Exception {
        int port = 8080;
        // The retry deadline is ten minutes from now, and each failed try waits a second, so a
        // port held by another run is waited out rather than failing at once.
        long end = System.currentTimeMillis() + 600000;
        while (true) {
            Process process = new ProcessBuilder("java", "stubs/server/ZoneServer.java", String.valueOf(port))
                    .redirectErrorStream(true).start();
            // Only the first line is read; stderr is merged into stdout, so a bind error also
            // lands here, and null means the process ended without output.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line != null && line.startsWith("ZoneServer listening")) {
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                return new StandInServer(process, port);
            }
            process.destroy();
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("The stand-in server did not start: " + line);
            }
            Thread.sleep(1000);
        }
    }

    /** The URL of a path on the server, e.g. url("/feed"). */
    public String url(String path) {
        return "http://localhost:" + port + path;
    }

    public void stop() {
        process.destroy();
    }
}
