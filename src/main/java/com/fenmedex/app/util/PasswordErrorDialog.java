/*
 * A non-cancelable dialog that asks for a new device password and resets it on the device.
 * onCreateDialog reads the DeviceInfo from the arguments and builds the alert. The show listener
 * then looks up the text field and OK button, which exist only once the dialog is shown, and
 * attaches the watcher that enables OK only for passwords longer than four characters. OK sends
 * resetPassword through DeviceApi. On success it saves the password through DeviceDao, tags the
 * host activity's intent and updates the DeviceInfo. Cancel finishes the host activity.
 */
package com.fenmedex.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.db.DeviceDao;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class PasswordErrorDialog extends DialogFragment {

    /**
     * positiveButton, passwordEdit and activity stay null until the show listener runs; the
     * watcher and both click listeners depend on them.
     */
    private Button positiveButton;
    private EditText passwordEdit;
    private DeviceInfo device;
    private Activity activity;

    public static void showDialog(FragmentManager fragmentManager, DeviceInfo device) {
        // Looks up the same tag it shows under, so a second call while the dialog is attached only
        // logs.
        Fragment fragment = fragmentManager.findFragmentByTag("password_error");
        if (fragment == null) {
            PasswordErrorDialog.newInstance(device).show(fragmentManager, "password_error");
        } else {
            Logger.d("password_error对话框已存在");
        }
    }

    @NonNull
    public static PasswordErrorDialog newInstance(DeviceInfo device) {
        PasswordErrorDialog dialog = new PasswordErrorDialog();
        // The device is kept in the arguments, so a recreated dialog still has it.
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        dialog.setArguments(args);
        // Back presses and outside touches do not close it; only the OK and Cancel buttons do.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        device = getArguments().getParcelable("device");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.msg_error_invalid_device_password));
        builder.setView(View.inflate(getContext(), R.layout.view_app_device_passwd_error, null));
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        UiUtils.adjustSoftInput(dialog);
        return dialog;
    }

    private final DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            activity = getActivity();
            passwordEdit = (EditText) getDialog().findViewById(R.id.editText);
            // AlertDialog creates its buttons during show, so this lookup cannot move into
            // onCreateDialog. OK starts disabled because the field starts empty.
            positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
            passwordEdit.addTextChangedListener(textWatcher);
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "abcd" (4 characters) keeps OK disabled and shows an error, while "abcde"
            // enables it.
            if (s.length() == 0) {
                positiveButton.setEnabled(false);
                passwordEdit.setError("不能为空");
            } else if (s.length() <= 4) {
                positiveButton.setEnabled(false);
                passwordEdit.setError("密码长度需大于4位");
            } else {
                positiveButton.setEnabled(true);
            }
        }
    };

    private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The alert closes itself after this click, so the result is reported through the
            // activity captured on show rather than through the dialog.
            passwordEdit.setError(null);
            String test = passwordEdit.getText().toString();
            new DeviceApi().resetPassword(device.serialNumber, test, new DeviceCallback() {
                @Override
                public void onError(ApiException error) {
                    SnackbarHelper.showMessage(activity, error.getLocalizedMessage());
                }

                @Override
                public void onSuccess(JSONObject data) {
                    // The stored password is updated before the in-memory DeviceInfo; an error
                    // leaves both unchanged and only shows a snackbar.
                    DeviceDao.updatePassword(activity, device.serialNumber, test);
                    activity.getIntent().putExtra("opt", "modifyPassword");
                    device.password = test;
                }

                @Override
                public void onFinish() {
                    // onFinish comes first on every response or error, so the loading indicator
                    // is always dismissed.
                    LoadingHelper.dismissLoading();
                }

                @Override
                public void onStart() {
                    // onStart runs right after the request is queued, so the keyboard hides and
                    // loading shows while it is in flight.
                    UiUtils.hideKeyboard(activity);
                    LoadingHelper.showLoading(activity);
                }
            });
        }
    };

    private final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel leaves the whole screen, since the dialog cannot be dismissed any other way
            // besides OK.
            activity.finish();
        }
    };


}
