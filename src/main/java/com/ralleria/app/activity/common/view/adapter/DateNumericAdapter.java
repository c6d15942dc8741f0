package com.ralleria.app.activity.common.view.adapter;

import android.content.Context;

import com.selvivio.customwidget.wheelview.adapter.AbstractWheelTextAdapter;
import com.ralleria.app.R;

/**
 * Numeric wheel items from minValue to maxValue, each shown through the format (e.g. "%d年").
 */
public class DateNumericAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    /**
     * Renders each value in the address_name view of wheel_text_layout. The current item is
     * chosen on the wheel itself; the argument is kept for the callers' signature.
     */
    public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format) {
        super(context, R.layout.wheel_text_layout, 0);
        setItemTextResource(R.id.address_name);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
