/*
 * Collects the SMS verification code for a phone number passed in the intent and reports it back
 * to the calling activity. Button clicks call SMSSDK to submit the code or to request a new text
 * or voice code, always with zone 86. SMSSDK results arrive through a registered EventHandler and
 * are repackaged as Messages for handler_send_sms on the main thread. A 60-second countdown,
 * driven by handler and runnable, keeps the retry controls hidden until it ends. A verified code
 * finishes with RESULT_OK, and Back asks for confirmation first.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

/**
 * DefaultLocale is suppressed for the String.format in the countdown, which formats with the
 * device's default locale.
 */
@SuppressLint("DefaultLocale")
public class ActivityAppSmsInputCodePage extends BaseActivity implements View.OnClickListener {

    private TextView phoneTextView;
    private Button okButton;
    private TextView retryButton;
    private TextView voiceButton;
    private TextView textViewTimer;
    private EditText editTextCode;

    /**
     * Empty unless the intent has a phone extra. It is used in every SMSSDK call and returned in
     * the result.
     */
    private String phone = "";

    /**
     * Drives the countdown; onDestroy removes its posts and then sets it to null.
     */
    private Handler handler = new Handler();
    /**
     * Number of ticks counted in the current countdown, from 0 to 60. It resets to 0 when the
     * countdown ends, so the next countdown starts full.
     */
    private int seconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_sms_input_code_page);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);


        phoneTextView = findViewById(R.id.textViewPhone);
        okButton = findViewById(R.id.button_ok);
        retryButton = findViewById(R.id.button_retry);
        voiceButton = findViewById(R.id.button_voice);
        textViewTimer = findViewById(R.id.textViewTimer);
        editTextCode = findViewById(R.id.editTextCode);

        // initPhone also starts the countdown, so the retry controls begin hidden.
        initPhone();

        okButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        editTextCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.login || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the code field goes through onClick by clicking the OK button, so
                    // both paths share the same empty check.
                    findViewById(R.id.button_ok).callOnClick();
                    return true;
                }
                return false;
            }
        });

        // afterEvent only packs event, result and data into a Message. handler_send_sms was
        // created on the main thread, so all UI work in handleMessage runs there.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler_send_sms.sendMessage(msg);
            }
        });
        showIntentMessage();
    }

    private void showIntentMessage() {
        // Optional text from the caller, shown once when the page opens.
        String msg = getIntent().getStringExtra("msg");
        if (msg != null) {
            SnackbarHelper.showMessage(this, msg);
        }
    }

    private void initPhone() {
        // in case phone is not empty, auto populate it
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone", "");
        }

        phoneTextView.setText(phone);
        handler.post(runnable);
    }

    @Override
    public void onClick(View v) {
        // Clearing first removes an earlier empty-code error on any button press.
        editTextCode.setError(null);

        switch (v.getId()) {
            case R.id.button_ok:
                // 验证输入的验证码
                if (!TextUtils.isEmpty(editTextCode.getText().toString().trim())) {
                    // The loading dialog stays up until handler_send_sms receives an SMSSDK event.
                    SMSSDK.submitVerificationCode("86", phone, editTextCode.getText().toString().trim());
                    LoadingHelper.showLoading(ActivityAppSmsInputCodePage.this);
                } else {
                    editTextCode.setError("验证码不能为空");

                }
                // The keyboard is hidden whether or not a code was submitted.
                UiUtils.hideKeyboard(this);
                break;
            case R.id.button_retry:
                // Retry and voice both show loading, which the handler dismisses on the next
                // SMSSDK event of any kind.
                SMSSDK.getVerificationCode("86", phone);
                LoadingHelper.showLoading(ActivityAppSmsInputCodePage.this);
                break;
            case R.id.button_voice:
                SMSSDK.getVoiceVerifyCode("86", phone);
                LoadingHelper.showLoading(ActivityAppSmsInputCodePage.this);
                break;
        }
    }

    private final Runnable runnable = new Runnable() {
        public void run() {

            // 倒计时结束前隐藏重新获取验证码的按钮
            findViewById(R.id.retry_view_group).setVisibility(View.GONE);
            textViewTimer.setVisibility(View.VISIBLE);

            // With seconds at 0 the text shows 60. Each tick adds one and reposts after 1000 ms,
            // so the display runs from 60 down to 1. The 61st run, with seconds at 60, reveals the
            // retry group.
            if (seconds < 60) {
                textViewTimer.setText(String.format("%s %d %s", getString(R.string.text_please_wait), 60 - seconds, getString(R.string.common_unit_seconds)));
                seconds++;
                handler.postDelayed(this, 1000);
            } else {
                findViewById(R.id.retry_view_group).setVisibility(View.VISIBLE);
                textViewTimer.setVisibility(View.GONE);
                seconds = 0;
            }
        }
    };


    /**
     * The anonymous Handler holds the activity; onDestroy clears its queue so pending messages are
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_send_sms = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Logger.d("event=" + event);
            // Dismissed for every event, success or failure, because each request path showed it.
            LoadingHelper.dismissLoading();
            if (result == SMSSDK.RESULT_COMPLETE) {
                // 提交验证码成功
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Intent i = new Intent();
                    i.putExtra("phone", phone);
                    i.putExtra("smsCode", editTextCode.getText().toString().trim());
                    setResult(RESULT_OK, i);
                    finish();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                    // A new code was sent, so the countdown restarts and hides retry again.
                    phoneTextView.setText(phone);
                    handler.post(runnable);
                    SnackbarHelper.showMessage(ActivityAppSmsInputCodePage.this, "短信验证码将发送到您的手机");
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
                    SnackbarHelper.showMessage(ActivityAppSmsInputCodePage.this, "获取国家列表成功");
                } else if (event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {//语音验证
                    phoneTextView.setText(phone);
                    handler.post(runnable);
                    SnackbarHelper.showMessage(ActivityAppSmsInputCodePage.this, "即将通过电话告诉您语音验证码");
                }
            } else {
                // A UserInterruptException on a code request is dropped without any message.
                if ((event == SMSSDK.EVENT_GET_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE)
                        && data != null && data instanceof UserInterruptException) {
                    return;
                }
                // data is expected to be a Throwable whose message is JSON with a status field; a
                // missing status maps to common_unknown. Any failure along the way, such as
                // non-Throwable data or a non-JSON message, falls to the generic network error.
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    // the error message is a JSON object carrying the status code
                    JSONObject object = new JSONObject(throwable.getMessage());
                    int status_code = object.optInt("status", ErrorCode.common_unknown.getCode());
                    SnackbarHelper.showMessage(ActivityAppSmsInputCodePage.this, ApiException.fromCode(status_code).getLocalizedMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(ActivityAppSmsInputCodePage.this, ErrorCode.app_network_error.getMessage());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing pending posts stops the countdown from touching views after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // unregisterAllEventHandler removes every SMSSDK handler, not only this activity's.
        // Clearing handler_send_sms then drops results that were already queued.
        SMSSDK.unregisterAllEventHandler();
        handler_send_sms.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow gets the same confirmation as the Back key.
        if (item.getItemId() == android.R.id.home) {
            showBackConfirmDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        showBackConfirmDialog();
    }

    /**
     * Confirming finishes without setResult, so the caller receives RESULT_CANCELED. The negative
     * button has no listener and only closes the dialog.
     */
    private void showBackConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("验证码短信可能稍有延迟,确定返回并重新开始?");
        builder.setPositiveButton("返回吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("再等等", null);
        builder.show();
    }
}
