/*
 * Connects ActivityDeviceWaterHeater's annotated fields to the views in its layout. The
 * constructor is reached when the activity calls ButterKnife.bind. It finds each required view by
 * id, casts it to the field's type and stores it on the target, then resolves the color resource
 * against the source's theme. The five keys get DebouncingOnClickListener instances that all call
 * the single target.onClick, which tells the keys apart by view id. unbind clears every view field
 * and the stored target, so it may run only once.
 */
package com.fenmedex.app;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivityDeviceWaterHeater_ViewBinding<T extends ActivityDeviceWaterHeater> implements Unbinder {
    /**
     * Held until unbind and null afterwards; its being null is how unbind detects a second call.
     */
    protected T target;
    /**
     * References to the five clickable key views, kept alongside the cast fields on the target.
     */
    private View keyTempUpView;
    private View keyTempDownView;
    private View keyCloseView;
    private View keyTimerView;
    private View keyLevelView;

    @UiThread
    public ActivityDeviceWaterHeater_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception naming the field from the description string
        // when the id is missing or the view has another type, so a layout change surfaces at bind
        // time rather than on first use.
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
        target.textViewSettedTemperature = Utils.findRequiredViewAsType(source, R.id.textViewSettedTemperature, "field 'textViewSettedTemperature'", TextView.class);
        target.textViewCurrentTemperature = Utils.findRequiredViewAsType(source, R.id.textViewCurrentTemperature, "field 'textViewCurrentTemperature'", TextView.class);
        target.textViewLevel = Utils.findRequiredViewAsType(source, R.id.textViewLevel, "field 'textViewLevel'", TextView.class);
        target.relativeLayoutTank = Utils.findRequiredViewAsType(source, R.id.relativeLayout_tank, "field 'relativeLayoutTank'", RelativeLayout.class);
        target.textViewOnTime = Utils.findRequiredViewAsType(source, R.id.textViewOnTime, "field 'textViewOnTime'", TextView.class);
        target.textViewOffTime = Utils.findRequiredViewAsType(source, R.id.textViewOffTime, "field 'textViewOffTime'", TextView.class);
        target.imageViewError1 = Utils.findRequiredViewAsType(source, R.id.imageViewError1, "field 'imageViewError1'", TextView.class);
        target.imageViewError3 = Utils.findRequiredViewAsType(source, R.id.imageViewError3, "field 'imageViewError3'", TextView.class);
        target.imageViewError4 = Utils.findRequiredViewAsType(source, R.id.imageViewError4, "field 'imageViewError4'", TextView.class);
        target.imageViewError2 = Utils.findRequiredViewAsType(source, R.id.imageViewError2, "field 'imageViewError2'", TextView.class);
        target.linearLayoutWaterMessage = Utils.findRequiredViewAsType(source, R.id.linearLayout_water_message, "field 'linearLayoutWaterMessage'", LinearLayout.class);
        // Each key view is found once and then cast separately, so the same view both fills the
        // field and receives the listener. The description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.key_temp_up, "field 'keyTempUp' and method 'onClick'");
        target.keyTempUp = Utils.castView(view, R.id.key_temp_up, "field 'keyTempUp'", Button.class);
        keyTempUpView = view;
        // DebouncingOnClickListener ignores clicks that arrive before its re-enable post runs on
        // the main thread, then calls doClick. Every key routes to the same onClick, which
        // branches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_temp_down, "field 'keyTempDown' and method 'onClick'");
        target.keyTempDown = Utils.castView(view, R.id.key_temp_down, "field 'keyTempDown'", Button.class);
        keyTempDownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_close, "field 'keyClose' and method 'onClick'");
        target.keyClose = Utils.castView(view, R.id.key_close, "field 'keyClose'", Button.class);
        keyCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_timer, "field 'keyTimer' and method 'onClick'");
        target.keyTimer = Utils.castView(view, R.id.key_timer, "field 'keyTimer'", Button.class);
        keyTimerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_level, "field 'keyLevel' and method 'onClick'");
        target.keyLevel = Utils.castView(view, R.id.key_level, "field 'keyLevel'", Button.class);
        keyLevelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        Context context = source.getContext();
        // Resolves the color against the context's theme; the activity receives the resolved int,
        // not the resource id.
        target.ampmTextColor = Utils.getColor(context.getResources(), context.getTheme(), R.color.ampm_text_color);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls the fields so the activity no longer holds these views after unbinding; the click
        // listeners set in the constructor stay on the views.
        target.tb = null;
        target.textViewSettedTemperature = null;
        target.textViewCurrentTemperature = null;
        target.textViewLevel = null;
        target.relativeLayoutTank = null;
        target.textViewOnTime = null;
        target.textViewOffTime = null;
        target.imageViewError1 = null;
        target.imageViewError3 = null;
        target.imageViewError4 = null;
        target.imageViewError2 = null;
        target.linearLayoutWaterMessage = null;
        target.keyTempUp = null;
        target.keyTempDown = null;
        target.keyClose = null;
        target.keyTimer = null;
        target.keyLevel = null;

        this.target = null;
    }
}
