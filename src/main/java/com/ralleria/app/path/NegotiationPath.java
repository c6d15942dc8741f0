package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.R;
import com.ralleria.app.activity.negotiation.activity.NegotiationListActivity;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

/**
 * 
* Class   name: NegotiationPath
* Description: 项目路径管理
 */
public class NegotiationPath extends BasePath {

    /**
     * 
     * 方法:  新增界面
     * @param context
     * @param clientId
     * @param reservationId 如果由沟通计划单转入，需要关联
     */
    public static void showNegotiationInputNew(Activity context, String clientId, String reservationId) {
        // Operate type 0 marks a new record, so keyId is empty and no source is given; the page
        // receives null for the source.
        showNegotiationInput(context, 0, "", clientId, reservationId, null);
    }

    /**
     * 
     * 方法:  新增界面
     * @param context
     * @param clientId
     * @param reservationId 如果由沟通计划单转入，需要关联
     * @param negotiationFrom 用于区分沟通单来源
     */
    public static void showNegotiationInputNew(Activity context, String clientId, String reservationId, EnumManage.NegotiationFrom negotiationFrom) {
        // Same as the overload above, but it forwards the source so the input page can tell where
        // the entry came from.
        showNegotiationInput(context, 0, "", clientId, reservationId, negotiationFrom);
    }

    /**
     * 
     * 方法:  修改
     * @param context
     * @param keyId
     */
    public static void showNegotiationInputUpdate(Activity context, String keyId) {
        // Operate type 1 marks an update. Only keyId identifies the record, so client, reservation
        // and source are left blank or null.
        showNegotiationInput(context, 1, keyId, "","", null);
    }

    /**
     * 
     * 方法: 项目单 新增 和 更新
     * @param context
     * @param operateType
     * @param keyId
     * @param clientId
     * @param reservationId 如果由沟通计划单转入，需要关联
     * @param negotiationFrom 用于区分沟通单来源
     */
    private static void showNegotiationInput(Activity context, int operateType, String keyId,
                                             String clientId, String reservationId, EnumManage.NegotiationFrom negotiationFrom) {
        // The operate type goes both into the bundle and to showInput. Keep the two values the
        // same.
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // Whenever StringUtils.isNotEmpty rejects the value, including null, the key holds an
        // empty string, so the page never reads null here.
        arg.putString("BUNDLE_KEY_DISPLAY_CLIENTID", (!StringUtils.isNotEmpty(clientId)) ?
                "" : clientId);
        arg.putString("BUNDLE_KEY_DISPLAY_RESERVATIONID", (!StringUtils.isNotEmpty(reservationId)) ?
                "" : reservationId);
        // negotiationFrom may be null on both the update path and the three-argument new path, so
        // the reader must accept a missing source.
        arg.putSerializable("BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM", negotiationFrom);
        showInput(context, InputPage.NEGOTIATION_INPUT, operateType, arg);
    }

    /**
     * 
     * 方法: 项目详情
     * @param context
     * @param keyId
     */
    public static void showNegotiationDetail(Activity context, String keyId, int[] startingLocation) {
        showNegotiationDetail(context, keyId, false, startingLocation);
    }

    /**
     * 
     * 方法: 项目详情
     * @param context
     * @param keyId
     * @param isShowDialog 是否显示对话框
     */
    public static void showNegotiationDetail(Activity context, String keyId, boolean isShowDialog, int[] startingLocation) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putBoolean("BUNDLE_KEY_SHOWDIALOG", isShowDialog);
        showDetail(context, DetailPage.NEGOTIATION_READ, arg, startingLocation);
    }

    /**
     * 
     * 方法: 项目列表(默认显示客户名称列查询)
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     */
    public static void showNegotiationList(Activity context, int type, int operateType, String keyId, int[] startingLocation) {
        // The default search column is "client.name" with an empty keyword. Both times are 0l, the
        // same values the entries without dates pass.
        showNegotiationList(context, type, operateType, keyId, 0l, 0l,
                "client.name", "", context.getString(R.string.hint_search_client_name), startingLocation);
    }

    /**
     * 
     * 方法: 项目列表
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText      搜索的提示文字
     */
    public static void showNegotiationList(Activity context, int type, int operateType, String keyId, String property, String keyword, String hintText, int[] startingLocation) {
        showNegotiationList(context, type, operateType, keyId, 0l, 0l, property, keyword, hintText, startingLocation);
    }

    /**
     * 
     * 方法:  有开始、结束日期
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     * @param startTime 开始日期
     * @param endTime     结束日期
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText    搜索的提示文字
     */
    public static void showNegotiationList(Activity context, int type, int operateType, String keyId, long startTime, long endTime, String property, String keyword, String hintText, int[] startingLocation) {
        // Every list entry in these path classes writes this same set of keys. Keep them in step,
        // since the list page reads them by these names.
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", startTime);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", endTime);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
    	showSimpleBack(context, SimpleBackPage.NEGOTIATION_LIST, arg, startingLocation);
    }
    /**
     * 
     * 方法: 项目列表(默认显示名称列查询)
     * @param fragment
     * @param requestCode
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     */
    public static void showNegotiationListForResult(Fragment fragment, int requestCode, int type, int operateType, String keyId, int[] startingLocation) {
        // fragment.getActivity() must be non-null, which means the fragment is attached; otherwise
        // getString throws a NullPointerException before anything opens.
        showNegotiationListForResult(fragment,requestCode, type, operateType, keyId,
                "name", "", fragment.getActivity().getString(R.string.hint_search_name), startingLocation);
    }

    /**
     * 
     * 方法: 项目列表
     * @param fragment
     * @param requestCode
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText      搜索的提示文字
     */
    public static void showNegotiationListForResult(Fragment fragment, int requestCode, int type, int operateType, String keyId, String property, String keyword, String hintText, int[] startingLocation) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // This variant has no date parameters, so both times are always 0.
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
        showSimpleBackForResult(fragment,requestCode,SimpleBackPage.NEGOTIATION_LIST, arg, startingLocation);
    }

    /**
     * 
     * 方法: 单选 项目列表
     * @param fragment
     * @param requestCode
     * @param type      数据类型
     * @param keyId
     */
    public static void showNegotiationSinglePickListForResult(Fragment fragment, int requestCode, int type, String keyId, int[] startingLocation) {
        // Only keyId, type, operate and the two times are sent. Property, keyword and hint text
        // are absent, so Bundle.getString returns null for them on the picking page.
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        // The operate type is fixed at 0 for single pick; callers cannot choose it.
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
        showSimpleBackForResult(fragment,requestCode,SimpleBackPage.NEGOTIATION_SINGLEPICK_LIST, arg, startingLocation);
    }

    /**
     * 
     * 方法: 项目列表Activity
     * @param context
     * @param type
     * @param operateType
     */
    public static void showNegotiationListActivity(Activity context, int type,
                                                   int operateType, int[] startingLocation) {

        // This opens a dedicated activity directly instead of going through BasePath, and keyId is
        // always empty.
        Intent intent = new Intent(context, NegotiationListActivity.class);
        intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
        intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", type);
        intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // The 0l literals store the extras as long. A plain 0 would store an int, and getLongExtra
        // would then ignore it and return its default.
        intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        // The reveal location is added only when given, so the extra is absent rather than null.
        if (startingLocation != null) {
            intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
        }

        context.startActivity(intent);
        // Turns off the default window transition for this launch. It has to follow startActivity
        // to take effect.
        context.overridePendingTransition(0, 0);
    }
}
