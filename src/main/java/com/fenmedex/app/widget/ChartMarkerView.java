/*
 * Chart marker that shows one line of text for the highlighted entry and sits centered above the
 * touched point. Subclasses supply only the wording through formatMarkerText. refreshContent picks
 * the number to pass in and writes the result into the layout's text view.
 */
package com.fenmedex.app.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.fenmedex.Nuandong.R;

public abstract class ChartMarkerView extends MarkerView {

    private final TextView contentView;

    public ChartMarkerView(Context context) {
        super(context, R.layout.view_marker_view);
        this.contentView = findViewById(R.id.marker_content);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Candle entries report their high price, so the marker shows the top of the candle; any
        // other entry uses its plain value.
        final float value;
        if (entry instanceof CandleEntry) {
            value = ((CandleEntry) entry).getHigh();
        } else {
            value = entry.getVal();
        }
        contentView.setText(formatMarkerText(value, entry, highlight));
    }

    public abstract String formatMarkerText(float value, Entry entry, Highlight highlight);

    @Override
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }

}
