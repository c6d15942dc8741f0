package com.selvivio.customwidget.toolview.adapter;

import android.content.Context;

import com.selvivio.customwidget.toolview.bean.SearchKey;

/**
 * Menu of the fields a list can be searched by.
 */
public class SearchKeyAdapter extends SearchMenuAdapter<SearchKey> {

    public SearchKeyAdapter(Context context) {
        super(context);
    }

    @Override
    String getItemText(SearchKey item) {
        return item.getValue();
    }
}
