/*
 * Shows NegotiationView records as rows of a pickable list with a checkbox per row. getRealView
 * reuses or inflates a row and keeps its child views in a ViewHolder stored as the row's tag. It
 * fills in the title, a way and start-time line, visitor names, the saler's avatar and name, and
 * the created and modified times. The checkbox is set from the item's flag on every bind. A tap
 * asks the optional OnItemClickListener first and toggles the checkbox only if that listener
 * allows it.
 */
package com.ralleria.app.activity.negotiation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.ListBaseAdapter;
import com.ralleria.app.model.entity.view.NegotiationView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 洽谈
 */
public class NegotiationPickAdapter extends ListBaseAdapter<NegotiationView> {
    private Context context;
    private OnItemClickListener onItemClickListener;

    public NegotiationPickAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // A recycled row that has no ViewHolder tag is treated like a missing one, so a fresh row
        // is inflated for it.
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_common_pick, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }

        //绑定数据
        NegotiationView item = _data.get(position);

        // A null title from parseTitleAction is shown as empty text.
        CharSequence title = UIHelper.parseTitleAction(item.getSubject(), item.getClientName());
        vh.mTvTextName.setText((title == null) ? "" : title);

        // The extra line is built from the optional parts, e.g. way "Phone" and start time "10:00"
        // give "[Phone] " plus the start-time label, "：" and "10:00". When both parts are empty
        // the line is hidden.
        String ext = "";
        if (StringUtils.isNotEmpty(item.getWayName()))
            ext += "[" + item.getWayName() + "] ";
        if (StringUtils.isNotEmpty(item.getStartTime())) {
            ext += AppContext.string(R.string.field_negotiation_starttime) + "：" + item.getStartTime();
        }

        if (StringUtils.isNotEmpty(ext)) {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mTvTextContent.setText(ext);
        } else vh.mTvTextContent.setVisibility(View.GONE);

        // Visitor names are joined with ", " after the label, and the line is hidden when the list
        // is null or empty.
        if (item.getVisitMan() != null && item.getVisitMan().size() > 0) {
            vh.mTvTextRemark.setVisibility(View.VISIBLE);
            vh.mTvTextRemark.setText(AppContext.string(R.string.field_negotiation_visitman) + "：" + StringUtils.toString(UserEasyView.getNames(item.getVisitMan()), ", "));
        } else {
            vh.mTvTextRemark.setVisibility(View.GONE);
        }

        // An empty avatar URL hides the image view. Otherwise Glide shows a circle placeholder
        // while loading, the default avatar on error, and a circle-cropped image on success.
        if (StringUtils.isNotEmpty(item.getSalerFace())) {
            Glide.with(context).load(item.getSalerFace()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop().transform(new CropCircleTransformation(context)).into(vh.mIvTextUserface);
            vh.mIvTextUserface.setVisibility(View.VISIBLE);
        } else vh.mIvTextUserface.setVisibility(View.GONE);
        // Each text field is set to "" when its value is empty, so a recycled row keeps no text
        // from the item it showed before.
        if (StringUtils.isNotEmpty(item.getSalerName())) {
            vh.mTvTextAuthor.setText(item.getSalerName());
        } else vh.mTvTextAuthor.setText("");
        if (StringUtils.isNotEmpty(item.getCreateDate()))
            vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
        else vh.mTvTextDate.setText("");
        if (StringUtils.isNotEmpty(item.getModifyDate()))
            vh.mTvTextUpdateDate.setText(parent.getResources().getString(R.string.mark_updatetime) + StringUtils.friendly_time(item.getModifyDate()));
        else vh.mTvTextUpdateDate.setText("");

        // Only a flag of exactly 1 counts as checked. Toggling on tap changes just the view, so
        // the next bind resets the box from the item's flag unless the listener updates that flag.
        vh.mCbTextChecked.setVisibility(View.VISIBLE);
        vh.mCbTextChecked.setChecked(item.getFlag() == 1);

        final CheckBox currentCheckBox = vh.mCbTextChecked;
        // A new listener is attached on every bind, so it uses this row's position and checkbox.
        // The item is read from _data again when the tap happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, every tap toggles the checkbox.
                boolean flag = true;
                if (onItemClickListener != null)
                    flag = onItemClickListener.onClickListener(position, _data.get(position), currentCheckBox.isChecked());
                if (flag)
                    currentCheckBox.toggle();
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The listener receives the checked state before the toggle, and returning false stops the
     * toggle.
     */
    public interface OnItemClickListener {
        boolean onClickListener(int position, NegotiationView item, boolean isChecked);
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them without
     * calling findViewById again.
     */
    private static class ViewHolder {
        public ImageView mIvTextImage;
        public TextView mTvTextName;
        public TextView mTvTextContent;
        public TextView mTvTextRemark;
        public ImageView mIvTextUserface;
        public TextView mTvTextAuthor;
        public TextView mTvTextDate;
        public TextView mTvTextUpdateDate;
        public CheckBox mCbTextChecked;

        public ViewHolder(View rootView) {
            mIvTextImage = (ImageView) rootView
                    .findViewById(R.id.text_listitem_image);
            mTvTextName = (TextView) rootView.findViewById(R.id.text_listitem_name);
            mTvTextContent = (TextView) rootView.findViewById(R.id.text_listitem_content);
            mTvTextRemark = (TextView) rootView.findViewById(R.id.text_listitem_remark);
            mIvTextUserface = (ImageView) rootView
                    .findViewById(R.id.text_listitem_userface);
            mTvTextAuthor = (TextView) rootView.findViewById(R.id.text_listitem_author);
            mTvTextDate = (TextView) rootView
                    .findViewById(R.id.text_listitem_date);
            mTvTextUpdateDate = (TextView) rootView.findViewById(R.id.text_listitem_updatedate);
            mCbTextChecked = (CheckBox) rootView.findViewById(R.id.text_listitem_checked);
        }
    }
}
