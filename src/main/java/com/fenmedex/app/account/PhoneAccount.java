/*
 * Signs the user in through a separate phone login screen and stores the JSON it returns. login
 * keeps the caller's callback in a field and starts the screen with request code 2999. The hosting
 * activity must forward its onActivityResult here, where the JSON is parsed, stored through
 * loadFromJson with login type 0, and reported. The phone number serves as the user name and
 * survives logout.
 */
package com.fenmedex.app.account;

import android.app.Activity;
import android.content.Intent;

import com.fenmedex.app.ActivityAppLoginPhone;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.component.MyApplication;
import com.tencent.stat.StatService;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAccount extends Account {
    private static PhoneAccount instance = null;

    /**
     * Identifies results from the phone login screen in onActivityResult.
     */
    private final int requestCode = 2999;

    /**
     * Callback of the latest login call, read when the result comes back.
     */
    private LoginCallback callback = null;

    private PhoneAccount() {
    }

    public static synchronized PhoneAccount getInstance() {
        if (instance == null) {
            instance = new PhoneAccount();
        }
        return instance;
    }

    @Override
    public String getUserName() {
        return getPhone();
    }

    @Override
    public void requestProfile(ProfileCallback callback) {
        super.requestProfile(callback);
        String userName = getUserName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callback != null)
            callback.onProfileLoaded(jsonObject);
    }

    @Override
    public String getNickname(JSONObject jsonObject) {
        return super.getNickname(jsonObject);
    }


    @Override
    public void fetchAvatar(JSONObject jsonObject, final AvatarCallback callback) {
        super.fetchAvatar(jsonObject, callback);
    }

    @Override
    public void logout() {
        // Read before the base logout clears the file and written back after it, so the phone
        // number survives along with the user ID.
        String phone = getPhone();
        super.logout();
        setPhone(phone);
    }

    @Override
    public void signOut() {
        super.signOut();
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) {
        super.loadFromJson(jsonObject);
        setCurrentLoginUserType(0);
    }

    public void login(Activity activity, final LoginCallback callback) {
        this.callback = callback;
        Intent intent = new Intent();
        intent.setClass(activity, ActivityAppLoginPhone.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes so the caller can offer the result to another
        // handler.
        if (requestCode != this.requestCode)
            return false;
        else if (resultCode == Activity.RESULT_OK) {
            // The login screen returns its JSON as a string extra.
            String jsonString = data.getStringExtra("result_string");
            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    // A malformed result reports a JSON format error but still counts as handled.
                    callback.onLoginFailed(ApiException.fromErrorCode(ErrorCode.app_json_format_error));
                }
                return true;
            }
            // Stored before the callback runs, so getUserId and getSessionId return the new
            // values.
            loadFromJson(jsonObject);
            if (callback != null) {
                Properties prop = new Properties();
                prop.setProperty("type", "phone");
                StatService.trackCustomKVEvent(MyApplication.getInstance(), "button_login_click", prop);
                callback.onLoginSuccess(getUserId(), getSessionId(), 0);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null)
                callback.onLoginCancelled();
        }
        return true;
    }

}
