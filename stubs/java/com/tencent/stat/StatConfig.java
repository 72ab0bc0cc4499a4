/*
 * Stand-in for Tencent's analytics SDK settings (a reporting service that cannot be reached
 * here): the settings are accepted and nothing is reported. getMid gives this install's id, made
 * once and kept in the app's preferences; the app uses it as the guest's id and session.
 */
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {

    private static final String PREFS = "stat_stand_in";
    private static final String KEY_MID = "mid";

    public static void setDebugEnable(boolean enable) {
    }

    public static void setInstallChannel(String channel) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setEnableSmartReporting(boolean enable) {
    }

    public static void setEnableStatService(boolean enable) {
    }

    public static synchronized String getMid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String mid = prefs.getString(KEY_MID, null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_MID, mid).apply();
        }
        return mid;
    }
}
