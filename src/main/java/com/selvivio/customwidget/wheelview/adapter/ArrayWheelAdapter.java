/*
 * Serves a fixed array as wheel items. The item count is the array length, and each item's text is
 * the element itself when it is a CharSequence, or else its toString().
 */
package com.selvivio.customwidget.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T items[];

    /**
     * 构造方法
     *
     * @param context
     * @param items
     */
    public ArrayWheelAdapter(Context context, int itemResource, T items[]) {
        super(context, itemResource);

        // The array is kept by reference, so later changes to its elements show in the wheel.
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence charSequence = null;
        // An index outside 0..length-1 gives null text instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                charSequence = (CharSequence) item;
            } else {
                charSequence = item.toString();
            }
        }

        return charSequence;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
