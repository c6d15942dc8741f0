package com.selvivio.customwidget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for wheel data: item count, item views, a view for empty slots, and observers for data
 * changes.
 */
public interface WheelViewAdapter {


    /**
     * 返回item的数量
     *
     * @return
     */
    int getItemsCount();

    /**
     * 返回每个item的视图
     *
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回空白item的视图
     * @param convertView
     * @param parent
     * @return
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

}
