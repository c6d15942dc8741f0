/*
 * Builds a vertical list of tappable rows, one per business entry, inside this LinearLayout.
 * Callers pass a click listener and a list to addListItem. For each non-null item it inflates a
 * row layout and fills the first text line with a numbered title. It also stores the item as the
 * row's tag, so the shared listener can tell rows apart.
 */
package com.ralleria.app.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.model.entity.view.BusinessView;
import com.ralleria.app.utils.StringUtils;

import java.util.List;

public class BusinessListView extends LinearLayout {
    public BusinessListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BusinessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Appends rows without clearing existing children, so a second call adds a fresh block
     * numbered again from 1. A null list adds nothing. A null entry is skipped but still uses up
     * its number, so the rows may read 1 then 3.
     */
    public final void addListItem(OnClickListener onClickListener, List<BusinessView> list) {
        if (list != null) {
            Context context = getContext();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                BusinessView item = list.get(i);
                if (i + 1 < count) {
                    BusinessView nextItem = list.get(i + 1);
                }
                if (item != null) {
                    View datalistItemView = inflate(context,
                            R.layout.v2_view_beanlist_item, null);
                    TextView mTvTableLeftText = (TextView) datalistItemView
                            .findViewById(R.id.table_left_text);
                    TextView mTvTableLeftText2 = (TextView) datalistItemView
                            .findViewById(R.id.table_left_text_2);
                    TextView mTvTableLeftText3 = (TextView) datalistItemView
                            .findViewById(R.id.table_left_text_3);
                    TextView mTvTableRightText = (TextView) datalistItemView
                            .findViewById(R.id.table_right_text);
                    ImageView mIvIcon = (ImageView) datalistItemView
                            .findViewById(R.id.table_iconView);
                    ImageView mIvTableRightImage = (ImageView) datalistItemView
                            .findViewById(R.id.table_right_image);
                    ImageView mIvTableArrow = (ImageView) datalistItemView
                            .findViewById(R.id.table_arrow);
                    mTvTableLeftText.setVisibility(View.VISIBLE);
                    // The title is the number, then an optional bracketed step name, then the
                    // name. Index 0 with step "Check" and name "Plan" gives "1、【Check】Plan"; with
                    // an empty step name it gives "1、Plan".
                    String title = (i + 1) + "、";
                    if (StringUtils.isNotEmpty(item.getStepName())) {
                        title += "【" + item.getStepName() + "】";
                    }
                    title += item.getName();

                    mTvTableLeftText.setText(title);
                    // The listener receives only the clicked View, so it recovers the item from
                    // this tag.
                    datalistItemView.setTag(item);
                    mIvTableArrow.setVisibility(View.VISIBLE);

                    if (onClickListener != null) {
                        datalistItemView.setOnClickListener(onClickListener);
                    }
                    datalistItemView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.table_top_selector));
                    datalistItemView.setMinimumHeight(70);

                    addView(datalistItemView);
                }
            }
        }
    }
}
