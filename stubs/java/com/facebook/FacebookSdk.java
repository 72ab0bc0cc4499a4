/*
 * Stand-in for the Facebook SDK (its sign-in service cannot be reached here, and the served SDK
 * needs an unserved dependency). It signs in a local identity: see login.LoginManager.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static synchronized void sdkInitialize(Context context) {
    }
}
