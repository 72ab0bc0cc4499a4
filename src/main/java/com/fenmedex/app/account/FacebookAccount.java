/*
 * Signs the user in through the Facebook SDK, loads the Graph profile and fetches the profile
 * picture over Volley, on top of the shared account storage. login registers a result handler and
 * starts the SDK login, but the result only arrives when the hosting activity forwards its
 * onActivityResult here. A successful login reports user ID, token and expiry to the caller, while
 * loadFromJson stores server data and marks the login type as 2. Profile and avatar calls that hit
 * an authorization problem send the user back to the login screen instead of calling back.
 */
package com.fenmedex.app.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.logging.core.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.tencent.stat.StatService;

import java.util.Collections;
import java.util.Properties;

import org.json.JSONObject;

public class FacebookAccount extends Account {
    private static FacebookAccount instance = null;

    /**
     * Picture cached through setAvatar; fetchAvatar does not fill it, and signOut drops it.
     */
    private Drawable avatar = null;

    private CallbackManager callbackManager = null;
    private LoginManager loginManager = null;

    private FacebookAccount() {
        // The SDK is initialized before the callback manager and login manager are obtained from
        // it.
        FacebookSdk.sdkInitialize(MyApplication.getInstance());
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
    }

    public static synchronized FacebookAccount getInstance() {
        if (instance == null) {
            instance = new FacebookAccount();
        }
        return instance;
    }

    public void login(Activity activity, final LoginCallback callback) {
        // Registered on each call, before the login starts, so the handler is in place when the
        // result is forwarded through onActivityResult.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Logger.debug(String.format("openid:%s", accessToken.getUserId()));

                saveToken(accessToken);
                if (callback != null) {
                    Properties prop = new Properties();
                    prop.setProperty("type", "facebook");
                    StatService.trackCustomKVEvent(MyApplication.getInstance(), "button_login_click", prop);
                    // Expiry is an absolute time in milliseconds; the stats event is recorded only
                    // when a callback is present.
                    callback.onLoginSuccess(accessToken.getUserId(), accessToken.getToken(), accessToken.getExpires().getTime());
                }
            }

            @Override
            public void onCancel() {
                Logger.warn("onCancel", "");
                if (callback != null)
                    callback.onLoginCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error("onError:", error.getLocalizedMessage());
                if (callback != null)
                    callback.onLoginFailed(ApiException.fromFacebookException(error));
            }
        });

        // Asks only for the public profile permission.
        loginManager.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Must be called from the host activity's onActivityResult; returns whether the callback
     * manager consumed the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void signOut() {
        // Base signOut clears the shared preferences first, then the cached avatar and the
        // Facebook session are dropped.
        super.signOut();
        avatar = null;
        loginManager.logOut();
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) {
        super.loadFromJson(jsonObject);
        // Type 2 makes AccountFactory return this class; the stored user name is replaced by a
        // fixed label.
        setCurrentLoginUserType(2);
        setUserName(MyApplication.getInstance().getString(R.string.common_label_facebook_username));
    }

    private void saveToken(AccessToken accessToken) {
    }

    @Override
    public void requestProfile(final ProfileCallback callback) {
        // The base call does nothing, and no request is made when the callback is null.
        super.requestProfile(callback);
        if (callback != null) {
            // Uses the SDK's current access token, not anything stored in the preferences.
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            if (error == null) {
                                callback.onProfileLoaded(object);
                            } else {
                                ApiException exception = ApiException.fromFacebookRequestError(error);
                                Logger.error("error %d : %s", exception.getCode(), exception.getLocalizedMessage());
                                // Recoverable login errors and OAuth errors redirect to login and
                                // never reach the callback; any other error is passed on.
                                if (error.getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE
                                        || error.getErrorType().equals("OAuthException")) {
                                    redirectToLogin(ErrorCode.ubus_access_deny.getMessage());
                                } else {
                                    callback.onProfileError(exception);
                                }
                            }
                        }
                    });
            Bundle bundle = new Bundle();
            // Limits the Graph response to these three fields; getNickname reads name from it.
            bundle.putString("fields", "id,name,link");
            request.setParameters(bundle);
            request.executeAsync();
        }
    }

    @Override
    public String getNickname(JSONObject jsonObject) {
        return jsonObject.optString("name");
    }

    @Override
    public void fetchAvatar(JSONObject jsonObject, final AvatarCallback callback) {
        // Without a token the user is redirected and the callback is never called.
        if (AccessToken.getCurrentAccessToken() == null) {
            Logger.error("facebook accessToken null");
            redirectToLogin(ErrorCode.ubus_access_deny.getMessage());
            return;
        }

        // Builds the Graph picture URL for the token's user ID at 288 by 288 pixels.
        String url = String.format("https://graph.facebook.com/%s/picture?width=288&height=288", AccessToken.getCurrentAccessToken().getUserId());
        if (!url.isEmpty()) {
            Logger.debug(url);
            // Zero maximum width and height keep the decoded size; RGB_565 uses two bytes per
            // pixel and has no alpha.
            ImageRequest request = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (callback != null) {
                                callback.onAvatarLoaded(new BitmapDrawable(MyApplication.getInstance().getResources(), response));
                            }
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null)
                                callback.onAvatarError(ApiException.fromVolleyError(error));
                        }
                    }
            );

            // Responses are not cached, and the tag lets pending avatar requests be cancelled
            // together.
            request.setShouldCache(false).setTag("parseRemoteUserAvatar");
            // Each attempt waits five seconds, with up to two retries.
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
}
