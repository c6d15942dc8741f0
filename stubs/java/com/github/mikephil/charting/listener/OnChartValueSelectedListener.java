// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): OnChartValueSelectedListener.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    /** A bar was tapped. */
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    /** A tap hit no bar, so the selection was cleared. */
    void onNothingSelected();
}
