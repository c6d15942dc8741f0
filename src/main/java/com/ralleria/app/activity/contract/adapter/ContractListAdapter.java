/*
 * Shows contract records as rows of a list built on RecycleBaseAdapter, reading ContractView's
 * public fields directly rather than through getters. The base adapter inflates the shared
 * comment-style cell through onCreateItemView and wraps it through onCreateItemViewHolder.
 * onBindItemViewHolder then fills the title, a status and sign-time line, the balance, the saler
 * avatar and name, the dates and the answer count. The avatar value is treated as an identifier
 * and turned into a download address before Glide loads it.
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
import com.ralleria.app.model.biz.view.ContractView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class ContractListAdapter extends RecycleBaseAdapter<ContractView> {

    /**
     * Used for Glide and the circle transformation; the layout is inflated with the parent's
     * context.
     */
    private Context context;

    public ContractListAdapter(Context context) {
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
        // The cast is valid because onCreateItemViewHolder only returns this class's ViewHolder.
        ViewHolder vh = (ViewHolder) holder;

        ContractView item = _data.get(position);

        // A null title from parseTitleAction is replaced with empty text so the view never shows
        // stale content.
        CharSequence tmpCharSequence = UIHelper.parseTitleAction(
                item.name, item.clientName);

        vh.mTvTextName.setText(tmpCharSequence == null ? "" : tmpCharSequence);

        // Builds "[state] " followed by the labelled sign time, skipping each empty part. With a
        // sign time but no state, only the label, a full-width colon and the time remain. With
        // both empty, the view is set to GONE.
        String content = "";
        content = StringUtils.isNotEmpty(item.proceedsStateName) ? (content + "[" + item.proceedsStateName + "] ") : content;
        content = StringUtils.isNotEmpty(item.signTime) ? (content + AppContext.string(R.string.field_contract_signtime) + "：" + item.signTime) : content;
        // Visibility is set in both branches because rows are recycled and must not inherit an
        // earlier row's state.
        if(StringUtils.isNotEmpty(content)){
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(content);
        }else{
            vh.mTvTextContent.setVisibility(View.GONE);
        }

        // A balance of zero or less hides the remark, and a positive balance shows it after its
        // label.
        if(item.balanceMoney > 0){
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(AppContext.string(R.string.field_contract_balancemoney) + "：" + item.balanceMoney);
        }else{
            vh.mTvTextRemark.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(item.salerFace)) {
            // The saler face value is appended as the keyId query parameter of a fixed file
            // address, and the result is the URL Glide loads.
            String userfaceUrl = "http://app.example/us/com/file.action?keyId=" + item.salerFace;

            // The load caches all forms on disk, shows a circular placeholder while loading, uses
            // the default avatar on failure, and crops the image to a circle.
            Glide.with(context).load(userfaceUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        // An empty name is written as "" so a recycled row does not keep the previous author.
        vh.mTvTextAuthor.setText(StringUtils.isNotEmpty(item.salerName) ? item.salerName : "");

        if (StringUtils.isNotEmpty(item.createDate)) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.createDate));
        } else {
            vh.mTvTextDate.setText("");
        }

        // The answer count is rendered as a decimal string on every bind.
        vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));

        if (StringUtils.isNotEmpty(item.modifyDate)) {
            // The update-time label is prefixed with no separator, and an empty modify date clears
            // the text.
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.modifyDate));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }
    }

    /**
     * Looks up every child of the list cell once per holder, so binding only sets values.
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
