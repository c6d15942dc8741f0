/*
 * Shows place search results as two-line platform list rows. Each PoiInfo's name goes on the first
 * line and its address on the second. The holder finds both text views once, when it is created,
 * so binding only sets their text and visibility.
 */
package com.ralleria.app.activity.map.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ralleria.app.base.v2.RecycleBaseAdapter;

/**
 * Rows of place search results: the place name over its address.
 */
public class PoiInfoAdapter extends RecycleBaseAdapter<PoiInfo> {

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		// Inflating with a null parent means layout_* attributes on the row's root are not
		// applied.
		return getLayoutInflater(parent.getContext()).inflate(android.R.layout.simple_list_item_2, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		ViewHolder vh = (ViewHolder) holder;
		PoiInfo item = getItem(position);
		vh.mTvName.setText(item.name);
		// Set in both branches because row holders are reused.
		if (item.address != null && item.address.length() > 0) {
			vh.mTvAddress.setVisibility(View.VISIBLE);
			vh.mTvAddress.setText(item.address);
		} else {
			vh.mTvAddress.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
		TextView mTvName;
		TextView mTvAddress;

		public ViewHolder(int viewType, View view) {
			super(viewType, view);
			// text1 and text2 are the two lines of android.R.layout.simple_list_item_2, the layout
			// inflated above, so these lookups match the row created in onCreateItemView.
			mTvName = (TextView) view.findViewById(android.R.id.text1);
			mTvAddress = (TextView) view.findViewById(android.R.id.text2);
		}
	}
}
