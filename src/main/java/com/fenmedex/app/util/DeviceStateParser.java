/*
 * Reduces a device status JSON object to a state code: the offline flag wins, then k_close is
 * read, and k_c is read if k_close cannot be read as a boolean.
 */
package com.fenmedex.app.util;

import com.orhanobut.logger.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateParser {

    // 0: 离线, 1: k_close/k_c 为 false, 2: k_close/k_c 为 true, -1: 无法解析
    public static int getDeviceState(JSONObject data) {
        // optBoolean gives false for a missing key, so an absent offline flag counts as online.
        if (data.optBoolean("offline")) {
            return 0;
        }
        try {
            return (!data.getBoolean("k_close")) ? 1 : 2;
        } catch (JSONException e) {
            Logger.e(e.getLocalizedMessage());
            try {
                return (!data.getBoolean("k_c")) ? 1 : 2;
            } catch (JSONException e2) {
                Logger.e(e2.getLocalizedMessage());
                return -1;
            }
        }
    }

}
