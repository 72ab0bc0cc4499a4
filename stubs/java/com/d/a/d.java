/*
 * Stand-in for a logger under obfuscated names: a(tag) starts its settings, b(tag) gives a
 * printer for one tag, and a/b/c/d/e(message, args) log at error/warn/debug/info/verbose. Every
 * line is handed on to android.util.Log, so a run shows it.
 */
package com.d.a;

import android.util.Log;

import static com.logging.core.Logger.format;

public final class d {

    private static String tag = "Nuandong";

    private d() {
    }

    /** The logger's settings: method count, hidden thread info and level are accepted. */
    public static final class Settings {
        public Settings a(int methodCount) {
            return this;
        }

        public Settings a() {
            return this;
        }

        public Settings a(b level) {
            return this;
        }
    }

    /** Prints with one tag. */
    public static final class Printer {
        private final String printerTag;

        Printer(String printerTag) {
            this.printerTag = printerTag;
        }

        public void d(String message, Object... args) {
            Log.d(tag + "-" + printerTag, format(message, args));
        }
    }

    public static Settings a(String newTag) {
        tag = newTag;
        return new Settings();
    }

    public static Printer b(String printerTag) {
        return new Printer(printerTag);
    }

    public static void a(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void b(String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void c(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.v(tag, format(message, args));
    }
}
