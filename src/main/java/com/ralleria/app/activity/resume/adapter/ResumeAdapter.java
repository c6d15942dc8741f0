/*
 * Binds Resume records to rows of a RecyclerView list. The base adapter holds the data in _data
 * and supplies the inflater. This class inflates the row layout, builds a ViewHolder that caches
 * the row's child views, and fills those views for each position. Each avatar carries its Resume
 * as a view tag, so one shared click listener can open either the signed-in user's own page or
 * another member's page.
 */
package com.ralleria.app.activity.resume.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Resume;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * RecycleView适配器：动态
 */
public class ResumeAdapter extends RecycleBaseAdapter<Resume> {

	/**
	 * Context used both for the Glide image loads and for navigation from the avatar click
	 * listener.
	 */
	private Context context;

	public ResumeAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		return getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_resume, null);
	}

	@Override
	protected ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		ViewHolder vh = (ViewHolder) holder;

		final Resume item = _data.get(position);
		if (StringUtils.isNotEmpty(item.getBizerHeadImageId())) {
			// Glide shows the circle placeholder while the image loads and the default avatar if
			// the load fails, then crops the image to a circle. An empty image id skips Glide and
			// sets the default avatar directly.
			Glide.with(context).load(item.getBizerHeadImageId()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop().transform(new CropCircleTransformation(context)).into(vh.mIvTextUserface);
		} else {
			vh.mIvTextUserface.setImageResource(R.drawable.ic_default_avatar);
		}
		// The tag stores this row's Resume under the userface id, so the shared listener reads the
		// item of whichever row was tapped. Rebinding a recycled row replaces the tag.
		vh.mIvTextUserface.setTag(R.id.resume_listitem_userface, item);
		vh.mIvTextUserface.setOnClickListener(faceClickListener);

		vh.mTvTextUserName.setText(item.getBizerName());

		// Both event views are hidden first because rows are recycled. INVISIBLE keeps their
		// space, so the row layout does not shift. Only create and update turn them back on; any
		// other constant leaves them hidden.
		vh.mTvTextEventIcon.setVisibility(View.INVISIBLE);
		vh.mTvTextEvent.setVisibility(View.INVISIBLE);
		if (StringUtils.isNotEmpty(item.getEvent())) {
			// valueOf needs the exact constant name and throws IllegalArgumentException for any
			// other non-empty string.
			EnumManage.EventEnum event = EnumManage.EventEnum.valueOf(item.getEvent());
			if (EnumManage.EventEnum.create.equals(event)) {
				vh.mTvTextEventIcon.setText(R.string.fa_plus);
				vh.mTvTextEvent.setText(event.value());
				vh.mTvTextEventIcon.setVisibility(View.VISIBLE);
				vh.mTvTextEvent.setVisibility(View.VISIBLE);
			} else if (EnumManage.EventEnum.update.equals(event)) {
				vh.mTvTextEventIcon.setText(R.string.fa_edit);
				vh.mTvTextEvent.setText(event.value());
				vh.mTvTextEventIcon.setVisibility(View.VISIBLE);
				vh.mTvTextEvent.setVisibility(View.VISIBLE);
			}
		}

		// 标题及目标名称
		if (StringUtils.isNotEmpty(item.getText())) {
			String title = item.getText();
			String additional = "";
			String text = title;
			// The target name is appended after a space. For example, text "Created" and target
			// "Plan A" give "Created Plan A": the title span covers 0–7 and the additional span
			// covers 7–14, so the space is part of the bold part.
			if (StringUtils.isNotEmpty(item.getTargetName())) {
				additional += " " + item.getTargetName();
				text += additional;
			}
			SpannableString sp = new SpannableString(text);
			// Both parts get size 12 in dip units (the true flag) and the main_black color; only
			// the weight differs, normal for the title and bold for the target.
			sp.setSpan(new AbsoluteSizeSpan(12, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(AppContext.color(R.color.main_black)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (StringUtils.isNotEmpty(additional)) {
				sp.setSpan(new AbsoluteSizeSpan(12, true), title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new StyleSpan(Typeface.BOLD), title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(AppContext.color(R.color.main_black)), title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			vh.mTvTextTitle.setText(sp);
		}

		// 情况描述
		if (StringUtils.isNotEmpty(item.getTextObject())) {
			// An empty description collapses the view with GONE, so it takes no space in the row.
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(item.getTextObject());
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}

		// 日期
		if (StringUtils.isNotEmpty(item.getEventDate())) {
			// friendly_time turns the event date string into its display form. With no date, the
			// text is cleared so a recycled row shows no old date.
			vh.mTvTextDate.setText(StringUtils.friendly_time(item.getEventDate()));
		} else {
			vh.mTvTextDate.setText("");
		}
	}

	// 点击用户头像
	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		// Reads the Resume from the tag. Nothing happens without a bizer id. An id equal to the
		// logged-in uid opens the user's own info; any other id opens that member's info.
		public void onClick(View v) {
			Resume item = (Resume) v.getTag(R.id.resume_listitem_userface);// 获取用户数据
			if (StringUtils.isNotEmpty(item.getBizerId())) {
				if (AppContext.instance().getLoginUid().equals(item.getBizerId())) {
					UserPath.showUserInfo(context);
				} else {
					UserPath.showMemberInfo(context, item.getBizerId());
				}
			}
		}
	};

	/**
	 * Holds one row's child views, looked up once when the holder is built, so binding does not
	 * search the view tree again.
	 */
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {

		public ImageView mIvTextUserface;
		public TextView mTvTextUserName;
		public FontAwesomeText mTvTextEventIcon;
		public TextView mTvTextEvent;
		public TextView mTvTextTitle;
		public TextView mTvTextContent;
		public TextView mTvTextClient;
		public TextView mTvTextDate;

		public ViewHolder(int viewType, View view) {
			super(viewType, view);
			mIvTextUserface = (ImageView) view.findViewById(R.id.resume_listitem_userface);
			mTvTextUserName = (TextView) view.findViewById(R.id.resume_listitem_username);
			mTvTextEventIcon = (FontAwesomeText) view.findViewById(R.id.resume_listitem_event_icon);
			mTvTextEvent = (TextView) view.findViewById(R.id.resume_listitem_event);
			mTvTextTitle = (TextView) view.findViewById(R.id.resume_listitem_title);
			mTvTextContent = (TextView) view.findViewById(R.id.resume_listitem_content);
			mTvTextClient = (TextView) view.findViewById(R.id.resume_listitem_client);
			mTvTextDate = (TextView) view.findViewById(R.id.resume_listitem_date);
		}
	}
}
