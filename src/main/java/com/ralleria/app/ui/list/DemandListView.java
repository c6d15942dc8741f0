/*
 * Shows demand entries as rows in this vertical LinearLayout, using the same row layout as the
 * contract detail list. For each non-null demand, addListItem inflates a row and writes the
 * product name and five quantity or money figures. It then tags the row with the demand and hooks
 * up the caller's click listener.
 */
package com.ralleria.app.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.model.entity.Demand;

import java.util.List;

public class DemandListView extends LinearLayout {
    public DemandListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DemandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public DemandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rows accumulate across calls, since nothing is removed first. A null list does nothing and
     * null entries are skipped. The title line reads the product's name unconditionally, so every
     * non-null demand needs a non-null product.
     */
    public final void addListItem(OnClickListener onClickListener, List<Demand> list) {
        if (list != null) {
            Context context = getContext();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Demand item = list.get(i);
                if (i + 1 < count) {
                    Demand nextItem = list.get(i + 1);
                }
                if (item != null) {
                    View datalistItemView = inflate(context, R.layout.v2_view_demandlist_item, null);
                    ImageView mIvIcon = (ImageView) datalistItemView.findViewById(R.id.table_icon);
                    TextView mTvTableTitle = (TextView) datalistItemView.findViewById(R.id.table_title);
                    TextView mTvTableNum = (TextView) datalistItemView.findViewById(R.id.table_num);
                    TextView mTvTableCost = (TextView) datalistItemView.findViewById(R.id.table_cost);
                    TextView mTvTableTotalCost = (TextView) datalistItemView.findViewById(R.id.table_totalcost);
                    TextView mTvTablePrice = (TextView) datalistItemView.findViewById(R.id.table_price);
                    TextView mTvTableTotalPrice = (TextView) datalistItemView.findViewById(R.id.table_totalprice);

                    // The tag is how one shared listener maps a tapped row back to its Demand.
                    datalistItemView.setTag(item);
                    mTvTableTitle.setText(item.getProduct().getName());
                    // With "%,.2f", a quantity of 3 becomes "3.00" and 12500 becomes "12,500.00"
                    // in a locale using comma grouping. The totals omit the label and keep only
                    // the currency sign.
                    mTvTableNum.setText(String.format("件数:%,.2f", item.getNum()));
                    mTvTableCost.setText(String.format("成本:￥%,.2f", item.getCost()));
                    mTvTableTotalCost.setText(String.format("￥%,.2f", item.getTotalCost()));
                    mTvTablePrice.setText(String.format("单价:￥%,.2f", item.getPrice()));
                    mTvTableTotalPrice.setText(String.format("￥%,.2f", item.getTotalPrice()));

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
