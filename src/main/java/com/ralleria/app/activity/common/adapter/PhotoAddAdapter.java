/*
 * Shows a grid of photo thumbnails backed by a list of path strings, plus an add-photo tile while
 * fewer than maxCount photos are held. getCount and getView share one rule: when the list is
 * shorter than maxCount, the add tile sits at position 0 and every photo is shifted one cell
 * later. Strings starting with a fixed http prefix are loaded by Glide from the network with full
 * disk caching, and any other string is loaded as a local file path. Each mutator calls
 * notifyDataSetChanged so the grid redraws.
 */
package com.ralleria.app.activity.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoAddAdapter extends BaseAdapter {
    private static final String TAG = PhotoAddAdapter.class.getSimpleName();
    private LayoutInflater listContainer;           //视图容器
    private ArrayList<String> listItems = new ArrayList<>();
    private Context context;
    private int maxCount;
    /**
     * Marker compared in getView to choose the add drawable; a list entry equal to this string
     * would also show the add icon.
     */
    private static final String ICON_ADD = "ICON_ADD";


    public PhotoAddAdapter(Context context, int maxCount) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // Example: maxCount 9 with 3 photos gives 4 cells (add tile plus 3); with 9 photos it
        // gives 9 and the add tile is gone.
        return (listItems.size() < maxCount) ? (listItems.size() + 1) : listItems.size();

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The inflated cell keeps its Holder in its tag, so recycled views skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = listContainer.inflate(R.layout.v2_gridview_item_form_photo, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String temp;
        // Same test as getCount: with maxCount 3 and 2 photos, position 0 is the add tile and
        // position 2 maps to listItems.get(1).
        if (maxCount > listItems.size()) {
            if (position == 0) {
                temp = ICON_ADD;
            } else {
                temp = listItems.get(position - 1);
            }
        } else {
            temp = listItems.get(position);
        }
        if (ICON_ADD.equals(temp)) {
            holder.mImage.setImageResource(R.drawable.btn_addphoto_selector);
        } else {
            // Only URLs with this prefix go through a network load with DiskCacheStrategy.ALL; any
            // other string is wrapped in a File.
            if (temp.startsWith("http://files.example/us/com/file.action")) {
                Glide.with(context)
                        .load(temp)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_error)
                        .centerCrop()
                        .into(holder.mImage);
            } else {
                Glide.with(context).load(new File(temp))
                        .placeholder(R.drawable.default_error)
                        .centerCrop()
                        .into(holder.mImage);
            }
        }
        return convertView;
    }


    public void setData(ArrayList<String> data) {
        // The caller's list object is kept, not copied, so later add and remove calls change that
        // same list.
        listItems = data;
        notifyDataSetChanged();
    }

    public ArrayList<String> getData() {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        return listItems;
    }

    public int getDataSize() {
        return listItems.size();
    }

    public void addData(ArrayList<String> data) {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        listItems.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(String obj) {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        listItems.add(obj);
        notifyDataSetChanged();
    }

    public void addItem(int pos, String obj) {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        listItems.add(pos, obj);
        notifyDataSetChanged();
    }

    public void removeItem(String obj) {
        // Removes the first entry equal to obj; nothing changes if it is absent.
        listItems.remove(obj);
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        // pos indexes listItems, not grid cells; while the add tile shows, grid cell p holds
        // listItems index p - 1.
        listItems.remove(pos);
        notifyDataSetChanged();
    }

    public void clear() {
        listItems.clear();
        notifyDataSetChanged();
    }

    public final class Holder {
        ImageView mImage;
    }
}
