/*
 * Binds CommunityView items to list rows. Each row shows a title, a summary of the last comment,
 * the visit men, the creator's avatar, the author, dates and the answer count. The view holder
 * looks up each row view once, and onBindItemViewHolder fills it for each position. Rows are
 * recycled, so each optional view is set to visible or gone explicitly rather than left in its
 * previous state.
 */
package com.ralleria.app.activity.community.adapter;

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
import com.ralleria.app.model.entity.view.CommunityView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class CommunityAdapter extends RecycleBaseAdapter<CommunityView> {

    /**
     * Kept for Glide image loads during binding.
     */
    private Context context;

    public CommunityAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Inflates the comment cell layout without attaching it to the parent.
        return getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        return new ViewHolder(viewType, view);
    }


    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        // Runs the base binding before this row-specific filling.
        super.onBindItemViewHolder(holder, position);

        ViewHolder vh = (ViewHolder) holder;
        final CommunityView _t = this._data.get(position);

        // Title comes from the subject and the client name. A null result is shown as an empty
        // string.
        CharSequence title = UIHelper.parseTitleAction(_t.getSubject(), _t.getClientName());
        vh.mTvTextName.setText(title == null ? "" : title);

        // Summary is name, then the friendly time in brackets, then a full-width colon and the
        // text, each added only when non-empty. A name "A" with text "hi" and no time gives
        // "A：hi".
        String lastOption = "";
        if (StringUtils.isNotEmpty(_t.getLastCommentName()))
            lastOption += _t.getLastCommentName();
        if (StringUtils.isNotEmpty(_t.getLastCommentTime()))
            lastOption += "[" + StringUtils.friendly_time(_t.getLastCommentTime()) + "]";

        if (StringUtils.isNotEmpty(_t.getLastCommentText()))
            lastOption += "：" + _t.getLastCommentText();

        // Both branches show the view. When every part is empty, a placeholder text is shown
        // instead.
        if (StringUtils.isNotEmpty(lastOption)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(lastOption);
        } else {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText("还没人发言...");
        }

        // Visit men names are joined with ", " after the field label. The view is hidden when the
        // list is null or empty, so a recycled row does not keep the names of its previous item.
        if (_t.getVisitMan() != null && _t.getVisitMan().size() > 0) {
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(AppContext.string(R.string.field_community_visitman) + "：" + StringUtils.toString(UserEasyView.getNames(_t.getVisitMan()), ", "));
        } else {
            vh.mTvTextRemark.setVisibility(View.GONE);
        }

        // Loads the avatar with full disk caching, a placeholder and error drawable, center crop
        // and a circular transform. The view is hidden when there is no URL.
        if (StringUtils.isNotEmpty(_t.getCreaterFace())) {
            Glide.with(context)
                    .load(_t.getCreaterFace())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//设置硬盘缓存
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);

            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        // Author, date and update text are written only when non-empty. Otherwise the view's
        // text is cleared.
        if (StringUtils.isNotEmpty(_t.getCreaterName())) {
            vh.mTvTextAuthor.setText(_t.getCreaterName());
        } else {
            vh.mTvTextAuthor.setText("");
        }

        if (StringUtils.isNotEmpty(_t.getCreateDate())) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(_t.getCreateDate()));
        } else {
            vh.mTvTextDate.setText("");
        }

        // Answer count is shown as a plain number.
        vh.mTvTextCommentCount.setText(String.valueOf(_t.getAnswerCount()));

        if (StringUtils.isNotEmpty(_t.getModifyDate())) {
            // Update time is prefixed by the mark_updatetime string.
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(_t.getModifyDate()));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }

    }

    /**
     * Caches every row subview by id, so binding does not search the view tree again.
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
