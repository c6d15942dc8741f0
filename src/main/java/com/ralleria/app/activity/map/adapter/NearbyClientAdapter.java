/*
 * Fills recycled list rows with nearby clients. The base adapter gets a row inflated from the
 * nearby-client layout through onCreateItemView, and onCreateItemViewHolder wraps that row in a
 * holder that looks up each child view once. onBindItemViewHolder then copies the ClientView at
 * the given position of the inherited _data list into those views. Each optional view is either
 * hidden or given empty text when its field is empty, so a reused row never shows an earlier
 * client's values.
 */
package com.ralleria.app.activity.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.view.ClientView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class NearbyClientAdapter extends RecycleBaseAdapter<ClientView> {
	/**
	 * Image loads use this constructor context, both for Glide and for the circle transformation.
	 * Inflation uses the parent's context instead.
	 */
	private Context context;
	private LatLng latLng;

	public NearbyClientAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		LayoutInflater inflater = this.getLayoutInflater(parent.getContext());
		// With a null root, the layout_ attributes on the inflated layout's root are not resolved
		// against the parent.
		return inflater.inflate(R.layout.v3_list_cell_client_nearby, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		final ViewHolder vh = (ViewHolder) holder;
		// Position must lie within the _data list that the base adapter holds.
		ClientView item = (ClientView) this._data.get(position);

		CharSequence _name = UIHelper.parseTitleAction(item.getName(), item.getNickName());
		vh.mTvTextName.setText(_name);
		// A distance of zero or less hides the view. A positive value is multiplied by 1000 before
		// friendly_distince formats it, so 1.2 becomes 1200.
		if(item.getDistance() > 0){
			vh.mTvTextDistince.setVisibility(View.VISIBLE);
			vh.mTvTextDistince.setText(StringUtils.friendly_distince(item.getDistance() * 1000));
		}else{
			vh.mTvTextDistince.setVisibility(View.GONE);
		}
		// Category, industry and county are each added in brackets with a trailing space, then the
		// address without brackets. For example, category A, county B and address C give "[A] [B]
		// C". If all four are empty the content view is hidden.
		String _remark = "";
		if (StringUtils.isNotEmpty(item.getCategoryName()))_remark += "[" + item.getCategoryName() + "] ";
		if (StringUtils.isNotEmpty(item.getIndustryName()))_remark += "[" + item.getIndustryName() + "] ";
		if (StringUtils.isNotEmpty(item.getCounty()))_remark += "[" + item.getCounty() + "] ";
		if (StringUtils.isNotEmpty(item.getAddress())) _remark += item.getAddress();
		if (StringUtils.isNotEmpty(_remark)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(_remark);
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}
		// Every bind hides the remark line, so it never appears in this list.
		vh.mTvTextRemark.setVisibility(View.GONE);


		// The avatar loads only for a non-empty face URL. It is cached on disk and shows the
		// circle placeholder while loading and the default avatar on error. It is centre-cropped,
		// then clipped to a circle.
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
		// Each text field is reset to empty text when its source value is empty, so a reused row
		// drops the previous client's text.
		if (StringUtils.isNotEmpty(item.getSalerName())) vh.mTvTextAuthor.setText(item.getSalerName());
		else vh.mTvTextAuthor.setText("");
		if (StringUtils.isNotEmpty(item.getCreateDate()))
			vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
		else vh.mTvTextDate.setText("");
		vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));
		// The update line puts the mark_updatetime string in front of the friendly form of the
		// modify date.
		if (StringUtils.isNotEmpty(item.getModifyDate()))
			vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
		else vh.mTvTextUpdateDate.setText("");

	}

	/**
	 * Caches the row's child views so binding does no id lookups. The base holder receives the
	 * view type as its first constructor argument.
	 */
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
		public TextView mTvTextName;
		public TextView mTvTextDistince;
		public TextView mTvTextContent;
		public TextView mTvTextRemark;
		public ImageView mIvTextUserface;
		public TextView mTvTextAuthor;
		public TextView mTvTextDate;
		public TextView mTvTextCommentCount;
		public TextView mTvTextUpdateDate;

		public ViewHolder(int position, View v) {
			super(position, v);
			mTvTextName = (TextView) v.findViewById(R.id.text_listitem_name);
			mTvTextContent = (TextView) v.findViewById(R.id.text_listitem_content);
			mTvTextDistince = (TextView) v.findViewById(R.id.text_listitem_distince);
			mTvTextRemark = (TextView) v.findViewById(R.id.text_listitem_remark);
			mIvTextUserface = (ImageView) v.findViewById(R.id.text_listitem_userface);
			mTvTextAuthor = (TextView) v.findViewById(R.id.text_listitem_author);
			mTvTextDate = (TextView) v.findViewById(R.id.text_listitem_date);
			mTvTextCommentCount = (TextView) v.findViewById(R.id.text_listitem_comment_count);
			mTvTextUpdateDate = (TextView) v.findViewById(R.id.text_listitem_updatedate);
		}
	}

	/**
	 * Only stores the point. No row is rebound by this call.
	 */
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

}
