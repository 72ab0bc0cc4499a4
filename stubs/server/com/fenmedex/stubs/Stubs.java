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
    private static WeatherServer weather;

    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = new CloudServer(new CloudState(new File(DIR, "cloud-data.json")), new File(DIR, "update"));
        }
        return cloud;
    }

    /**
     * The weather stand-in on HTTPS 443, with the key made by the build in target/; it runs
     * where this user may take that port.
     */
    public static synchronized void startWeather() {
        if (weather == null) {
            try {
                weather = new WeatherServer(new File(System.getProperty("user.dir"), "target/stub-weather.p12"), 443);
            } catch (Exception e) {
                System.out.println("[stubs] weather stand-in not started: " + e);
            }
        }
    }

    /** Starts the servers if needed and gives them their first state again. */
    public static synchronized void reset() throws Exception {
        startWeather();
        cloud().state = new CloudState(new File(DIR, "cloud-data.json"));
        cloud().updateDir = new File(DIR, "update");
    }
}
