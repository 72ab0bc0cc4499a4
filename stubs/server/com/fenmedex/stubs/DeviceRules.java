/*
 * How the cloud stand-in's devices (see CloudState) take a "set" command: each key overwrites
 * the status key that the device reports, except for the few keys a device reports under another
 * name, and switching a metering device on or off changes the load it reports.
 */
package com.fenmedex.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class DeviceRules {

    /** The load of a metering device while on, in watts. */
    static final int LOAD_WATTS = 850;

    public static void apply(int type, JSONObject status, JSONObject command) throws JSONException {
        for (Iterator<String> it = command.keys(); it.hasNext(); ) {
            String key = it.next();
            switch (key) {
                case "p_w":
                case "platform":
                case "version":
                case "seq":
                    break;
                case "hw_temp_set":
                    // The simple thermostats take a target and report it as temp_status.
                    status.put("temp_status", command.get(key));
                    break;
                default:
                    status.put(key, command.get(key));
                    break;
            }
        }
        String power = status.has("k_close") ? "k_close" : "k_c";
        if (command.has(power) && status.has("key_P")) {
            boolean on = !status.optBoolean(power, true);
            int watts = on ? LOAD_WATTS : 0;
            status.put("key_P", watts);
            if (status.has("key_I")) {
                // key_I is in hundredths of an ampere.
                status.put("key_I", watts * 100 / Math.max(1, status.optInt("key_V", 220)));
            }
        }
    }
}
