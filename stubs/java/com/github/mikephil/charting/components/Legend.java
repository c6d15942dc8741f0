// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): Legend,
// one colour box and label per data set, placed below the chart or inside its right edge.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT, RIGHT_OF_CHART_INSIDE
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    /** Vertical space between two entries, in dp. */
    private float mYEntrySpace;

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
