/*
 * Resets the password of a phone account whose number was verified by SMS. The number, SMS code
 * and zone come from intent extras. After the passwords and number pass validation, a JSON-RPC
 * user_reset_pwd call is queued on the shared Volley queue while a loading dialog shows. On
 * success the current account is signed out and a redirect to login with a success message is
 * posted. Failures appear in a snackbar, and onStop cancels the request by its tag.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.account.AccountFactory;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.ServerAddress;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.fenmedex.app.util.JsonRpc;
import com.fenmedex.app.util.RequestSigner;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAppResetPasswd extends BaseActivity {

    /**
     * Static, but reassigned from MyApplication.getRequestQueue in every onCreate.
     */
    private static RequestQueue requestQueue;

    // UI references.
    private TextInputLayout phoneInputLayout;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private EditText phoneEditText;

    /**
     * Copied from the intent and sent as sms_code and sms_zone. They stay empty strings if the
     * activity has no extras.
     */
    private String smsCode = "";
    private String smsCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_reset_passwd);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        // Set up the login form.
        phoneInputLayout = findViewById(R.id.phone);
        phoneEditText = phoneInputLayout.getEditText();

        passwordEditText = findViewById(R.id.password);
        passwordConfirmEditText = findViewById(R.id.password_comfirm);
        // Done on the confirmation field triggers the same submit as the button.
        passwordConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptResetPassword();
                    return true;
                }
                return false;
            }
        });

        Button mPhoneSignInButton = findViewById(R.id.phone_sign_in_button);
        mPhoneSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptResetPassword();
            }
        });

        // Assigned before any submit can happen, because attemptResetPassword and onStop both use
        // it.
        requestQueue = MyApplication.getRequestQueue();
        populateFromIntent();
    }

    private void populateFromIntent() {
        // auto populate the phone number passed in the intent
        Bundle extras = getIntent().getExtras();
        // With no extras, the phone field stays editable and the SMS values stay empty.
        if (extras == null) {
            return;
        }
        String id = extras.getString("username", "");
        UiUtils.setInputText(phoneInputLayout, id);
        // disable the edit text, don't allow user to modify it
        phoneEditText.setKeyListener(null);
        // getString with no default yields null for a missing extra.
        smsCode = extras.getString("smsCode");
        smsCountry = extras.getString("smsCountry");
    }

    /**
     * Attempts to reset the password of the account specified by the form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no reset request is sent.
     */
    private void attemptResetPassword() {
        // Reset errors.
        phoneEditText.setError(null);
        passwordEditText.setError(null);
        passwordConfirmEditText.setError(null);
        // Store values at the time of the reset attempt.
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String passwordConfirmed = passwordConfirmEditText.getText().toString();

        // All checks run, and the last failing one decides focus. Example: a mismatched
        // confirmation plus a 10-digit phone shows both errors, and focus lands on the phone
        // field.
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            passwordEditText.setError(getString(R.string.msg_error_password_too_short));
            focusView = passwordEditText;
            cancel = true;
        }

        if (!password.equals(passwordConfirmed)) {
            passwordConfirmEditText.setError(getString(R.string.msg_error_password_confirm));
            focusView = passwordConfirmEditText;
            cancel = true;
        }

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.msg_error_cannot_be_empty));
            focusView = phoneEditText;
            cancel = true;
        } else if (!isPhoneNumberValid(phone)) {
            phoneEditText.setError(getString(R.string.msg_error_invalid_phone_number));
            focusView = phoneEditText;
            cancel = true;
        }

        // Every path that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Send the password reset request.
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("phone", phone);
                // The request carries RequestSigner.md5Lower of the typed password, not the typed
                // text.
                userInfo.put("passwd", RequestSigner.md5Lower(password));
                userInfo.put("sms_zone", smsCountry);
                userInfo.put("sms_code", smsCode);
                userInfo.put("sms_appkey", getResources().getString(R.string.SMSSDK_app_key));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            JSONObject resetRequest = JsonRpc.buildRpcRequest("db_agent2", "user_reset_pwd", userInfo);
            // A null envelope ends the attempt before the keyboard is hidden or loading is shown.
            if (resetRequest == null) {
                return;
            }

            JsonObjectRequest jor = new JsonObjectRequest(ServerAddress.getServerUrl(), resetRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed before parsing, so the dialog closes on both success and API
                    // error.
                    LoadingHelper.dismissLoading();

                    try {
                        // Only whether parsing throws matters; the returned object is not read.
                        JsonRpc.parseResponse(response);
                    } catch (ApiException e) {
                        e.printStackTrace();
                        SnackbarHelper.showMessage(self, e.getLocalizedMessage());
                        return;
                    }

                    // go back to the login screen
                    Handler h = new Handler();
                    // This runnable looks up the current account again when it runs, which is
                    // after the signOut below.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            AccountFactory.getCurrentAccount().redirectToLogin(getString(R.string.msg_reset_password_succeed));
                        }
                    };
                    // Sign-out happens immediately inside the callback, while the redirect waits
                    // on the main looper until the callback returns.
                    AccountFactory.getCurrentAccount().signOut();
                    h.post(r);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    LoadingHelper.dismissLoading();
                    e.printStackTrace();
                    SnackbarHelper.showMessage(ActivityAppResetPasswd.this, ApiException.fromVolleyError(e).getLocalizedMessage());
                }
            });

            // The tag must match the string used by cancelAll in onStop.
            jor.setShouldCache(false).setTag("resetPasswd");
            // The keyboard is hidden and loading is shown only after validation passed and the
            // request is about to be queued.
            UiUtils.hideKeyboard(this);
            LoadingHelper.showLoading(this);
            jor.setRetryPolicy(new UbusRetryPolicy());
            requestQueue.add(jor);
        }
    }

    private boolean isPhoneNumberValid(String phone) {
        // Exactly 11 characters, and UiUtils.isMobilePhone must accept the number.
        return phone.length() == 11 && UiUtils.isMobilePhone(phone);
    }

    private boolean isPasswordValid(String password) {
        // Requires more than four characters: "abcd" is rejected and "abcde" accepted.
        return password.length() > 4;
    }

    @Override
    protected void onStop() {
        // Cancelling by tag means neither listener runs for a request still in flight.
        requestQueue.cancelAll("resetPasswd");
        super.onStop();
    }
}
