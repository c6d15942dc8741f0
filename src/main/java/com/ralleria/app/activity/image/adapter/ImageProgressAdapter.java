/*
 * Grid adapter that shows one square thumbnail per local image path, with a mask and a percentage
 * over each image still waiting for or going through upload. setData fills the path list and a
 * position-keyed progress map that starts each entry at 0. updateImageProgress and finishImage
 * change or drop entries, and the exposed key set tells the caller which positions remain.
 * Thumbnails load only after setItemSize has supplied a nonzero cell size, and each change calls
 * notifyDataSetChanged so visible cells rebind.
 */
package com.ralleria.app.activity.image.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ralleria.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 相片处理进度适配器
 *
 */
public class ImageProgressAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mPaths = new ArrayList<>();
    /**
     * Keys are inserted in ascending position order and are only updated or removed afterwards, so
     * iteration yields the lowest pending index first; a key stays until finishImage removes it.
     */
    private Map<Integer, Long> mUploadProgress = new LinkedHashMap<>();
    /**
     * Zero until setItemSize runs; while it is zero, cells keep MATCH_PARENT params and no image
     * is loaded.
     */
    private int mItemSize;
    private AbsListView.LayoutParams mItemLayoutParams;

    public ImageProgressAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v3_gridview_item_image_progress, parent, false);
            viewHolde = new ViewHolde(convertView);
            convertView.setTag(viewHolde);
        } else {
            //防止重复绑定
            viewHolde = (ViewHolde) convertView.getTag();
        }

        if (viewHolde != null) {
            viewHolde.bindData(position, getItem(position));
        }

        // Cells are inflated with the grid as parent, so their params are AbsListView ones; a
        // recycled cell whose height differs from the current size gets the shared square params.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();

        if (lp.height != mItemSize) {
            convertView.setLayoutParams(mItemLayoutParams);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public String getItem(int i) {
        return mPaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * set data
     *
     * @param images
     */
    public void setData(List<String> images) {
        mPaths.clear();
        mUploadProgress.clear();

        // The caller's list itself is kept, not copied, and positions 0 to n-1 each start at 0
        // percent.
        if (null != images && images.size() > 0) {
            mPaths = images;
            int i = 0;
            for (String image : images) {
                mUploadProgress.put(i++, 0L);
            }
        } else {
            mPaths.clear();
            mUploadProgress.clear();
        }

        notifyDataSetChanged();
    }

    public void setItemSize(int columnWidth) {
        // Repeated layout passes with the same width cause no extra refresh.
        if (mItemSize == columnWidth) {
            return;
        }

        mItemSize = columnWidth;
        mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
        notifyDataSetChanged();
    }

    /**
     * 更新上传进度
     *
     * @param index
     * @param progress
     * @return
     */
    public boolean updateImageProgress(int index, long progress) {
        // Returns false and changes nothing for an index that is finished or already at 100; e.g.
        // 130 is stored as 100, and later updates for that index are then ignored.
        if (index < getCount() && mUploadProgress.containsKey(index) && mUploadProgress.get(index) < 100L) {
            progress = progress > 100L ? 100L : progress;
            mUploadProgress.put(index, progress);
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    /**
     * 完成上传
     *
     * @param index
     * @return
     */
    public boolean finishImage(int index) {
        // Returns false for an index already removed, so a repeated success for the same position
        // is not reported twice.
        if (index < getCount() && mUploadProgress.containsKey(index)) {
            mUploadProgress.remove(index);
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    /**
     * A live view of the pending positions, so removals made by finishImage show up in it.
     */
    public Set<Integer> getUploadIndexSet() {
        return mUploadProgress.keySet();
    }

    class ViewHolde {
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.mask)
        View mask;
        @Bind(R.id.progress)
        TextView progress;

        ViewHolde(View view) {
            ButterKnife.bind(this, view);
        }

        void bindData(int position, String path) {
            if (path == null) {
                return;
            }
            File imageFile = new File(path);

            // Positions still in the map show the mask and a value such as 45%; finished ones hide
            // both, which also resets recycled cells.
            if (mUploadProgress.size() > 0 && mUploadProgress.containsKey(position)) {
                long mProgress = mUploadProgress.get(position);
                mask.setVisibility(View.VISIBLE);
                progress.setText(mProgress + "%");
                progress.setVisibility(View.VISIBLE);
            }else {
                mask.setVisibility(View.GONE);
                progress.setText("");
                progress.setVisibility(View.GONE);
            }

            // The square override plus centerCrop makes each thumbnail fill its cell; a failed
            // load shows the error drawable.
            if (mItemSize > 0) {
                Glide.with(mContext)
                        .load(imageFile)
                        .error(R.drawable.default_error)
                        .override(mItemSize, mItemSize)
                        .centerCrop()
                        .into(image);
            }
        }
    }
}
