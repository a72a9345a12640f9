/*
 * Runs one StandInServer for each test class that extends this, started before its first test and
 * stopped after its last.
 */
package com.evdaro.zone;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class whose tests reach the carrier's servers: the stand-in server runs around each. */
public abstract class WithStandInServer {

    /**
     * Static because JUnit's class hooks are static; subclasses build request URLs from it.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
