/*
 * Static shortcuts that show and hide a progress dialog through ProgressDialogFragment, with a
 * default loading message.
 */
package com.fenmedex.app.widget;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.util.ProgressDialogFragment;

public class LoadingHelper {

    public static void showLoading(Activity activity) {
        String message = activity.getString(R.string.common_msg_loading);
        showLoadingWithMessage(activity, message);
    }

    public static void showLoadingWithMessage(Activity activity, String message) {
        // Only AppCompat activities have the support fragment manager the dialog needs, so for any
        // other activity nothing is shown.
        if (activity instanceof AppCompatActivity) {
            ProgressDialogFragment.showProgress(
                    ((AppCompatActivity) activity).getSupportFragmentManager(), message);
        }
    }

    public static void dismissLoading() {
        ProgressDialogFragment.hideProgress();
    }


}
