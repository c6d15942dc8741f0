package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.URLs;

/**
 * Static wrappers for the product endpoints: list, detail and the category tree.
 */
public class ProductApi extends BaseApi {

    /**
     * 获取产品列表, paged and narrowed by property and keyword like the other lists
     */
    public static void getProductList(int catalog, int pageIndex, String keyId, String property, String keyword,
                                      AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", DEF_PAGE_SIZE);
        params.put("keyId", keyId);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);
        getResult(URLs.PRODUCT_LIST, params, handler);
    }

    /**
     * 获取产品详情
     */
    public static void getProductDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);
        getResult(URLs.PRODUCT_DETAIL, params, handler);
    }

    /**
     * 获取产品分类 as the tree ProductCategoryPickDialog reads: data = [{"id","name","children":[...]}]
     */
    public static void getProductCategoryJson(AsyncHttpResponseHandler handler) {
        getResult(URLs.PRODUCTCATEGORY_LIST, new RequestParams(), handler);
    }
}
