// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): DefaultValueFormatter,
// a value with digit grouping and a fixed number of decimals.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class DefaultValueFormatter implements ValueFormatter {
    private final DecimalFormat mFormat;

    /** @param digits decimals shown, e.g. 0 gives "1,235" for 1234.6 */
    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
