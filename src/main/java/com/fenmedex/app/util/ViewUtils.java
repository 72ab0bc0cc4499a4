/*
 * Small view helpers: one keeps an activity's screen awake while its window is shown, and one
 * converts dp to pixels through the utility library.
 */
package com.fenmedex.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.utils.ConvertUtils;

public class ViewUtils {

    public static void keepScreenOn(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static int dpToPx(Context context, int dp) {
        return ConvertUtils.dp2px(context,dp);
    }

}
