/*
 * Shows contract records as rows of a list built on RecycleBaseAdapter. The base adapter calls
 * onCreateItemView to inflate the shared comment-style list cell, then onCreateItemViewHolder to
 * wrap that view in a holder that looks up its child views once. For each row,
 * onBindItemViewHolder then fills those views from the ContractView at that position. Item values
 * are read through getters, and the saler face value is handed to Glide unchanged as the image
 * source.
 */
package com.ralleria.app.activity.contract.adapter;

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
import com.ralleria.app.model.entity.view.ContractView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class ContractAdapter extends RecycleBaseAdapter<ContractView> {

    /**
     * Kept from construction for the Glide load and the circle transformation; inflation uses the
     * parent's context instead.
     */
    private Context context;

    public ContractAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        View view = getLayoutInflater(parent.getContext()).inflate(
                R.layout.v2_list_cell_common_comment, null);
        return view;
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View itemView, int viewType) {
        return new ViewHolder(viewType, itemView);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // The cast holds because onCreateItemViewHolder in this class only ever creates this
        // class's ViewHolder.
        ViewHolder vh = (ViewHolder) holder;

        // _data is the item list held by the base adapter; position must fall inside its bounds.
        ContractView item = _data.get(position);

        // The title is built from the contract name and the client name, and a null result is
        // shown as empty text.
        CharSequence tmpCharSequence = UIHelper.parseTitleAction(
                item.getName(), item.getClientName());

        vh.mTvTextName.setText(tmpCharSequence == null ? "" : tmpCharSequence);

        // The content line joins an optional bracketed proceeds state and an optional labelled
        // sign time, and each part is added only when non-empty. For example, state "Open" with no
        // sign time gives "[Open] ", while two empty values give "" and the line is hidden.
        String content = "";
        content = StringUtils.isNotEmpty(item.getProceedsStateName()) ? (content + "[" + item.getProceedsStateName() + "] ") : content;
        content = StringUtils.isNotEmpty(item.getSignTime()) ? (content + AppContext.string(R.string.field_contract_signtime) + "：" + item.getSignTime()) : content;
        // Both branches set visibility, so a recycled row never keeps the visibility left by the
        // item it showed before.
        if(StringUtils.isNotEmpty(content)){
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(content);
        }else{
            vh.mTvTextContent.setVisibility(View.GONE);
        }

        // The balance is shown only when it is strictly positive, so zero or a negative amount
        // hides the remark line.
        if(item.getBalanceMoney() > 0){
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(AppContext.string(R.string.field_contract_balancemoney) + "：" + item.getBalanceMoney());
        }else{
            vh.mTvTextRemark.setVisibility(View.GONE);
        }

        // The avatar loads with full disk caching and a placeholder while it loads, falls back to
        // the default avatar on error, and is cropped to a circle. An empty value hides the image
        // view.
        if (StringUtils.isNotEmpty(item.getSalerFace())) {
            Glide.with(context).load(item.getSalerFace()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        // The author, creation date and update date are cleared to empty text rather than hidden,
        // so stale text from a recycled row cannot remain.
        if (StringUtils.isNotEmpty(item.getSalerName())) {
            vh.mTvTextAuthor.setText(item.getSalerName());
        } else {
            vh.mTvTextAuthor.setText("");
        }

        if (StringUtils.isNotEmpty(item.getCreateDate())) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
        } else {
            vh.mTvTextDate.setText("");
        }

        // The answer count is written on every bind, with no check for zero.
        vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));

        if (StringUtils.isNotEmpty(item.getModifyDate())) {
            // The update label is joined directly, with no separator, to the friendly_time form of
            // the modify date.
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }
    }

    /**
     * Resolves each child view of the list cell once, when the holder is created, so that binding
     * a recycled row does no view lookups.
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

        public ViewHolder(int viewType, View itemView) {
            super(viewType, itemView);

            this.mTvTextFont = (FontAwesomeText) itemView.findViewById(R.id.text_listitem_font);
            this.mIvTextImage = (ImageView) itemView.findViewById(R.id.text_listitem_image);
            this.mTvTextName = (TextView) itemView.findViewById(R.id.text_listitem_name);
            this.mTvTextContent = (TextView) itemView.findViewById(R.id.text_listitem_content);
            this.mTvTextRemark = (TextView) itemView.findViewById(R.id.text_listitem_remark);
            this.mIvTextUserface = (ImageView) (ImageView) itemView.findViewById(R.id.text_listitem_userface);
            this.mTvTextAuthor = (TextView) itemView.findViewById(R.id.text_listitem_author);
            this.mTvTextDate = (TextView) itemView.findViewById(R.id.text_listitem_date);
            this.mTvTextCommentCount = (TextView) itemView.findViewById(R.id.text_listitem_comment_count);
            this.mTvTextUpdateDate = (TextView) itemView.findViewById(R.id.text_listitem_updatedate);
        }
    }

}
