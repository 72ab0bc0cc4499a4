/*
 * Stand-in for the app's logging facade (not served anywhere): static calls with optional format
 * arguments, handed on to android.util.Log. com.debug.log.Logger and com.log.util.Logger are the
 * same facade under other packages and extend this one.
 */
package com.logging.core;

import android.util.Log;

public class Logger {

    private static final String TAG = "Nuandong";

    protected Logger() {
    }

    public static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void log(String message, Object... args) {
        debug(message, args);
    }

    public static void d(String message, Object... args) {
        debug(message, args);
    }

    public static void i(String message, Object... args) {
        info(message, args);
    }

    public static void e(String message, Object... args) {
        error(message, args);
    }
}
