/*
 * Keeps the signed-in user's profile, session and login type in one private SharedPreferences
 * file, and provides the sign-out and redirect-to-login flow that each provider-specific subclass
 * builds on. Each subclass is its own singleton, but all of them run this constructor, so they
 * read and write the same file and keys, and what one writes another sees. Setters commit each
 * change at once. loadFromJson fills every field from a JSON object. signOut leads to logout,
 * which wipes the file but keeps the user ID.
 */
package com.fenmedex.app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.ActivityAppLogin;
import com.fenmedex.app.db.DeviceDao;
import com.fenmedex.app.component.MyApplication;
import com.tencent.android.tpush.XGPushManager;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Account {

    /**
     * Base singleton; AccountFactory reads the saved login type through it even when a subclass is
     * the active account.
     */
    private static Account instance = null;

    private final Context context;

    private final SharedPreferences prefs;

    private final SharedPreferences.Editor prefsEditor;

    /**
     * Uses the application context so the singleton never holds an Activity; the one editor
     * created here is reused and committed by every setter.
     */
    @SuppressLint("CommitPrefEdits")
    protected Account() {
        context = MyApplication.getInstance().getApplicationContext();
        prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static synchronized Account getInstance() {
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    public String getUserId() {
        return prefs.getString("UserID", "");
    }

    public void setUserId(String userId) {
        prefsEditor.putString("UserID", userId);
        prefsEditor.commit();
    }

    public String getUserName() {
        return prefs.getString("UserName", "");
    }

    public void setUserName(String userName) {
        prefsEditor.putString("UserName", userName);
        prefsEditor.commit();
    }

    public String getPhone() {
        return prefs.getString("Phone", "");
    }

    public void setPhone(String phone) {
        prefsEditor.putString("Phone", phone);
        prefsEditor.commit();
    }

    public void setEmail(String email) {
        prefsEditor.putString("Email", email);
        prefsEditor.commit();
    }

    public String getSessionId() {
        return prefs.getString("SessionID", "");
    }

    public void setSessionId(String sessionId) {
        prefsEditor.putString("SessionID", sessionId);
        prefsEditor.commit();
    }

    public String getLoginTimeString() {
        // Login time is stored in seconds, and the current time in seconds is used when none is
        // saved, so a string is always returned; a stored 90 becomes Date(90000 ms).
        long time = prefs.getLong("LoginTime", System.currentTimeMillis() / 1000);
        Date date = new Date(time * 1000);
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public void setLoginTime(Long loginTime) {
        prefsEditor.putLong("LoginTime", loginTime);
        prefsEditor.commit();
    }

    public void setRegisterTime(Long registerTime) {
        prefsEditor.putLong("RegisterTime", registerTime);
        prefsEditor.commit();
    }

    public int getCurrentLoginUserType() {
        // -1 means no type has been saved, which is also the state right after logout clears the
        // file.
        return prefs.getInt("CurrentLoginUserType", -1);
    }

    protected void setCurrentLoginUserType(int type) {
        prefsEditor.putInt("CurrentLoginUserType", type);
        prefsEditor.commit();
    }

    /**
     * Generic accessors let subclasses keep their own keys, such as the QQ token, in the same
     * file.
     */
    protected String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    protected String getPrefStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    protected void setPrefString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public Boolean hasSessionId() {
        // Only tests that the key exists, so an empty session string written by loadFromJson still
        // counts as present.
        return prefs.contains("SessionID");
    }

    /**
     * Subclasses call this first and then overwrite the login type and any fields they own.
     */
    @CallSuper
    public void loadFromJson(JSONObject jsonObject) {
        // Missing strings become empty strings and missing numbers become 0, and each setter
        // commits on its own, so all seven keys are written even from an empty object.
        String userId = jsonObject.optString("user_id");
        String userName = jsonObject.optString("user_name");
        String phone = jsonObject.optString("phone");
        String email = jsonObject.optString("email");
        String sessionId = jsonObject.optString("session");
        long loginTime = jsonObject.optLong("login_time");
        long registerTime = jsonObject.optLong("regist_time");

        setUserId(userId);
        setUserName(userName);
        setPhone(phone);
        setEmail(email);
        setSessionId(sessionId);
        setLoginTime(loginTime);
        setRegisterTime(registerTime);
    }

    @CallSuper
    public void signOut() {
        // Re-registers push with the account string "*" and then clears local data; because logout
        // can be overridden, a subclass's logout also runs here.
        XGPushManager.registerPush(context, "*");
        logout();
    }

    /**
     * Does nothing here; subclasses that can load a profile override it.
     */
    public void requestProfile(ProfileCallback callback) {

    }

    public String getNickname(JSONObject jsonObject) {
        return jsonObject.optString("nickname");
    }

    public void fetchAvatar(JSONObject jsonObject, AvatarCallback callback) {
        // Answers synchronously with the default drawable; a null callback is ignored.
        if (callback != null)
            callback.onAvatarLoaded(getDefaultAvatar());
    }

    public Drawable getDefaultAvatar() {
        return ContextCompat.getDrawable(context, R.drawable.ic_account_circle_white_96dp);
    }

    public void setAvatar(Drawable avatar) {

    }

    @SuppressLint("CommitPrefEdits")
    @CallSuper
    public void logout() {
        // Read before clear so the user ID survives the wipe; everything else is removed,
        // including the login type and any subclass keys.
        String userId = getUserId();
        prefsEditor.clear();
        prefsEditor.commit();

        // Stored device records are cleared along with the preferences.
        DeviceDao.clearAll(context);
        setUserId(userId);
    }

    @CallSuper
    public final void redirectToLogin(String message) {
        // signOut runs on the active subclass, so the provider logout happens before the login
        // screen opens.
        signOut();
        Intent intent = new Intent(context, ActivityAppLogin.class);
        if (message != null)
            intent.putExtra("msg", message);
        // The context is the application context, which cannot start an activity without NEW_TASK;
        // CLEAR_TASK removes the existing activities, so back navigation cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
