package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONObject;

/**
 * 短信验证第一步: 输入手机号, 获取验证码后打开验证码输入页面
 */
public class ActivityAppSmsInputPhonePage extends BaseActivity {

    private static final int codeRequestCode = 1;

    private TextInputLayout phoneInputLayout;
    private EditText phoneEditText;
    private String phone = "";
    private boolean waitingForCode = false;

    private final EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            smsHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_sms_input_phone_page);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        phoneInputLayout = findViewById(R.id.phone);
        phoneEditText = phoneInputLayout.getEditText();
        String username = getIntent().getStringExtra("username");
        if (username != null) {
            phoneEditText.setText(username);
        }

        Button okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
    }

    private void requestCode() {
        phoneInputLayout.setError(null);
        phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneInputLayout.setError(getString(R.string.msg_error_cannot_be_empty));
            return;
        }
        if (!UiUtils.isMobilePhone(phone)) {
            phoneInputLayout.setError(getString(R.string.msg_error_invalid_phone_number));
            return;
        }
        UiUtils.hideKeyboard(this);
        LoadingHelper.showLoading(this);
        // The code page clears every handler when it closes, so this page registers again for
        // each request, and only the answer to its own request opens the code page.
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(eventHandler);
        waitingForCode = true;
        SMSSDK.getVerificationCode("86", phone);
    }

    @SuppressLint("HandlerLeak")
    private final Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != SMSSDK.EVENT_GET_VERIFICATION_CODE || !waitingForCode) {
                return;
            }
            waitingForCode = false;
            LoadingHelper.dismissLoading();
            if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
                Intent intent = new Intent(ActivityAppSmsInputPhonePage.this, ActivityAppSmsInputCodePage.class);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, codeRequestCode);
                return;
            }
            try {
                // the error message is a JSON object carrying the status code
                JSONObject object = new JSONObject(((Throwable) msg.obj).getMessage());
                int status = object.optInt("status", ErrorCode.common_unknown.getCode());
                SnackbarHelper.showMessage(ActivityAppSmsInputPhonePage.this, ApiException.fromCode(status).getLocalizedMessage());
            } catch (Exception e) {
                SnackbarHelper.showMessage(ActivityAppSmsInputPhonePage.this, ErrorCode.app_network_error.getMessage());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == codeRequestCode && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }
}
