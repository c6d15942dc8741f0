/*
 * Detail screen for one product, built on BaseDetailFragment. sendRequestData asks ProductApi for
 * the product named by keyId, parseData turns the JSON answer into a ProductView with its result
 * attached, and fillUI writes that entity into a title and five read-only rows. fillUI uses the
 * view fields that initViews looks up. The detail-changed receiver is switched off, and onResume
 * and onPause report the page's start and end to MobclickAgent under one screen name.
 */
package com.ralleria.app.activity.product.fragment;

import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.ProductApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Shows one product loaded by keyId: name, category, unit price, cost and stock. Its cached copy
 * is stored under the "product_" key prefix.
 */
public class ProductDetailFragment extends BaseDetailFragment<ProductView> {
    private static final String CACHE_KEY_PREFIX = "product_";
    private static final String FORM_SCREEN = "product_detail_screen";
    protected static final String TAG = ProductDetailFragment.class.getSimpleName();

    private TextView mTvTitle;
    private ReadView mRdvProductName;
    private ReadView mRdvProductCategory;
    private ReadView mRdvProductPrice;
    private ReadView mRdvProductCost;
    private ReadView mRdvProductStock;

    @Override
    protected int getLayoutRes() {
        return R.layout.v3_fragment_product_detail;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mRdvProductName = (ReadView) view.findViewById(R.id.read_product_name);
        mRdvProductCategory = (ReadView) view.findViewById(R.id.read_product_category);
        mRdvProductPrice = (ReadView) view.findViewById(R.id.read_product_price);
        mRdvProductCost = (ReadView) view.findViewById(R.id.read_product_cost);
        mRdvProductStock = (ReadView) view.findViewById(R.id.read_product_stock);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected void sendRequestData() {
        // The answer goes to mHandler, a field of the base class, and not to a handler made here.
        ProductApi.getProductDetail(keyId, mHandler);
    }

    /**
     * The answer is {"result":{...},"data":{product}}; the result goes onto the product so the base
     * class can check it.
     */
    @Override
    protected ProductView parseData(String responseData) throws Exception {
        JSONObject json = new JSONObject(responseData);
        // getJSONObject throws if "data" or "result" is missing, and that exception leaves
        // parseData through its throws clause.
        ProductView product = ProductView.parse(json.getJSONObject("data"));
        product.setResult(Result.parse(json.getJSONObject("result")));
        return product;
    }

    @Override
    protected void fillUI() {
        // A name that fails isNotEmpty is replaced by "", and the same string feeds both the title
        // and the name row.
        String name = StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "";
        mTvTitle.setText(name);
        mRdvProductName.setTextValue(name);
        mRdvProductCategory.setTextValue(StringUtils.isNotEmpty(entity.getCategoryName()) ? entity.getCategoryName() : "");
        // Price and cost share product_money_value, so both show in the same money format.
        mRdvProductPrice.setTextValue(AppContext.string(R.string.product_money_value, entity.getPrice()));
        mRdvProductCost.setTextValue(AppContext.string(R.string.product_money_value, entity.getCost()));
        // Stock is shown as the bare number, unlike the list row, which formats it through
        // product_stock_value.
        mRdvProductStock.setTextValue(String.valueOf(entity.getStock()));
    }

    @Override
    protected boolean shouldRegisterDetailChangedReceiver() {
        // Products take no comments, so there is nothing to listen for.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-start call here is matched by the page-end call in onPause under the same
        // FORM_SCREEN name.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
