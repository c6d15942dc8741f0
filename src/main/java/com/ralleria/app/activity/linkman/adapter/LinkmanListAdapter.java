/*
 * Binds LinkmanView items from the model.biz.view package, as loaded by LinkmanListActivity, into
 * the shared comment-style list cell. It reads public fields and builds the avatar address by
 * appending the saler face value as the keyId query value to a fixed file-service URL. Each
 * optional field is either set or hidden or cleared on every bind, so recycled rows never keep an
 * earlier row's values.
 */
package com.ralleria.app.activity.linkman.adapter;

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
import com.ralleria.app.model.biz.view.LinkmanView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class LinkmanListAdapter extends RecycleBaseAdapter<LinkmanView> {

    /**
     * Needed by Glide and by the circular crop transformation.
     */
    private Context context;

    public LinkmanListAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // With a null parent, the root's XML layout params are not applied.
        return getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_common_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);

        ViewHolder vh = (ViewHolder) holder;

        // The row's item comes from the base adapter's _data list at the bound position.
        LinkmanView item = _data.get(position);

        // Name and client name make up the title; a null result becomes empty text.
        CharSequence title = UIHelper.parseTitleAction(item.name, item.clientName);
        vh.mTvTextName.setText(title == null ? "" : title);
        // The remark line is never shown in this list.
        vh.mTvTextRemark.setVisibility(View.GONE);

        // Duty, nickname and mobile are appended only when non-empty: "Manager", "Tom", "555"
        // become "[Manager] Tom 555"; if all three are empty the line is hidden.
        String content = "";
        if (StringUtils.isNotEmpty(item.duty)) {
            content += "[" + item.duty + "] ";
        }
        if (StringUtils.isNotEmpty(item.nickName)) {
            content += item.nickName + " ";
        }
        if (StringUtils.isNotEmpty(item.mobile)) {
            content += item.mobile;
        }
        if (StringUtils.isNotEmpty(content)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(content);
        } else {
            vh.mTvTextContent.setVisibility(View.GONE);
        }


        // The face value is used as the keyId parameter of the file request. Loading shows a
        // circle placeholder, failure shows the default avatar, and the result is cropped to a
        // circle.
        if (StringUtils.isNotEmpty(item.salerFace)) {
            Glide.with(this.context)
                    .load("http://files.example/us/com/file.action?keyId=" + item.salerFace)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new CropCircleTransformation(this.context))
                    .into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else {
            // The avatar must be hidden explicitly, since the holder may be reused from a row that
            // had one.
            vh.mIvTextUserface.setVisibility(View.GONE);
        }

        // An empty saler name clears the author text instead of leaving a recycled value.
        vh.mTvTextAuthor.setText(StringUtils.isNotEmpty(item.salerName) ? item.salerName : "");

        // Creation time is shown in friendly form, or cleared when missing.
        if (StringUtils.isNotEmpty(item.createDate)) {
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.createDate));
        } else {
            vh.mTvTextDate.setText("");
        }
        // The answer count is shown even when zero.
        vh.mTvTextCommentCount.setText(String.valueOf(item.answerCount));
        // Modification time is prefixed with the localized update-time label.
        if (StringUtils.isNotEmpty(item.modifyDate)) {
            vh.mTvTextUpdateDate.setText(
                    AppContext.string(R.string.mark_updatetime) + StringUtils.friendly_time(item.modifyDate));
        } else {
            vh.mTvTextUpdateDate.setText("");
        }
    }


    /**
     * Resolves every cell view once per inflated view, so bind calls only set values.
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
