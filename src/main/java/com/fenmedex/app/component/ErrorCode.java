/*
 * Lists every numeric error the app recognizes, in groups: client, ubus, app, server, HTTP and
 * SMS, each paired with a localized message. The messages are read from string resources while the
 * enum class is initialized, so MyApplication's instance must exist before the first use, and the
 * text stays in the language of that moment. Entries with a null message build their text at
 * lookup from a default prefix plus the number. fromCode searches the entries by number in
 * declaration order and returns null when none matches; ApiException.fromCode then builds its own
 * fallback text. All codes listed are distinct, so a lookup has at most one match.
 */
package com.fenmedex.app.component;

import com.fenmedex.Nuandong.R;

public enum ErrorCode {

    // 1.Client返回错误码
    common_success(0, MyApplication.getInstance().getString(R.string.msg_common_success)),
    common_failed(-1, MyApplication.getInstance().getString(R.string.msg_common_failed)),
    common_unknown(-3, MyApplication.getInstance().getString(R.string.msg_error_unknown)),
    common_passwd_error(-10, MyApplication.getInstance().getString(R.string.msg_common_passwd_error)),
    common_timeout(-20, MyApplication.getInstance().getString(R.string.msg_common_timeout)),
    common_operation_deny(-30, MyApplication.getInstance().getString(R.string.msg_common_operation_deny)),

    // 2.ubus_local返回错误码
    ubus_obj_not_found(-32000, MyApplication.getInstance().getString(R.string.msg_error_ubus_obj_not_found)),
    ubus_access_deny(-32002, MyApplication.getInstance().getString(R.string.msg_error_ubus_access_deny)),
    ubus_req_timeout(-32003, MyApplication.getInstance().getString(R.string.msg_error_ubus_req_timeout)),

    /**
     * These entries have no resource text. For -32700, getMessage returns the default prefix
     * followed by -32700.
     */
    ubus_parse_error(-32700, null),
    ubus_invalid_request(-32600, null),
    ubus_method_not_found(-32601, null),
    ubus_invalid_parameters(-32602, null),
    ubus_internal_error(-32603, null),
    ubus_session_not_found(-32001, null),

    // 3.app错误代码
    app_json_format_error(-200, MyApplication.getInstance().getString(R.string.msg_error_app_json_format_error)),
    app_device_error_type(-201, MyApplication.getInstance().getString(R.string.msg_error_app_device_error_type)),
    app_unsupported_encoding(-202, MyApplication.getInstance().getString(R.string.msg_error_app_unsupported_encoding)),
    app_network_error(-203, MyApplication.getInstance().getString(R.string.msg_error_app_network_error)),
    app_parse_config_error(-204, MyApplication.getInstance().getString(R.string.msg_error_app_parse_config_error)),
    app_option_not_valid(-205, MyApplication.getInstance().getString(R.string.msg_error_app_option_not_valid)),
    app_http_server_error(-206, MyApplication.getInstance().getString(R.string.msg_error_app_http_server_error)),
    app_http_internal_error(-207, MyApplication.getInstance().getString(R.string.msg_error_app_http_internal_error)),
    app_connect_server_error(-208, MyApplication.getInstance().getString(R.string.msg_error_app_connect_server_error)),
    app_device_offline(-209, MyApplication.getInstance().getString(R.string.msg_error_app_device_offline)),

    // 4.服务器返回的错误码
    dev_arg_err(500, MyApplication.getInstance().getString(R.string.msg_error_dev_arg_err)),
    dev_arg_offline(501, MyApplication.getInstance().getString(R.string.msg_error_dev_arg_offline)),
    /**
     * 502 is the code the device screen checks to open the password or bind error dialog.
     */
    dev_arg_passwd_error(502, MyApplication.getInstance().getString(R.string.msg_error_dev_arg_passwd_error)),

    user_existed(600, MyApplication.getInstance().getString(R.string.msg_error_user_existed)),
    user_not_existed(601, MyApplication.getInstance().getString(R.string.msg_error_user_not_existed)),
    user_passwd_error(602, MyApplication.getInstance().getString(R.string.msg_error_user_passwd_error)),

    user_unknown(700, MyApplication.getInstance().getString(R.string.msg_error_user_unknown)),

    // 5.Http请求错误码
    http_auth_failed(-40, MyApplication.getInstance().getString(R.string.msg_error_http_auth_failed)),
    http_network_error(-41, MyApplication.getInstance().getString(R.string.msg_error_http_network_error)),
    http_no_connection(-42, MyApplication.getInstance().getString(R.string.msg_error_http_no_connection)),
    http_parse_error(-43, MyApplication.getInstance().getString(R.string.msg_error_http_parse_error)),
    http_server_error(-44, MyApplication.getInstance().getString(R.string.msg_error_http_server_error)),
    http_timeout(-45, MyApplication.getInstance().getString(R.string.msg_error_http_timeout)),

    // 6.SMS错误码
    sms_ok(200, MyApplication.getInstance().getString(R.string.sms_ok)),
    sms_appkey_null(405, MyApplication.getInstance().getString(R.string.sms_appkey_null)),
    sms_appkey_invalid(406, MyApplication.getInstance().getString(R.string.sms_appkey_invalid)),
    sms_arg_empty(456, MyApplication.getInstance().getString(R.string.sms_arg_empty)),
    sms_phone_invalid(457, MyApplication.getInstance().getString(R.string.sms_phone_invalid)),
    sms_code_empty(466, MyApplication.getInstance().getString(R.string.sms_code_empty)),
    sms_request_too_many(467, MyApplication.getInstance().getString(R.string.sms_request_too_many)),
    sms_code_error(468, MyApplication.getInstance().getString(R.string.sms_code_error)),
    sms_server_verify_disabled(474, MyApplication.getInstance().getString(R.string.sms_server_verify_disabled));

    private int code;
    private String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // The fallback text is rebuilt on each call from the current resources, unlike the fixed
        // messages.
        return message == null ? MyApplication.getInstance().getString(R.string.msg_error_error_default_prefix) + code : message;
    }

    public static ErrorCode fromCode(int code) {
        // A linear scan over all values; it returns null rather than throwing for unknown numbers.
        for (ErrorCode error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return null;
    }
}
