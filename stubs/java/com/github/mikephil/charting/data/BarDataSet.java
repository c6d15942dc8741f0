// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): BarDataSet,
// the bars of one series, with the series' legend label, colour and bar spacing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = yVals != null ? yVals : new ArrayList<BarEntry>();
        mLabel = label;
    }

    /** Gap between bar groups, in percent of the slot width (e.g. 20 leaves bars 80% wide). */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    List<BarEntry> getEntries() {
        return mEntries;
    }

    String getLabel() {
        return mLabel;
    }

    int getColor() {
        return mColor;
    }

    int getBarShadowColor() {
        return mBarShadowColor;
    }

    float getBarSpace() {
        return mBarSpace;
    }
}
