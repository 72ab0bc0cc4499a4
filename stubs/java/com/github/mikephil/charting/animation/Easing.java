/* Stand-in for MPAndroidChart 2.x (not served): the easing names that animateX takes. */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseOutCubic
    }
}
