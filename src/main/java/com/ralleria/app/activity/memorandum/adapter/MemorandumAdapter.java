/*
 * Fills rows of the shared comment-cell layout with memorandum entries. It follows the same steps
 * as the other list adapters: inflate the row, wrap it in a holder that looks up its child views
 * once, then bind the MemorandumView at the given position of the inherited _data list. The
 * content, pre-time, visitor and creator fields each either show their view or hide it, or set
 * empty text. This keeps a reused row from keeping values from an earlier entry.
 */
package com.ralleria.app.activity.memorandum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
import com.ralleria.app.model.entity.view.MemorandumView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class MemorandumAdapter extends RecycleBaseAdapter<MemorandumView> {
	/**
	 * Glide loads and the circle transformation use this context. Row inflation uses the parent's
	 * context.
	 */
	private Context context;

	public MemorandumAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		LayoutInflater inflater = this.getLayoutInflater(parent.getContext());
		return inflater.inflate(R.layout.v2_list_cell_common_comment, null);
	}

	@Override
	protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
		return new ViewHolder(viewType, view);
	}

	@Override
	protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		final ViewHolder vh = (ViewHolder) holder;
		MemorandumView item = this._data.get(position);
		// When isIsmycase is true, the icon view is shown with the fa_user string. Otherwise it is
		// hidden, so a reused row loses the icon.
		if(item.isIsmycase()) {
			vh.mTvTextFont.setVisibility(View.VISIBLE);
			vh.mTvTextFont.setText(R.string.fa_user);
		}else{
			vh.mTvTextFont.setVisibility(View.GONE);
		}

		// The content goes through parseTitleAction with an empty second argument. A null result
		// is shown as empty text instead of being passed to setText.
		CharSequence sequence = UIHelper.parseTitleAction(item.getContent(), "");
		vh.mTvTextName.setText(sequence == null ? "" : sequence);

		String _remark = "";
		// Only the pre-time field feeds this line. It is shown as the field label, a full-width
		// colon, then the value. An empty pre-time hides the line.
		if (StringUtils.isNotEmpty(item.getPerTime())) _remark += AppContext.string(R.string.field_memorandum_pretime) + "：" + item.getPerTime();
		if (StringUtils.isNotEmpty(_remark)) {
			vh.mTvTextContent.setVisibility(View.VISIBLE);
			vh.mTvTextContent.setText(_remark);
		} else {
			vh.mTvTextContent.setVisibility(View.GONE);
		}

		// A null or empty visitor list hides the line. Otherwise the names are joined with ", ",
		// so visitors A and B give the label, a full-width colon, then "A, B".
		if (item.getVisitMan() != null && item.getVisitMan().size() > 0) {
			vh.mTvTextRemark.setVisibility(View.VISIBLE);
			vh.mTvTextRemark.setText(AppContext.string(R.string.field_memorandum_visitman)+"："+ StringUtils.toString(UserEasyView.getNames(item.getVisitMan()),", "));
		} else {
			vh.mTvTextRemark.setVisibility(View.GONE);
		}

		// The creator avatar loads only for a non-empty URL, with disk caching, the circle
		// placeholder while loading, the default avatar on error, a centre crop and a circle clip.
		// An empty URL hides the view.
		if (StringUtils.isNotEmpty(item.getCreaterFace())) {
			Glide.with(context)
					.load(item.getCreaterFace())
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
		// The author and date are reset to empty text when missing, so a reused row drops stale
		// values.
		if (StringUtils.isNotEmpty(item.getCreaterName())) vh.mTvTextAuthor.setText(item.getCreaterName());
		else vh.mTvTextAuthor.setText("");
		if (StringUtils.isNotEmpty(item.getCreateDate()))
			vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
		else vh.mTvTextDate.setText("");
		// The answer count is shown as a plain number with no label.
		vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));
		// The update line puts the mark_updatetime string in front of the friendly form of the
		// modify date, or is left empty.
		if (StringUtils.isNotEmpty(item.getModifyDate()))
			vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
		else vh.mTvTextUpdateDate.setText("");

	}

	/**
	 * Holds the row's child views, each found by id once when the holder is built. The adapter's
	 * bind method reads them directly through the public fields.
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

		public ViewHolder(int position, View v) {
			super(position, v);
			mTvTextFont = (FontAwesomeText) v.findViewById(R.id.text_listitem_font);
			mIvTextImage = (ImageView) v.findViewById(R.id.text_listitem_image);
			mTvTextName = (TextView) v.findViewById(R.id.text_listitem_name);
			mTvTextContent = (TextView) v.findViewById(R.id.text_listitem_content);
			mTvTextRemark = (TextView) v.findViewById(R.id.text_listitem_remark);
			mIvTextUserface = (ImageView) v.findViewById(R.id.text_listitem_userface);
			mTvTextAuthor = (TextView) v.findViewById(R.id.text_listitem_author);
			mTvTextDate = (TextView) v.findViewById(R.id.text_listitem_date);
			mTvTextCommentCount = (TextView) v.findViewById(R.id.text_listitem_comment_count);
			mTvTextUpdateDate = (TextView) v.findViewById(R.id.text_listitem_updatedate);
		}
	}

}
