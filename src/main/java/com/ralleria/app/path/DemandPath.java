/*
 * Opens the demand input page as a hosted page that returns a result to the calling Fragment, in
 * new or edit mode. The two public methods set operate to 0 or 1 and choose whether to pass a
 * product id or a whole Demand. The shared helper then builds the bundle for
 * showSimpleBackForResult.
 */
package com.ralleria.app.path;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.model.entity.Demand;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

/**
 * 需求路径类
 */
public class DemandPath extends BasePath {

    /**
     * 打开新建对话框
     */
    public static void showDemandInputNewForResult(Fragment fragment, int requestCode, String productId, int[] startingLocation) {
        // New mode passes no Demand and an optional product id.
        showDemandInputForResult(fragment, requestCode, 0, null, productId, startingLocation);
    }

    /**
     * 打开修改对话框
     */
    public static void showDemandInputUpdateForResult(Fragment fragment, int requestCode, Demand demand, int[] startingLocation) {
        // Edit mode passes the Demand object itself rather than an id.
        showDemandInputForResult(fragment, requestCode, 1, demand, "", startingLocation);
    }

    private static void showDemandInputForResult(Fragment fragment, int requestCode, int operate, Demand demand, String productId, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operate);
        // The Demand is added only when non-null, and an empty productId is skipped, so a new-mode
        // bundle lacks the demand key entirely.
        if (demand != null) {
            bundle.putSerializable("BUNDLE_KEY_DISPLAY_DEMAND", demand);
        }
        if (StringUtils.isNotEmpty(productId)) {
            bundle.putString("BUNDLE_KEY_DISPLAY_PRODUCTID", productId);
        }

        showSimpleBackForResult(fragment, requestCode, SimpleBackPage.DEMAND_INPUT, bundle, startingLocation);
    }


}
