package com.fenmedex.app.callback;

import com.fenmedex.app.component.ApiException;

/**
 * Same events as DeviceCallback, but the message is delivered as a raw string.
 */
public interface StringCallback {

    void onRefresh();

    void onStop();

    void onMessageReceived(String msg);

    void onComponentChanged(ApiException exception);
}
