/*
 * Adds a device from an id, an optional name and a password. The id must be non-empty and the
 * password at least five characters. An id already in the local DeviceDao store is refused without
 * a request. Otherwise DeviceApi.bindDevice runs under a loading indicator, and on success the
 * device is saved locally and returned as a DeviceInfo extra "device" with RESULT_OK before the
 * screen closes. A "dev_id" extra in the launching intent pre-fills the id field and makes it
 * read-only.
 */
package com.fenmedex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.db.DeviceDao;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.fenmedex.app.devicelist.DeviceType;
import com.fenmedex.app.util.DeviceApi;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动添加设备界面
 */
public class ActivityAppDeviceAdd extends BaseActivity implements View.OnClickListener {

    private EditText deviceIdView;

    private EditText deviceNameView;

    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView, so the window resizes for the keyboard from the first layout
        // on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_app_device_add);

        // set window color
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        // tool bar
        final Toolbar tb = this.findViewById(R.id.tb);
        setSupportActionBar(tb);

        // add button
        this.findViewById(R.id.buttonAdd).setOnClickListener(this);

        {
            final TextInputLayout layout = this.findViewById(R.id.inputLayoutDeviceID);
            this.deviceIdView = layout.getEditText();
            this.deviceNameView = this.findViewById(R.id.inputLayoutDeviceName);
            this.passwordView = this.findViewById(R.id.exist_device_passwd);
            // Done on the name field clicks the add button in code, so it goes through the same
            // checks as a tap.
            this.deviceNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                        findViewById(R.id.buttonAdd).callOnClick();
                        return true;
                    }
                    return false;
                }
            });

            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                final String s = bundle.getString("dev_id");
                if (s != null && !TextUtils.isEmpty(s)) {
                    Logger.d("add", s);
                    UiUtils.setInputText(layout, s);
                    // Removing the key listener makes the pre-filled id read-only.
                    this.deviceIdView.setKeyListener(null);
                }
            }
        }

        // 解决软键盘弹出遮挡界面问题
        final View decorView = getWindow().getDecorView();
        final View header = findViewById(R.id.header);
        assert header != null;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);
                // Same test as a keyboard check: more than a quarter of the window hidden hides
                // the header; e.g. 900 hidden of 2000 hides it, 300 does not.
                int heightDiff = decorView.getHeight() - (r.bottom - r.top);
                if (heightDiff > decorView.getHeight() / 4) {
                    // if more than 1/4, it's keyboard
                    header.setVisibility(View.GONE);
                } else {
                    header.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonAdd) {

            View focusView = null;

            // 获取输入框的内容
            final String deviceId = this.deviceIdView.getText().toString().trim();
            final String deviceName = this.deviceNameView.getText().toString().trim();
            final String devicePassword = this.passwordView.getText().toString();

            // 事先检查是否合法,设备ID与密码必须填写
            boolean cancel = false;
            // The id is checked first, and the password only when the id is present, so at most
            // one field gets an error per tap.
            if (TextUtils.isEmpty(deviceId)) {
                cancel = true;
                this.deviceIdView.setError(getString(R.string.msg_error_cannot_be_empty));
                focusView = this.deviceIdView;
            } else if (TextUtils.isEmpty(devicePassword) || !isPasswordValid(devicePassword)) {
                // A password such as "1234" fails the five-character minimum.
                cancel = true;
                this.passwordView.setError(getString(R.string.msg_error_password_too_short));
                focusView = this.passwordView;
            }

            // No request is sent when validation fails or the id is already stored locally; only
            // the field error or the snackbar shows.
            if (cancel) {
                // 设备ID或密码不符合规范
                // 中断请求
                focusView.requestFocus();
            } else if (DeviceDao.hasDevice(this, deviceId)) {
                // 在本地找到了设备
                // 中断请求
                SnackbarHelper.showMessage(this, getString(R.string.msg_error_device_existed));
            } else {

                // bind request
                new DeviceApi().bindDevice(deviceId, deviceName, devicePassword, new DeviceCallback() {
                    @Override
                    public void onError(ApiException e) {
                        SnackbarHelper.showMessage(ActivityAppDeviceAdd.this, e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(JSONObject object) {

                        // 将设备信息从服务器返回数据中解析出来
                        final int deviceType = object.optInt("type", DeviceType.Unknown.getCode());
                        // A missing type falls back to the Unknown type code and a missing subtype
                        // to 0. A name typed by the user wins; otherwise the server's nickname is
                        // used, or "Unknown" without one.
                        final int deviceSubType = object.optInt("subtype", 0);
                        final String serverDeviceName = TextUtils.isEmpty(deviceName) ? object.optString("nickname", "Unknown") : deviceName;


                        // add device
                        // database
                        DeviceDao.addDevice(ActivityAppDeviceAdd.this, deviceId, serverDeviceName, deviceType, deviceSubType, devicePassword);
                        // The local record and the returned DeviceInfo hold the same values; only
                        // the returned object also gets the "k_close" extra JSON.
                        final DeviceInfo d = new DeviceInfo(deviceId, serverDeviceName, deviceType, deviceSubType, devicePassword);
                        try {
                            final JSONObject extra = new JSONObject();
                            extra.put("k_close", true);
                            d.extraJson = extra.toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // 设置activity返回
                        final Intent intent = new Intent();
                        intent.putExtra("device", d);
                        // The caller receives the new device through this result intent before
                        // finish closes the screen.
                        ActivityAppDeviceAdd.this.setResult(Activity.RESULT_OK, intent);

                        // 结束当前activity
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        LoadingHelper.dismissLoading();
                    }

                    @Override
                    public void onStart() {

                        // The keyboard is hidden and the loading indicator shown as the request
                        // starts; onFinish dismisses the indicator.
                        UiUtils.hideKeyboard(ActivityAppDeviceAdd.this);
                        LoadingHelper.showLoading(ActivityAppDeviceAdd.this);
                    }
                });
            }
        }
    }

    /**
     * 检查密码是否符合规则
     *
     * @param password 密码
     * @return 是否合法
     */
    private boolean isPasswordValid(String password) {
        // Five or more characters pass: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }


}
