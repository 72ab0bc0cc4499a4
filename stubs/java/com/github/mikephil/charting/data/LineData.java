/* Stand-in for MPAndroidChart 2.x (not served): the x labels and the lines of a chart. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * Ignored here, whereas MPAndroidChart sets the value text size of every data set.
     */
    public void setValueTextSize(float size) {
    }

    /** Values are not drawn on the line, so their format is not used. */
    public void setValueFormatter(ValueFormatter formatter) {
    }
}
