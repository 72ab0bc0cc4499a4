/*
 * Stand-in for MPAndroidChart 2.x's line chart (not served): a View that keeps its data and draws
 * it plainly: the y axis labels from the left axis's formatter, the x labels, and each line through
 * its points. A touch picks the nearest point, refreshes the marker and draws it there.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {

    private static final int Y_STEPS = 4;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private String noDataText = "No chart data available.";
    private MarkerView markerView;
    private Highlight highlight;
    private float[] offsets = {0, 0, 0, 0};

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * This chart has no pinch, drag or double-tap zoom, so these four setters do nothing, unlike
     * the library.
     */
    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * The description is never drawn here, unlike the library, which draws it in a corner.
     */
    public void setDescription(String description) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * These are used as raw pixels here, while the library reads extra offsets as dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Nothing can be zoomed here, so this only redraws.
     */
    public void fitScreen() {
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
    }

    /**
     * No animation here: the chart is redrawn at once in its final state.
     */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    private float maxValue() {
        float max = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        // The top is the largest value plus 10%, with 0 as its floor; all values at or below 0
        // give a top of 1.
        return max > 0 ? max * 1.1f : 1f;
    }

    private float minValue() {
        // The bottom is the left axis's set minimum or 0, never the data's own minimum as in the
        // library.
        return Float.isNaN(axisLeft.getAxisMinValue()) ? 0f : axisLeft.getAxisMinValue();
    }

    private float left() {
        return offsets[0] + paint.getTextSize() * 4;
    }

    private float bottom() {
        return getHeight() - offsets[3] - paint.getTextSize() * 2;
    }

    private float xOf(int index) {
        int count = Math.max(1, data.getXVals().size() - 1);
        float right = getWidth() - offsets[2] - paint.getTextSize();
        return left() + (right - left()) * index / count;
    }

    private float yOf(float value) {
        float top = offsets[1] + paint.getTextSize();
        return bottom() - (bottom() - top) * (value - minValue()) / (maxValue() - minValue());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        if (data == null || data.getXVals().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // Only the left axis is drawn: the right axis and the legend never appear, whatever their
        // settings.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= Y_STEPS; i++) {
            float value = minValue() + (maxValue() - minValue()) * i / Y_STEPS;
            float y = yOf(value);
            if (axisLeft.isEnabled()) {
                canvas.drawText(axisLeft.formatLabel(value), left() - 4, y, paint);
            }
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left(), y, xOf(data.getXVals().size() - 1), y, paint);
            paint.setColor(Color.DKGRAY);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left(), bottom(), xOf(data.getXVals().size() - 1), bottom(), paint);
        }

        List<String> labels = data.getXVals();
        float labelWidth = paint.measureText("0000");
        int every = Math.max(1, (int) Math.ceil(labelWidth / Math.max(1f, xOf(1) - xOf(0))));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i += every) {
            canvas.drawText(labels.get(i), xOf(i), bottom() + paint.getTextSize() * 1.5f, paint);
        }

        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                float x = xOf(entries.get(i).getXIndex());
                float y = yOf(entries.get(i).getVal());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (Entry entry : entries) {
                canvas.drawCircle(xOf(entry.getXIndex()), yOf(entry.getVal()), paint.getStrokeWidth() * 1.5f, paint);
            }
        }

        drawMarker(canvas);
    }

    private void drawMarker(Canvas canvas) {
        if (markerView == null || highlight == null) {
            return;
        }
        Entry entry = data.getDataSets().get(highlight.getDataSetIndex()).getYVals().get(highlight.getXIndex());
        float x = xOf(entry.getXIndex());
        float y = yOf(entry.getVal());
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        canvas.save();
        canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
        markerView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSets().isEmpty() || data.getXVals().isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Only the first data set is searched, by x distance alone, when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int best = -1;
            float bestDistance = Float.MAX_VALUE;
            List<Entry> entries = data.getDataSets().get(0).getYVals();
            for (int i = 0; i < entries.size(); i++) {
                float distance = Math.abs(xOf(entries.get(i).getXIndex()) - event.getX());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            if (best >= 0) {
                highlight = new Highlight(best, 0);
                if (markerView != null) {
                    markerView.refreshContent(entries.get(best), highlight);
                }
                invalidate();
            }
        }
        return true;
    }
}
