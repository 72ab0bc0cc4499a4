/*
 * Reads user settings from the application's default SharedPreferences, opened once when the class
 * loads. Sound and vibration default to on, and the server setting defaults to "Auto" when unset.
 */
package com.fenmedex.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenmedex.app.component.MyApplication;

public class SettingsPrefs {

    private static final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());

    public static boolean isSoundEnabled() {
        return prefs.getBoolean("settings_sound", true);
    }

    public static boolean isVibrateEnabled() {
        return prefs.getBoolean("settings_vibrate", true);
    }

    public static String getServerSetting() {
        return prefs.getString("settings_server", "Auto");
    }

}
