// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): ValueFormatter,
// turns a chart value into the text drawn for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
