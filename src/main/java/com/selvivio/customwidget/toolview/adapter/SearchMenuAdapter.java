/*
 * Holds its own copy of the entries and one selected position. setData and setSelectIndex each end
 * with notifyDataSetChanged. getView colors a row by comparing its position with that index and
 * leaves the label to the subclass through getItemText.
 */
package com.selvivio.customwidget.toolview.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivio.customwidget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu list of the search toolbar: one line per entry, the selected entry in the accent color.
 */
abstract class SearchMenuAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mData = new ArrayList<T>();
    /**
     * -1 marks no selection; any index outside the list likewise highlights nothing.
     */
    private int mSelectIndex = -1;

    SearchMenuAdapter(Context context) {
        mContext = context;
    }

    /** The label of an entry. */
    abstract String getItemText(T item);

    /**
     * The selected index is kept, so afterwards it marks whatever entry now sits at that position.
     */
    public void setData(List<T> data) {
        mData.clear();
        // A null list just empties the menu.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectIndex(int selectIndex) {
        mSelectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.widget_search_menu_item, parent, false));
        view.setText(getItemText(getItem(position)));
        // The color is set on every call because a recycled row may still carry the accent of an
        // earlier selection.
        view.setTextColor(ContextCompat.getColor(mContext,
                position == mSelectIndex ? R.color.widget_accent : R.color.widget_text_title));
        return view;
    }
}
