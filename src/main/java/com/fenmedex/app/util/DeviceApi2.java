package com.fenmedex.app.util;

import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.account.AccountFactory;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi2 extends ApiClient {

    /**
     * Null date parts are put as null, and JSONObject.put with a null value removes that key from
     * the request.
     */
    public void getDeviceStats(String sn, Integer year, Integer month, Integer day, Integer hour, DeviceCallback callback) {
        JSONObject object = new JSONObject();

        try {
            object.put("user_id", AccountFactory.getCurrentAccount().getUserId2());
            object.put("sn", sn);
            object.put("year", year);
            object.put("month", month);
            object.put("day", day);
            object.put("hour", hour);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the request fails, the callback is never invoked, so a loading indicator
            // started by the caller stays up.
            return;
        }

        // The current method name is the request tag, so a new stats call cancels any pending one.
        super.send("device_stats", "E_info_get", object, UiUtils.getCurrentMethodName(), callback);
    }

    /**
     * 设置信鸽信息
     */
    public void setXgInfo(DeviceCallback callback) {
        JSONObject object = new JSONObject();
        try {
            // The "platform" and "flavor" values identify this app build to the message service.
            object.put("platform", 0);
            object.put("flavor", "Nuandong");
            object.put("user_id", AccountFactory.getCurrentAccount().getUserId2());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Logger.e("setXGInfo "+ object.toString());

        super.send("message_mgr", "set_xg_info", object, UiUtils.getCurrentMethodName(), callback);

    }
    /**
     * 获取异常消息
     */
    public void getErrorMessage(String sN, DeviceCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", AccountFactory.getCurrentAccount().getUserId2());
            object.put("sn", sN);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        super.send("message_mgr", "get_err_msg", object, UiUtils.getCurrentMethodName(), callback);
    }
}
