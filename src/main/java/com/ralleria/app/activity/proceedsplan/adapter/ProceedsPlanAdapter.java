/*
 * Binds proceeds-plan items into a shared comment-style list cell. Each row shows a title, a date
 * line and a money line chosen by form state, the saler's round avatar, the author, the creation
 * date, the reply count and the update time. The cell is inflated from one layout, and the holder
 * looks up its subviews once. onBindItemViewHolder then fills those subviews from the item at the
 * given position in _data, reading every value through getters.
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
import com.ralleria.app.model.entity.view.ProceedsPlanView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class ProceedsPlanAdapter extends RecycleBaseAdapter<ProceedsPlanView> {

    /**
     * Context used for Glide loads and the circle transformation; inflation uses the parent's
     * context instead.
     */
    private Context context;

    public ProceedsPlanAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the cell is not attached to parent at this point.
        return getLayoutInflater(parent.getContext())
                .inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        // Wraps the view in this file's holder so the bind step can cast to it and reach the
        // cached subviews.
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ViewHolder vh = (ViewHolder) holder;

        // _data is the base adapter's item list, indexed directly by the adapter position.
        ProceedsPlanView item = _data.get(position);

        // An empty name falls back to a fixed default title. The second part joins contract and
        // client, so contract A and client B give "A [B]", and a null part is concatenated as the
        // text null.
        CharSequence title = UIHelper.parseTitleAction(StringUtils.isNotEmpty(item.getName())? item.getName():"履约计划", item.getContractName() + " [" + item.getClientName() + "]");

        // A null title from parseTitleAction is shown as empty text.
        vh.mTvTextName.setText(title != null?title:"");

        String content = "", remark = "";
        // Any non-null state adds a bracketed state-name prefix. Content is therefore never empty
        // once a state is set, even for a state that none of the branches below match; in that
        // case remark stays empty and is hidden.
        if (item.getFormState() != null) content += "[" + item.getFormStateName() + "] ";

        // Plan and Cancel show the predicted date and money. Calling equals on the enum constant
        // keeps a null state from throwing. For example, a Plan item gives content "[state name] "
        // + predate label + "：" + preDate.
        if (
                EnumManage.ProceedsPlanEnum.Plan.equals(item.getFormState())
                        || EnumManage.ProceedsPlanEnum.Cancel.equals(item.getFormState())
                ) {
            //plan
            content += AppContext.string(R.string.field_proceedsplan_predate)
                    + "：" + item.getPreDate();
            // Remark is assigned rather than appended, because it starts empty and at most one
            // branch runs.
            remark = AppContext.string(R.string.field_proceedsplan_premoney)
                    + "：" + item.getPreMoney();
        }
        else if (
                EnumManage.ProceedsPlanEnum.Invoice.equals(item.getFormState())
                        || EnumManage.ProceedsPlanEnum.Unfinished.equals(item.getFormState())
                ) {
            //invoice
            content += AppContext.string(R.string.field_proceedsplan_invoicedate)
                    + "：" + item.getInvoiceDate();
            // Invoice and Unfinished share the invoice date and invoice money fields.
            remark = AppContext.string(R.string.field_proceedsplan_invoicemoney)
                    + "：" + item.getInvoiceMoney();
        }
        else if (EnumManage.ProceedsPlanEnum.Finish.equals(item.getFormState()))  {
            //finish
            content += AppContext.string(R.string.field_proceedsplan_realdate)
                    + "：" + item.getRealDate();
            // Finish is the only state that shows the real date and real money fields.
            remark = AppContext.string(R.string.field_proceedsplan_realmoney)
                    + "：" + item.getRealMoney();
        }

        // Visibility is set on both paths, so a holder bound again for another item does not keep
        // the earlier state. A null form state hides both content and remark.
        if (StringUtils.isNotEmpty(content)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(content);
        } else vh.mTvTextContent.setVisibility(View.GONE);

        if (StringUtils.isNotEmpty(remark)) {
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(remark);
        } else vh.mTvTextRemark.setVisibility(View.GONE);

        // 加载头像
        if (StringUtils.isNotEmpty(item.getSalerFace())) {
            // The avatar loads only when a face value exists. The image is center-cropped and cut
            // to a circle, and it is cached on disk for both remote and local sources.
            Glide.with(context)
                    .load(item.getSalerFace())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘缓存策略：缓存远程和本地资源
                    .placeholder(R.drawable.img_circle_placeholder)//占位图
                    .error(R.drawable.ic_default_avatar)//异常时显示图
                    .centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            // With no face value the avatar view is hidden rather than left showing an earlier
            // image.
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        //name
        if (StringUtils.isNotEmpty(item.getSalerName())) vh.mTvTextAuthor.setText(item.getSalerName());
        else vh.mTvTextAuthor.setText("");
        //create date
        if (StringUtils.isNotEmpty(item.getCreateDate())) vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
        else vh.mTvTextDate.setText("");
        //comment
        vh.mTvTextCommentCount.setText(String.valueOf(item.getAnswerCount()));
        //update date
        if (StringUtils.isNotEmpty(item.getModifyDate())) vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
        else vh.mTvTextUpdateDate.setText("");
    }

    /**
     * Caches the cell's subviews, looked up once when the holder is built, so each bind sets them
     * directly. The ids here must exist in the list cell layout inflated above.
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
