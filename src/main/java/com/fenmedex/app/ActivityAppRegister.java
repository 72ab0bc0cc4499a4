/*
 * Creates a phone account after SMS verification. The phone number, SMS code and zone arrive as
 * intent extras. The form validates the passwords and number, then queues a JSON-RPC user_reg call
 * on the shared Volley queue. A successful reply replaces the PhoneAccount session with the
 * returned data and restarts the task at the login screen. Errors appear in a snackbar. The
 * request carries a tag so that onStop can cancel it.
 */
package com.fenmedex.app;

import android.content.Intent;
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
import com.fenmedex.app.account.PhoneAccount;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.ServerAddress;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.fenmedex.app.util.JsonRpc;
import com.fenmedex.app.util.RequestSigner;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAppRegister extends BaseActivity {

    /**
     * Static, but overwritten from MyApplication.getRequestQueue in every onCreate, so each
     * instance uses that one application queue.
     */
    private static RequestQueue requestQueue;

    // UI references.
    private TextInputLayout phoneInputLayout;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private EditText phoneEditText;
    private View loginProgressView;
    private View loginFormView;

    /**
     * Filled from intent extras by populateFromIntent and sent unchanged as sms_code and sms_zone.
     * They stay empty strings when the activity starts without extras.
     */
    private String smsCode = "";
    private String smsCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_register);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        // Set up the login form.
        phoneInputLayout = findViewById(R.id.phone);
        phoneEditText = phoneInputLayout.getEditText();

        passwordEditText = findViewById(R.id.password);
        passwordConfirmEditText = findViewById(R.id.password_comfirm);
        loginFormView = findViewById(R.id.login_form);
        loginProgressView = findViewById(R.id.login_progress);
        // The Done action on the confirmation field submits the form, exactly like the button.
        passwordConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        Button mPhoneSignInButton = findViewById(R.id.phone_sign_in_button);
        mPhoneSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        // Assigned before any submit can happen, because attemptRegister and onStop both use it.
        requestQueue = MyApplication.getRequestQueue();
        populateFromIntent();
    }

    private void populateFromIntent() {
        // auto populate the phone number passed in the intent
        Bundle extras = getIntent().getExtras();
        // Without extras, the phone field stays editable and both SMS values remain empty strings.
        if (extras == null) {
            return;
        }
        String id = extras.getString("username", "");
        UiUtils.setInputText(phoneInputLayout, id);
        // disable the edit text, don't allow user to modify it
        phoneEditText.setKeyListener(null);
        // getString without a default returns null for a missing key, which replaces the
        // empty-string initial value.
        smsCode = extras.getString("smsCode");
        smsCountry = extras.getString("smsCountry");
    }

    /**
     * Attempts to register the account specified by the form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no registration request is sent.
     */
    private void attemptRegister() {
        // Reset errors.
        phoneEditText.setError(null);
        passwordEditText.setError(null);
        passwordConfirmEditText.setError(null);
        // Store values at the time of the register attempt.
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String passwordConfirmed = passwordConfirmEditText.getText().toString();

        // Every check runs even after one fails, so all errors are shown together. The last
        // failing check sets focusView, so a phone error takes focus over a password error.
        // Example: password "abc" with an empty phone marks both fields, and focus goes to the
        // phone.
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            passwordEditText.setError(getString(R.string.msg_error_password_too_short));
            focusView = passwordEditText;
            cancel = true;
        }

        // With an empty password and empty confirmation this comparison passes, but the length
        // check above has already failed.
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

        // focusView is non-null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Send the registration request.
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

            JSONObject registerRequest = JsonRpc.buildRpcRequest("db_agent2", "user_reg", userInfo);
            // If the RPC envelope cannot be built, the method returns before showProgress(true),
            // so the form stays visible and usable.
            if (registerRequest == null) {
                return;
            }

            JsonObjectRequest jor = new JsonObjectRequest(ServerAddress.getServerUrl(), registerRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The form is restored first so that it reappears even when the reply carries
                    // an API error.
                    showProgress(false);

                    JSONObject result;
                    try {
                        result = JsonRpc.parseResponse(response);
                    } catch (ApiException e) {
                        SnackbarHelper.showMessage(self, e.getLocalizedMessage());
                        e.printStackTrace();
                        return;
                    }

                    PhoneAccount account = PhoneAccount.getInstance();
                    // Signing out before loadFromJson clears any earlier session, so old account
                    // data cannot mix with the new account.
                    account.signOut();
                    account.loadFromJson(result);

                    // go back to the login screen
                    Handler handler = new Handler();
                    RegisterRunnable msgSender = new RegisterRunnable();
                    handler.post(msgSender);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    showProgress(false);
                    e.printStackTrace();
                    // fromVolleyError turns network-level failures into an ApiException, so they
                    // are shown the same way as RPC errors.
                    SnackbarHelper.showMessage(ActivityAppRegister.this, ApiException.fromVolleyError(e).getLocalizedMessage());
                }
            });

            // The tag must match the string in onStop, which cancels requests by tag.
            jor.setShouldCache(false).setTag("phoneRegister");
            showProgress(true);
            jor.setRetryPolicy(new UbusRetryPolicy());
            requestQueue.add(jor);
        }
    }

    private boolean isPhoneNumberValid(String phone) {
        // The number must be exactly 11 characters and pass UiUtils.isMobilePhone. A 10-digit
        // entry fails on length before isMobilePhone is called.
        return phone.length() == 11 && UiUtils.isMobilePhone(phone);
    }

    private boolean isPasswordValid(String password) {
        // Requires more than four characters: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        loginProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Finishes this screen and starts the login activity with NEW_TASK and CLEAR_TASK. This
     * empties the task, so the login screen becomes its only activity and Back cannot return here.
     */
    private class RegisterRunnable implements Runnable {

        @Override
        public void run() {
            finish();
            Intent i = new Intent(ActivityAppRegister.this, ActivityAppLogin.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    protected void onStop() {
        // Once a request is cancelled, Volley delivers neither listener, so no callback reaches
        // this activity after it stops.
        requestQueue.cancelAll("phoneRegister");
        super.onStop();
    }
}
