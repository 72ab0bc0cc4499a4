package com.fenmedex.app.callback;

import com.fenmedex.app.component.ApiException;

import org.json.JSONObject;

/**
 * Receives the events of one cloud request: its start and finish, then the parsed JSON status or
 * an error reported as ApiException.
 */
public interface DeviceCallback {

    void onFinish();

    void onStart();

    void onSuccess(JSONObject status);

    void onError(ApiException exception);
}
