/*
 * Butter Knife binding for the thermostat control screen that looks up the toolbar, four text
 * views, two images, two relative layouts, an ArcView and five buttons, and stores them in the
 * activity's fields. No listeners are attached here, so unbind only nulls the fields, and it may
 * run only once per binding.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.widget.ArcView;

public class ActivityDeviceThermostatK5C4_ViewBinding<T extends ActivityDeviceThermostatK5C4> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws an IllegalStateException naming the field if the view is missing or has
     * another type, so the layout must contain every id used here; the description strings only
     * feed that message.
     */
    @UiThread
    public ActivityDeviceThermostatK5C4_ViewBinding(T target, View source) {
        this.target = target;
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
        target.mTextTargetTemperature = Utils.findRequiredViewAsType(source, R.id.textViewTargetTemperature, "field 'mTextTargetTemperature'", TextView.class);
        target.mImageViewWarm = Utils.findRequiredViewAsType(source, R.id.imageViewWarm, "field 'mImageViewWarm'", ImageView.class);
        target.mArcViewWarm = Utils.findRequiredViewAsType(source, R.id.arcViewK5C4Warm, "field 'mArcViewWarm'", ArcView.class);
        target.mTextViewFanStatus = Utils.findRequiredViewAsType(source, R.id.textViewFanStatus, "field 'mTextViewFanStatus'", TextView.class);
        target.mTextMode = Utils.findRequiredViewAsType(source, R.id.textViewMode, "field 'mTextMode'", TextView.class);
        target.mTextActualTemperature = Utils.findRequiredViewAsType(source, R.id.textViewActualTemperature, "field 'mTextActualTemperature'", TextView.class);
        // Field mImageViewclock is bound to imageViewK5C4Clock. Field names and ids differ in
        // several lines, so renaming one side means updating the other too.
        target.mImageViewclock = Utils.findRequiredViewAsType(source, R.id.imageViewK5C4Clock, "field 'mImageViewclock'", ImageView.class);
        target.mLayoutStatus = Utils.findRequiredViewAsType(source, R.id.layoutStatus, "field 'mLayoutStatus'", RelativeLayout.class);
        target.mRelative = Utils.findRequiredViewAsType(source, R.id.relative, "field 'mRelative'", RelativeLayout.class);
        target.mButtonTemperatureUp = Utils.findRequiredViewAsType(source, R.id.buttonTemperatureUp, "field 'mButtonTemperatureUp'", Button.class);
        target.mButtonPower = Utils.findRequiredViewAsType(source, R.id.buttonPower, "field 'mButtonPower'", Button.class);
        target.mButtonTemperatureDown = Utils.findRequiredViewAsType(source, R.id.buttonTemperatureDown, "field 'mButtonTemperatureDown'", Button.class);
        target.mButtonMode = Utils.findRequiredViewAsType(source, R.id.buttonMode, "field 'mButtonMode'", Button.class);
        target.mButtonFan = Utils.findRequiredViewAsType(source, R.id.buttonFan, "field 'mButtonFan'", Button.class);
    }

    @Override
    public void unbind() {
        // Reads the target into a local first, so the binding's own reference can be dropped
        // before the fields are cleared.
        T target = this.target;
        // A second unbind throws, since target was set to null the first time.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tb = null;
            target.mTextTargetTemperature = null;
            target.mImageViewWarm = null;
            target.mArcViewWarm = null;
            target.mTextViewFanStatus = null;
            target.mTextMode = null;
            target.mTextActualTemperature = null;
            target.mImageViewclock = null;
            target.mLayoutStatus = null;
            target.mRelative = null;
            target.mButtonTemperatureUp = null;
            target.mButtonPower = null;
            target.mButtonTemperatureDown = null;
            target.mButtonMode = null;
            target.mButtonFan = null;
        }
    }
}
