package com.fenmedex.app.callback;

import com.fenmedex.app.component.ApiException;

import org.json.JSONObject;

/**
 * Receives device events, including a parsed JSON status and component errors reported as
 * ApiException.
 */
public interface DeviceCallback {

    void onRefresh();

    void onStop();

    void onStatusReceived(JSONObject status);

    void onComponentChanged(ApiException exception);
}
