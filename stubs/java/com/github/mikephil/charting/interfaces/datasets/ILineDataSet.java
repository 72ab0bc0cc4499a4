/* Stand-in for MPAndroidChart 2.x (not served): a line's points and colour, as the chart draws them. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getYVals();

    int getColor();

    int getCircleColor();
}
