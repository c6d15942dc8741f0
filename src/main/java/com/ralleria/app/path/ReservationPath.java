package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralleria.app.R;
import com.ralleria.app.activity.reservation.activity.ReservationListActivity;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

import java.util.Date;

/**
 * 
* Class   name: ReservationPath
* Description: 日常待办项目(拜访) 项目路径管理
 */
public class ReservationPath extends BasePath {

    /**
     * 方法:  新增界面
     * @param context
     * @param clientId  关联的客户
     * @param linkmanId
     * @param startTime
     */
    public static void showReservationInputNew(Activity context, String clientId, String linkmanId, Date startTime, EnumManage.NegotiationFrom negotiationFrom) {
        // startTime and negotiationFrom may be null; both are stored as Serializable values as
        // given.
        showReservationInput(context, 0, "", clientId, linkmanId, startTime, negotiationFrom);
    }

    /**
     * 方法:  修改
     * @param context
     * @param keyId
     */
    public static void showReservationInputUpdate(Activity context, String keyId) {
        // An update sends no client, linkman, date or source; only keyId identifies the entry.
        showReservationInput(context, 1, keyId, "", "", null, null);
    }

    /**
     * 方法: 项目单 新增 和 更新
     * @param context
     * @param operateType
     * @param keyId
     * @param clientId      关联的客户
     * @param linkmanId   关联的联系人
     * @param startTime   日期
     */
    private static void showReservationInput(Activity context, int operateType, String keyId,
                                             String clientId, String linkmanId, Date startTime, EnumManage.NegotiationFrom negotiationFrom) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // Only clientId is normalized to an empty string. linkmanId is stored as given, so null
        // stays null.
        arg.putString("BUNDLE_KEY_DISPLAY_CLIENTID", (!StringUtils.isNotEmpty(clientId)) ?
                "" : clientId);
        arg.putString("BUNDLE_KEY_DISPLAY_LINKMANID", linkmanId);
        // A null date is stored as null, so the page must handle a missing start time.
        arg.putSerializable("BUNDLE_KEY_DISPLAY_DATE", startTime);
        arg.putSerializable("BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM", negotiationFrom);
        showInput(context, InputPage.RESERVATION_INPUT, operateType, arg);
    }

    /**
     * 方法: 项目详情
     * @param context
     * @param keyId
     */
    public static void showReservationDetail(Activity context, String keyId, int[] startingLocation) {
        showReservationDetail(context, keyId, false, startingLocation);
    }

    /**
     * 方法: 项目详情， 是否发送短信
     * @param context
     * @param keyId
     * @param isSendMessage 是否发送短信
     */
    public static void showReservationDetail(Activity context, String keyId, boolean isSendMessage, int[] startingLocation) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        // This detail page reads a send-message flag under its own key, not BUNDLE_KEY_SHOWDIALOG
        // as the negotiation and plan detail pages do.
        arg.putBoolean("BUNDLE_KEY_DISPLAY_SENDMESSAGE", isSendMessage);
        showDetail(context, DetailPage.RESERVATION_READ, arg, startingLocation);
    }

    /**
     * 方法: 项目列表(默认显示客户名称列查询)
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     */
    public static void showReservationList(Activity context, int type, int operateType, String keyId, int[] startingLocation) {
        // The default search column is "client.name" with an empty keyword, and both times are 0l.
        showReservationList(context, type, operateType, keyId, 0l, 0l,
                "client.name", "", context.getString(R.string.hint_search_client_name), startingLocation);
    }

    /**
     * 方法: 项目列表
     * @param context
     * @param type      数据类型
     * @param operateType 操作类型
     * @param keyId
     * @param property      过滤字段
     * @param keyword      过滤字段的值
     * @param hintText      搜索的提示文字
     */
    public static void showReservationList(Activity context, int type, int operateType, String keyId, String property, String keyword, String hintText, int[] startingLocation) {
        showReservationList(context, type, operateType, keyId, 0l, 0l, property, keyword, hintText, startingLocation);
    }

    /**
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
    public static void showReservationList(Activity context, int type, int operateType, String keyId, long startTime, long endTime, String property, String keyword, String hintText, int[] startingLocation) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", startTime);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", endTime);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
        showSimpleBack(context, SimpleBackPage.RESERVATION_LIST, arg, startingLocation);
    }

    /**
     * 方法:  拜访 主表格样式展示
     * @param context
     */
    public static void showReservationTabList(Activity context, int[] startingLocation) {

        // The tab list opens with no argument bundle.
        showSimpleBack(context, SimpleBackPage.RESERVATION_TAB_LIST, startingLocation);
    }
    /**
     * @param context
     * @param type
     * @param operateType
     * @param startingLocation
     */
    public static void showReservationListActivity(Activity context, int type,
                                                   int operateType, int[] startingLocation) {

        Intent intent = new Intent(context, ReservationListActivity.class);
        intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
        intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", type);
        intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // The 0l literals keep the time extras typed as long, so a getLongExtra reader finds them.
        intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        if (startingLocation != null) {
            intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
        }

        context.startActivity(intent);
        // Disables the default transition for this launch. It must follow startActivity.
        context.overridePendingTransition(0, 0);
    }
}
