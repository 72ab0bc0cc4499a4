/*
 * Login entry screen that either sends a stored session straight to ActivityAppDeviceCenter or
 * offers QQ, Facebook, phone and guest login. Each button starts a provider login through its
 * account singleton, passing one of this class's LoginCallback fields. The QQ, Facebook and guest
 * callbacks then send a JSON-RPC call over the shared Volley queue, load the reply into the
 * matching account singleton and call finishLogin; the phone callback calls finishLogin directly.
 * onActivityResult hands provider results back to the account helpers. Tagged requests are
 * cancelled in onStop or onDestroy, and a boolean resource switches the screen to automatic guest
 * login.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.ServerAddress;
import com.fenmedex.app.account.AccountFactory;
import com.fenmedex.app.account.FacebookAccount;
import com.fenmedex.app.account.GuestAccount;
import com.fenmedex.app.account.LoginCallback;
import com.fenmedex.app.account.PhoneAccount;
import com.fenmedex.app.account.QqAccount;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.fenmedex.app.util.JsonRpc;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;
import com.orhanobut.logger.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAppLogin extends BaseActivity {

    /**
     * Static, so all instances share it. It is assigned from the application-wide queue in
     * initRequestQueue and used both to send and to cancel the tagged login requests.
     */
    private static RequestQueue requestQueue;


    @BindView(R.id.login_by_facebook)
    Button mButtonFacebookLogin;
    @BindView(R.id.login_by_phone)
    Button mButtonPhoneLogin;
    /**
     * Read from a boolean resource by ButterKnife. When true, guest login starts automatically,
     * and a network error during guest login still continues to the device center.
     */
    @BindBool(R.bool.isNoLogin)
    boolean mIsNoLogin;
    @BindView(R.id.login_by_guest)
    ImageView mButtonGuestLogin;

    /**
     * Exchanges a Facebook open id and access token for a server session. The "fb_user_login"
     * reply is loaded into the FacebookAccount singleton before finishLogin opens the device
     * center.
     */
    private final LoginCallback facebookLoginListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(String openId, String token, long expires) {
            super.onLoginSuccess(openId, token, expires);

            JSONObject params = new JSONObject();
            try {
                params.put("access_token", token);
                params.put("openid", openId);
            } catch (JSONException e) {
                // Without params no request can be built, so nothing is sent and no loading
                // overlay appears.
                e.printStackTrace();
                return;
            }

            JSONObject jsonRpcRequest = JsonRpc.buildRpcRequest("db_agent2", "fb_user_login", params);
            // A null result from buildRpcRequest also ends here silently, before the loading
            // overlay would be shown.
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
                                // The overlay is dismissed first, so both success and the
                                // parse-failure return below leave the screen usable.
                                LoadingHelper.dismissLoading();

                                JSONObject components = null;

                                try {
                                    // parseResponse throws ApiException for an error reply. Its
                                    // message is shown and the user stays on the login screen
                                    // without any account data loaded.
                                    components = JsonRpc.parseResponse(response);
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                    SnackbarHelper.showMessage(ActivityAppLogin.this.self, e.getLocalizedMessage());
                                    return;
                                }

                                FacebookAccount.getInstance().loadFromJson(components);
                                finishLogin();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoadingHelper.dismissLoading();

                                error.printStackTrace();
                                SnackbarHelper.showMessage(ActivityAppLogin.this, ApiException.fromVolleyError(error).getLocalizedMessage());
                            }
                        });

                // Caching is off so each login reaches the server; the tag lets onStop cancel this
                // request.
                mJsonRequest.setShouldCache(false).setTag("FacebookLogin");
                mJsonRequest.setRetryPolicy(new UbusRetryPolicy());

                UiUtils.hideKeyboard(ActivityAppLogin.this);
                // The overlay is shown only after the request is fully built, and both listeners
                // dismiss it.
                LoadingHelper.showLoading(ActivityAppLogin.this);

                requestQueue.add(mJsonRequest);
            }
        }

        @Override
        public void onLoginFailed(ApiException e) {
            super.onLoginFailed(e);

            // Shows a generic failure message rather than the exception's own text.
            SnackbarHelper.showMessage(ActivityAppLogin.this, getString(R.string.msg_error_login_failed));
        }

        @Override
        public void onLoginCancelled() {
            super.onLoginCancelled();
        }
    };

    /**
     * Same exchange as the Facebook listener, but with the "qq_user_login" method, the QqAccount
     * singleton and the "QQLogin" tag.
     */
    private final LoginCallback qqLoginListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(String openId, String token, long expires) {
            super.onLoginSuccess(openId, token, expires);

            JSONObject params = new JSONObject();
            try {
                params.put("access_token", token);
                params.put("openid", openId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            JSONObject jsonRpcRequest = JsonRpc.buildRpcRequest("db_agent2", "qq_user_login", params);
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
                                    SnackbarHelper.showMessage(ActivityAppLogin.this.self, e.getLocalizedMessage());
                                    return;
                                }

                                QqAccount.getInstance().loadFromJson(components);
                                finishLogin();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoadingHelper.dismissLoading();

                                error.printStackTrace();
                                SnackbarHelper.showMessage(ActivityAppLogin.this, ApiException.fromVolleyError(error).getLocalizedMessage());
                            }
                        });

                mJsonRequest.setShouldCache(false).setTag("QQLogin");
                mJsonRequest.setRetryPolicy(new UbusRetryPolicy());

                UiUtils.hideKeyboard(ActivityAppLogin.this);
                LoadingHelper.showLoading(ActivityAppLogin.this);

                requestQueue.add(mJsonRequest);
            }
        }

        @Override
        public void onLoginFailed(ApiException e) {
            super.onLoginFailed(e);
            SnackbarHelper.showMessage(ActivityAppLogin.this, getString(R.string.msg_error_login_failed));
        }

        @Override
        public void onLoginCancelled() {
            super.onLoginCancelled();
        }
    };

    /**
     * Phone login makes no second server call here: once the account helper reports success, the
     * screen goes straight to the device center.
     */
    private final LoginCallback phoneLoginListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(String token, String openId, long expires) {
            super.onLoginSuccess(token, openId, expires);

            finishLogin();
        }

        @Override
        public void onLoginCancelled() {
            super.onLoginCancelled();
        }
    };

    /**
     * Registers the guest id with the server through "guest_login", sending a language number
     * derived from the device locale.
     */
    private final LoginCallback guestLoginListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(String guestId, String deviceId, long expires) {
            super.onLoginSuccess(guestId, deviceId, expires);

            int lang = 0;
            // The configuration locale's country picks the number: CN gives 1, TW 2, US 3, EG 4,
            // and any other country falls back to 1. A locale with country GB therefore sends 1.
            String language = getResources().getConfiguration().locale.getCountry();

            if ("CN".equals(language)) {
                lang = 1;
            } else if ("TW".equals(language)) {
                lang = 2;
            } else if ("US".equals(language)) {
                lang = 3;
            } else if ("EG".equals(language)) {
                lang = 4;
            } else {
                lang = 1;
            }

            JSONObject params = new JSONObject();
            try {
                params.put("user_id", guestId);
                params.put("lang", lang);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            JSONObject jsonRpcRequest = JsonRpc.buildRpcRequest("db_agent2", "guest_login", params);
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
                                    Logger.e("login error:" + e.getLocalizedMessage());
                                    SnackbarHelper.showMessage(ActivityAppLogin.this.self, e.getLocalizedMessage());
                                    return;
                                }

                                GuestAccount.getInstance().loadFromJson(components);
                                finishLogin();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // With the no-login flag set, a network failure still moves on to
                                // the device center without loading account data. Otherwise the
                                // error is logged and shown, and the user stays here.
                                if (mIsNoLogin){
                                    LoadingHelper.dismissLoading();
                                    finishLogin();
                                }else{
                                    LoadingHelper.dismissLoading();
                                    error.printStackTrace();
                                    Logger.e("login error:==" + error.getLocalizedMessage());
                                    SnackbarHelper.showMessage(ActivityAppLogin.this, ApiException.fromVolleyError(error).getLocalizedMessage());
                                }

                            }
                        });

                // This tag is cancelled only in onDestroy, so unlike the QQ and Facebook requests
                // it keeps running after onStop.
                mJsonRequest.setShouldCache(false).setTag("guestLogin");
                mJsonRequest.setRetryPolicy(new UbusRetryPolicy());

                UiUtils.hideKeyboard(ActivityAppLogin.this);
                LoadingHelper.showLoading(ActivityAppLogin.this);

                requestQueue.add(mJsonRequest);

            }
        }

        @Override
        public void onLoginCancelled() {
            super.onLoginCancelled();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_login);
        //注解框架绑定activity
        ButterKnife.bind(this);

        // A stored session skips the login UI unless the no-login flag is set, and the activity
        // forwards to the device center at once.
        if (AccountFactory.getCurrentAccount().hasSessionId() && !mIsNoLogin) {
            startDeviceCenter(true);
        } else {
            initRequestQueue();
            setupViews();

            // With the no-login flag set, guest login starts automatically whether or not a
            // session exists. Without the flag, the guest button is hidden.
            if (AccountFactory.getCurrentAccount().hasSessionId() && mIsNoLogin) {
                GuestAccount.getInstance().loginGuest(guestLoginListener);
            } else if (mIsNoLogin) {
                GuestAccount.getInstance().loginGuest(guestLoginListener);
            } else if (mIsNoLogin) {
                mButtonGuestLogin.setVisibility(View.VISIBLE);
            } else {
                mButtonGuestLogin.setVisibility(View.GONE);
            }
        }
    }

    private void setupViews() {
        UiUtils.setStatusBarColor(this, Color.TRANSPARENT);

        //显示传入的消息
        showMessageFromIntent();
        //按地区显示登录按钮
        hideLoginButtonByLocale();
    }

    private void initRequestQueue() {
        requestQueue = MyApplication.getRequestQueue();
    }

    /**
     * The "msg" extra lets the launching screen show a message on arrival; nothing appears when it
     * is absent.
     */
    private void showMessageFromIntent() {
        String msg;
        if ((msg = getIntent().getStringExtra("msg")) != null) {
            SnackbarHelper.showMessage(this, msg);
        }
    }

    /**
     * Exactly one of the Facebook and phone buttons is hidden: a default-locale country of CN
     * hides Facebook, and every other country hides phone login.
     */
    private void hideLoginButtonByLocale() {
        if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
            mButtonFacebookLogin.setVisibility(View.GONE);
        } else {
            mButtonPhoneLogin.setVisibility(View.GONE);
        }
    }

    private void finishLogin() {
        startDeviceCenter(false);
    }

    /**
     * Finishing removes this screen from the back stack. The fade is applied only for a restored
     * session, and overridePendingTransition takes effect only when called right after
     * startActivity or finish.
     */
    private void startDeviceCenter(boolean sessionRestored) {
        Intent intent = new Intent();
        intent.setClass(ActivityAppLogin.this, ActivityAppDeviceCenter.class);
        startActivity(intent);
        finish();
        if (sessionRestored) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Each account helper returns whether it handled the result, and the chain stops at the first
     * that does. Phone login sees the result only when neither Facebook nor QQ claims it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!FacebookAccount.getInstance().onActivityResult(requestCode, resultCode, data)) {
            if (!QqAccount.getInstance().onActivityResult(requestCode, resultCode, data)) {
                PhoneAccount.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Only the social-login requests are cancelled when the screen stops; the guest request is
     * left for onDestroy.
     */
    @Override
    protected void onStop() {
        requestQueue.cancelAll("QQLogin");
        requestQueue.cancelAll("FacebookLogin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        requestQueue.cancelAll("guestLogin");
        super.onDestroy();
    }

    //使用注解开发
    @OnClick(R.id.login_by_qq)
    public void qqLogin() {
        // Button登陆腾讯QQ
        QqAccount.getInstance().login(this, qqLoginListener);
    }

    /**
     * Each button hands this activity and its listener to the matching account singleton, which
     * reports back through the LoginCallback.
     */
    @OnClick(R.id.login_by_facebook)
    public void facebookLogin() {
        // Button登陆Facebook
        FacebookAccount.getInstance().login(this, facebookLoginListener);
    }

    @OnClick(R.id.login_by_phone)
    public void phoneLogin() {
        PhoneAccount.getInstance().login(this, phoneLoginListener);
    }

    /**
     * The manual guest button uses loginWithConfirm, while the automatic path in onCreate calls
     * loginGuest directly.
     */
    @OnClick(R.id.login_by_guest)
    public void guestLogin() {
        GuestAccount.getInstance().loginWithConfirm(this, guestLoginListener);
    }

}
