// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): YAxis,
// label count, label formatter and head room above the highest bar.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private ValueFormatter mFormatter = new DefaultValueFormatter(1);
    private float mSpaceTop = 10f;

    /** @param force when false, the count is a wish and steps are rounded to whole numbers */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setValueFormatter(ValueFormatter f) {
        mFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mFormatter;
    }

    /** Head room above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}
