/*
 * Maps any int index onto a fixed cycle of ten colors.
 */
package com.fenmedex.app.util;

import android.graphics.Color;

public class ColorPalette {

    private static final int[] COLORS = {
            Color.parseColor("#FE339999"),
            Color.BLACK,
            Color.MAGENTA,
            Color.GRAY,
            Color.RED,
            Color.GREEN,
            Color.YELLOW,
            Color.LTGRAY,
            Color.CYAN,
            Color.DKGRAY
    };

    /**
     * Index 12 gives COLORS[2]. A negative index leaves a negative remainder and throws.
     */
    public static int getColor(int index) {
        return COLORS[index % COLORS.length];
    }

}
