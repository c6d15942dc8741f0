/*
 * Shows a list of users, each with a name, an optional department, a round avatar and an optional
 * checkbox, and tracks which users are selected across data reloads. Selection is kept three ways:
 * by list position for binding (checkedItems), by user id (checkedIdSet) and as user objects
 * (checkedItemMap). Clicking a row toggles its checkbox, which calls onItemChecked on this
 * adapter; that updates all three stores and the running count, then tells the optional
 * OnCheckItemClickListener. The adapter also acts as a SectionIndexer over a string of section
 * characters, so a side index can jump to the first user whose group header starts with a chosen
 * letter or a digit.
 */
package com.ralleria.app.activity.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.listeners.OnItemCheckedListener;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.ui.IndexableView.StringMatcher;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class UserPickAdapter extends RecycleBaseAdapter<UserView> implements OnItemCheckedListener, SectionIndexer {
	private Context context;
	private boolean showChk = true;
	/**
	 * Checkbox state keyed by list position. setData rebuilds it from checkedIdSet and
	 * addData/addItem extend it, so it holds an entry per position only while checkboxes are shown
	 * and positions do not shift.
	 */
	private Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
	/**
	 * Ids of selected users. It is seeded from the constructor and clear() never empties it, so a
	 * selection survives a reload and is restored by the next setData.
	 */
	private Set<String> checkedIdSet = new HashSet<String>();
	/**
	 * Selected users by id, filled only for users that appear in loaded data; getSelectedUserList
	 * reads from it.
	 */
	private Map<String, UserView> checkedItemMap = new HashMap<String, UserView>();
	private long checkedNum;
	private OnCheckItemClickListener onCheckItemClickListener;
	/**
	 * One character per index section; getSections splits it and getPositionForSection matches
	 * group-header initials against it.
	 */
	private String mSections;

	public interface OnCheckItemClickListener {
		void onCheckItemClick(int index, UserView data, boolean checked, long num);
	}

	public void setOnCheckItemClickListener(OnCheckItemClickListener onCheckItemClickListener) {
		this.onCheckItemClickListener = onCheckItemClickListener;
	}
	
	public UserPickAdapter(Context context, String sections, List<String> checkedIds) {
		setHasStableIds(true);
		this.context = context;
		mSections = sections;
		if(checkedIds != null)
		{
			for(String id : checkedIds) {
				checkedIdSet.add(id);
			}
			// The count starts at the number of entries passed in, counting each entry, and
			// afterwards moves by one per toggle.
			checkedNum = checkedIds.size();
		}
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		final View mView = getLayoutInflater(parent.getContext()).inflate(R.layout.v3_list_cell_user_pick, null);
		return mView;
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view, this);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder viewHolder, int position) {
		super.onBindItemViewHolder(viewHolder, position);
		ViewHolder vh = (ViewHolder)viewHolder;
		UserView userView = getItem(position);
		vh.mTvTextName.setText(userView.getName());
		if(StringUtils.isNotEmpty(userView.getDepartmentName()))
		{
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(userView.getDepartmentName());
		}
		else
		{
			vh.mTvTextRemark.setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty(userView.getPortrait()))
		{
			Glide.with(context).load(userView.getPortrait())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.img_circle_placeholder)
				.error(R.drawable.ic_default_avatar)
				.centerCrop()
				.transform(new CropCircleTransformation(context))
				.into(vh.mIvTextImage);
		}
		else
		{
			vh.mIvTextImage.setImageResource(R.drawable.ic_default_avatar);
		}
		if(isShowChk())
		{
			vh.mCbTextChecked.setVisibility(View.VISIBLE);
			// Reads state by position, so every bound position needs an entry, which the data
			// setters add while checkboxes are shown.
			vh.mCbTextChecked.setChecked(checkedItems.get(position));
		}
		else
		{
			vh.mCbTextChecked.setVisibility(View.GONE);
		}
		
	}

	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder implements View.OnClickListener{
		ImageView mIvTextImage; //缩略图
		TextView mTvTextName;//标题
		TextView mTvTextRemark;//摘要
		CheckBox mCbTextChecked;//是否选中
		private OnItemCheckedListener onItemCheckedListener;

		public ViewHolder(int viewType, View view, UserPickAdapter adapter) {
			super(viewType, view);
			mIvTextImage = (ImageView) view.findViewById(R.id.user_listitem_image);
			mTvTextName = (TextView) view.findViewById(R.id.user_listitem_name);
			mTvTextRemark = (TextView) view.findViewById(R.id.user_listitem_remark);
			mCbTextChecked = (CheckBox) view.findViewById(R.id.user_listitem_checked);
			onItemCheckedListener = adapter;
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Toggle first so that isChecked() reports the new state to the adapter.
			mCbTextChecked.toggle();
			onItemCheckedListener.onItemChecked(getPosition(), mCbTextChecked.isChecked());
		}
	}

	@Override
	public void onItemChecked(int position, boolean isChecked) {
		// The position map, id set, user map and count are all updated together, so they stay in
		// agreement after each click.
		checkedItems.put(position, isChecked);
		if(isChecked)
		{
			checkedIdSet.add(getItem(position).getId());
			checkedNum++;
			checkedItemMap.put(getItem(position).getId(), getItem(position));
		}
		else
		{
			checkedIdSet.remove(getItem(position).getId());
			checkedNum--;
			checkedItemMap.remove(getItem(position).getId());
		}
		if(onCheckItemClickListener != null)
		{
			// The listener receives the running total after this change; for example, 3 selected
			// plus one more check reports 4.
			onCheckItemClickListener.onCheckItemClick(position, getItem(position), isChecked, checkedNum);
		}
	}
	
	@Override
	public void setData(ArrayList<UserView> data) {
		super.setData(data);
		// Checked state is rebuilt only while checkboxes are shown; with them hidden, checkedItems
		// stays empty.
		if(isShowChk())
		{
			checkedItems.clear();
			for (int index = 0; index < data.size(); index++) {
				Boolean tmpCheck = checkedIdSet.contains(data.get(index).getId());
				checkedItems.put(index, tmpCheck);
				if(tmpCheck)
				{
					checkedItemMap.put(data.get(index).getId(), data.get(index));
				}
			}
		}
		
	}
	
	@Override
	public void addData(List<UserView> data) {
		super.addData(data);
		if(isShowChk())
		{
			// New items continue from the current map size; with 20 entries and 5 new items the
			// keys are 20 to 24.
			int len = checkedItems.size();
			for (int index = 0; index < data.size(); index++) {
				Boolean tmpCheck = checkedIdSet.contains(data.get(index).getId());
				checkedItems.put(len + index, tmpCheck);
				if(tmpCheck)
				{
					checkedItemMap.put(data.get(index).getId(), data.get(index));
				}
			}
		}
	}
	
	@Override
	public void addItem(UserView item) {
		super.addItem(item);
		if(isShowChk())
		{
			int index = checkedItems.size();
			Boolean tmpCheck = checkedIdSet.contains(item.getId());
			checkedItems.put(index, tmpCheck);
			if(tmpCheck)
			{
				checkedItemMap.put(item.getId(), item);
			}
		}
	}
	
	@Override
	public void addItem(int pos, UserView item) {
		// With checkboxes shown, inserts at a position are ignored, so no position key in
		// checkedItems shifts.
		if(!isShowChk())
		{
			super.addItem(pos, item);
		}
	}
	
	@Override
	public void removeItem(UserView item) {
		// With checkboxes shown, removals are ignored for the same reason as positional inserts.
		if(!isShowChk())
		{
			super.removeItem(item);
		}
	}

	@Override
	public void clear() {
		// Only per-position state is dropped; checkedIdSet and checkedItemMap keep the selection.
		super.clear();
		checkedItems.clear();
	}
	
	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Searches from the requested section down to section 0. Section 0 matches initials 0 to 9
		// and the others match their own character. With sections "#ABC", a request for C when no
		// header starts with C falls back to the first B user. If nothing matches, the result is
		// 0.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getDataSize(); j++) {
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).getGroupHeader().charAt(0)).toUpperCase(),
								String.valueOf(k)))
							return j;
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(getItem(j).getGroupHeader().charAt(0)).toUpperCase(),
							String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}
	
	public boolean isShowChk() {
		return showChk;
	}

	public void setShowChk(boolean showChk) {
		this.showChk = showChk;
	}

	public long getCheckedNum() {
		return checkedNum;
	}

	public UserViewList getSelectedUserList()
	{
		UserViewList userViewList = new UserViewList();
		ArrayList<UserView> userViews = new ArrayList<>();
		for(UserView userView :checkedItemMap.values())
		{
			userViews.add(userView);
		}
		// The result is sorted by pinyin head, so its order does not depend on the hash map's
		// iteration order.
		Collections.sort(userViews, new Comparator<UserView>() {
			@Override
			public int compare(UserView lhs, UserView rhs) {
				return lhs.getPinYinHead().compareTo(rhs.getPinYinHead());
			}
		});
		userViewList.setList(userViews);

		return userViewList;
	}
}
