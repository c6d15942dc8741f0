/*
 * Builds reservation list rows for a recycler adapter, reusing the common comment cell layout.
 * Binding reads the ReservationView at the position straight from _data and fills a holder whose
 * views were looked up once. It sets an own-reservation icon, a title, a state-and-time line, the
 * visit people, the creator's avatar loaded by Glide, the creator, the creation date, the reply
 * count and the last update. Each optional part is hidden or blanked when its data is missing,
 * which matters because holders are reused for other rows.
 */
package com.ralleria.app.activity.reservation.adapter;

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
import com.ralleria.app.model.biz.view.ReservationView;
import com.ralleria.app.model.easy.UserEasy;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 约访--适配器
 * 
 */
public class ReservationListAdapter extends RecycleBaseAdapter<ReservationView> {
    private Context context;

    public ReservationListAdapter(Context c) {
        this.context = c;
    }

    @Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		// With a null root, the item layout's own root layout parameters are not applied.
		return getLayoutInflater(parent.getContext()).inflate(
				R.layout.v2_list_cell_common_comment, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view,
			int viewType) {

		// onBindItemViewHolder casts to this ViewHolder, so every holder must come from here.
		return new ViewHolder(viewType, view);
	}
	
	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder viewHolder, final int position) {
		super.onBindItemViewHolder(viewHolder, position);
		final ViewHolder vh = (ViewHolder) viewHolder;
		// Reads _data directly rather than through getItem, so position must be a valid index into
		// _data.
		final ReservationView item = _data.get(position);
		
		// Glide ties the request to this context's lifecycle. This local is taken from the row's
		// view and shadows the constructor's context field.
		Context context = vh.mIvTextUserface.getContext();
		
		// Visibility is set in both branches because a reused holder may still show the icon from
		// another reservation.
		if (item.ismycase) {
			vh.mTvTextFont.setVisibility(View.VISIBLE);
			vh.mTvTextFont.setText(R.string.fa_user);
		} else {
			vh.mTvTextFont.setVisibility(View.GONE);
		}
		
		// 标题(名称+客户名称)
		CharSequence title = UIHelper.parseTitleAction(item.name, item.clientName);
		// parseTitleAction may return null; setText then gets "", so a reused row drops its old
		// title.
		vh.mTvTextName.setText(title == null ? "" : title);
		
		// 状态 + 时间
		String content = "";
		if (item.formState != null) {
			// For example, a state whose value() is "Open" and a perTime of "10:00" give "[Open] "
			// followed by the pretime label, the full-width colon and "10:00".
			content += "[" + item.formState.value() + "] ";
		}
		if (StringUtils.isNotEmpty(item.perTime)) {
			content += AppContext.string(R.string.field_reservation_pretime) + "：" + item.perTime;
		}
		// The line is hidden only when both parts are missing; either one alone is enough to show
		// it.
		if (StringUtils.isNotEmpty(content)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(content);
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}

		// 约访人员
		if (item.visitMan != null && item.visitMan.size() > 0) {
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			// Names are joined with ", ", so visitors A and B give the label, "：" and "A, B".
			vh.mTvTextRemark.setText(AppContext.string(R.string.field_reservation_visitman) + "："
					+ StringUtils.toString(UserEasy.getNameList(item.visitMan), ", "));
		} else {
			vh.mTvTextRemark.setVisibility(View.GONE);
		}

		// 头像
		if (StringUtils.isNotEmpty(item.createrFace)) {
			// createrFace holds a file key, sent as the keyId parameter of a fixed file endpoint.
			// ALL caches both the source and the transformed image. The placeholder shows while
			// loading and the default avatar on failure.
			Glide.with(context)
					.load("http://files.example/us/com/file.action?keyId=" + item.createrFace)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_circle_placeholder)
					.error(R.drawable.ic_default_avatar)
					.centerCrop()
					.transform(new CropCircleTransformation(context))
					.into(vh.mIvTextUserface);
			vh.mIvTextUserface.setVisibility(View.VISIBLE);
		} else {
			// Without a face key, no image request is made and the avatar is hidden.
			vh.mIvTextUserface.setVisibility(View.GONE);
		}
		

		// 创建人
		if (StringUtils.isNotEmpty(item.createrName)) {
			// Author and dates are blanked rather than hidden, so the row keeps its layout while a
			// reused holder drops the previous values.
			vh.mTvTextAuthor.setText(item.createrName);
		} else {
			vh.mTvTextAuthor.setText("");
		}

		// 创建日期
		if (StringUtils.isNotEmpty(item.createDate)) {
			vh.mTvTextDate.setText(StringUtils.friendly_time(item.createDate));
		} else {
			vh.mTvTextDate.setText("");
		}

		// 回复数
		vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));

		// 最后更新日期
		if (StringUtils.isNotEmpty(item.modifyDate)) {
			// The label string is joined directly to the formatted date with no separator.
			vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.modifyDate));
		} else {
			vh.mTvTextUpdateDate.setText("");
		}
	}
	
	/**
	 * 列表ViewHolder类
	 * 
	 */
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder { 
	
		public FontAwesomeText mTvTextFont;			// 本人约访标记
		public ImageView mIvTextImage;
		public TextView mTvTextName;		        // 标题
		public TextView mTvTextContent;		        // 状态及时间
		public TextView mTvTextRemark;		        // 约访人员
		public ImageView mIvTextUserface;			// 头像
		public TextView mTvTextAuthor;				// 创建人
		public TextView mTvTextDate;				// 创建日期
		public TextView mTvTextCommentCount;		// 回复数
		public TextView mTvTextUpdateDate;			// 最后更新
	
		public ViewHolder(int viewType, View view) {
			super(viewType, view);
			// Every id must exist in v2_list_cell_common_comment; a missing one leaves its field
			// null, and binding that field then throws NullPointerException.
			mTvTextFont = (FontAwesomeText) view.findViewById(R.id.text_listitem_font);
			mIvTextImage = (ImageView) view.findViewById(R.id.text_listitem_image);
			mTvTextName = (TextView) view.findViewById(R.id.text_listitem_name);
			mTvTextContent = (TextView) view.findViewById(R.id.text_listitem_content);
			mTvTextRemark = (TextView) view.findViewById(R.id.text_listitem_remark);
			mIvTextUserface = (ImageView) view
					.findViewById(R.id.text_listitem_userface);
			mTvTextAuthor = (TextView) view.findViewById(R.id.text_listitem_author);
			mTvTextDate = (TextView) view.findViewById(R.id.text_listitem_date);
			mTvTextCommentCount = (TextView) view
					.findViewById(R.id.text_listitem_comment_count);
			mTvTextUpdateDate = (TextView) view
					.findViewById(R.id.text_listitem_updatedate);
		}
	}
}
