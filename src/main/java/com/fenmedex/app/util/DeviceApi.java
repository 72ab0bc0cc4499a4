/*
 * Builds JSON parameter objects for device binding, password and nickname changes, unbinding, info
 * queries, statistics and message settings, and passes each one to the inherited send with a
 * service name and a command. Several public methods compare the current user type with -999 and
 * choose a guest or a regular path. -999 is also the value for which the bind and password
 * requests set their "guest" flag to true. For guests, nickname changes and user info are answered
 * locally and no request is sent. Each builder that hits a JSONException prints it and returns
 * before send, so that method makes no callback call.
 */
package com.fenmedex.app.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.fenmedex.app.account.AccountFactory;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi extends ApiClient {

    private void sendBind(String sn, @Nullable String nickname, String passwd, DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            params.put("passwd", passwd);
            params.put("guest", AccountFactory.getCurrentUserType() == -999);
            params.put("sn", sn);
            // An empty nickname is left out of the request rather than sent as an empty string.
            if (!(nickname == null || TextUtils.isEmpty(nickname))) {
                params.put("nickname", nickname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The fourth argument is the method name that UiUtils.getCurrentMethodName reads off the
        // call stack.
        super.send("db_agent2", "device_bind", params, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * Sends both passwords: the old one in passwd_o and the new one in passwd_n.
     */
    private void sendChangePassword(String sn, String oldPasswd, String newPasswd, DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            params.put("sn", sn);
            params.put("guest", AccountFactory.getCurrentUserType() == -999);
            params.put("passwd_n", newPasswd);
            params.put("passwd_o", oldPasswd);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("db_agent2", "device_pwd_change", params, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * Unlike bind and password change, no guest flag is sent here. changeNickname only reaches
     * this for non-guest users.
     */
    private void sendChangeNickname(String sn, String nickname, DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            params.put("sn", sn);
            params.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("db_agent2", "device_nickname_change", params, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * Carries only the user id and the serial. unbindDevice calls this for every user type.
     */
    private void sendUnbind(String sn, DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            params.put("sn", sn);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("db_agent2", "device_unbind", params, UiUtils.getCurrentMethodName(), callback);
    }

    private void sendGetUserInfo(DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AccountFactory.getCurrentAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("db_agent2", "user_get_info", params, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * Serials go out as a JSON array under dev_sn, in input order. The guest is identified by the
     * session id under guest_user_id. A null sn array throws NullPointerException from the loop,
     * which the JSONException catch does not handle.
     */
    private void sendGuestDeviceInfo(String[] sn, DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray params_sn = new JSONArray();
            for (String item : sn) {
                params_sn.put(item);
            }
            params.put("dev_sn", params_sn);
            params.put("guest_user_id", AccountFactory.getCurrentAccount().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("user_mgr", "guest_dev_info", params, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * Sends only the serial list, with no user or guest id.
     */
    private void sendUserDeviceInfo(String[] sn, DeviceCallback callback) {
        JSONObject params = new JSONObject();
        try {
            JSONArray params_sn = new JSONArray();
            for (String item : sn) {
                params_sn.put(item);
            }
            params.put("dev_sn", params_sn);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("user_mgr", "user_dev_info", params, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * Passes its arguments to sendBind unchanged, so guest and regular binds build the same
     * request except for the value of the guest flag.
     */
    private void dispatchBind(String sn, @Nullable String nickname, String passwd, final DeviceCallback callback) {
        sendBind(sn, nickname, passwd, callback);
    }

    private void dispatchChangePassword(String sn, String oldPasswd, String newPasswd, final DeviceCallback callback) {
        sendChangePassword(sn, oldPasswd, newPasswd, callback);
    }

    /**
     * Answers without any request by calling onStart, onFinish and then onSuccess with an empty
     * JSONObject. sn and nickname are not read, and a null callback makes this a no-op.
     */
    private void replyEmptyWithSn(String sn, String nickname, final DeviceCallback callback) {
        if (callback != null) {
            callback.onStart();
            callback.onFinish();
            callback.onSuccess(new JSONObject());
        }
    }

    /**
     * Calls only onStart and onFinish, so the caller gets neither onSuccess nor onError.
     */
    private void replyEmpty(final DeviceCallback callback) {
        if (callback != null) {
            callback.onStart();
            callback.onFinish();
        }
    }

    public void bindDevice(String sn, @Nullable String nickname, String passwd, final DeviceCallback callback) {
        if (AccountFactory.getCurrentUserType() == -999) {
            dispatchBind(sn, nickname, passwd, callback);
        } else {
            sendBind(sn, nickname, passwd, callback);
        }
    }


    public void changePassword(String sn, String oldPasswd, String newPasswd, final DeviceCallback callback) {
        if (AccountFactory.getCurrentUserType() == -999) {
            dispatchChangePassword(sn, oldPasswd, newPasswd, callback);
        } else {
            sendChangePassword(sn, oldPasswd, newPasswd, callback);
        }
    }

    /**
     * Guests get the local empty success from replyEmptyWithSn, and nothing is sent.
     */
    public void changeNickname(String sn, String nickname, final DeviceCallback callback) {
        if (AccountFactory.getCurrentUserType() == -999) {
            replyEmptyWithSn(sn, nickname, callback);
        } else {
            sendChangeNickname(sn, nickname, callback);
        }
    }


    /**
     * newPasswd is passed as both the old and the new password, so the request carries it in both
     * passwd_o and passwd_n.
     */
    public void resetPassword(String sn, String newPasswd, final DeviceCallback callback) {
        changePassword(sn, newPasswd, newPasswd, callback);
    }

    public void unbindDevice(String sn, final DeviceCallback callback) {
        sendUnbind(sn, callback);
    }

    public void getDeviceInfo(String[] sn, final DeviceCallback callback) {
        // Guests query guest_dev_info with their session id; other users query user_dev_info.
        if (AccountFactory.getCurrentUserType() == -999) {
            sendGuestDeviceInfo(sn, callback);
        } else {
            sendUserDeviceInfo(sn, callback);
        }
    }

    public void getUserInfo(final DeviceCallback callback) {
        if (AccountFactory.getCurrentUserType() == -999) {
            // Guests get only onStart and onFinish and never a user-info payload.
            replyEmpty(callback);
        } else {
            sendGetUserInfo(callback);
        }
    }


    /**
     * 带上设备密码向设备发送命令，不重试
     */
    public void requestWithPassword(final DeviceInfo deviceInfo, JSONObject params, String cmd, final DeviceCallback callback) {

        try {
            // The device password is taken from deviceInfo.password and written into the caller's
            // params.
            params.put("p_w", deviceInfo.password);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A 2500 ms timeout with zero retries means a single attempt. The backoff multiplier has
        // no effect when nothing is retried.
        int timeout = 2500;
        int maxNumRetries = 0;
        float backoffMultiplier = 0;
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                timeout,
                maxNumRetries,
                backoffMultiplier);
        // The device's serial number is the service name. cmd is appended to the method name, so
        // each command gets its own name string.
        super.sendWithPolicy(deviceInfo.serialNumber, cmd, params, UiUtils.getCurrentMethodName() + cmd, callback, defaultRetryPolicy);
    }

    /**
     * Each Integer goes through put as an Object, and org.json removes the key for a null value. A
     * null year, month, day or hour is therefore left out of the request.
     */
    public void getDeviceStats(String sn, Integer year, Integer month, Integer day, Integer hour, DeviceCallback callback) {
        JSONObject object = new JSONObject();

        try {
            object.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            object.put("sn", sn);
            object.put("year", year);
            object.put("month", month);
            object.put("day", day);
            object.put("hour", hour);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        super.send("device_stats", "E_info_get", object, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * 设置信鸽信息
     */
    public void setXgInfo(DeviceCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", 0);
            object.put("flavor", "Nuandong");
            object.put("user_id", AccountFactory.getCurrentAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Logs the full parameter object, including the user id, at error level before sending.
        Logger.e("setXGInfo "+ object.toString());

        super.send("message_mgr", "set_xg_info", object, UiUtils.getCurrentMethodName(), callback);

    }
    /**
     * 获取异常消息
     */
    public void getErrorMessage(String sn, DeviceCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", AccountFactory.getCurrentAccount().getUserId());
            object.put("sn", sn);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("message_mgr", "get_err_msg", object, UiUtils.getCurrentMethodName(), callback);
    }
}
