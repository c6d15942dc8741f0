/*
 * Shows a string array on a wheel, with each item in the shared wheel text layout's address_name
 * view.
 */
package com.ralleria.app.activity.common.view.adapter;

import android.content.Context;

import com.selvivio.customwidget.wheelview.adapter.ArrayWheelAdapter;
import com.ralleria.app.R;

public class DateArrayAdapter extends ArrayWheelAdapter<String> {

    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context, R.layout.wheel_text_layout, items);
        setItemTextResource(R.id.address_name);
    }

}
