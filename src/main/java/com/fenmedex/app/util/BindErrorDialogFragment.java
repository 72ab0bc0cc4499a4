/*
 * Shows a non-cancelable alert saying a device is not bound, with the device's serial number in
 * the message, and finishes the hosting activity from either button. showBindError is the entry
 * point. It builds the fragment through newInstance, which stores the device in the arguments, and
 * onCreateDialog reads it back when the dialog is built.
 */
package com.fenmedex.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.orhanobut.logger.Logger;

public class BindErrorDialogFragment extends DialogFragment {

    private DeviceInfo device;

    /**
     * OK puts an "opt" extra set to "bind" on the activity's own intent and then finishes the
     * activity.
     */
    private final DialogInterface.OnClickListener bindListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 在 intent 中标记需要开启绑定流程
            getActivity().getIntent().putExtra("opt", "bind");
            getActivity().finish();
        }
    };
    private final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }
    };

    public static void showBindError(FragmentManager fm, DeviceInfo device) {
        // The "bind_error" tag stops a second call from stacking another dialog while one is
        // already added.
        if (fm.findFragmentByTag("bind_error") == null) {
            BindErrorDialogFragment bindErrorDialogFragment = newInstance(device);
            bindErrorDialogFragment.show(fm, "bind_error");
        } else {
            Logger.d("bind_error对话框已存在");
        }
    }

    @NonNull
    public static BindErrorDialogFragment newInstance(DeviceInfo device) {
        BindErrorDialogFragment f = new BindErrorDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        f.setArguments(args);
        // Not cancelable, so back presses and outside taps do nothing and only the two buttons
        // close it.
        f.setCancelable(false);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The device comes from the arguments, so a dialog the framework rebuilds still has it.
        device = getArguments().getParcelable("device");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.dialog_title_device_not_bind));
        builder.setMessage(String.format(getContext().getString(R.string.msg_bind_device_tip), device.serialNumber));
        builder.setPositiveButton(android.R.string.ok, bindListener);
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        return builder.create();
    }
}
