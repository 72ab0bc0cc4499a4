/*
 * Phone-and-password login form that also links to SMS-verified registration and password reset.
 * submitLogin validates both fields, hashes the password and sends a "user_login" JSON-RPC request
 * over the shared Volley queue. On success it returns the reply to the caller and finishes. The
 * register and forgot links open SMS input with distinct request codes, and onActivityResult then
 * passes the verified phone and code to the register or reset screen. Text watchers clear field
 * errors as the user types, and onStop cancels an outstanding login request.
 */
package com.fenmedex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.ServerAddress;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.fenmedex.app.account.AccountFactory;
import com.fenmedex.app.util.JsonRpc;
import com.fenmedex.app.util.RequestSigner;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAppLoginPhone extends BaseActivity {

    /**
     * Static, so every instance shares the reference. It is assigned from the application queue at
     * the end of onCreate and used to send and cancel the "phoneLogin" request.
     */
    private static RequestQueue requestQueue;

    private TextInputLayout phoneInput;
    private TextInputLayout passwordInput;

    /**
     * These request codes tell onActivityResult whether a returning SMS verification came from the
     * register link or the forgot-password link.
     */
    private final int registerRequestCode = 1001;
    private final int forgetPasswdRequestCode = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_login_phone);

        Toolbar toolbar = findViewById(R.id.tb);
        setSupportActionBar(toolbar);
        UiUtils.setStatusBarColor(this, Color.TRANSPARENT);

        phoneInput = findViewById(R.id.phone);
        passwordInput = findViewById(R.id.password);
        // The custom login action id or Done on the password keyboard submits the same way as the
        // sign-in button.
        passwordInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                    return true;
                }
                return false;
            }
        });

        Button buttonPhoneSignIn = findViewById(R.id.phone_sign_in_button);
        buttonPhoneSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });

        TextView register = findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register passes a null country code, the same value the forgot-password path
                // uses.
                openRegister(null);
            }
        });
        TextView forgerPasswd = findViewById(R.id.forget);
        forgerPasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgetPasswd();
            }
        });

        bindTextWatchers();

        // 自动填充上次登陆号码
        String lastPhone = AccountFactory.getCurrentAccount().getPhone();
        // The phone field is prefilled only when the current account holds a non-empty phone.
        if (!TextUtils.isEmpty(lastPhone)) {
            phoneInput.getEditText().setText(lastPhone);
        }

        requestQueue = MyApplication.getRequestQueue();
    }

    private void bindTextWatchers() {
        phoneInput.getEditText().addTextChangedListener(phoneTextWatcher);
        passwordInput.getEditText().addTextChangedListener(passwordTextWatcher);
    }

    private void submitLogin() {
        // Clearing both errors first keeps a stale message from an earlier attempt off a field
        // that now passes.
        phoneInput.setError(null);
        passwordInput.setError(null);

        final String phone = phoneInput.getEditText().getText().toString().trim();
        final String password = passwordInput.getEditText().getText().toString();

        // The validators throw IllegalArgumentException carrying a localized message. The first
        // failing field shows it and submission stops there, so a bad phone hides any password
        // problem until it is fixed.
        try {
            validatePhone(phone);
        } catch (IllegalArgumentException e) {
            phoneInput.setError(e.getLocalizedMessage());
            return;
        }

        try {
            validatePassword(password);
        } catch (IllegalArgumentException e) {
            passwordInput.setError(e.getLocalizedMessage());
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            // The password is sent as its lowercase MD5 hex string rather than as typed. The phone
            // is sent trimmed.
            params.put("passwd", RequestSigner.md5Lower(password));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONObject jsonRpcRequest = JsonRpc.buildRpcRequest("db_agent2", "user_login", params);
        // A null result from buildRpcRequest sends nothing and shows no overlay.
        if (jsonRpcRequest != null) {
            JsonObjectRequest mJsonRequest = new JsonObjectRequest(
                    ServerAddress.getServerUrl(),
                    jsonRpcRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleLoginResponse(response);
                        }

                        public void handleLoginResponse(JSONObject response) {
                            LoadingHelper.dismissLoading();

                            JSONObject components = null;

                            try {
                                components = JsonRpc.parseResponse(response);
                            } catch (ApiException e) {
                                e.printStackTrace();
                                SnackbarHelper.showMessage(ActivityAppLoginPhone.this.self, e.getLocalizedMessage());
                                // A wrong-password error code also marks and focuses the password
                                // field, on top of the snackbar.
                                if (ErrorCode.user_passwd_error.getCode() == e.getCode()) {
                                    passwordInput.setError(e.getLocalizedMessage());
                                    passwordInput.requestFocus();
                                }
                                return;
                            }

                            // Success hands the parsed reply back as a JSON string under
                            // "result_string" and closes the screen; this activity stores nothing
                            // from it itself.
                            Intent result = new Intent();
                            result.putExtra("result_string", components.toString());
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingHelper.dismissLoading();

                            error.printStackTrace();
                            SnackbarHelper.showMessage(ActivityAppLoginPhone.this, ApiException.fromVolleyError(error).getLocalizedMessage());
                        }
                    });

            // Caching is off so each attempt reaches the server; the tag lets onStop cancel it.
            mJsonRequest.setShouldCache(false).setTag("phoneLogin");
            mJsonRequest.setRetryPolicy(new UbusRetryPolicy());

            UiUtils.hideKeyboard(ActivityAppLoginPhone.this);
            LoadingHelper.showLoading(ActivityAppLoginPhone.this);

            requestQueue.add(mJsonRequest);
        }
    }

    /**
     * Checks run in order: empty, then exactly 11 characters, then UiUtils.isMobilePhone. A
     * 10-character entry fails on length before the last check runs.
     */
    private void validatePhone(@NonNull String phone) {
        if (TextUtils.isEmpty(phone)) {
            throw new IllegalArgumentException(getString(R.string.msg_error_cannot_be_empty));
        }

        if (phone.length() != 11) {
            throw new IllegalArgumentException(getString(R.string.msg_error_invalid_phone_number));
        }

        if (!UiUtils.isMobilePhone(phone)) {
            throw new IllegalArgumentException(getString(R.string.msg_error_invalid_phone_number));
        }
    }

    /**
     * Only length is checked: four characters are rejected and five accepted, and an empty
     * password fails with the same too-short message.
     */
    private void validatePassword(@NonNull String password) {
        // 只验证密码长度
        if (password.length() <= 4) {
            throw new IllegalArgumentException(getString(R.string.msg_error_password_too_short));
        }
    }

    private void openRegister(String countryCode) {
        UiUtils.startSmsInput(this, countryCode, registerRequestCode);
    }

    private void openForgetPasswd() {
        UiUtils.startSmsInput(this, null, forgetPasswdRequestCode);
    }

    /**
     * The keys username, smsCode and smsCountry carry the verified phone, code and country. This
     * screen isn't finished, so it stays beneath the register screen.
     */
    private void startRegister(@NonNull String countryCode, @NonNull String phone, @NonNull String code) {
        Intent startIntent = new Intent();
        startIntent.setClass(this, ActivityAppRegister.class);
        Bundle bundle = new Bundle();
        bundle.putString("username", phone);
        bundle.putString("smsCode", code);
        bundle.putString("smsCountry", countryCode);
        startIntent.putExtras(bundle);
        startActivity(startIntent);
    }

    /**
     * Same extras as startRegister, sent to the password reset screen instead.
     */
    private void startResetPasswd(@NonNull String countryCode, @NonNull String phone, @NonNull String code) {
        Intent startIntent = new Intent();
        startIntent.setClass(this, ActivityAppResetPasswd.class);
        Bundle bundle = new Bundle();
        bundle.putString("username", phone);
        bundle.putString("smsCode", code);
        bundle.putString("smsCountry", countryCode);
        startIntent.putExtras(bundle);
        startActivity(startIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data goes on. The country passed along is "86" in both
        // cases, whatever was given to startSmsInput.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    String phone = UiUtils.getPhoneExtra(data);
                    String code = UiUtils.getSmsCodeExtra(data);
                    // A request code other than the two defined above is ignored.
                    if (requestCode == registerRequestCode) {
                        startRegister("86", phone, code);
                    } else if (requestCode == forgetPasswdRequestCode) {
                        startResetPasswd("86", phone, code);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // Cancelling by tag stops a login reply from being delivered after the screen has stopped.
        requestQueue.cancelAll("phoneLogin");
        super.onStop();
    }

    /**
     * Any edit clears the phone field's error, so the message from the last submit disappears as
     * soon as the user changes the input.
     */
    private final TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            phoneInput.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Same as the phone watcher, for the password field.
     */
    private final TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            passwordInput.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
