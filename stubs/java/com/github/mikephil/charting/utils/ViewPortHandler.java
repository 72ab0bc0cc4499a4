/* Stand-in for MPAndroidChart 2.x (not served): the view port, passed to value formatters. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
