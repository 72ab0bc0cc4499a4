/* Stand-in for Tencent's push SDK (a push service): registration and tags are accepted, no push comes. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context) {
    }

    public static void registerPush(Context context, String account) {
    }

    public static void setTag(Context context, String tag) {
    }
}
