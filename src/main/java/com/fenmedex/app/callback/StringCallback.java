/*
 * Receives a request's start, finish, string message or ApiException error.
 */
package com.fenmedex.app.callback;

import com.fenmedex.app.component.ApiException;

public interface StringCallback {

    void onStart();

    void onFinish();

    void onMessageReceived(String msg);

    void onError(ApiException exception);
}
