/*
 * Launches leave screens: the input form, the read-only detail page and the list page. The input
 * and list calls build a Bundle of display keys and pass it to showInput or showSimpleBack from
 * BasePath. The detail call passes only the leave id to showDetail.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;

import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;

import java.util.Date;

/**
 * 请假路径类
 */
public class LeavePath extends BasePath {

    /**
     * 打开新建对话框
     */
    public static void showLeaveInputNew(Activity activity, Date date) {
        // New mode with no edit id, carrying the caller's date.
        showLeaveInputActivity(activity, 0, "", date);
    }

    public static void showLeaveInputActivity(Activity activity, int operate, String modifyId, Date date) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", modifyId);
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operate);
        // putSerializable accepts null, so a null date is still stored under this key and readers
        // must allow for it.
        bundle.putSerializable("BUNDLE_KEY_DATE", date);

        // operate goes both into the bundle and directly to showInput.
        showInput(activity, InputPage.LEAVE_INPUT, operate, bundle);
    }

    /**
     * 展示请假详情页面
     */
    public static void showLeaveDetail(Activity activity, String leaveId, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", leaveId);

        showDetail(activity, DetailPage.LEAVE_READ, bundle, startingLocation);
    }

    /**
     * 展示请假列表页面
     */
    public static void showLeaveList(Activity activity, int type, int relation, int[] startingLocation) {
        // Property, keyword and search hint default to empty strings, so no search is preset.
        showLeaveList(activity, type, relation, "", "", "", startingLocation);
    }

    public static void showLeaveList(Activity activity, int type, int relation, String property, String keyword, String searchHintText, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", relation);
        // The time range is fixed at 0, and the list's own id is always empty.
        bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);

        showSimpleBack(activity, SimpleBackPage.LEAVE_LIST, bundle, startingLocation);
    }
}
