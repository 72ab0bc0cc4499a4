/* Stand-in for MPAndroidChart 2.x (not served): the legend's options. */
package com.github.mikephil.charting.components;

/**
 * The chart stub never draws a legend; MPAndroidChart draws one by default.
 */
public class Legend {
    public void setWordWrapEnabled(boolean enabled) {
    }
}
