/*
 * Builds the Bundles and Intents that open contract screens: the input form in new or edit mode,
 * the table and read-only detail views, the searchable list, the tabbed list, and a standalone
 * list activity. The public entry points fill in defaults and funnel into a few overloads. Those
 * overloads write string-keyed extras and hand the page id, bundle and optional start location to
 * showInput, showDetail or showSimpleBack from BasePath. The target screens look these extras up
 * by key string, so each key here must match the one the receiving page reads.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralleria.app.R;
import com.ralleria.app.activity.contract.activity.ContractListActivity;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

/**
 * 合同路径类
 * <br/><br/>
 * （1）输入页面链接；<br/>
 * （2）详情页面链接；<br/>
 * （3）列表页面链接。
 */
public class ContractPath extends BasePath {

    /**
     * 打开新建对话框
     *
     * @param businessId 关联商机Id
     */
    @Deprecated
    public static void showContractInputNew(Activity activity, String businessId) {
        // Operate 0 is new mode: the edit id is left empty and the business id, if given, is
        // linked to the new contract.
        showContractInput(activity, 0, "", businessId);
    }

    /**
     * 打开修改对话框
     *
     * @param modifyId 编辑Id
     */
    public static void showContractInputUpdate(Activity activity, String modifyId) {
        // Operate 1 is edit mode for modifyId, with no business id linked.
        showContractInput(activity, 1, modifyId, "");
    }

    private static void showContractInput(Activity activity, int operate, String modifyId, String businessId) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", modifyId);
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operate);
        // A null or empty businessId is stored as "", so this key always holds a string.
        bundle.putString("BUNDLE_KEY_DISPLAY_BUSINESSID", StringUtils.isNotEmpty(businessId) ? businessId : "");

        showInput(activity, InputPage.CONTRACT_INPUT, 1, bundle);
    }

    /**
     * 展示合同表格页面
     */
    public static void showContractTable(Activity activity, String contractId, int[] startingLocation) {
        // Delegates with isShowDialog set to false.
        showContractTable(activity, contractId, false, startingLocation);
    }

    /**
     * 展示合同表格页面
     */
    public static void showContractTable(Activity activity, String contractId, boolean isShowDialog, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", contractId);
        // The flag is written even when false, so the key is always present in the bundle.
        bundle.putBoolean("BUNDLE_KEY_SHOWDIALOG", isShowDialog);
        showDetail(activity, DetailPage.CONTRACT_TABLE, bundle, startingLocation);
    }

    /**
     * 展示合同详情页面
     */
    public static void showContractDetail(Activity activity, String contractId, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", contractId);

        showDetail(activity, DetailPage.CONTRACT_READ, bundle, startingLocation);
    }

    /**
     * 展示合同列表页面，按客户名称搜索
     */
    public static void showContractList(Activity activity, int type, int relation, String id, int[] startingLocation) {
        // Searches on the client.name property with an empty keyword, using the client-name hint
        // from resources. This needs a live Activity for getString.
        showContractList(activity, type, relation, id, "client.name", "", activity.getString(R.string.hint_search_client_name), startingLocation);
    }

    public static void showContractList(Activity activity, int type, int relation, String id, String property, String keyword, String searchHintText, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", id);
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        // The relation argument travels under the OPERATE key, the same key that input pages use
        // for new or edit mode.
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", relation);
        // Start and end times are fixed at 0, so no date range can be passed through this method.
        bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);

        showSimpleBack(activity, SimpleBackPage.CONTRACT_LIST, bundle, startingLocation);
    }

    /**
     * 展示合同分页列表页面
     */
    public static void showContractTabList(Activity activity, int[] startingLocation) {
        showSimpleBack(activity, SimpleBackPage.CONTRACT_TAB_LIST, startingLocation);
    }

    public static void showContractListActivity(Activity activity, int type, int relation, int[] startingLocation) {
        // Starts ContractListActivity directly instead of a hosted page, with an empty id and the
        // same list extras.
        Intent intent = new Intent(activity, ContractListActivity.class);
        intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
        intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", type);
        intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", relation);
        intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        // A null location leaves the reveal extra out of the intent.
        if (startingLocation != null) {
            intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
        }

        activity.startActivity(intent);
        // Zero enter and exit animations turn off the default transition, and this call must
        // follow startActivity to apply to it.
        activity.overridePendingTransition(0, 0);
    }
}
