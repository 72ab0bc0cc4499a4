package com.fenmedex.app.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.utils.EncodeUtils;
import com.fenmedex.app.callback.StringCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.network.UbusRetryPolicy;
import com.orhanobut.logger.Logger;

import java.util.Map;

public class VolleyClient {

    protected final Context context;
    private final RequestQueue queue;

    public VolleyClient(Context context) {
        this.context = context;
        this.queue = Volley.newRequestQueue(context);
    }

    /**
     * 发送请求
     *
     * @param url      url，不包含query部分
     * @param postBody query部分，拼接在url之后
     * @param tag      该请求的标识对象，可用于批量取消请求
     * @param callback 结果回调接口
     */
    public void sendRequest(String url, String postBody, Object tag, final StringCallback callback) {
        // The query is appended as given, with no encoding, so reserved characters in postBody
        // change the URL.
        final String reqBody = String.format("%s?%s", url, postBody);
        Logger.d("req:" + reqBody);

        StringRequest stringRequest = new StringRequest(reqBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            // onFinish runs before the payload callback, so listeners can clear loading state before
            // handling the result.
            public void handleResponse(String response) {
                Logger.d(response);
                if (callback != null) {
                    callback.onFinish();
                    callback.onMessageReceived(response);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFinish();
                    callback.onError(ApiException.fromVolleyError(error));
                }
                error.printStackTrace();
            }
        });
        // Any pending request with the same tag is cancelled first, so only the latest request per
        // tag delivers a callback; a null tag makes cancelAll throw.
        queue.cancelAll(tag);
        stringRequest.setShouldCache(false)
                .setTag(tag);
        stringRequest.setRetryPolicy(new UbusRetryPolicy());
        queue.add(stringRequest);
        // onStart fires after queueing, and it is not called when the request throws before this
        // point.
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * 发送请求
     *
     * @param url      url，不包含query部分
     * @param params   拼接键值对为 query部分
     * @param tag      该请求的标识对象，可用于批量取消请求
     * @param callback 结果回调接口
     */
    public void sendRequest(String url, Map<String, String> params, Object tag, final StringCallback callback) {
        StringBuilder postBody = new StringBuilder();
        // Each value is URL-encoded, so reserved characters stay inside their parameter; the order
        // follows the map's iteration.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            postBody.append(entry.getKey());
            postBody.append('=');
            postBody.append(EncodeUtils.urlEncode(entry.getValue()));
            postBody.append('&');
        }
        int postBodyLen = postBody.length();
        // The trailing '&' left by the loop is removed; an empty map gives an empty query, so the
        // URL ends with '?'.
        if (postBodyLen > 0) {
            if (postBody.charAt(postBodyLen - 1) == '&') {
                postBody.deleteCharAt(postBodyLen - 1);
            }
        }
        sendRequest(url, postBody.toString(), tag, callback);
    }

    public void cancelAll() {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matching every request cancels all queued and in-flight requests regardless of
                // tag.
                return true;
            }
        });
    }

}
