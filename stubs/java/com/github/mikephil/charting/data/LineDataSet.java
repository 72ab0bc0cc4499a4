/* Stand-in for MPAndroidChart 2.x (not served): one line's points, colours and drawing options. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        CUBIC_BEZIER
    }

    private final List<Entry> yVals;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;

    /**
     * The label is ignored here, unlike the library, which keeps it for the legend.
     */
    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    @Override
    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    /** The stand-in draws every line straight between its points. */
    public void setMode(Mode mode) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
