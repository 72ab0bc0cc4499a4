/* Stand-in for MPAndroidChart 2.x (not served): a candle point, which no chart here holds; its high is its top. */
package com.github.mikephil.charting.data;

/**
 * An interface here, whereas MPAndroidChart's CandleEntry is a class that extends Entry.
 */
public interface CandleEntry {

    float getHigh();
}
