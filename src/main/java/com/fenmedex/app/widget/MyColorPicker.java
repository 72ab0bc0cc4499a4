/*
 * Extends the library color picker so a disabled picker draws at 40% opacity and swallows touches
 * instead of changing color.
 */
package com.fenmedex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.holocolorpicker.ColorPicker;

public class MyColorPicker extends ColorPicker {
    public MyColorPicker(Context context) {
        super(context);
    }

    public MyColorPicker(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MyColorPicker(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    @Override
    public void setEnabled(boolean enabled) {
        if(enabled == false) {
            setAlpha(0.4f);
        } else {
            setAlpha(1.0f);
        }
        super.setEnabled(enabled);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true stops the event here, so it neither changes the color nor reaches parent
        // views.
        if (!isEnabled())
            return true; // consume touches while disabled
        return super.onTouchEvent(event);
    }
}
