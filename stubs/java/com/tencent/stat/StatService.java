/* Stand-in for Tencent's analytics SDK (a reporting service): calls are accepted, nothing is sent. */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    public static boolean startStatService(Context context, String appKey, String sdkVersion) {
        return true;
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
