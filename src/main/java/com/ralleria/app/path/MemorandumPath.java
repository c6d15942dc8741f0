/*
 * Launches memorandum screens: the input form, the read-only detail page and the list page. Three
 * entry points choose the form's mode and context: a new entry for a date, a new entry tied to a
 * leave id, or an edit of an existing memorandum. All three go through
 * showMemorandumInputActivity, which packs the bundle for showInput. The list overloads send an
 * empty id and a zero time range to showSimpleBack.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;

import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

import java.util.Date;

/**
 * 备忘录路径类
 */
public class MemorandumPath extends BasePath {

    /**
     * 打开新建对话框
     */
    public static void showMemorandumInputNew(Activity activity, Date date) {
        // New mode for a given date, with no leave id.
        showMemorandumInputActivity(activity, 0, "", "", date);
    }

    /**
     * 打开新建对话框
     */
    public static void showMemorandumInputNew(Activity activity, String leaveId) {
        // New mode linked to a leave record, so the date is null.
        showMemorandumInputActivity(activity, 0, "", leaveId, null);
    }

    /**
     * 打开修改对话框
     */
    public static void showMemorandumInputUpdate(Activity activity, String modifyId) {
        // Edit mode by id, with no leave id and no date.
        showMemorandumInputActivity(activity, 1, modifyId, "", null);
    }

    public static void showMemorandumInputActivity(Activity activity, int operate, String modifyId, String leaveId, Date date) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", modifyId);
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operate);
        // A null or empty leaveId is stored as "", and the date is stored even when null, so both
        // keys are always present.
        bundle.putString("BUNDLE_KEY_LEAVEID", StringUtils.isNotEmpty(leaveId) ? leaveId : "");
        bundle.putSerializable("BUNDLE_KEY_DATE", date);

        // operate is passed both inside the bundle and as an argument to showInput.
        showInput(activity, InputPage.MEMORANDUM_INPUT, operate, bundle);
    }

    /**
     * 展示备忘录详情页面
     */
    public static void showMemorandumDetail(Activity activity, String memorandumId, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", memorandumId);

        showDetail(activity, DetailPage.MEMORANDUM_READ, bundle, startingLocation);
    }

    /**
     * 展示备忘录列表页面
     */
    public static void showMemorandumList(Activity activity, int type, int relation, int[] startingLocation) {
        // Empty property, keyword and hint mean no search is preset.
        showMemorandumList(activity, type, relation, "", "", "", startingLocation);
    }

    public static void showMemorandumList(Activity activity, int type, int relation, String property, String keyword, String searchHintText, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", relation);
        // The time range is fixed at 0, and the list id is empty.
        bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);

        showSimpleBack(activity, SimpleBackPage.MEMORANDUM_LIST, bundle, startingLocation);
    }
}
