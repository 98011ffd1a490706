/*
 * Shared JUnit base that starts one StandInServer from the data file before a test class and stops
 * it afterwards, keeping it in a static field so subclasses can read its request log.
 */
package com.evlevio.app.player.advertisement;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/** Starts the stand-in server (stubs/standin-data.json on 127.0.0.1:443) around a test class. */
public abstract class StandInServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(new File("stubs/standin-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
