/*
 * Builds product list rows for a recycler adapter: each row is inflated from v3_list_cell_product,
 * its four text views are looked up once in the holder, and binding fills them from the
 * ProductView at that position. The category line is hidden when the product has none, and price
 * and stock are formatted through string resources.
 */
package com.ralleria.app.activity.product.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.utils.StringUtils;

/**
 * Product rows: the name, the category, the unit price and the stock.
 */
public class ProductAdapter extends RecycleBaseAdapter<ProductView> {

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return getLayoutInflater(parent.getContext()).inflate(R.layout.v3_list_cell_product, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        // onBindItemViewHolder casts every holder to this file's ViewHolder, so each holder must
        // be created here.
        return new ViewHolder(viewType, view);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ViewHolder vh = (ViewHolder) holder;
        ProductView item = getItem(position);
        vh.mTvName.setText(item.getName());
        // Set in both branches because row holders are reused.
        if (StringUtils.isNotEmpty(item.getCategoryName())) {
            vh.mTvCategory.setVisibility(View.VISIBLE);
            vh.mTvCategory.setText(item.getCategoryName());
        } else {
            vh.mTvCategory.setVisibility(View.GONE);
        }
        // The raw price and stock go to their string resources as format arguments, so the number
        // layout is set by those resources and not by this code.
        vh.mTvPrice.setText(AppContext.string(R.string.product_price_value, item.getPrice()));
        vh.mTvStock.setText(AppContext.string(R.string.product_stock_value, item.getStock()));
    }

    private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
        TextView mTvName;
        TextView mTvCategory;
        TextView mTvPrice;
        TextView mTvStock;

        public ViewHolder(int viewType, View view) {
            super(viewType, view);
            // The lookups run once per holder, so binding a reused row needs no further
            // findViewById calls.
            mTvName = (TextView) view.findViewById(R.id.product_listitem_name);
            mTvCategory = (TextView) view.findViewById(R.id.product_listitem_category);
            mTvPrice = (TextView) view.findViewById(R.id.product_listitem_price);
            mTvStock = (TextView) view.findViewById(R.id.product_listitem_stock);
        }
    }
}
