/*
 * Checks the old password, the new password and its repeat, then sends the current user id with
 * lowercase MD5 digests of the old and new passwords as a JSON-RPC call on the shared Volley
 * queue. A success reply signs the account out and posts a redirect to the login screen. An error
 * reply or a Volley failure is shown in a snackbar instead. The static queue is set in onCreate
 * and read later by attemptDone and onStop, so both rely on onCreate having run. The request
 * carries the tag "changePasswd", which lets onStop cancel it when the screen stops.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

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

/**
 * 修改密码界面
 */
public class ActivityAppChangePasswd extends BaseActivity {

    /**
     * Static, so every instance of this screen shares it; each onCreate reassigns it from the
     * application.
     */
    private static RequestQueue requestQueue;

    @BindView(R.id.old_password)
    EditText mPasswordOldView;

    @BindView(R.id.new_password)
    EditText mPasswordNewView;

    @BindView(R.id.new_password2)
    EditText mPasswordNew2View;

    @BindView(R.id.tb)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_change_passwd);

        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout and fails when a required id is absent.
        ButterKnife.bind(this);

        {
            // tool bar
            setSupportActionBar(mToolbar);
            UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
        }

        // queue
        requestQueue = MyApplication.getRequestQueue();
    }


    @OnEditorAction
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Either the custom action id or the keyboard Done action runs the same checks as the
        // button. Returning true consumes the event; false leaves it to the default handling.
        if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
            attemptDone();
            return true;
        }
        return false;
    }

    /**
     * Old errors are cleared first, so a corrected field loses its message. The checks then stop
     * at the first bad field, which gets an error and focus, so at most one error shows per
     * attempt.
     */
    @OnClick
    public void attemptDone() {

        // Reset errors.
        mPasswordOldView.setError(null);
        mPasswordNewView.setError(null);
        mPasswordNew2View.setError(null);

        // 获取输入框的内容
        final String passwordOld = mPasswordOldView.getText().toString();
        final String passwordNew1 = mPasswordNewView.getText().toString();
        final String passwordNew2 = mPasswordNew2View.getText().toString();

        // 检查旧密码
        if (TextUtils.isEmpty(passwordOld)) {
            mPasswordOldView.setError(getString(R.string.msg_error_cannot_be_empty));
            mPasswordOldView.requestFocus();
            return;
        }
        // The old password must pass the same length rule as a new one; e.g. "abcd" is rejected
        // here without asking the server.
        if (!isPasswordValid(passwordOld)) {
            mPasswordOldView.setError(getString(R.string.msg_error_password_too_short));
            mPasswordOldView.requestFocus();
            return;
        }

        // 检查新密码
        if (TextUtils.isEmpty(passwordNew1) || !isPasswordValid(passwordNew1)) {
            // Empty and short new passwords get the same message. The empty test is already
            // implied, since isPasswordValid needs at least five characters.
            mPasswordNewView.setError(getString(R.string.msg_error_password_too_short));
            mPasswordNewView.requestFocus();
            return;
        }

        // 检查密码确认
        if (!passwordNew1.equals(passwordNew2)) {
            // The repeat must match exactly, case included; e.g. "Secret1" and "secret1" fail
            // here.
            mPasswordNew2View.setError(getString(R.string.msg_error_password_confirm));
            mPasswordNew2View.requestFocus();
            return;
        }

        // Request params
        JSONObject params = new JSONObject();
        // Only the md5Lower digests of the two passwords go into the request body, never the typed
        // text.
        try {
            params.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            params.put("passwd_o", RequestSigner.md5Lower(passwordOld));
            params.put("passwd_n", RequestSigner.md5Lower(passwordNew1));
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure to build the body, or a null RPC request below, ends the attempt silently:
            // nothing is sent and no loading indicator has been shown yet.
            return;
        }

        // JSON-RPC
        JSONObject rpcRequest = JsonRpc.buildRpcRequest("db_agent2", "user_change_pwd", params);
        if (rpcRequest == null) {
            return;
        }

        // HTTP request
        final JsonObjectRequest request = new JsonObjectRequest(
                ServerAddress.getServerUrl(),
                rpcRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onSuccess(response);
                    }

                    public void onSuccess(JSONObject response) {

                        // The indicator is dismissed before the reply is inspected, so it goes
                        // away on both the error path and the success path.
                        LoadingHelper.dismissLoading();

                        // parseResponse throws ApiException for an error reply; its message goes
                        // to the snackbar and the account stays signed in.
                        try {
                            // 返回异常,通过snack bar显示message内容
                            JsonRpc.parseResponse(response);
                        } catch (ApiException e) {
                            SnackbarHelper.showMessage(self, e.getLocalizedMessage());
                            e.printStackTrace();
                            return;
                        }
                        final Handler handler = new Handler();
                        final Runnable showLoginRunnable = new Runnable() {
                            @Override
                            public void run() {
                                String message = getString(R.string.msg_succeed_modify_password);
                                AccountFactory.getCurrentAccount().redirectToLogin(message);
                            }
                        };

                        // The sign-out happens at once, while the redirect carrying the success
                        // message runs only after this callback returns.
                        AccountFactory.getCurrentAccount().signOut();
                        handler.post(showLoginRunnable);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        LoadingHelper.dismissLoading();

                        error.printStackTrace();
                        // The Volley failure is turned into an ApiException only to get a
                        // localized message for the snackbar.
                        ApiException e = ApiException.fromVolleyError(error);
                        SnackbarHelper.showMessage(ActivityAppChangePasswd.this, e.getLocalizedMessage());
                    }
                }
        );

        // HTTP request tag
        request.setShouldCache(false).setTag("changePasswd");

        // hide keyboard before show loading
        UiUtils.hideKeyboard(this);

        // request
        LoadingHelper.showLoading(this);
        // Before it is queued, the request gets the custom retry policy. It was already marked
        // uncacheable and tagged, so onStop can find it.
        request.setRetryPolicy(new UbusRetryPolicy());
        requestQueue.add(request);

    }

    /**
     * 检查密码是否符合规则
     *
     * @param password 密码
     * @return 是否合法
     */
    private boolean isPasswordValid(String password) {
        // Five or more characters pass: "abcd" gives false and "abcde" gives true.
        return password.length() > 4;
    }

    @Override
    protected void onStop() {
        // Cancels every queued or running request with this tag; with none pending this does
        // nothing.
        requestQueue.cancelAll("changePasswd");
        // A cancelled request calls back nothing, so its loading indicator goes here.
        LoadingHelper.dismissLoading();
        super.onStop();
    }
}
