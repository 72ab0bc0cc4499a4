/*
 * Connects the login activity's layout to its fields and click handlers. The constructor looks up
 * each required view under source, stores the facebook, phone and guest views in target fields,
 * and attaches debouncing listeners that call the matching target methods. It also copies the
 * isNoLogin boolean resource into the target. unbind clears the stored fields once; after that,
 * target is null and a second call throws.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivityAppLogin_ViewBinding<T extends ActivityAppLogin> implements Unbinder {

    /**
     * Non-null from construction until unbind. A null value is how a repeated unbind is detected.
     */
    protected T target;

    private View mButtonFacebookLoginView;

    private View mButtonPhoneLoginView;

    private View mButtonQQLoginView;

    private View mButtonGuestLoginView;

    @UiThread
    public ActivityAppLogin_ViewBinding(final T target, View source) {
        this.target = target;

        View view;

        // findRequiredView raises an exception built from this description string when the id is
        // absent, so every id used here must exist in the inflated layout.
        view = Utils.findRequiredView(source, R.id.login_by_facebook, "field 'mButtonFacebookLogin' and method 'facebookLogin'");
        target.mButtonFacebookLogin = Utils.castView(view, R.id.login_by_facebook, "field 'mButtonFacebookLogin'", Button.class);
        mButtonFacebookLoginView = view;
        // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
        // double tap calls facebookLogin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.facebookLogin();
            }
        });

        view = Utils.findRequiredView(source, R.id.login_by_phone, "field 'mButtonPhoneLogin' and method 'phoneLogin'");
        target.mButtonPhoneLogin = Utils.castView(view, R.id.login_by_phone, "field 'mButtonPhoneLogin'", Button.class);
        mButtonPhoneLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.phoneLogin();
            }
        });
        // R.id.login_by_guest is resolved here for the ImageView field, and resolved again below
        // to attach guestLogin.
        target.mButtonGuestLogin = Utils.findRequiredViewAsType(source, R.id.login_by_guest, "field 'mButtonGuestLogin'", ImageView.class);
        // The QQ view gets only a click handler; the target has no field for it.
        mButtonQQLoginView = Utils.findRequiredView(source, R.id.login_by_qq, "method 'qqLogin'");
        mButtonQQLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.qqLogin();
            }
        });
        mButtonGuestLoginView = Utils.findRequiredView(source, R.id.login_by_guest, "method 'guestLogin'");
        mButtonGuestLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.guestLogin();
            }
        });
        // Read from a boolean resource rather than a view, so its value can differ by resource
        // configuration.
        target.mIsNoLogin = source.getResources().getBoolean(R.bool.isNoLogin);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Only these three target fields are cleared.
        target.mButtonFacebookLogin = null;
        target.mButtonPhoneLogin = null;
        target.mButtonGuestLogin = null;

        this.target = null;
    }
}
