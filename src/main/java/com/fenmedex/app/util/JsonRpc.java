/*
 * Wraps a command in a JSON-RPC 2.0 "call" request whose params array holds the session id, the
 * api, the cmd and the command's own parameters. Replies are unwrapped into the result object or
 * an ApiException. Session-related error codes in a reply also send the current account to its
 * login flow before the exception reaches the caller.
 */
package com.fenmedex.app.util;

import com.fenmedex.app.account.AccountFactory;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.ErrorCode;
import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpc {

    /**
     * 组合json rpc请求.
     *
     * @param api    接口
     * @param cmd    命令
     * @param params 参数
     * @return 请求的json，null表示组合失败
     */
    public static JSONObject buildRpcRequest(String api, String cmd, JSONObject params)  {
        JSONObject req = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Writes into the caller's params object, overwriting any existing platform or version
            // key.
            params.put("platform", 0);
            params.put("version", 1);
            // The session id is read from the current account at build time.
            array.put(0, AccountFactory.getCurrentAccount().getSessionId());
            array.put(1, api);
            array.put(2, cmd);
            array.put(3, params);

            req.put("jsonrpc", "2.0");
            req.put("method", "call");
            // Every envelope built here carries id 1.
            req.put("id", 1);
            req.put("params", array);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // 只记录接口和命令，不记录会话和密码
        Logger.t("req").d(api + " " + cmd);
        return req;
    }

    public static String buildRequestString(String api, String cmd, JSONObject params)  {
        JSONArray array = new JSONArray();
        try {
            // Unlike buildRpcRequest, this adds only version, builds no envelope, and returns the
            // bare array as text, or null on failure.
            params.put("version", 1);
            array.put(0, AccountFactory.getCurrentAccount().getSessionId());
            array.put(1, api);
            array.put(2, cmd);
            array.put(3, params);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // 只记录接口和命令，不记录会话和密码
        Logger.t("req").d(api + " " + cmd);
        return array.toString();
    }

    /**
     * 解析json rpc返回的协议.
     *
     * @param response 回复的json
     * @return 有效的json object
     * @throws ApiException 解析结果中包含的错误码
     */
    public static JSONObject parseResponse(JSONObject response) throws ApiException {
        Logger.t("rsp").d(response.toString());

        try {
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                throw ApiException.fromCode(error.optInt("code", ErrorCode.common_unknown.getCode()));
            }

            JSONArray resultArray;
            JSONObject result;
            try {
                resultArray = response.optJSONArray("result");
                // A missing result array throws NullPointerException, and a short or non-object
                // array throws JSONException. Both become app_http_internal_error.
                result = resultArray.getJSONObject(1);
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
                throw ApiException.fromErrorCode(ErrorCode.app_http_internal_error);
            }

            // A reply without a code counts as unknown, so only an explicit success code returns
            // normally.
            int code = result.optInt("code", ErrorCode.common_unknown.getCode());

            if (code != ErrorCode.common_success.getCode()) {
                throw ApiException.fromCode(code);
            }

            return result;
        } catch (ApiException ex) {

            // 会话无效时通知当前账户
            if (ErrorCode.ubus_access_deny.getCode() == ex.getCode()
                    || ErrorCode.ubus_session_not_found.getCode() == ex.getCode()) {
                // Every ApiException thrown above passes through here, but only the two session
                // codes trigger the login redirect. All of them are rethrown.
                AccountFactory.getCurrentAccount().redirectToLogin(ex.getLocalizedMessage());
            }
            throw ex;
        }
    }

}
