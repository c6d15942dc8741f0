/*
 * Adapter for a pickable list of business records, where each row shows a title built from name
 * and client, stage and pre-date details, the amount, the seller avatar and name, and the created
 * and updated times. When checkboxes are shown, `checkedItems` maps each row position to a checked
 * flag and is kept in step with the data by `setData`, `addData` and `addItem`, each seeding flags
 * from `checkedIds`. For the seeding to take effect, call `setShowChk` and `setCheckedIds` before
 * loading data. A row click asks the listener first, then toggles the box, the map entry and
 * `checkedNum`, and `getSelectedBusinessList` later gathers the rows flagged true.
 */
package com.ralleria.app.activity.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.ListBaseAdapter;
import com.ralleria.app.model.entity.list.BusinessViewList;
import com.ralleria.app.model.entity.view.BusinessView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class BusinessPickAdapter extends ListBaseAdapter<BusinessView> {
	private Context context;
	/**
	 * Checkboxes are shown by default; this flag decides whether the position map is maintained at
	 * all.
	 */
	private boolean showChk = true;
	/**
	 * Changes by one on each toggle made through a row click.
	 */
	private long checkedNum;
	/**
	 * Keyed by row position, so every index in the data list needs an entry before its row is
	 * bound.
	 */
	private Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
	/**
	 * Ids that start checked; null or empty leaves every row unchecked.
	 */
	private List<String> checkedIds;
	private OnItemClickListener onItemClickListener;

	public BusinessPickAdapter(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams") 
	@Override
	protected View getRealView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled view is reused only when its tag already holds a holder; otherwise a fresh
		// row is inflated and tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_common_pick, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final BusinessView item = _data.get(position);

		CharSequence title = UIHelper.parseTitleAction(item.getName(), item.getClientName());
		vh.mTvTextName.setText(title == null ? "" : title);
		
		// Builds text such as "[step] [possibility] label：date", skipping empty brackets and using
		// a fixed placeholder when the pre-date is empty.
		String content = "";
		if (StringUtils.isNotEmpty(item.getStepName())) {
			content += "["+item.getStepName()+"] ";
		}
		if (StringUtils.isNotEmpty(item.getPossibilityName())) {
			content += "["+item.getPossibilityName()+"] ";
		}
		content += AppContext.string(R.string.field_business_predate)+"："+(StringUtils.isNotEmpty(item.getPreDate())? item.getPreDate():"未填写");
		
		if (StringUtils.isNotEmpty(content)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(content);
		} else
			vh.mTvTextContent.setVisibility(View.GONE);
		
		// Only a positive amount shows the remark line; zero or a negative amount hides it.
		if(item.getMoney() >0.0) {
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(AppContext.string(R.string.field_business_money)+"："+item.getMoney());
		} else
			vh.mTvTextRemark.setVisibility(View.GONE);

		// The avatar is loaded circular-cropped and cached; with no URL the image view is hidden
		// rather than left showing a recycled picture.
		if(StringUtils.isNotEmpty(item.getSalerFace())){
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

		if (StringUtils.isNotEmpty(item.getSalerName()))
			vh.mTvTextAuthor.setText(item.getSalerName());
		else
			vh.mTvTextAuthor.setText("");

		if (StringUtils.isNotEmpty(item.getCreateDate()))
			vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
		else
			vh.mTvTextDate.setText("");

		if (StringUtils.isNotEmpty(item.getModifyDate()))
			vh.mTvTextUpdateDate.setText(parent.getResources().getString(R.string.mark_updatetime) + 
					StringUtils.friendly_time(item.getModifyDate()));
		else
			vh.mTvTextUpdateDate.setText("");

		if (isShowChk()) {
			vh.mCbTextChecked.setVisibility(View.VISIBLE);
			// Throws if this position has no map entry, which is why data must arrive through the
			// overridden add and set methods.
			vh.mCbTextChecked.setChecked(checkedItems.get(position).booleanValue());

			// A new listener is set on every bind because recycled views would otherwise keep the
			// previous row's position and box.
			final CheckBox currentCheckBox = vh.mCbTextChecked;
			final int currentPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the listener may veto the toggle by returning false
					boolean flag = true;
					if (onItemClickListener != null)
						flag = onItemClickListener.onClickListener(currentPosition, _data.get(currentPosition), 
								currentCheckBox.isChecked(), checkedNum);
					if (flag) {
						currentCheckBox.toggle();
						// Stores the state after the toggle, so `getSelectedBusinessList` sees
						// what the user sees.
						checkedItems.put(currentPosition, currentCheckBox.isChecked());
						if (currentCheckBox.isChecked())
							checkedNum++;
						else 
							checkedNum--;
					}
				}
			});
		} else {
			vh.mCbTextChecked.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView mIvTextImage;
		public TextView mTvTextName;
		public TextView mTvTextContent;
		public TextView mTvTextRemark;
		public ImageView mIvTextUserface;
		public TextView mTvTextAuthor;
		public TextView mTvTextDate;
		public TextView mTvTextUpdateDate;
		public CheckBox mCbTextChecked;

		public ViewHolder(View view) {
			mIvTextImage 			= (ImageView) 	  view.findViewById(R.id.text_listitem_image);
			mTvTextName 			= (TextView) 		  view.findViewById(R.id.text_listitem_name);
			mTvTextContent 			= (TextView) 		  view.findViewById(R.id.text_listitem_content);
			mTvTextRemark 		 	= (TextView) 		  view.findViewById(R.id.text_listitem_remark);
			mIvTextUserface 	 	= (ImageView) 		  view.findViewById(R.id.text_listitem_userface);
			mTvTextAuthor 		 	= (TextView) 		  view.findViewById(R.id.text_listitem_author);
			mTvTextDate 		 	= (TextView) 		  view.findViewById(R.id.text_listitem_date);
			mTvTextUpdateDate 		= (TextView) 		  view.findViewById(R.id.text_listitem_updatedate);
			mCbTextChecked 		 	= (CheckBox) 		  view.findViewById(R.id.text_listitem_checked);
		}
	}
	
	@Override
	public void setData(ArrayList<BusinessView> list) {
		// The map is rebuilt from scratch, so earlier clicks are dropped and only `checkedIds`
		// decides the starting state.
		super.setData(list);
		if (isShowChk()) {
			checkedItems.clear();
			for (int i = 0; i < list.size(); i++) {
				checkedItems.put(i, checkedIds != null && checkedIds.size() > 0 && checkedIds.contains(list.get(i).getId()));
			}
		}
	}
	@Override
	public void addData(List<BusinessView> data) {
		super.addData(data);
		if (isShowChk()) {
			// New entries continue after the current map size, for example 10 existing rows plus 3
			// new ones get keys 10, 11 and 12.
			int size = checkedItems.size();
			for (int i = 0; i < data.size(); i++) {
				checkedItems.put(size + i, checkedIds != null && checkedIds.size() > 0 && checkedIds.contains(data.get(i).getId()));
			}
		}
	}

	@Override
	public void addItem(BusinessView item) {
		super.addItem(item);
		if (isShowChk()) {
			int size = checkedItems.size();
			// Appends one entry at the end, matching the item that the base class appended.
			checkedItems.put(size, checkedIds != null && checkedIds.size() > 0 && checkedIds.contains(item.getId()));
		}
	}
	@Override
	public void addItem(int position, BusinessView item) {
		// With checkboxes shown, an insert at a position is ignored, since it would shift rows
		// away from their position keys.
		if (!isShowChk())
			super.addItem(position, item);
	}

	@Override
	public void removeItem(BusinessView item) {
		// Ignored in checkbox mode for the same reason: removing a row would misalign every later
		// key.
		if (!isShowChk())
			super.removeItem(item);
	}

	@Override
	public void clear() {
		super.clear();
		// Clears the flags with the rows so that stale positions can't mark items loaded later.
		checkedItems.clear();
	}

	public boolean isShowChk() {
		return showChk;
	}

	public void setShowChk(boolean isShowChk) {
		this.showChk = isShowChk;
	}

	public long getCheckedNum() {
		return checkedNum;
	}

	public void setCheckedIds(List<String> keys) {
		this.checkedIds = keys;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Returns a new wrapper list holding only rows whose flag is true; it is empty when nothing is
	 * checked.
	 */
	public BusinessViewList getSelectedBusinessList() {
		BusinessViewList businessList = new BusinessViewList();
		ArrayList<BusinessView> businesss = new ArrayList<BusinessView>();
		for (Integer key : checkedItems.keySet()) {
			if (checkedItems.get(key))
				businesss.add(_data.get(key));
		}
		businessList.setList(businesss);
		return businessList;
	}

	public interface OnItemClickListener {
		/**
		 * Receives the checked state before the toggle and the current count; returning false
		 * leaves the row unchanged.
		 */
		public boolean onClickListener(int position, BusinessView businessView, boolean isChecked, long checkedNum);
	}
}
