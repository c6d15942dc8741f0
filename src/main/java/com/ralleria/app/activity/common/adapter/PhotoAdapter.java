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

import java.util.ArrayList;

/**
 * Read-only photo grid. It shows the caller's list itself, so the caller changes that list in
 * place and then notifies this adapter. Entries are URLs or local file paths.
 */
public class PhotoAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<String> photos;

    public PhotoAdapter(Context context, ArrayList<String> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos != null ? photos : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_gridview_item_form_photo, parent, false);
            image = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(image);
        } else {
            image = (ImageView) convertView.getTag();
        }
        // Glide reads a string starting with "/" as a local file and anything else as a URL.
        Glide.with(context)
                .load(photos.get(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_error)
                .centerCrop()
                .into(image);
        return convertView;
    }
}
