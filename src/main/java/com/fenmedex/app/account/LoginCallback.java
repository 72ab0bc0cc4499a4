/*
 * Receives login outcomes; expires is in milliseconds for Facebook and QQ and is 0 for phone and
 * guest logins.
 */
package com.fenmedex.app.account;

import com.fenmedex.app.component.ApiException;

public class LoginCallback {
    public void onLoginSuccess(String userId, String sessionId, long expires) {
    }

    public void onLoginFailed(ApiException e) {
    }

    public void onLoginCancelled() {
    }
}
