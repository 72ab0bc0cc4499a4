/* Stand-in for MPAndroidChart 2.x (not served): the x axis's options. */
package com.github.mikephil.charting.components;

public class XAxis {

    private boolean drawAxisLine = true;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /**
     * Ignored: this stub draws no vertical grid lines, which MPAndroidChart draws by default.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
