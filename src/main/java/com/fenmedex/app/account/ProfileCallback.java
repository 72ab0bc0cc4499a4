/*
 * Receives the result of requestProfile; both handlers do nothing unless overridden.
 */
package com.fenmedex.app.account;

import com.fenmedex.app.component.ApiException;

import org.json.JSONObject;

public class ProfileCallback {
    public void onProfileLoaded(JSONObject profile) {
    }

    public void onProfileError(ApiException e) {
    }
}
