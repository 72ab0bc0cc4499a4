/*
 * Lets the user either rename a stored device or change its password, with the mode picked by the
 * "op" extra. onCreate reads the device id, prefills the name and makes only that mode's inputs
 * visible. onClick later works out the mode from which inputs are visible. On submit, the device
 * must exist in DeviceDao and the input must pass validation before DeviceApi is called. A
 * successful call updates the local record and returns RESULT_OK with the device id and the new
 * value, while an error leaves the screen open and shows a snackbar.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.db.DeviceDao;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.DeviceApi;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

/**
 * 修改设备信息
 */
public class ActivityAppDeviceModify extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {


    /**
     * Identifier of the device being edited, taken from the "dev_id" extra. It keys the DeviceDao
     * lookups and both DeviceApi calls, and it is returned as "sn". It stays null when the extra
     * is absent.
     */
    private String deviceId;
    private EditText deviceNameInput;
    private EditText oldPasswdInput;
    private EditText newPasswdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_device_modify);

        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));

        findViewById(R.id.modify_exist_device_btn).setOnClickListener(this);

        deviceNameInput = findViewById(R.id.inputLayoutDeviceName);
        oldPasswdInput = findViewById(R.id.exist_device_old_passwd);
        newPasswdInput = findViewById(R.id.exist_device_newpasswd);
        // Only the name and new-password fields submit from the keyboard; the old-password field
        // gets no editor listener here.
        deviceNameInput.setOnEditorActionListener(this);
        newPasswdInput.setOnEditorActionListener(this);


        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String deviceId1 = extra.getString("dev_id");
            if (deviceId1 != null) {
                deviceId = deviceId1;
                Logger.d("ActivityAppDeviceModify", deviceId);
            }
            String deviceName = extra.getString("dev_name");
            // Defaulting "op" to an empty string keeps the switch from throwing, since switching
            // on a null String throws NullPointerException. A missing or unknown op falls to
            // default and leaves each field's visibility as the layout set it.
            String op = extra.getString("op", "");

            switch (op) {
                case "change_name":
                    if (deviceName != null) {
                        deviceNameInput.setText(deviceName);
                        // Puts the cursor after the prefilled name so typing appends to it.
                        deviceNameInput.setSelection(deviceName.length());
                    }
                    deviceNameInput.setVisibility(View.VISIBLE);
                    deviceNameInput.requestFocus();
                    break;
                case "change_passwd":
                    oldPasswdInput.setVisibility(View.VISIBLE);
                    newPasswdInput.setVisibility(View.VISIBLE);
                    oldPasswdInput.requestFocus();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_exist_device_btn:
                // The name is trimmed, so a name of only spaces becomes empty and is rejected
                // below; both passwords are read exactly as typed, spaces included.
                final String deviceName = deviceNameInput.getText().toString().trim();
                final String oldPasswd = oldPasswdInput.getText().toString();
                final String newPasswd = newPasswdInput.getText().toString();
                // Refuses the edit when the local store has no record of this device, before any
                // validation or network call.
                if (!DeviceDao.hasDevice(this, deviceId)) {
                    SnackbarHelper.showMessage(this, getString(R.string.msg_device_not_existed));
                    return;
                }
                // The mode is read back from the visibility set in onCreate. Password mode is
                // tested first, so it wins if the name field is also visible.
                if (oldPasswdInput.getVisibility() == View.VISIBLE || newPasswdInput.getVisibility() == View.VISIBLE) {
                    // change password
                    if (TextUtils.isEmpty(oldPasswd) || !isPasswordValid(oldPasswd)) {
                        // The old password is checked before the new one, so only one field shows
                        // an error at a time. Both use isPasswordValid, so "abcd" fails and
                        // "abcde" passes.
                        oldPasswdInput.setError(getString(R.string.msg_error_password_too_short));
                        oldPasswdInput.requestFocus();
                    } else {
                        if (TextUtils.isEmpty(newPasswd) || !isPasswordValid(newPasswd)) {
                            newPasswdInput.setError(getString(R.string.msg_error_password_too_short));
                            newPasswdInput.requestFocus();
                        } else {

                            // The request runs asynchronously. onStart hides the keyboard and
                            // shows the loading overlay, onFinish dismisses it, and onError keeps
                            // the screen open with the server's message.
                            new DeviceApi().changePassword(deviceId, oldPasswd, newPasswd, new DeviceCallback() {
                                @Override
                                public void onError(ApiException e) {
                                    SnackbarHelper.showMessage(ActivityAppDeviceModify.this, e.getLocalizedMessage());
                                }

                                @Override
                                public void onSuccess(JSONObject components) {
                                    //  update local data
                                    DeviceDao.updatePassword(ActivityAppDeviceModify.this, deviceId, newPasswd);

                                    // The local copy is updated before the result is set, so the
                                    // store already matches what the caller receives: the device
                                    // id under "sn" and the new password under "newPasswd".
                                    Intent intent = new Intent();
                                    intent.putExtra("sn", deviceId);
                                    intent.putExtra("newPasswd", newPasswd);
                                    setResult(RESULT_OK, intent);
                                    finish();

                                }

                                @Override
                                public void onFinish() {
                                    LoadingHelper.dismissLoading();
                                }

                                @Override
                                public void onStart() {
                                    UiUtils.hideKeyboard(ActivityAppDeviceModify.this);
                                    LoadingHelper.showLoading(ActivityAppDeviceModify.this);
                                }
                            });
                        }
                    }
                } else if (deviceNameInput.getVisibility() == View.VISIBLE) {
                    // change name
                    if (TextUtils.isEmpty(deviceName)) {
                        // An empty trimmed name is the only case rejected; no length limit is
                        // checked here.
                        deviceNameInput.setError(getString(R.string.msg_error_name_too_short));
                        deviceNameInput.requestFocus();
                    } else {
                        new DeviceApi().changeNickname(deviceId, deviceName, new DeviceCallback() {
                            @Override
                            public void onError(ApiException e) {
                                SnackbarHelper.showMessage(ActivityAppDeviceModify.this, e.getLocalizedMessage());
                            }

                            @Override
                            public void onSuccess(JSONObject components) {

                                //  update local data
                                DeviceDao.updateNickname(ActivityAppDeviceModify.this, deviceId, deviceName);

                                // Mirrors the password path: the nickname is saved locally, then
                                // returned as "name" with the device id as "sn" before the screen
                                // closes.
                                Intent intent = new Intent();
                                intent.putExtra("sn", deviceId);
                                intent.putExtra("name", deviceName);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                LoadingHelper.dismissLoading();
                            }

                            @Override
                            public void onStart() {
                                UiUtils.hideKeyboard(ActivityAppDeviceModify.this);
                                LoadingHelper.showLoading(ActivityAppDeviceModify.this);
                            }
                        });
                    }
                }

                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The two resource action ids and the Done action all go through the submit button, so a
        // keyboard submit gets the same checks as a tap. Any other action returns false and keeps
        // the default handling.
        if (actionId == R.id.modify_dev_passwd
                || actionId == R.id.modify_dev_name
                || actionId == EditorInfo.IME_ACTION_DONE
                ) {
            findViewById(R.id.modify_exist_device_btn).callOnClick();
            return true;
        }
        return false;
    }

    /**
     * Accepts only passwords longer than four characters, so five is the minimum length.
     */
    private boolean isPasswordValid(@NonNull String password) {
        return password.length() > 4;
    }
}
