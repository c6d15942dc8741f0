/*
 * Binds a list of entity ClientView objects, read through their getters, to rows of the shared
 * comment-cell layout. RecycleBaseAdapter drives three steps: onCreateItemView inflates a row,
 * onCreateItemViewHolder wraps it in the private ViewHolder that looks up the child views once,
 * and onBindItemViewHolder copies the item at a position in the base class's _data list into those
 * views. The context kept at construction is used only to start Glide avatar loads.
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
import com.ralleria.app.model.entity.view.ClientView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 客户适配器
 */
public class ClientAdapter extends RecycleBaseAdapter<ClientView> {

    /**
     * Used only for Glide in onBindItemViewHolder; the inflater takes its context from the parent
     * ViewGroup instead.
     */
    private Context context;
	
	public ClientAdapter(Context context){
        this.context = context;
	}

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Every view type gets the same layout, so viewType is not used here and is only handed on
        // to the holder.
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
        // _data is the list held by the base adapter, and position must lie within it.
        final ClientView item = _data.get(position);

        // parseTitleAction can return null; the name line is then set to an empty string rather
        // than left with whatever text the holder had.
        CharSequence text = UIHelper.parseTitleAction(item.getName(), item.getNickName());
        vh.mTvTextName.setText(null != text ? text : "");

        // Builds the summary from up to four optional parts in a fixed order, each bracketed part
        // ending in a space. Example: category A, industry B, no county and address Main Rd give
        // "[A] [B] Main Rd"; category A alone gives "[A] " with its trailing space.
        String info = "";
        if (StringUtils.isNotEmpty(item.getCategoryName())) {
            info += "[" + item.getCategoryName() + "] ";
        }
        if (StringUtils.isNotEmpty(item.getIndustryName())) {
            info += "[" + item.getIndustryName() + "] ";
        }
        if (StringUtils.isNotEmpty(item.getCounty())) {
            info += "[" + item.getCounty() + "] ";
        }
        if (StringUtils.isNotEmpty(item.getAddress())) {
            info += item.getAddress();
        }
        // When all four parts are empty, the content view is set to GONE, so it takes no space,
        // instead of showing a blank line.
        if (StringUtils.isNotEmpty(info)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(info);
        } else {
            vh.mTvTextContent.setVisibility(View.GONE);
        }
        // The remark view of this shared layout is not filled for clients, so it is hidden on
        // every bind.
        vh.mTvTextRemark.setVisibility(View.GONE);
        // The avatar is loaded as a centre-cropped circle, with a placeholder while loading and a
        // default avatar on error. With no face value the image view is hidden.
        if (StringUtils.isNotEmpty(item.getSalerFace())) {
            Glide.with(context)
                    .load(item.getSalerFace())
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
        // Each text field below is written in both branches, so a holder bound earlier keeps
        // nothing from a previous item.
        if (StringUtils.isNotEmpty(item.getSalerName())) {
            vh.mTvTextAuthor.setText(item.getSalerName());
        } else {
            vh.mTvTextAuthor.setText("");
        }
        if (StringUtils.isNotEmpty(item.getCreateDate())) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
        } else {
            vh.mTvTextDate.setText("");
        }
        vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));
        if (StringUtils.isNotEmpty(item.getModifyDate())) {
            // The update line is the mark_updatetime string resource followed directly by the
            // modify date passed through friendly_time.
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }
    }


	/**
	 * Finds every child view of a row once, when the holder is created, so binding makes no
	 * findViewById calls. The font and image views are looked up here but never written by this
	 * adapter.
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
