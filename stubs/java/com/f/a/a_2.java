/*
 * Stand-in for the status-bar tint manager under an obfuscated name: hands on to the served
 * SystemBarTintManager (a(boolean) enables the tint, a(int) sets its colour, b(int) its resource).
 */
package com.f.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class a_2 extends SystemBarTintManager {

    public a_2(Activity activity) {
        super(activity);
    }

    public void a(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    public void a(int color) {
        setStatusBarTintColor(color);
    }

    public void b(int resource) {
        setStatusBarTintResource(resource);
    }
}
