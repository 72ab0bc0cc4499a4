/*
 * Stand-in for the colour-wheel picker under an obfuscated name: the served HoloColorPicker's
 * ColorPicker, with its two listeners under the names the app calls (b: a colour chosen, a_3: the
 * colour changing).
 */
package com.b.a;

import android.content.Context;
import android.util.AttributeSet;

import com.larswerkman.holocolorpicker.ColorPicker;

public class a_2 extends ColorPicker {

    public interface b {
        void a(int color);
    }

    public interface a_3 {
        void a(int color);
    }

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnColorSelectedListener(final b listener) {
        setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                listener.a(color);
            }
        });
    }

    public void setOnColorChangedListener(final a_3 listener) {
        setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                listener.a(color);
            }
        });
    }
}
