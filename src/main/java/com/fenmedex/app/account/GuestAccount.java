/*
 * Provides a local guest login that needs no server or provider. After the user confirms a warning
 * dialog, loadFromJson fills the shared preferences with the value of StatConfig.getMid as both
 * user and session ID and marks the login type as -999. Profile requests answer synchronously from
 * local data.
 */
package com.fenmedex.app.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.MyApplication;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Properties;

import org.json.JSONObject;

public class GuestAccount extends Account {
    private static GuestAccount instance = null;

    private GuestAccount() {
    }

    public static synchronized GuestAccount getInstance() {
        if (instance == null) {
            instance = new GuestAccount();
        }
        return instance;
    }

    @Override
    public void requestProfile(ProfileCallback callback) {
        super.requestProfile(callback);

        // getUserName is overridden below, so the nickname is always the guest label, whatever is
        // stored.
        String userName = getUserName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback runs synchronously, before this method returns.
        if (callback != null)
            callback.onProfileLoaded(jsonObject);
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) {
        // The base call writes empty fields from the empty object; the lines below overwrite them.
        super.loadFromJson(jsonObject);
        setCurrentLoginUserType(-999);
        // User ID and session ID are the same value.
        setSessionId(StatConfig.getMid(MyApplication.getInstance()));
        setUserId(StatConfig.getMid(MyApplication.getInstance()));
        setUserName(MyApplication.getInstance().getString(R.string.common_label_guest));
        // Both times are set to now in seconds, the unit getLoginTimeString expects.
        setLoginTime(System.currentTimeMillis() / 1000);
        setRegisterTime(System.currentTimeMillis() / 1000);
    }

    @Override
    public String getUserName() {
        return MyApplication.getInstance().getString(R.string.common_label_guest);
    }

    public void loginWithConfirm(Activity activity, final LoginCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(activity.getString(R.string.msg_guest_login_warning));
        // Cancel only dismisses the dialog; the callback is not told.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Properties prop = new Properties();
                        prop.setProperty("type", "guest");
                        StatService.trackCustomKVEvent(MyApplication.getInstance(), "button_login_click", prop);
                        loginGuest(callback);
                    }
                });
        builder.show();
    }

    public void loginGuest(LoginCallback callback) {
        // Expiry is passed as 0; the IDs read back are the ones loadFromJson just stored.
        loadFromJson(new JSONObject());
        if (callback != null)
            callback.onLoginSuccess(getUserId(), getSessionId(), 0);
    }
}
