/*
 * Binds biz-model proceeds-plan items into the same shared comment-style list cell, reading their
 * public fields directly instead of through getters. The holder caches the cell's subviews.
 * onBindItemViewHolder picks the date and money fields by form state and builds the title from
 * name, contract and client. It loads the saler avatar by appending the stored face key to a fixed
 * file-service address. Unlike ProceedsPlanAdapter, there is no default title, and the state label
 * comes from the state's value().
 */
package com.ralleria.app.activity.proceedsplan.adapter;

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
import com.ralleria.app.model.biz.view.ProceedsPlanView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class ProceedsPlanListAdapter extends RecycleBaseAdapter<ProceedsPlanView> {

    /**
     * Context used for Glide loads and the circle transformation; inflation uses the parent's
     * context.
     */
    private Context context;

    public ProceedsPlanListAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the cell is not attached to parent here.
        return getLayoutInflater(parent.getContext())
                .inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        // Wraps the view in this file's holder so the bind step can cast to it.
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ViewHolder vh = (ViewHolder) holder;

        // _data is the base adapter's item list, indexed directly by the adapter position.
        ProceedsPlanView item = _data.get(position);

        // The name is passed as it is, with no default when empty. Contract and client join as
        // "contract [client]", and a null part becomes the text null.
        CharSequence title = UIHelper.parseTitleAction(item.name, item.contractName + " [" + item.clientName + "]");

        // A null title from parseTitleAction is shown as empty text.
        vh.mTvTextName.setText(title != null?title:"");

        String content = "", remark = "";
        // The bracketed prefix uses formState.value(), so any non-null state makes content
        // non-empty even when no branch below matches.
        if (item.formState != null) content += "[" + item.formState.value() + "] ";

        // Plan and Cancel show the predicted date and money. equals is called on the constant, so
        // a null state falls through every branch and both lines end up hidden.
        if (
                EnumManage.ProceedsPlanEnum.Plan.equals(item.formState)
                        || EnumManage.ProceedsPlanEnum.Cancel.equals(item.formState)
                ) {
            //plan
            content += AppContext.string(R.string.field_proceedsplan_predate)
                    + "：" + item.preDate;
            // Remark is assigned, not appended, since it starts empty and at most one branch runs.
            remark = AppContext.string(R.string.field_proceedsplan_premoney)
                    + "：" + item.preMoney;
        }
        else if (
                EnumManage.ProceedsPlanEnum.Invoice.equals(item.formState)
                        || EnumManage.ProceedsPlanEnum.Unfinished.equals(item.formState)
                ) {
            //invoice
            content += AppContext.string(R.string.field_proceedsplan_invoicedate)
                    + "：" + item.invoiceDate;
            // Invoice and Unfinished share the invoice date and invoice money fields.
            remark = AppContext.string(R.string.field_proceedsplan_invoicemoney)
                    + "：" + item.invoiceMoney;
        }
        else if (EnumManage.ProceedsPlanEnum.Finish.equals(item.formState))  {
            //finish
            content += AppContext.string(R.string.field_proceedsplan_realdate)
                    + "：" + item.realDate;
            // Finish is the only state that shows the real date and real money fields.
            remark = AppContext.string(R.string.field_proceedsplan_realmoney)
                    + "：" + item.realMoney;
        }

        // Visibility is set on both paths, so a holder bound again for another item does not keep
        // the earlier state.
        if (StringUtils.isNotEmpty(content)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(content);
        } else vh.mTvTextContent.setVisibility(View.GONE);

        if (StringUtils.isNotEmpty(remark)) {
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(remark);
        } else vh.mTvTextRemark.setVisibility(View.GONE);

        // 加载头像
        if (StringUtils.isNotEmpty(item.salerFace)) {
            // salerFace holds a key, not a full address. It is appended as the keyId query value
            // of a fixed file endpoint, and the result is cached on disk and cropped to a circle.
            Glide.with(context)
                    .load("http://app.example/files/file.action?keyId=" + item.salerFace)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘缓存策略：缓存远程和本地资源
                    .placeholder(R.drawable.img_circle_placeholder)//占位图
                    .error(R.drawable.ic_default_avatar)//异常时显示图
                    .centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            // With no face key the avatar view is hidden rather than left showing an earlier
            // image.
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        //name
        vh.mTvTextAuthor.setText(StringUtils.isNotEmpty(item.salerName)? item.salerName:"");
        //create date
        if (StringUtils.isNotEmpty(item.createDate)) vh.mTvTextDate.setText(StringUtils.friendly_time(item.createDate));
        else vh.mTvTextDate.setText("");
        //comment
        vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));
        //update date
        if (StringUtils.isNotEmpty(item.modifyDate)) vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.modifyDate));
        else vh.mTvTextUpdateDate.setText("");
    }

    /**
     * Caches the cell's subviews, looked up once per holder. The ids must exist in the list cell
     * layout inflated above.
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
        public TextView mTvTextCommentCount;//回复
        public TextView mTvTextUpdateDate;

        public ViewHolder(int viewType, View view) {
            super(viewType, view);

            this.mTvTextFont = (FontAwesomeText) view.findViewById(R.id.text_listitem_font);
            this.mIvTextImage = (ImageView) view.findViewById(R.id.text_listitem_image);

            this.mTvTextName = (TextView) view.findViewById(R.id.text_listitem_name);
            this.mTvTextContent = (TextView) view.findViewById(R.id.text_listitem_content);
            this.mTvTextRemark = (TextView) view.findViewById(R.id.text_listitem_remark);

            this.mIvTextUserface = (ImageView) view.findViewById(R.id.text_listitem_userface);
            this.mTvTextAuthor = (TextView) view.findViewById(R.id.text_listitem_author);
            this.mTvTextDate = (TextView) view.findViewById(R.id.text_listitem_date);
            this.mTvTextCommentCount = (TextView) view.findViewById(R.id.text_listitem_comment_count);
            this.mTvTextUpdateDate = (TextView) view.findViewById(R.id.text_listitem_updatedate);
        }
    }
}
