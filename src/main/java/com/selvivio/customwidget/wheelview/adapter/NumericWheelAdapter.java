package com.selvivio.customwidget.wheelview.adapter;

import android.content.Context;

/**
 * Shows integers starting at minValue and stepping by multiple, optionally passed through
 * String.format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    /* The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    /* The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    private static final int DEFAULT_MULTIPLE = 1;

    /*最小值*/
    private int minValue;

    /* The max value */
    private int maxValue;

    /*循环步长*/
    private int multiple;

    /* format */
    private String format;

    /**
     * 构造方法
     *
     * @param context
     */
    public NumericWheelAdapter(Context context, int itemResource) {
        this(context, itemResource, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param minValue
     * @param maxValue
     */
    public NumericWheelAdapter(Context context, int itemResource, int minValue, int maxValue) {
        this(context, itemResource, minValue, maxValue, null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param minValue
     * @param maxValue
     * @param format
     */
    public NumericWheelAdapter(Context context, int itemResource, int minValue, int maxValue, String format) {
        this(context, itemResource, minValue, maxValue, DEFAULT_MULTIPLE, format);
    }

    /*
     * 构造方法
     *
     * @param context
     * @param minValue
     * @param maxValue
     * @param multiple 循环步长
     * @param format
     */
    public NumericWheelAdapter(Context context, int itemResource, int minValue, int maxValue, int multiple, String format) {
        super(context, itemResource);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.multiple = multiple;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence charSequence = null;
        if (index >= 0 && index < getItemsCount()) {
            // Item value is minValue + index * multiple. For example, min 5, multiple 10 and index
            // 2 give 25.
            int value = minValue + index * multiple;
            if (format != null) {
                // format must take a single int argument. For example, "%02d" turns 5 into "05".
                charSequence = String.format(format, value);
            } else {
                charSequence = Integer.toString(value);
            }
        }
        return charSequence;
    }

    @Override
    public int getItemsCount() {
        // Counts both ends inclusively and ignores multiple. For example, min 0 and max 9 give 10
        // items.
        return maxValue - minValue + 1;
    }
}
