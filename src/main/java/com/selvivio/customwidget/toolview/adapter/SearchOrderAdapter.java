package com.selvivio.customwidget.toolview.adapter;

import android.content.Context;

import com.selvivio.customwidget.toolview.bean.SearchOrder;

/**
 * Menu of the sort orders of a list.
 */
public class SearchOrderAdapter extends SearchMenuAdapter<SearchOrder> {

    public SearchOrderAdapter(Context context) {
        super(context);
    }

    @Override
    String getItemText(SearchOrder item) {
        return item.getValue();
    }
}
