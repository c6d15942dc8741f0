/*
 * Binds leave records into the rows of a recycler list that reuses a shared comment-cell layout.
 * onCreateItemView inflates a row, onCreateItemViewHolder wraps it in the nested holder, and
 * onBindItemViewHolder reads the LeaveView at that position from the base adapter's _data and
 * writes the title, time range, form state, avatar, author and dates into the row. Rows are
 * recycled, so each optional field is either reset or has its visibility set on every bind, which
 * keeps a previous row's values from showing.
 */
package com.ralleria.app.activity.leave.adapter;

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
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.view.LeaveView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class LeaveAdapter extends RecycleBaseAdapter<LeaveView> {
    /**
     * Context kept from construction for Glide loading and the circle-crop transformation;
     * inflation uses the parent's context instead.
     */
    private Context context;

    public LeaveAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return getLayoutInflater(parent.getContext())
                .inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ViewHolder vh = (ViewHolder) holder;
        LeaveView item = _data.get(position);

        // The shared layout's font icon slot has no use in leave rows, so it is hidden on every
        // bind.
        vh.mTvTextFont.setVisibility(View.GONE);

        CharSequence title = UIHelper.parseTitleAction(item.getCategoryName(), item.getContent());
        vh.mTvTextName.setText(title == null ? "" : title);

        // Start and end times joined by " - "; the content row's visibility is set again on each
        // bind.
        String content = item.getStartTime() + " - " + item.getEndTime();
        if (StringUtils.isNotEmpty(content)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(content);
        } else {
            vh.mTvTextContent.setVisibility(View.GONE);
        }

        // Built as "[S]" from the form state's value, and " → A" is appended only while the state
        // is running and an approver name A exists. With no form state the remark stays empty and
        // its view is hidden.
        String remarkContent = "";
        if (item.getFormState() != null) {
            remarkContent += "[" + item.getFormState().value() + "]";
            if (EnumManage.LeaveEnum.running.equals(item.getFormState())) {
                if (StringUtils.isNotEmpty(item.getApproverName()))
                    remarkContent += " \u2192 " + item.getApproverName();
            }
        }

        if (StringUtils.isNotEmpty(remarkContent)) {
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(remarkContent);
        } else {
            vh.mTvTextRemark.setVisibility(View.GONE);
        }


        //加个用户头像
        if (StringUtils.isNotEmpty(item.getCreaterFace())) {
            // The avatar is loaded and shown only when a creator face URL exists. Glide shows a
            // placeholder while loading, falls back to a default avatar on error and crops the
            // image to a circle. With no URL the view is hidden, so a recycled image never shows.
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

        // Cleared first because the row is recycled. The creator name is written next, and a
        // non-empty saler name then overwrites it, so the saler wins when both exist.
        vh.mTvTextAuthor.setText("");
        if (StringUtils.isNotEmpty(item.getCreaterName())) {
            vh.mTvTextAuthor.setText(item.getCreaterName());
        }

        if (StringUtils.isNotEmpty(item.getSalerName())) {
            vh.mTvTextAuthor.setText(item.getSalerName());
        }

        vh.mTvTextDate.setText("");
        if (StringUtils.isNotEmpty(item.getCreateDate())) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
        }

        vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));

        // Cleared before the optional modify date so a recycled row keeps no earlier date; a
        // present date is prefixed with the mark_updatetime string.
        vh.mTvTextUpdateDate.setText("");
        if (StringUtils.isNotEmpty(item.getModifyDate()))
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
    }

    /**
     * Looks up every child view of the row once per holder, so binding avoids repeated
     * findViewById calls.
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
