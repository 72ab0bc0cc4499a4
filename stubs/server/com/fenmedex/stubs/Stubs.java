/*
 * Starts the stand-in servers of stubs/ in this JVM, once, for the launcher and the tests, and
 * puts their state back to the data files on reset.
 */
package com.fenmedex.stubs;

import java.io.File;

public class Stubs {

    /** The stubs/ folder of the checkout. */
    public static final File DIR = new File(System.getProperty("user.dir"), "stubs");

    private static CloudServer cloud;

    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = new CloudServer(new CloudState(new File(DIR, "cloud-data.json")), new File(DIR, "update"));
        }
        return cloud;
    }

    /** Starts the servers if needed and gives them their first state again. */
    public static synchronized void reset() throws Exception {
        cloud().state = new CloudState(new File(DIR, "cloud-data.json"));
        cloud().updateDir = new File(DIR, "update");
    }
}
