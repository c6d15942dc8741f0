/*
 * Binds SigninView sign-in records to rows of the shared comment cell layout. It fills the name,
 * sign-in time, address, author avatar, author name, count and date views. Each optional part is
 * hidden with GONE when its field is empty, and the update-date view is hidden on every bind.
 */
package com.ralleria.app.activity.signin.adapter;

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
import com.ralleria.app.model.entity.view.SigninView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * RecycleView适配器：签到
 */
public class SigninAdapter extends RecycleBaseAdapter<SigninView> {

	/**
	 * Context used for the Glide avatar loads.
	 */
	private Context context;

	public SigninAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		// Uses the common comment cell layout, not a layout made for sign-in rows.
		return getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_common_comment, null);
	}

	@Override
	protected ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		ViewHolder vh = (ViewHolder) holder;

		SigninView item = _data.get(position);

		// 内容
		CharSequence content = UIHelper.parseTitleAction(StringUtils.isNotEmpty(item.getContent()) ? item.getContent() : "签到", "");
		// Empty content falls back to the literal "签到" before parseTitleAction formats it. A null
		// result is shown as an empty string.
		vh.mTvTextName.setText(content == null ? "" : content);

		// 内容描述
		String desc = "";
		// The description holds only the sign-in time, in label-colon form, for example the
		// resource label + "：" + "09:00". With no time the string stays empty and the view is
		// hidden.
		if (StringUtils.isNotEmpty(item.getSignTime())) {
			desc += AppContext.string(R.string.field_signin_signintime) + "：" + item.getSignTime();
		}
		if (StringUtils.isNotEmpty(desc)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(desc);
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}

		// 备注
		String remark = "";
		// The remark holds only the address, in the same label-colon form, and is hidden when
		// there is no address.
		if (StringUtils.isNotEmpty(item.getAddress())) {
			remark += AppContext.string(R.string.field_signin_address) + "：" + item.getAddress();
		}
		if (StringUtils.isNotEmpty(remark)) {
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(remark);
		} else {
			vh.mTvTextRemark.setVisibility(View.GONE);
		}

		// 作者用户头像
		if (StringUtils.isNotEmpty(item.getCreaterFace())) {
			// Glide shows the circle placeholder while loading and the default avatar on failure.
			// Without a face URL, the avatar view is hidden entirely rather than given a default
			// image.
			Glide.with(context).load(item.getCreaterFace()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop().transform(new CropCircleTransformation(context)).into(vh.mIvTextUserface);
			vh.mIvTextUserface.setVisibility(View.VISIBLE);
		} else {
			vh.mIvTextUserface.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(item.getCreaterName())) {
			vh.mTvTextAuthor.setText(item.getCreaterName());
		} else {
			vh.mTvTextAuthor.setText("");
		}
		// String.valueOf is required here because TextView.setText(int) would treat the number as
		// a string resource id.
		vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));
		if (StringUtils.isNotEmpty(item.getCreateDate())) {
			vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
		} else {
			vh.mTvTextDate.setText("");
		}

		// The update-date view is hidden for every sign-in row.
		vh.mTvTextUpdateDate.setVisibility(View.GONE);
	}

	/**
	 * Looks up each child of the comment cell once, when the holder is created, so binding reuses
	 * these references.
	 */
	private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
		public FontAwesomeText mTvTextFont;

		public ImageView mIvTextImage;
		public TextView mTvTextName;
		public TextView mTvTextContent;
		public TextView mTvTextRemark;

		public ImageView mIvTextUserface;

		public TextView mTvTextAuthor;
		public TextView mTvTextDate;
		public TextView mTvTextCommentCount;
		public TextView mTvTextUpdateDate;

		public ViewHolder(int viewType, View view) {
			super(viewType, view);

			mTvTextFont = (FontAwesomeText) view.findViewById(R.id.text_listitem_font);
			mIvTextImage = (ImageView) view.findViewById(R.id.text_listitem_image);
			mTvTextName = (TextView) view.findViewById(R.id.text_listitem_name);
			mTvTextContent = (TextView) view.findViewById(R.id.text_listitem_content);
			mTvTextRemark = (TextView) view.findViewById(R.id.text_listitem_remark);

			mIvTextUserface = (ImageView) view.findViewById(R.id.text_listitem_userface);

			mTvTextAuthor = (TextView) view.findViewById(R.id.text_listitem_author);
			mTvTextDate = (TextView) view.findViewById(R.id.text_listitem_date);
			mTvTextCommentCount = (TextView) view.findViewById(R.id.text_listitem_comment_count);
			mTvTextUpdateDate = (TextView) view.findViewById(R.id.text_listitem_updatedate);
		}
	}
}
