/*
 * Packs sign-in screen arguments into a Bundle and hands it to the BasePath helpers showInput,
 * showDetail or showSimpleBack, which open the sign-in form, detail page or list page. The short
 * overloads only fill in defaults and delegate to the fuller methods.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;

import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;

/**
 * 
* Class   name: SigninPath
* Description: 签到路径管理
 */
public class SigninPath extends BasePath {

    /**
     * 方法: 新增签到
     * @param context
     */
    public static void showSigninInputNew(Activity context) {
        // Operate type 0 with an empty key id marks a new record; the other path classes pass 1
        // with a key id for edits.
        showSigninInputActivity(context, 0, "");
    }

    /**
     * 方法: 签到表单
     * @param context
     * @param operateType
     * @param keyId
     */
    public static void showSigninInputActivity(Activity context, int operateType, String keyId) {

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);

        // operateType goes both into the bundle and straight to showInput.
        showInput(context, InputPage.SIGNIN_INPUT, operateType, arg);
    }

    /**
     * 方法: 签到详情
     * @param context
     * @param keyId
     */
    public static void showSigninDetail(Activity context, String keyId, int[] startingLocation) {

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
        // Only the key id is passed, with no show-dialog flag, unlike the other detail pages.
        showDetail(context, DetailPage.SIGNIN_READ, arg, startingLocation);
    }

    /**
     * 方法: 签到列表
     * @param context
     * @param type
     * @param operateType
     */
    public static void showSigninList(Activity context, int type, int operateType, int[] startingLocation) {
        // Empty property, keyword and hint give no default search column, unlike other lists that
        // default to a name column.
        showSigninList(context, type, operateType, "", "", "", startingLocation);
    }

    /**
     * 方法: 签到列表
     * @param context
     * @param type
     * @param operateType
     * @param property
     * @param keyword
     * @param hintText
     */
    public static void showSigninList(Activity context, int type, int operateType, String property, String keyword, String hintText, int[] startingLocation) {

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
        arg.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        arg.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
        // Start and end time are fixed at 0 because this list has no date-range overload.
        arg.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
        arg.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
        arg.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        arg.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        arg.putString("BUNDLE_KEY_SEARCHHINTTEXT", hintText);
        showSimpleBack(context, SimpleBackPage.SIGNIN_LIST, arg, startingLocation);
    }
}
