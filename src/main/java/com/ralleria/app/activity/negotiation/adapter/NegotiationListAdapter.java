/*
 * Binds NegotiationView items from the business view model, read through public fields, into rows
 * of the same comment-style cell layout; NegotiationListActivity uses this adapter.
 * RecycleBaseAdapter calls onCreateItemView to inflate a row, onCreateItemViewHolder to wrap it in
 * the private ViewHolder, and onBindItemViewHolder to fill it from _data. Each optional field is
 * shown, hidden or blanked so recycled rows do not carry old values in the views it fills. Unlike
 * a plain URL, the creator avatar is a key that is appended to a fixed file address before Glide
 * loads it.
 */
package com.ralleria.app.activity.negotiation.adapter;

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
import com.ralleria.app.model.biz.view.NegotiationView;
import com.ralleria.app.model.easy.UserEasy;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class NegotiationListAdapter extends RecycleBaseAdapter<NegotiationView> {

    /**
     * Context for Glide and the circle transformation; row inflation uses the parent's context.
     */
    private Context context;

    public NegotiationListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // The null parent means the XML root's layout parameters are dropped.
        return getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        // The downcast relies on onCreateItemViewHolder always returning this class's ViewHolder.
        super.onBindItemViewHolder(holder, position);
        ViewHolder vh = (ViewHolder) holder;

        NegotiationView item = _data.get(position);

        // ismycase decides whether the font icon is visible; the icon text is set each time so a
        // recycled row always shows the right glyph.
        if (item.ismycase) {
            vh.mTvTextFont.setVisibility(View.VISIBLE);
            vh.mTvTextFont.setText(R.string.fa_user);
        } else {
            vh.mTvTextFont.setVisibility(View.GONE);
        }

        // The name and client name go through parseTitleAction; a null result clears the view.
        CharSequence text = UIHelper.parseTitleAction(item.name, item.clientName);
        vh.mTvTextName.setText(text == null ? "" : text);

        // Concatenated from optional parts: "[way] " then the start-time label and value. For
        // example, way W and start time T give "[W] <label>：T"; if both are empty the content line
        // is hidden.
        String remark = "";
        if (StringUtils.isNotEmpty(item.wayName)) {
            remark += "[" + item.wayName + "] ";
        }
        if (StringUtils.isNotEmpty(item.startTime)) {
            remark += AppContext.string(R.string.field_negotiation_starttime) + "：" + item.startTime;
        }

        if (StringUtils.isNotEmpty(remark)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(remark);
        } else {
            vh.mTvTextContent.setVisibility(View.GONE);
        }

        // Names come from UserEasy.getNameList and are joined with a comma and space; a null or
        // empty visitMan hides the line.
        if (item.visitMan != null && item.visitMan.size() > 0) {
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(AppContext.string(R.string.field_negotiation_visitman) + "：" + StringUtils.toString(UserEasy.getNameList(item.visitMan), ", "));
        } else {
            vh.mTvTextRemark.setVisibility(View.GONE);
        }

        // createrFace is a key sent as the keyId query value of a fixed file address. The result
        // is cached on disk in every form and drawn as a centre-cropped circle, with a placeholder
        // while loading and a default avatar on error.
        if (StringUtils.isNotEmpty(item.createrFace)) {
            Glide.with(context)
                    .load("http://app.example/com/file.action?keyId=" + item.createrFace)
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

        // Blank text is set on missing values so recycled rows do not keep the previous author or
        // date.
        if (StringUtils.isNotEmpty(item.createrName)) {
            vh.mTvTextAuthor.setText(item.createrName);
        } else {
            vh.mTvTextAuthor.setText("");
        }
        if (StringUtils.isNotEmpty(item.createDate)) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.createDate));
        } else {
            vh.mTvTextDate.setText("");
        }
        // The int answerCount is converted to text for the comment-count view.
        vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));

        // The update time gets its label prefix, and friendly_time turns the date into relative
        // text.
        if (StringUtils.isNotEmpty(item.modifyDate)) {
            vh.mTvTextUpdateDate.setText(AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.modifyDate));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }
    }

    /**
     * Finds each child view once, when the row is created, so binding reuses the references.
     */
    private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
        public ViewHolder(int viewType, View itemView) {
            super(viewType, itemView);
            this.mTvTextFont = (FontAwesomeText) itemView.findViewById(R.id.text_listitem_font);
            this.mIvTextImage = (ImageView) itemView.findViewById(R.id.text_listitem_image);
            this.mTvTextName = (TextView) itemView.findViewById(R.id.text_listitem_name);
            this.mTvTextContent = (TextView) itemView.findViewById(R.id.text_listitem_content);
            this.mTvTextRemark = (TextView) itemView.findViewById(R.id.text_listitem_remark);

            this.mIvTextUserface = (ImageView) itemView.findViewById(R.id.text_listitem_userface);
            this.mTvTextAuthor = (TextView) itemView.findViewById(R.id.text_listitem_author);
            this.mTvTextDate = (TextView) itemView.findViewById(R.id.text_listitem_date);
            this.mTvTextCommentCount = (TextView) itemView.findViewById(R.id.text_listitem_comment_count);
            this.mTvTextUpdateDate = (TextView) itemView.findViewById(R.id.text_listitem_updatedate);
        }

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
    }
}
