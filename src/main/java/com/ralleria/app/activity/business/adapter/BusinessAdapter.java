/*
 * Binds BusinessView items from model.entity.view to the shared comment-style list cell, reading
 * each field through getters. onCreateItemView inflates the cell, and onCreateItemViewHolder looks
 * up its child views once in the nested ViewHolder. onBindItemViewHolder then fills those views
 * from the item at that position in _data. The Context passed to the constructor is kept for Glide
 * image loads.
 */
package com.ralleria.app.activity.business.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.view.BusinessView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class BusinessAdapter extends RecycleBaseAdapter<BusinessView> {
	/**
	 * Used for Glide and the circle transform; the inflater takes the parent view's context
	 * instead.
	 */
	private Context	context;

	public BusinessAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	protected View onCreateItemView(ViewGroup viewGroup, int itemType) {
		return getLayoutInflater(viewGroup.getContext()).inflate(
				R.layout.v2_list_cell_common_comment, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View itemView, int itemType) {
		return new ViewHolder(itemType, itemView);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder viewHolder, int position) {
		super.onBindItemViewHolder(viewHolder, position);
		ViewHolder vh = (ViewHolder) viewHolder;
		BusinessView item = _data.get(position);

		// parseTitleAction combines the business name and the client name, and a null result
		// leaves the title blank.
		CharSequence title = UIHelper.parseTitleAction(item.getName(),
				item.getClientName());

		vh.mTvTextName.setText(title == null ? "" : title);

		// Content is the optional bracketed step and possibility names followed by the pre-date
		// label and value, e.g. [S] [P] label：date. A fixed placeholder text stands in when
		// preDate is empty.
		String content = "";

		if (StringUtils.isNotEmpty(item.getStepName())) {
			content += "[" + item.getStepName() + "] ";
		}
		if (StringUtils.isNotEmpty(item.getPossibilityName())) {
			content += "[" + item.getPossibilityName() + "] ";
		}
		content += AppContext.string(R.string.field_business_predate) + "："
				+ (StringUtils.isNotEmpty(item.getPreDate()) ? item
						.getPreDate() : "未填写");

		if (StringUtils.isNotEmpty(content)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(content);
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}

		// The amount line shows only for a positive amount; zero or a negative value hides it.
		if (item.getMoney() > 0)
		{
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(AppContext
				.string(R.string.field_business_money) + "："+item.getMoney());
		}
		else
		{
			vh.mTvTextRemark.setVisibility(View.GONE);
		}
		
		// A non-empty saler face is loaded as given and cached on disk. It shows a placeholder
		// while loading and a default avatar on error, then is cropped to a circle; an empty value
		// hides the image.
		if (StringUtils.isNotEmpty(item.getSalerFace())) {
			Glide.with(context).load(item.getSalerFace())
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
		// Every text view is set even when its value is empty, so a recycled row never keeps the
		// previous item's text.
		if (StringUtils.isNotEmpty(item.getSalerName())) {
			vh.mTvTextAuthor.setText(item.getSalerName());
		} else {
			vh.mTvTextAuthor.setText("");
		}
		// Create and modify dates go through StringUtils.friendly_time, and the modify date is
		// prefixed with the update-time label.
		if (StringUtils.isNotEmpty(item.getCreateDate())) {
			vh.mTvTextDate.setText(StringUtils.friendly_time(item
					.getCreateDate()));
		} else {
			vh.mTvTextDate.setText("");
		}

		// answerCount is shown as it is, zero included.
		vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));

		if (StringUtils.isNotEmpty(item.getModifyDate())) {
			vh.mTvTextUpdateDate.setText(AppContext
					.string(R.string.mark_updatetime)
					+ StringUtils.friendly_time(item.getModifyDate()));
		} else {
			vh.mTvTextUpdateDate.setText("");
		}

	}

	/**
	 * Finds each child view of the cell once, when the holder is created. Binding here sets only
	 * the name, content, remark, userface, author, date, comment-count and update-date views; the
	 * font and image views are looked up but left untouched.
	 */
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
		// Font Image Text ID:
		public com.selvivio.customwidget.textview.FontAwesomeText mTvTextFont;

		// Image Image Text ID:
		public android.widget.ImageView mIvTextImage;

		// Title Text ID:
		public android.widget.TextView mTvTextName;

		// Content Text ID:
		public android.widget.TextView mTvTextContent;

		// Remark Text ID:
		public android.widget.TextView mTvTextRemark;

		// User Image Image Text ID:
		public android.widget.ImageView mIvTextUserface;

		// Author Text ID:
		public android.widget.TextView mTvTextAuthor;

		// Date Text ID:
		public android.widget.TextView mTvTextDate;

		// CommentCount Text ID:
		public android.widget.TextView mTvTextCommentCount;

		public TextView mTvTextUpdateDate;

		public ViewHolder(int itemType, View itemView) {
			super(itemType, itemView);
			mTvTextFont = (com.selvivio.customwidget.textview.FontAwesomeText) itemView
					.findViewById(R.id.text_listitem_font);
			mIvTextImage = (android.widget.ImageView) itemView
					.findViewById(R.id.text_listitem_image);
			mTvTextName = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_name);
			mTvTextContent = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_content);
			mTvTextRemark = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_remark);
			mIvTextUserface = (android.widget.ImageView) itemView
					.findViewById(R.id.text_listitem_userface);
			mTvTextAuthor = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_author);
			mTvTextDate = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_date);
			mTvTextCommentCount = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_comment_count);
			mTvTextUpdateDate = (android.widget.TextView) itemView
					.findViewById(R.id.text_listitem_updatedate);
		}
	}

}
