// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): BarData,
// the x labels and the data sets of a bar chart, plus the formatter of the values drawn on bars.
// The chart reads it through the public get* accessors below.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;
    private ValueFormatter mFormatter = new DefaultValueFormatter(1);

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<BarDataSet>();
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mFormatter;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public List<BarEntry> getEntries(int dataSetIndex) {
        return mDataSets.get(dataSetIndex).getEntries();
    }

    public String getLabel(int dataSetIndex) {
        return mDataSets.get(dataSetIndex).getLabel();
    }

    public int getColor(int dataSetIndex) {
        return mDataSets.get(dataSetIndex).getColor();
    }

    public int getBarShadowColor(int dataSetIndex) {
        return mDataSets.get(dataSetIndex).getBarShadowColor();
    }

    /** Gap fraction of the first data set; all sets of one chart share a slot. */
    public float getBarSpace() {
        return mDataSets.isEmpty() ? 0.15f : mDataSets.get(0).getBarSpace();
    }

    /** Largest value of all entries, 0 when there are none or all are below 0. */
    public float getYMax() {
        float max = 0f;
        for (BarDataSet set : mDataSets) {
            for (BarEntry e : set.getEntries()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max;
    }
}
