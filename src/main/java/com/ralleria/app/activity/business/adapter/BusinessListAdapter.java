/*
 * Binds model.biz.view.BusinessView records, the type BusinessListActivity lists, to the shared
 * comment-style cell, reading public fields directly. The cell is inflated in onCreateItemView,
 * and its child views are found once in the nested ViewHolder. onBindItemViewHolder fills them
 * from _data at the given position. The Context from the constructor serves Glide, which builds
 * the avatar address from the saler's file key.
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
import com.ralleria.app.model.biz.view.BusinessView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class BusinessListAdapter extends RecycleBaseAdapter<BusinessView> {
	/**
	 * Used for Glide and the circle transform; the inflater takes the parent view's context
	 * instead.
	 */
	private Context	context;

	public BusinessListAdapter(Context context) {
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

		// parseTitleAction combines name and clientName, and a null result becomes an empty title.
		CharSequence title = UIHelper.parseTitleAction(item.name,
				item.clientName);

		vh.mTvTextName.setText(title == null ? "" : title);

		// Content is the bracketed step and possibility names when present, then the pre-date
		// label and value, e.g. [S] [P] label：date. A fixed placeholder text is used when preDate
		// is empty.
		String content = "";

		if (StringUtils.isNotEmpty(item.stepName)) {
			content += "[" + item.stepName + "] ";
		}
		if (StringUtils.isNotEmpty(item.possibilityName)) {
			content += "[" + item.possibilityName + "] ";
		}
		content += AppContext.string(R.string.field_business_predate) + "："
				+ (StringUtils.isNotEmpty(item.preDate) ? item
						.preDate : "未填写");

		if (StringUtils.isNotEmpty(content)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(content);
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}

		// The money line appears only for a positive amount; zero or a negative value hides it.
		if (item.money > 0)
		{
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(AppContext
				.string(R.string.field_business_money) + "："+item.money);
		}
		else
		{
			vh.mTvTextRemark.setVisibility(View.GONE);
		}
		
		if (StringUtils.isNotEmpty(item.salerFace)) {
			// salerFace holds a file key, which is appended as keyId to a fixed file endpoint to
			// form the image address. The image is disk-cached, uses a placeholder while loading
			// and a default avatar on error, and is cropped to a circle.
			Glide.with(context).load("http://app.example/file.action?keyId="+item.salerFace)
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
		// A null or empty salerName clears the author text, so a recycled row never shows the
		// previous item's name.
		vh.mTvTextAuthor.setText(StringUtils.isNotEmpty(item.salerName) ? item.salerName : "");
		// Dates pass through StringUtils.friendly_time; an empty value clears the view for the
		// same recycling reason.
		if (StringUtils.isNotEmpty(item.createDate)) {
			vh.mTvTextDate.setText(StringUtils.friendly_time(item
					.createDate));
		} else {
			vh.mTvTextDate.setText("");
		}

		// answerCount is shown as it is, zero included.
		vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));

		if (StringUtils.isNotEmpty(item.modifyDate)) {
			vh.mTvTextUpdateDate.setText(AppContext
					.string(R.string.mark_updatetime)
					+ StringUtils.friendly_time(item.modifyDate));
		} else {
			vh.mTvTextUpdateDate.setText("");
		}

	}

	/**
	 * Looks up each cell child view once. Binding sets every view except the font and image views,
	 * which keep whatever the layout gives them.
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
