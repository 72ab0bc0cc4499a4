/*
 * Connects an ActivitySmartLight to its inflated layout. The constructor stores eight required
 * views in the target's fields and attaches debouncing click listeners to the power and timer
 * buttons. Each listener calls its own handler: onClickPower receives the clicked view, while
 * onClickTimer takes none. unbind() nulls the same eight fields and drops target, so it can
 * succeed only once.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivitySmartLight_ViewBinding<T extends ActivitySmartLight> implements Unbinder {
    protected T target;
    private View viewButtonPower;
    private View viewKeyTimer;

    @UiThread
    public ActivitySmartLight_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.imageViewLight = Utils.findRequiredViewAsType(source, R.id.imageViewLight, "field 'imageViewLight'", ImageView.class);
        // The description names both the field and the handler so a missing buttonPower id reports
        // both in the lookup error.
        view = Utils.findRequiredView(source, R.id.buttonPower, "field 'buttonPower' and method 'onClickPower'");
        target.buttonPower = Utils.castView(view, R.id.buttonPower, "field 'buttonPower'", Button.class);
        viewButtonPower = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPower(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_timer, "field 'keyTimer' and method 'onClickTimer'");
        target.keyTimer = Utils.castView(view, R.id.key_timer, "field 'keyTimer'", Button.class);
        viewKeyTimer = view;
        // The timer listener discards the clicked view because onClickTimer has no parameter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTimer();
            }
        });
        target.onLight = Utils.findRequiredViewAsType(source, R.id.onLight, "field 'onLight'", TextView.class);
        target.offLight = Utils.findRequiredViewAsType(source, R.id.offLight, "field 'offLight'", TextView.class);
        target.textOnLight = Utils.findRequiredViewAsType(source, R.id.textOnLight, "field 'textOnLight'", TextView.class);
        target.textOffLight = Utils.findRequiredViewAsType(source, R.id.textOffLight, "field 'textOffLight'", TextView.class);
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind(); target is null only after a previous call finished.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imageViewLight = null;
        target.buttonPower = null;
        target.keyTimer = null;
        target.onLight = null;
        target.offLight = null;
        target.textOnLight = null;
        target.textOffLight = null;
        target.tb = null;

        // Clearing target is what makes the guard above fire on any later call.
        this.target = null;
    }
}
