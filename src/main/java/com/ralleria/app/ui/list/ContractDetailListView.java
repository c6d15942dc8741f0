/*
 * Renders contract line items as stacked rows inside this vertical LinearLayout. addListItem
 * inflates one row layout per non-null detail and fills in the title, quantity, cost, unit price
 * and the two totals. It then tags the row with its detail and attaches the caller's listener,
 * which reads the tag to know which line was tapped.
 */
package com.ralleria.app.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.model.entity.ContractDetail;

import java.util.List;

public class ContractDetailListView extends LinearLayout {
    public ContractDetailListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ContractDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ContractDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Adds to the existing children rather than replacing them. A null list is ignored and null
     * entries are skipped. Each non-null detail must have a non-null product, because its name is
     * read unconditionally.
     */
    public final void addListItem(OnClickListener onClickListener, List<ContractDetail> list) {
        if (list != null) {
            Context context = getContext();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ContractDetail item = list.get(i);
                if (i + 1 < count) {
                    ContractDetail nextItem = list.get(i + 1);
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

                    datalistItemView.setTag(item);
                    mTvTableTitle.setText(item.getProduct().getName());
                    // Each "%,.2f" format uses the default locale with digit grouping and two
                    // decimals, so 1234.5 shows as "1,234.50" where commas group digits. The
                    // labelled fields carry a text prefix, while the two totals show only the
                    // currency sign.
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
                    // Minimum height is given in raw pixels, not density-independent units.
                    datalistItemView.setMinimumHeight(70);

                    addView(datalistItemView);
                }
            }
        }
    }
}
