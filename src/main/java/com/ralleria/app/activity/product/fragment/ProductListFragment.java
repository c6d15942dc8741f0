/*
 * Product list screen with a search bar and a category button, built on BaseRecycleViewFragment.
 * sendRequestData asks for a page of products filtered by dataType, keyId, property and keyword,
 * parseList turns the answer into a ProductViewList, and ProductAdapter draws the rows. Tapping
 * the button fetches the category tree and opens a picker dialog, whose two listeners change keyId
 * and the button label and then call refresh. keyId is the state that the dialog callbacks and the
 * request share, so a picked category is sent with every later request until it is cleared.
 */
package com.ralleria.app.activity.product.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.product.adapter.ProductAdapter;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ProductApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.ProductViewList;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.path.ProductPath;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Searchable product list whose click depends on operateType: 1 opens the product's details, 2
 * returns the product to the caller as extra "ProductView" with RESULT_OK. The button bar picks a
 * product category in ProductCategoryPickDialog; the list then holds that category's products
 * (keyId = the category's id).
 */
public class ProductListFragment extends BaseRecycleViewFragment<ProductViewList, ProductView> {
    protected static final String TAG = "ProductListFragment";

    private static final String CACHE_KEY_PREFIX = "product_list_";

    @Override
    protected boolean showSearchBar() {
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The button starts with the generic category label and a down arrow; the dialog listeners
        // later overwrite its text.
        showButtonBar(R.drawable.tag_arrow_down, R.string.product_category);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_button) {
            // The handler gets the main looper, the thread that owns the views its callbacks
            // change and the dialog they open.
            ProductApi.getProductCategoryJson(new CategoryResponseHandler(getActivity().getMainLooper()));
        }
    }

    /** Shows the category tree; sure lists the picked category's products, clear all products again. */
    private class CategoryResponseHandler extends OperationResponseHandler {

        CategoryResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void onSuccess(int code, String body, Object[] args) throws Exception {
            // The answer can arrive after the fragment has left its activity; with no activity
            // there is nothing to show the dialog in, so the response is dropped.
            if (getActivity() == null) return;
            // Only the "data" array is passed on, written back out as a JSON string for the
            // dialog.
            String json = new JSONObject(body).getJSONArray("data").toString();
            UIHelper.showProductCategoryPickDialog(getActivity(), mTbarButtonText, json, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clear listener resets the tag, the label and keyId together, so the
                    // request made by refresh carries an empty keyId.
                    dialog.dismiss();
                    mTbarButtonText.setTag(null);
                    mTbarButtonText.setText(R.string.product_category);
                    keyId = "";
                    refresh();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The pick is read from the button's text view: its tag supplies keyId and its
                    // trimmed hint becomes the label. A null tag means nothing was picked, so the
                    // dialog only closes and the list stays as it is.
                    if (mTbarButtonText.getTag() != null) {
                        mTbarButtonText.setText(mTbarButtonText.getHint().toString().trim());
                        keyId = mTbarButtonText.getTag().toString();
                        refresh();
                    }
                }
            });
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            // Only a toast is shown; the button text and keyId keep their previous values.
            AppContext.showToastShort(errorMessage);
        }
    }

    @Override
    protected RecycleBaseAdapter<ProductView> getListAdapter() {
        return new ProductAdapter();
    }

    @Override
    protected boolean isNeedListDivider() {
        return true;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected ProductViewList parseList(String response) throws Exception {
        return ProductViewList.parse(response);
    }

    @Override
    protected void sendRequestData() {
        // mCurrentPage comes from the base fragment, so later pages reuse the same filters; a new
        // category takes effect only through the refresh in the dialog listeners.
        ProductApi.getProductList(dataType, mCurrentPage, keyId, property, keyword, mHandler);
    }

    @Override
    protected void onItemClick(View view, int position) {
        // A null item makes the click do nothing.
        ProductView item = mAdapter.getItem(position);
        if (item != null) {
            // Any operateType other than 1 or 2 matches no case, so the click does nothing.
            switch (operateType) {
                case 1:
                    ProductPath.showProductDetail(getActivity(), item.getId(), getViewLocation(view));
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra("ProductView", item);
                    // setResult comes before finish, so the result is in place when the activity
                    // closes.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
            }
        }
    }

    private static final String FORM_SCREEN = "product_list_screen";

    @Override
    public void onResume() {
        super.onResume();
        // Same paired page-start and page-end reporting as the detail screen, under this list's
        // own screen name.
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
