package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.R;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.SimpleBackPage;

/**
 * 
* Class   name: ProductPath
* Description: 产品路径管理
 */
public class ProductPath extends BasePath {
    /**
     * 方法: 产品详情
     *
     * @param context
     * @param keyId
     */
    public static void showProductDetail(Activity context, String keyId, int[] startingLocation) {

        // Only keyId is sent. Unlike the other detail pages, no dialog flag is included.
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        showDetail(context, DetailPage.PRODUCT_READ, arg, startingLocation);
    }

    /**
     * 
     * 方法: 产品列表(默认显示产品名称列查询)
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     */
    public static void showProductList(Activity context, int type, int operateType, int[] startingLocation) {
        // The default search column is "name" with an empty keyword and the product-name hint.
        showProductList(context, type, operateType,
                "name", "", context.getString(R.string.hint_search_product_name), startingLocation);
    }

    /**
     * 
     * 方法: 产品列表
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText      搜索的提示文字
     */
    public static void showProductList(Activity context, int type, int operateType, String property, String keyword, String hintText, int[] startingLocation) {
        Bundle arg = new Bundle();
        // The product list is never filtered by a parent record, so keyId is always empty.
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
        showSimpleBack(context, SimpleBackPage.PRODUCT_LIST, arg, startingLocation);
    }
    /**
     * 
     * 方法: 单选 产品列表
     *      (operateType为选择产品)
     * @param fragment
     * @param requestCode
     * @param type      数据类型
     */
    public static void showProductSinglePickListForResult(Fragment fragment, int requestCode, int type, int[] startingLocation) {
        // fragment.getResources() needs the fragment attached to an activity; otherwise it throws
        // before anything opens.
        showProductSinglePickListForResult(fragment,requestCode, type,
                "name", "", fragment.getResources().getString(R.string.hint_search_product_name), startingLocation);
    }

    /**
     * 
     * 方法: 单选 产品列表
     *      (operateType为选择产品)
     * @param fragment
     * @param requestCode
     * @param type      数据类型
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText      搜索的提示文字
     */
    public static void showProductSinglePickListForResult(Fragment fragment, int requestCode, int type, String property, String keyword, String hintText, int[] startingLocation) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        // The operate type is fixed at 2, the value the method comment describes as selecting a
        // product; callers cannot change it.
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 2);
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
        // This opens the same PRODUCT_LIST page as showProductList. Only the operate type and the
        // result delivery differ.
        showSimpleBackForResult(fragment,requestCode, SimpleBackPage.PRODUCT_LIST, arg, startingLocation);
    }
}
