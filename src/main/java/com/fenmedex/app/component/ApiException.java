/*
 * Wraps an integer error code and a display message in one checked exception, and turns failures
 * from Volley HTTP requests, the Facebook SDK and Tencent's UiError into that form. Codes that
 * ErrorCode knows take its message. Unknown codes get a localized generic word followed by the
 * number. getMessage and getLocalizedMessage both return the stored text, and equality compares
 * the code and that text.
 */
package com.fenmedex.app.component;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.fenmedex.Nuandong.R;
import com.tencent.tauth.UiError;

public class ApiException extends Exception {

    private int code;
    /**
     * Kept apart from Throwable's message so that getMessage returns exactly the text passed in.
     */
    private String message;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both the code and the message text match; the message on this side must
        // be non-null, or the comparison throws.
        if (o instanceof ApiException) {
            ApiException other = (ApiException) o;
            return this.getCode() == other.getCode()
                    && this.getLocalizedMessage().equals(other.getLocalizedMessage());
        }
        return false;
    }

    public static ApiException fromErrorCode(ErrorCode error) {
        return new ApiException(error.getCode(), error.getMessage());
    }

    public static ApiException fromCode(int code) {
        ErrorCode error = ErrorCode.fromCode(code);
        // For example, fromCode(502) yields the dev_arg_passwd_error message, while
        // fromCode(12345) yields the unknown string, a colon and 12345.
        return (error != null)
                ? fromErrorCode(error)
                : new ApiException(code, MyApplication.getInstance().getString(R.string.common_unknown) + ":" + code);
    }

    public static ApiException fromVolleyError(VolleyError error) {

        ErrorCode code;

        // The order matters: Volley's NoConnectionError extends NetworkError, so testing
        // NetworkError first would report every lost connection as http_network_error.
        if (error instanceof TimeoutError) {
            code = ErrorCode.http_timeout;

        } else if (error instanceof AuthFailureError) {
            code = ErrorCode.http_auth_failed;

        } else if (error instanceof NoConnectionError) {
            code = ErrorCode.http_no_connection;

        } else if (error instanceof NetworkError) {
            code = ErrorCode.http_network_error;

        } else if (error instanceof ParseError) {
            code = ErrorCode.http_parse_error;

        } else if (error instanceof ServerError) {
            code = ErrorCode.http_server_error;

        } else {
            // Any other VolleyError keeps its own message under code common_unknown (-3).
            return new ApiException(ErrorCode.common_unknown.getCode(), error.getLocalizedMessage());
        }

        return ApiException.fromErrorCode(code);
    }

    public static ApiException fromFacebookRequestError(FacebookRequestError error) {
        return new ApiException(error.getErrorCode(), error.getErrorMessage());
    }

    public static ApiException fromFacebookException(FacebookException error) {
        // Facebook exceptions carry no numeric code here, so they all share common_failed (-1).
        return new ApiException(ErrorCode.common_failed.getCode(), error.getLocalizedMessage());
    }

    public static ApiException fromUiError(UiError error) {
        // The UiError's code and detail pass through unchanged.
        return new ApiException(error.errorCode, error.errorDetail);
    }
}
