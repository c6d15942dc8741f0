package com.ralleria.app.activity.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.ui.IndexableView.StringMatcher;
import com.ralleria.app.utils.StringUtils;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * Staff list grouped by the first letter of each user's group header. It shares the row layout
 * of the user picker with the checkbox hidden; clicks go through the base adapter's listener.
 */
public class UserAdapter extends RecycleBaseAdapter<UserView> implements SectionIndexer {
	private Context context;
	/**
	 * One char per index-bar section: '☆' is the starred group (header "*"), '#' every header that
	 * does not start with a letter, then A to Z.
	 */
	private String mSections;

	public UserAdapter(Context context, String sections) {
		this.context = context;
		mSections = sections;
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		return getLayoutInflater(parent.getContext()).inflate(R.layout.v3_list_cell_user_pick, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		ViewHolder vh = (ViewHolder) holder;
		UserView item = getItem(position);
		vh.mTvTextName.setText(item.getName());
		// Set in both branches because row holders are reused.
		if (StringUtils.isNotEmpty(item.getDepartmentName())) {
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(item.getDepartmentName());
		} else {
			vh.mTvTextRemark.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(item.getPortrait())) {
			Glide.with(context).load(item.getPortrait())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_circle_placeholder)
					.error(R.drawable.ic_default_avatar)
					.centerCrop()
					.transform(new CropCircleTransformation(context))
					.into(vh.mIvTextImage);
		} else {
			vh.mIvTextImage.setImageResource(R.drawable.ic_default_avatar);
		}
	}

	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
		ImageView mIvTextImage;
		TextView mTvTextName;
		TextView mTvTextRemark;

		public ViewHolder(int viewType, View view) {
			super(viewType, view);
			mIvTextImage = (ImageView) view.findViewById(R.id.user_listitem_image);
			mTvTextName = (TextView) view.findViewById(R.id.user_listitem_name);
			mTvTextRemark = (TextView) view.findViewById(R.id.user_listitem_remark);
			// This list only shows users, so the picker's checkbox stays hidden.
			view.findViewById(R.id.user_listitem_checked).setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * First row of the section. When no row falls in it, earlier sections are tried in turn, and 0
	 * is returned when nothing matches at all.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = Math.min(sectionIndex, mSections.length() - 1); i >= 0; i--) {
			for (int j = 0; j < getDataSize(); j++) {
				if (inSection(getItem(j).getGroupHeader(), mSections.charAt(i)))
					return j;
			}
		}
		return 0;
	}

	private static boolean inSection(String header, char section) {
		if (StringUtils.isEmpty(header)) {
			return section == '#';
		}
		String first = String.valueOf(header.charAt(0)).toUpperCase();
		switch (section) {
			case '☆':
				return "*".equals(first);
			case '#':
				return !"*".equals(first) && (first.charAt(0) < 'A' || first.charAt(0) > 'Z');
			default:
				return StringMatcher.match(first, String.valueOf(section));
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Reverse lookup is not needed by the index bar.
		return 0;
	}
}
