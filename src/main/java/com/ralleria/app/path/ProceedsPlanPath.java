package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralleria.app.R;
import com.ralleria.app.activity.proceedsplan.activity.ProceedsPlanListActivity;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

import junit.framework.Assert;

/**
 * 
* Class   name: ProceedsPlanPath
* Description: 合同回款计划 路径
 */
public class ProceedsPlanPath extends BasePath {
    /**
     * 
     * 方法: 新增回款计划
     * @param context
     * @param contractId 合同id
     */
    public static void showProceedsPlanInputPlanNew(Activity context, String contractId) {
        // Operate type 0 means a new plan tied to contractId; keyId is empty because no plan
        // exists yet.
        showProceedsPlanInputPlan(context, 0, "", contractId);
    }

    /**
     * 
     * 方法: 修改回款计划
     * @param context
     * @param keyId
     */
    public static void showProceedsPlanInputPlanUpdate(Activity context, String keyId) {
        // Operate type 1 means an update. The contract id is blank, so only keyId identifies the
        // plan.
        showProceedsPlanInputPlan(context, 1, keyId, "");
    }

    /**
     * 
     * 方法: 回款计划 新增 和 更新
     * @param context
     * @param operateType
     * @param keyId
     */
    private static void showProceedsPlanInputPlan(Activity context, int operateType, String keyId, String contractId) {

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // A contractId rejected by StringUtils.isNotEmpty, including null, is sent as an empty
        // string.
        arg.putString("BUNDLE_KEY_DISPLAY_CONTRACTID", (!StringUtils.isNotEmpty(contractId)) ?
                "" : contractId);
        showInput(context, InputPage.PROCEEDSPLAN_INPUT_PLAN, operateType, arg);
    }

    /**
     * 
     * 方法:  提交回款发票
     * @param context
     * @param keyId
     */
    public static void showProceedsPlanInvoice(Activity context, String keyId) {

        // The invoice, issue-invoice and unfinished-reason entries all use operate type 1 and an
        // empty contract id. They differ only in the InputPage they open.
        showProceedsPlanInput(context, InputPage.PROCEEDSPLAN_INPUT_OPERATE_INVOICE, 1, keyId, "");
    }

    /**
     * 
     * 方法: 开具发票
     * @param context
     * @param keyId
     */
    public static void showProceedsPlanInputInvoice(Activity context, String keyId) {

        showProceedsPlanInput(context, InputPage.PROCEEDSPLAN_INPUT_INVOICE, 1, keyId, "");
    }

    /**
     * 
     * 方法: 编辑未完成原因
     * @param context
     * @param keyId
     */
    public static void showProceedsPlanInputUnfinish(Activity context, String keyId) {

        showProceedsPlanInput(context, InputPage.PROCEEDSPLAN_INPUT_UNFINISH, 1, keyId, "");
    }

    /**
     * 
     * 方法: 回款计划
     * @param context
     * @param operateType
     * @param keyId
     */
    private static void showProceedsPlanInput(Activity context, InputPage page, int operateType, String keyId, String contractId) {

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        arg.putString("BUNDLE_KEY_DISPLAY_CONTRACTID", (!StringUtils.isNotEmpty(contractId)) ?
                "" : contractId);
        showInput(context, page, operateType, arg);
    }
    /**
     * 方法: 批量生成回款计划
     * @param context
     * @param contractId 合同id
     */
    public static void showProceedsPlanMutilInput(Activity context, String contractId){
        // An empty contractId throws an assertion error here, before any navigation. Unlike the
        // single-plan entry, this one never sends a blank contract id.
        Assert.assertFalse("contractId is required !", StringUtils.isEmpty(contractId));
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 0);
        arg.putString("BUNDLE_KEY_DISPLAY_CONTRACTID", contractId);
        // Batch generation always counts as new: operate type 0 with an empty keyId.
        showInput(context, InputPage.PROCEEDSPLAN_INPUT_MUTIL, 0, arg);
    }

    /**
     * 方法: 回款计划详情
     * @param context
     * @param keyId
     */
    public static void showProceedsPlanDetail(Activity context, String keyId, int[] startingLocation) {
        showProceedsPlanDetail(context, keyId, false, startingLocation);
    }

    /**
     * 方法: 回款计划详情
     * @param context
     * @param keyId
     * @param isShowDialog 是否显示对话框
     */
    public static void showProceedsPlanDetail(Activity context, String keyId, boolean isShowDialog, int[] startingLocation) {

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putBoolean("BUNDLE_KEY_SHOWDIALOG", isShowDialog);
        showDetail(context, DetailPage.PROCEEDSPLAN_READ, arg, startingLocation);
    }

    /**
     * 
     * 方法: 回款计划 列表(默认显示客户名称列查询)
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     * @param startingLocation
     */
    public static void showProceedsPlanList(Activity context, int type, int operateType, String keyId, int[] startingLocation) {

        //默认以客户名称查询列表
        showProceedsPlanList(context, type, operateType, keyId,
                "client.name", "", context.getString(R.string.hint_search_client_name), startingLocation);
    }

    /**
     * 
     * 方法: 回款计划 列表
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText    搜索的提示文字
     */
    public static void showProceedsPlanList(Activity context, int type, int operateType, String keyId, String property, String keyword, String hintText, int[] startingLocation) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // This list has no date parameters, so both times are always 0.
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
        showSimpleBack(context, SimpleBackPage.PROCEEDSPLAN_LIST, arg, startingLocation);
    }

    /**
     * 
     * 方法: 回款计划 主表格样式展示
     * @param context
     * @param startingLocation
     */
    public static void showProceedsplanTabList(Activity context, int[] startingLocation) {
        // The tab list opens with no argument bundle, so it gets no type, operate or search keys.
        showSimpleBack(context, SimpleBackPage.PROCEEDSPLAN_TAB_LIST, startingLocation);
    }

    /**
     * 
     * 方法: 回款计划列表Activity
     * @param context
     * @param type
     * @param operateType
     */
    public static void showProceedsPlanListActivity(Activity context, int type,
                                                    int operateType, int[] startingLocation) {

        Intent intent = new Intent(context, ProceedsPlanListActivity.class);
        intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
        intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", type);
        intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // The 0l literals keep these extras typed as long, matching what a getLongExtra reader
        // expects.
        intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        if (startingLocation != null) {
            intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
        }

        context.startActivity(intent);
        // Disables the default transition. It must come right after startActivity.
        context.overridePendingTransition(0, 0);
    }
}
