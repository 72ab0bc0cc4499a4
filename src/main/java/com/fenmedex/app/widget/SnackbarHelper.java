/*
 * Static helpers that hide the soft keyboard and then show a Snackbar message, lasting LENGTH_LONG
 * unless a duration is given. One variant adds a hide action.
 */
package com.fenmedex.app.widget;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.util.UiUtils;

public class SnackbarHelper {

    public static void showMessage(Activity activity, String message) {
        showMessageWithDuration(activity, message, Snackbar.LENGTH_LONG);
    }

    public static void showMessageWithDuration(Activity activity, String message, int duration) {
        UiUtils.hideKeyboard(activity);
        View contentRoot = activity.findViewById(android.R.id.content);
        // The message anchors to the activity's content view and falls back to the window's decor
        // view when that lookup finds nothing.
        if (contentRoot == null) {
            contentRoot = activity.getWindow().getDecorView();
        }
        Snackbar.make(contentRoot, message, duration).show();
    }

    public static void showMessageWithHideAction(Activity activity, String message) {
        showMessageWithHideActionAndDuration(activity, message, Snackbar.LENGTH_LONG);
    }

    public static void showMessageWithHideActionAndDuration(Activity activity, String message, int duration) {
        UiUtils.hideKeyboard(activity);
        Snackbar.make(activity.getWindow().getDecorView(), message, duration)
                .setAction(R.string.common_label_hide, noOpClickListener).show();
    }

    /**
     * The listener does nothing itself, because tapping a Snackbar action already dismisses the
     * bar, so the hide button needs no code.
     */
    private static final View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

}
