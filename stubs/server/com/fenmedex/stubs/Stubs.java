/*
 * Starts the stand-in servers of stubs/ in this JVM, once, for the launcher and the tests, and
 * puts their state back to the data files on reset.
 */
package com.fenmedex.stubs;

import java.io.File;

public class Stubs {

    /** The stubs/ folder of the checkout. */
    public static final File DIR = new File(System.getProperty("user.dir"), "stubs");

    /** The stand-ins' HTTPS key, made by the build in target/. */
    private static final File KEY = new File(System.getProperty("user.dir"), "target/stub-weather.p12");

    private static CloudServer cloud;
    private static WeatherServer weather;

    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = new CloudServer(new CloudState(new File(DIR, "cloud-data.json")), new File(DIR, "update"), KEY);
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
                weather = new WeatherServer(KEY, 443);
            } catch (Exception e) {
                System.out.println("[stubs] weather stand-in not started: " + e);
            }
        }
    }

    /** This machine's and the device's addresses on the LAN that stubs/lan-netns.sh makes. */
    public static final String LAN_APP = "10.231.7.1";
    public static final String LAN_DEVICE = "10.231.7.2";

    private static Process lanDevice;

    /** Starts the LAN device stand-in for the sn in its namespace (making the namespace first). */
    public static synchronized void startLanDevice(String sn) throws Exception {
        stopLanDevice();
        if (new ProcessBuilder("bash", new File(DIR, "lan-netns.sh").getPath()).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("the LAN namespace could not be made");
        }
        lanDevice = new ProcessBuilder("ip", "netns", "exec", "nd-lan",
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                LanDevice.class.getName(), LAN_APP, sn).directory(DIR.getParentFile()).inheritIO().start();
    }

    /** Stops the LAN device stand-in: it falls silent. */
    public static synchronized void stopLanDevice() throws InterruptedException {
        if (lanDevice != null) {
            lanDevice.destroy();
            lanDevice.waitFor();
            lanDevice = null;
        }
    }

    /** Starts the servers if needed and gives them their first state again. */
    public static synchronized void reset() throws Exception {
        stopLanDevice();
        startWeather();
        cloud().state = new CloudState(new File(DIR, "cloud-data.json"));
        cloud().updateDir = new File(DIR, "update");
    }
}
