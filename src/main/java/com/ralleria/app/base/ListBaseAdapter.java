/*
 * Keeps the rows of a ListView adapter in one ArrayList, answers count, item and id from it, and
 * calls notifyDataSetChanged after every change; subclasses only build rows in getRealView.
 */
package com.ralleria.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类：持有数据列表 {@link #_data}，子类在 {@link #getRealView} 中创建并绑定行视图。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected ArrayList<T> _data = new ArrayList<>();

    private LayoutInflater mInflater;

    protected LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            // The inflater comes from the first context passed in and is reused for every later
            // call.
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing, so callers must check the result.
        return position >= 0 && position < _data.size() ? _data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    public void setData(ArrayList<T> data) {
        // The given list itself becomes the data, not a copy; null becomes an empty list, so later
        // calls can rely on a non-null list.
        _data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            _data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItem(T obj) {
        _data.add(obj);
        notifyDataSetChanged();
    }

    public void addItem(int position, T obj) {
        _data.add(position, obj);
        notifyDataSetChanged();
    }

    public void removeItem(T obj) {
        _data.remove(obj);
        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }
}
