/*
 * Stand-in for Tencent's Bugly crash reporting (a reporting service). The served 3.4.4 starts
 * talking to its remote server as soon as it is initialised, which must not happen here, so this
 * stand-in takes its calls and writes caught exceptions to the log instead of reporting them.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String channel) {
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }
}
