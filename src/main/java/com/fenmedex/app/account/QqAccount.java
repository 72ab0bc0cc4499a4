/*
 * Signs the user in through the Tencent QQ SDK, keeps the returned open ID, token and expiry in
 * the shared preferences, and loads the QQ profile and avatar. The constructor restores any saved
 * token into the SDK instance and builds one listener that every login uses. login stores the
 * caller's callback in a field that this listener reads, and the hosting activity must forward
 * results through onActivityResult. QqUiListener sorts the SDK's JSON replies by their ret code,
 * passing success to handleSuccess and sending the user to login on a set of codes. loadFromJson
 * marks the login type as 1.
 */
package com.fenmedex.app.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.logging.core.Logger;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.tencent.connect.UserInfo;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Properties;

import org.json.JSONObject;

public class QqAccount extends Account {
    private static QqAccount instance = null;

    /**
     * One SDK instance per singleton, created with the app ID from resources.
     */
    private Tencent tencent = null;

    private Drawable avatar = null;

    /**
     * Callback of the latest login call; the shared listener reads it when the result arrives.
     */
    private LoginCallback callback = null;
    private IUiListener listener = null;

    private QqAccount() {
        tencent = Tencent.createInstance(MyApplication.getInstance().getString(R.string.qq_app_id), MyApplication.getInstance());
        // Restores the previous session from the preferences; after logout these keys are gone and
        // the defaults are used, with "0" for the expiry.
        tencent.setOpenId(getOpenId());
        tencent.setAccessToken(getAccessToken(), getExpires());
        listener = new QqUiListener() {

            @Override
            public void onComplete(Object o) {
                super.onComplete(o);
            }

            @Override
            public void handleSuccess(JSONObject jsonObject) {
                super.handleSuccess(jsonObject);
                String accessToken = jsonObject.optString("access_token");
                String openId = jsonObject.optString("openid");
                // expires_in is in seconds and the result is an absolute time in milliseconds, so
                // expires_in 3600 gives now plus 3,600,000 ms.
                long expires = jsonObject.optLong("expires_in") * 1000 + System.currentTimeMillis();

                // Saved to the SDK and to the preferences before the caller hears of the login.
                saveToken(openId, accessToken, expires);
                if (callback != null) {
                    Properties prop = new Properties();
                    prop.setProperty("type", "qq");
                    StatService.trackCustomKVEvent(MyApplication.getInstance(), "button_login_click", prop);
                    callback.onLoginSuccess(openId, accessToken, expires);
                }
            }

            @Override
            public void onError(UiError uiError) {
                super.onError(uiError);
                if (callback != null)
                    callback.onLoginFailed(ApiException.fromUiError(uiError));
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (callback != null)
                    callback.onLoginCancelled();
            }
        };
    }

    public static synchronized QqAccount getInstance() {
        if (instance == null) {
            instance = new QqAccount();
        }
        return instance;
    }

    @Override
    public void logout() {
        super.logout();
    }

    public void login(Activity activity, final LoginCallback callback) {
        this.callback = callback;
        // Requests both user info scopes; the outcome goes to the shared listener.
        tencent.login(activity, "get_simple_userinfo,get_user_info", listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the QQ login activity
        if (requestCode != 11101)
            return false;
        // Hands the result to the SDK, which calls the shared listener.
        return Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    @Override
    public void signOut() {
        // Base signOut clears the preferences, including the stored open ID, token and expiry;
        // then the cached avatar and the SDK session are dropped.
        super.signOut();
        avatar = null;
        tencent.logout(MyApplication.getInstance());
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) {
        super.loadFromJson(jsonObject);
        // Type 1 makes AccountFactory return this class; the user name becomes a fixed label.
        setCurrentLoginUserType(1);
        setUserName(MyApplication.getInstance().getString(R.string.common_label_qq_username));
    }

    /**
     * The expiry goes to the SDK and the preferences as the decimal string of the millisecond
     * value.
     */
    private void saveToken(String openId, String accessToken, Long expires) {
        tencent.setOpenId(openId);
        tencent.setAccessToken(accessToken, expires.toString());
        saveOpenId(openId);
        saveAccessToken(accessToken);
        saveExpires(expires.toString());
    }

    private void saveOpenId(String openId) {
        setPrefString("QQOpenID", openId);
    }

    private String getOpenId() {
        return getPrefString("QQOpenID");
    }

    private void saveAccessToken(String token) {
        setPrefString("QQToken", token);
    }

    private String getAccessToken() {
        return getPrefString("QQToken");
    }

    private void saveExpires(String expires) {
        setPrefString("QQExpires", expires);
    }

    private String getExpires() {
        return getPrefStringOrDefault("QQExpires", "0");
    }

    @Override
    public void requestProfile(final ProfileCallback callback) {
        super.requestProfile(callback);
        if (callback != null) {
            // Uses the token currently held by the SDK instance.
            UserInfo userInfo = new UserInfo(MyApplication.getInstance(), tencent.getQQToken());
            userInfo.getUserInfo(new QqUiListener() {

                @Override
                public void handleSuccess(JSONObject jsonObject) {
                    super.handleSuccess(jsonObject);
                    callback.onProfileLoaded(jsonObject);
                }

                @Override
                public void onError(UiError uiError) {
                    super.onError(uiError);
                    callback.onProfileError(ApiException.fromUiError(uiError));
                }

                @Override
                public void onCancel() {
                    // A cancelled profile request only logs; the callback is not called.
                    super.onCancel();
                }
            });
        }
    }

    @Override
    public String getNickname(JSONObject jsonObject) {
        return super.getNickname(jsonObject);
    }

    @Override
    public void fetchAvatar(JSONObject jsonObject, final AvatarCallback callback) {
        // Reads the QQ avatar URL from the profile JSON; when it is missing, nothing is requested
        // and the callback is never called.
        String url = jsonObject.optString("figureurl_qq_2");
        if (!url.isEmpty()) {
            Logger.debug(url);
            // Zero size limits keep the decoded size; RGB_565 has no alpha.
            ImageRequest request = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (callback != null) {
                                callback.onAvatarLoaded(new BitmapDrawable(MyApplication.getInstance().getApplicationContext().getResources(), response));
                            }
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null)
                                callback.onAvatarError(ApiException.fromVolleyError(error));
                        }
                    });

            // Not cached, tagged so pending avatar requests can be cancelled together, and retried
            // with the five-second policy.
            request.setShouldCache(false).setTag("parseRemoteUserAvatar");

            request.setRetryPolicy(new UbusRetryPolicy());

            MyApplication.getRequestQueue().add(request);
        }
    }

    @Override
    public Drawable getDefaultAvatar() {
        // mutate keeps state changes on the returned drawable from reaching other users of the
        // same resource.
        return (avatar == null ? super.getDefaultAvatar() : avatar).mutate();
    }

    @Override
    public void setAvatar(Drawable avatar) {
        this.avatar = avatar;
    }

    /**
     * Base listener for every QQ call here; subclasses override handleSuccess for ret 0 and may
     * extend the error and cancel handlers.
     */
    public static class QqUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The SDK reply is treated as a JSONObject; a missing ret reads as 0 and counts as
            // success.
            JSONObject jsonObject = (JSONObject) response;
            switch (jsonObject.optInt("ret")) {
                case 0:
                    handleSuccess(jsonObject);
                    break;
                // These codes send the user back to login through the QQ singleton and then fall
                // through to the default branch, so the reply is also logged; any other nonzero
                // code is only logged, and handleSuccess is not called.
                case -24:
                case -22:
                case 100015:
                case 100016:
                case 100013:
                case -73:
                case -71:
                case -21:
                case -23:
                case 100030:
                case 100014:
                    getInstance().redirectToLogin(ErrorCode.ubus_access_deny.getMessage());
                default:
                    Logger.error("onComplete:" + jsonObject.toString());
                    break;
            }
        }

        public void handleSuccess(JSONObject jsonObject) {
            Logger.debug("doComplete:" + jsonObject.toString());
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error("onError:", "code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Logger.warn("onCancel", "");
        }
    }
}
