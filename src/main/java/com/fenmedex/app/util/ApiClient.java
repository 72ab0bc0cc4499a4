/*
 * Sends JSON-RPC calls over Volley and reports each outcome through a DeviceCallback.
 * sendWithPolicy builds the body with JsonRpc and cancels earlier requests with the same tag. It
 * then queues an uncached JSON request to the URL ServerAddress returns at send time, and calls
 * onStart. Volley's listeners route to handleResponse or handleError. Each calls onFinish first,
 * then either onSuccess with the parsed data or onError with an ApiException. One RequestQueue per
 * instance is shared by every call and by cancelAll.
 */
package com.fenmedex.app.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.network.ServerAddress;
import com.fenmedex.app.network.UbusRetryPolicy;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Created once per ApiClient from the MyApplication instance; each new ApiClient starts its
     * own queue.
     */
    private final RequestQueue requestQueue;

    public ApiClient() {
        requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    }

    public void send(String service, String module, JSONObject data, Object tag, DeviceCallback callback) {
        // The default retry policy is a new UbusRetryPolicy for each call.
        sendWithPolicy(service, module, data, tag, callback, new UbusRetryPolicy());
    }

    public void sendWithPolicy(
            String service, String module, JSONObject data,
            final Object tag, final DeviceCallback callback, RetryPolicy retryPolicy) {
        JSONObject request = JsonRpc.buildRpcRequest(service, module, data);
        // A request that cannot be built is reported through onFinish and then an argument error,
        // the same order as a real failure.
        if (request == null) {
            if (callback != null) {
                callback.onFinish();
                callback.onError(ApiException.fromErrorCode(ErrorCode.dev_arg_err));
            }
            return;
        }
        JsonObjectRequest http = new JsonObjectRequest(ServerAddress.getServerUrl(),
                request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, callback);
                    }
                });
        // Cancelling by tag keeps only the newest request per tag in flight. Volley delivers no
        // listener calls for a cancelled request, so its callback never gets onFinish. A null tag
        // cancels nothing.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
        // Caching is off, so every call reaches the server instead of getting a stored reply.
        http.setShouldCache(false).setTag(tag);
        http.setRetryPolicy(retryPolicy);
        requestQueue.add(http);
        if (callback != null) {
            // onStart fires synchronously after queueing, before any response.
            callback.onStart();
        }
    }

    private void handleResponse(JSONObject response, DeviceCallback callback) {
        if (callback != null) {
            // onFinish always comes before the result or error callback, so callers can tear down
            // loading first.
            callback.onFinish();

            JSONObject data;
            try {
                // parseResponse either returns the result object or throws an ApiException, which
                // becomes onError instead of onSuccess.
                data = JsonRpc.parseResponse(response);
            } catch (ApiException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(data);
        }
    }

    private void handleError(VolleyError volleyError,
                             DeviceCallback callback) {

        volleyError.printStackTrace();
        if (callback != null) {
            callback.onFinish();
            callback.onError(ApiException.fromVolleyError(volleyError));
        }
    }

    /**
     * The filter accepts every request, so this cancels all pending requests on this client's
     * queue, tagged or not, and their callbacks get no further calls.
     */
    public void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

}
