/*
 * State and rules of the cloud stand-in (see CloudServer): users with their MD5 passwords and
 * bound devices, sessions, and the devices themselves with their status. Every answer is worked
 * out from the request and this state. Codes are the server's: 500 bad argument, 502 wrong device
 * password, 600 user exists, 601 no such user, 602 wrong password, 700 a user id that is not the
 * session's, 466 no SMS code, and the
 * JSON-RPC errors -32000 (no such object) and -32002 (session not known).
 */
package com.fenmedex.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CloudState {

    static class User {
        final String id;
        String phone;
        String md5;
        final Map<String, JSONObject> devices = new LinkedHashMap<>();

        User(String id, String phone, String md5) {
            this.id = id;
            this.phone = phone;
            this.md5 = md5;
        }
    }

    static class Device {
        final String sn;
        final int type;
        final int subtype;
        String passwd;
        final JSONObject status;
        final JSONArray messages;

        Device(JSONObject json) throws JSONException {
            sn = json.getString("sn");
            type = json.getInt("type");
            subtype = json.getInt("subtype");
            passwd = json.getString("passwd");
            status = json.getJSONObject("status");
            messages = json.optJSONArray("messages") == null ? new JSONArray() : json.getJSONArray("messages");
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Readings readings = new Readings();
    private int nextUserId = 20001;

    public CloudState(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray deviceList = data.getJSONArray("devices");
        for (int i = 0; i < deviceList.length(); i++) {
            Device device = new Device(deviceList.getJSONObject(i));
            devices.put(device.sn, device);
        }
        JSONArray userList = data.getJSONArray("users");
        for (int i = 0; i < userList.length(); i++) {
            JSONObject json = userList.getJSONObject(i);
            User user = new User(json.getString("id"), json.getString("phone"), md5(json.getString("passwd")));
            JSONArray bound = json.getJSONArray("devices");
            for (int j = 0; j < bound.length(); j++) {
                JSONObject binding = bound.getJSONObject(j);
                Device device = devices.get(binding.getString("sn"));
                user.devices.put(device.sn, new JSONObject().put("nickname", binding.getString("nickname")).put("passwd", device.passwd));
            }
            users.put(user.id, user);
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    private User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject loginReply(User user) throws JSONException {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user.id);
        long now = System.currentTimeMillis() / 1000;
        return code(0).put("user_id", user.id).put("user_name", user.phone).put("phone", user.phone)
                .put("email", "").put("session", session).put("login_time", now).put("regist_time", now);
    }

    private User thirdPartyUser(String prefix, String openId) {
        String id = prefix + openId;
        User user = users.get(id);
        if (user == null) {
            user = new User(id, "", "");
            users.put(id, user);
        }
        return user;
    }

    /** The device's status with the reply code, as a device command answers. */
    private static JSONObject statusReply(Device device) throws JSONException {
        return new JSONObject(device.status.toString()).put("code", 0);
    }

    public synchronized JSONObject call(String session, String api, String cmd, JSONObject params) throws JSONException {
        if (api.equals("db_agent2")) {
            switch (cmd) {
                case "user_login": {
                    User user = userByPhone(params.optString("phone"));
                    if (user == null) {
                        return code(601);
                    }
                    return user.md5.equals(params.optString("passwd")) ? loginReply(user) : code(602);
                }
                case "user_reg": {
                    String phone = params.optString("phone");
                    if (phone.isEmpty() || userByPhone(phone) != null) {
                        return code(phone.isEmpty() ? 500 : 600);
                    }
                    if (params.optString("sms_code").isEmpty()) {
                        return code(466);
                    }
                    User user = new User(String.valueOf(nextUserId++), phone, params.optString("passwd"));
                    users.put(user.id, user);
                    return loginReply(user);
                }
                case "user_reset_pwd": {
                    User user = userByPhone(params.optString("phone"));
                    if (user == null) {
                        return code(601);
                    }
                    if (params.optString("sms_code").isEmpty()) {
                        return code(466);
                    }
                    user.md5 = params.optString("passwd");
                    return code(0);
                }
                case "qq_user_login":
                    return loginReply(thirdPartyUser("qq-", params.optString("openid")));
                case "fb_user_login":
                    return loginReply(thirdPartyUser("fb-", params.optString("openid")));
                case "guest_login": {
                    String id = params.optString("user_id");
                    if (id.isEmpty()) {
                        return code(500);
                    }
                    if (!users.containsKey(id)) {
                        users.put(id, new User(id, "", ""));
                    }
                    sessions.put(id, id);
                    return code(0);
                }
                default:
                    break;
            }
        }

        String userId = sessions.get(session);
        if (userId == null) {
            return error(-32002);
        }
        User user = users.get(userId);
        if (params.has("user_id") && !params.optString("user_id").equals(userId)) {
            // A user id that is not the session's.
            return code(700);
        }
        Device device = devices.get(params.optString("sn"));
        JSONObject binding = device == null ? null : user.devices.get(device.sn);

        switch (api + "/" + cmd) {
            case "db_agent2/user_change_pwd":
                if (!user.md5.equals(params.optString("passwd_o"))) {
                    return code(602);
                }
                user.md5 = params.optString("passwd_n");
                return code(0);
            case "db_agent2/user_get_info": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> entry : user.devices.entrySet()) {
                    Device bound = devices.get(entry.getKey());
                    list.put(new JSONObject().put("sn", bound.sn).put("type", bound.type).put("subtype", bound.subtype)
                            .put("nickname", entry.getValue().getString("nickname")).put("passwd", entry.getValue().getString("passwd")));
                }
                return code(0).put("devices", list);
            }
            case "db_agent2/device_bind": {
                if (device == null) {
                    return code(500);
                }
                if (!device.passwd.equals(params.optString("passwd"))) {
                    return code(502);
                }
                String nickname = params.optString("nickname", device.sn);
                user.devices.put(device.sn, new JSONObject().put("nickname", nickname).put("passwd", device.passwd));
                return code(0).put("type", device.type).put("subtype", device.subtype).put("nickname", nickname);
            }
            case "db_agent2/device_nickname_change":
                if (binding == null) {
                    return code(500);
                }
                binding.put("nickname", params.optString("nickname"));
                return code(0);
            case "db_agent2/device_pwd_change":
                if (device == null) {
                    return code(500);
                }
                if (!device.passwd.equals(params.optString("passwd_o"))) {
                    return code(502);
                }
                device.passwd = params.optString("passwd_n");
                if (binding != null) {
                    binding.put("passwd", device.passwd);
                }
                return code(0);
            case "db_agent2/device_unbind":
                if (binding == null) {
                    return code(500);
                }
                user.devices.remove(device.sn);
                return code(0);
            case "user_mgr/user_dev_info":
            case "user_mgr/guest_dev_info": {
                JSONObject statuses = new JSONObject();
                JSONArray sns = params.optJSONArray("dev_sn");
                for (int i = 0; sns != null && i < sns.length(); i++) {
                    Device bound = devices.get(sns.optString(i));
                    if (bound != null && user.devices.containsKey(bound.sn)) {
                        statuses.put(bound.sn, bound.status);
                    }
                }
                return code(0).put("status", statuses);
            }
            case "message_mgr/set_xg_info":
                return code(0);
            case "message_mgr/get_err_msg":
                if (binding == null) {
                    return code(500);
                }
                return code(0).put("h_s", device.status.optInt("h_s")).put("messages", device.messages);
            case "device_stats/E_info_get":
                if (binding == null) {
                    return code(500);
                }
                return readings.answer(device.sn, params).put("code", 0);
            default:
                break;
        }

        Device target = devices.get(api);
        if (target == null || !(cmd.equals("get") || cmd.equals("set"))) {
            return error(-32000);
        }
        if (params.has("p_w") && !target.passwd.equals(params.optString("p_w"))) {
            return code(502);
        }
        if (cmd.equals("set")) {
            DeviceRules.apply(target.type, target.status, params);
        }
        return statusReply(target);
    }

    /** Sets a device's status key, as the device itself would report it (for runs and tests). */
    public synchronized void setStatus(String sn, String key, Object value) throws JSONException {
        devices.get(sn).status.put(key, value);
    }

    public synchronized JSONObject status(String sn) throws JSONException {
        return new JSONObject(devices.get(sn).status.toString());
    }

    public synchronized String devicePassword(String sn) {
        return devices.get(sn).passwd;
    }

    public synchronized boolean isBound(String phone, String sn) {
        User user = userByPhone(phone);
        return user != null && user.devices.containsKey(sn);
    }
}
