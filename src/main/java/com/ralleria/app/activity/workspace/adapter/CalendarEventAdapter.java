/*
 * Binds CalendarEvent items to recycler rows: each row shows the event name, a coloured dot chosen
 * by event type, and up to two remark lines. Rows are inflated from one layout, their child views
 * are found once per holder, and they are refilled from the adapter's data list on every bind.
 */
package com.ralleria.app.activity.workspace.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.CalendarEvent;
import com.ralleria.app.utils.StringUtils;

public class CalendarEventAdapter extends RecycleBaseAdapter<CalendarEvent> {

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		// Inflated without a parent, so layout attributes on the row's root that depend on a
		// parent are not applied.
		return getLayoutInflater(parent.getContext()).inflate(R.layout.v3_list_cell_event, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder viewHolder, int position) {
		super.onBindItemViewHolder(viewHolder, position);
		ViewHolder vh = (ViewHolder) viewHolder;
		
		CalendarEvent item = _data.get(position);
		
		vh.mTvTextName.setText(item.getName());
		// The tag holds the bound event, so code that has the name view can get the item back.
		vh.mTvTextName.setTag(item);
		
		// Type names are compared ignoring case, so "memorandum" and "Memorandum" get the same
		// dot.
		if (StringUtils.isNotEmpty(item.getType())) {
			vh.mTvTextImage.setVisibility(View.VISIBLE);
			if ("Announcement".equalsIgnoreCase(item.getType())) {
				vh.mTvTextImage.setImageResource(R.drawable.img_dot_02);
			} else if ("Memorandum".equalsIgnoreCase(item.getType())) {
				vh.mTvTextImage.setImageResource(R.drawable.img_dot_07);
			} else if ("Linkman".equalsIgnoreCase(item.getType())) {
				vh.mTvTextImage.setImageResource(R.drawable.img_dot_01);
			} else if ("Reservation".equalsIgnoreCase(item.getType())) {
				vh.mTvTextImage.setImageResource(R.drawable.img_dot_04);
			} else if ("Negotiation".equalsIgnoreCase(item.getType())) {
				vh.mTvTextImage.setImageResource(R.drawable.img_dot_03);
			}
		}
		
		if (StringUtils.isNotEmpty(item.getRemark())) {
			vh.mTvTextRemark.setText(item.getRemark());
		} else {
			// An empty first remark is cleared but stays visible, while an empty second remark is
			// removed from the layout with GONE.
			vh.mTvTextRemark.setText("");
		}
		if (StringUtils.isNotEmpty(item.getRemark2())) {
			vh.mTvTextRemark2.setText(item.getRemark2());
			vh.mTvTextRemark2.setVisibility(View.VISIBLE);
		} else {
			vh.mTvTextRemark2.setVisibility(View.GONE);
		}
	}
	
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {

		public ImageView mTvTextImage;
		public TextView mTvTextName;
		public TextView mTvTextRemark;
		public TextView mTvTextRemark2;
		
		/**
		 * Views are looked up once here, so binding does not repeat findViewById calls.
		 */
		public ViewHolder(int viewType, View v) {
			super(viewType, v);
			mTvTextImage = (ImageView) v.findViewById(R.id.text_listitem_image);
			mTvTextName = (TextView) v.findViewById(R.id.text_listitem_name);
			mTvTextRemark = (TextView) v.findViewById(R.id.text_listitem_remark);
			mTvTextRemark2 = (TextView) v.findViewById(R.id.text_listitem_remark2);
		}
	}

}
