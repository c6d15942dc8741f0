/*
 * Binds rows of the biz-model ClientView, whose public fields are read directly, to the common
 * comment-cell layout. RecycleBaseAdapter calls onCreateItemView to inflate a row,
 * onCreateItemViewHolder to wrap it in the private ViewHolder caching its child views, and
 * onBindItemViewHolder to copy the item at a position in _data into those views. Unlike
 * ClientAdapter beside it, salerFace is treated as a file key: the avatar address is a fixed
 * file-service prefix with that key appended.
 */
package com.ralleria.app.activity.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.textview.FontAwesomeText;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.biz.view.ClientView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 客户适配器
 */
public class ClientListAdapter extends RecycleBaseAdapter<ClientView> {

    /**
     * Held for Glide image loads only; row inflation uses the parent's context.
     */
    private Context context;
	
	public ClientListAdapter(Context context){
        this.context = context;
	}

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // One layout serves all view types; viewType is passed through to the holder unused.
        return this.getLayoutInflater(parent.getContext())
                .inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder viewHolder, int position) {
        super.onBindItemViewHolder(viewHolder, position);
        ViewHolder vh = (ViewHolder) viewHolder;
        // _data belongs to the base adapter; the position must be a valid index into it.
        final ClientView item = _data.get(position);

        // A null result from parseTitleAction becomes an empty name line, overwriting any text
        // left from an earlier bind.
        CharSequence text = UIHelper.parseTitleAction(item.name, item.nickName);
        vh.mTvTextName.setText(null != text ? text : "");

        // Joins category, industry and county, each as "[value] ", then the bare address, skipping
        // any empty one. Example: industry B and county C with no category or address give "[B]
        // [C] ", ending in a space.
        String info = "";
        if (StringUtils.isNotEmpty(item.categoryName)) {
            info += "[" + item.categoryName + "] ";
        }
        if (StringUtils.isNotEmpty(item.industryName)) {
            info += "[" + item.industryName + "] ";
        }
        if (StringUtils.isNotEmpty(item.county)) {
            info += "[" + item.county + "] ";
        }
        if (StringUtils.isNotEmpty(item.address)) {
            info += item.address;
        }
        // An all-empty summary hides the content view with GONE, so no blank line remains in the
        // row.
        if (StringUtils.isNotEmpty(info)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(info);
        } else {
            vh.mTvTextContent.setVisibility(View.GONE);
        }
        // The shared layout's remark line is not used for clients and is hidden each time.
        vh.mTvTextRemark.setVisibility(View.GONE);
        // salerFace is appended as the key of a fixed file-service address, not loaded as an
        // address itself. The image is cropped into a circle with placeholder and error drawables;
        // without a key the view is hidden.
        if (StringUtils.isNotEmpty(item.salerFace)) {
            Glide.with(context)
                    .load("http://files.example/us/com/file.action?keyId=" + item.salerFace)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        // Author, date, count and update fields are always written, empty when their source is
        // empty, so reused holders show no stale values.
        vh.mTvTextAuthor.setText(StringUtils.isNotEmpty(item.salerName) ? item.salerName : "");
        if (StringUtils.isNotEmpty(item.createDate)) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.createDate));
        } else {
            vh.mTvTextDate.setText("");
        }
        vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));
        if (StringUtils.isNotEmpty(item.modifyDate)) {
            // Prefixes the mark_updatetime string resource to the modify date formatted by
            // friendly_time.
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.modifyDate));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }
    }


	/**
	 * Caches the row's child views at creation so each bind reads fields instead of searching the
	 * view tree. The font and image views are found but never set by this adapter.
	 */
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder{
		public FontAwesomeText mTvTextFont;
		public ImageView mIvTextImage;
		public TextView mTvTextName;
		public TextView mTvTextContent;
        public TextView mTvTextRemark;
		public ImageView mIvTextUserface;
        public TextView mTvTextAuthor;
		public TextView mTvTextDate;
		public TextView mTvTextCommentCount;
        public TextView mTvTextUpdateDate;

		public ViewHolder(int type, View view){
			super(type, view);

			mTvTextFont = (FontAwesomeText) view.findViewById(R.id.text_listitem_font);
			mIvTextImage = (ImageView) view.findViewById(R.id.text_listitem_image);
			mTvTextName = (TextView) view.findViewById(R.id.text_listitem_name);
			mTvTextContent = (TextView) view.findViewById(R.id.text_listitem_content);
            mTvTextRemark = (TextView) view.findViewById(R.id.text_listitem_remark);
			mIvTextUserface = (ImageView) view.findViewById(R.id.text_listitem_userface);
            mTvTextAuthor = (TextView) view.findViewById(R.id.text_listitem_author);
			mTvTextDate = (TextView) view.findViewById(R.id.text_listitem_date);
			mTvTextCommentCount = (TextView) view.findViewById(R.id.text_listitem_comment_count);
            mTvTextUpdateDate = (TextView) view.findViewById(R.id.text_listitem_updatedate);
		}
	}
}
