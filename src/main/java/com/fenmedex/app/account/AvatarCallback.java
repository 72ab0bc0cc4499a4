/*
 * Receives the result of fetchAvatar; both handlers do nothing unless overridden.
 */
package com.fenmedex.app.account;

import android.graphics.drawable.Drawable;

import com.fenmedex.app.component.ApiException;

public class AvatarCallback {
    public void onAvatarLoaded(Drawable avatar) {
    }

    public void onAvatarError(ApiException e) {
    }
}
