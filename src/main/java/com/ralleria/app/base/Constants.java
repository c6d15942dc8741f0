/*
 * Shared string constants: storage paths, the header name the list services use for the user name,
 * broadcast actions, form intent actions, and WeChat parameters.
 */
package com.ralleria.app.base;

import android.os.Environment;

public class Constants {

    /**
     * Plain app identifier string; nothing in this class derives from it.
     */
    public static final String APP_KEYWORD = "SmartSalesApp";


    /**
     * Evaluated once at class load from the external storage root. The trailing slash lets
     * IMAGE_SAVE_PAHT append its folder name directly, giving <external
     * root>/SmartSales/download_images.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartSales/";
    public static final String IMAGE_SAVE_PAHT = BASE_DIR + "download_images";

    public static final String PARAM_USERNAME = "u";
    public static final String PARAM_UID = "uid";

    /**
     * 广播
     */
    public static final String INTENT_ACTION_EXIT = "com.ralleria.app.INTENT_ACTION_EXIT";
    /**
     * Action strings must match exactly between sender and receiver, so changing a value here
     * changes which broadcasts are matched.
     */
    public static final String INTENT_ACTION_LOGOUT = "com.ralleria.app.LOGOUT";
    public static final String INTENT_ACTION_NOTICE = "com.ralleria.app.action.APPWIDGET_UPDATE";

    /**
     * 表单
     */
    public static final String INTENT_ACTION_FORM_LEAVE = "com.ralleria.app.FORM_LEAVE";
    /**
     * Form actions share the com.ralleria.app prefix, except INTENT_ACTION_FORM_COMMENT_APPROVE,
     * whose value is its own name.
     */
    public static final String INTENT_ACTION_FORM_BUSINESS = "com.ralleria.app.FORM_BUSINESS";
    public static final String INTENT_ACTION_FORM_COMMUNITY = "com.ralleria.app.FORM_COMMUNITY";
    public static final String INTENT_ACTION_FORM_USER = "com.ralleria.app.FORM_USER";
    public static final String INTENT_ACTION_FORM_LINKMAN = "com.ralleria.app.FORM_LINKMAN";
    public static final String INTENT_ACTION_FORM_CLIENT = "com.ralleria.app.FORM_CLIENT";
    public static final String INTENT_ACTION_FORM_RESERVATION = "com.ralleria.app.FORM_RESERVATION";
    public static final String INTENT_ACTION_FORM_CONTRACT = "com.ralleria.app.FORM_CONTRACT";
    public static final String INTENT_ACTION_FORM_MEMORANDUM = "com.ralleria.app.FORM_MEMORANDUM";
    public static final String INTENT_ACTION_FORM_SIGNIN = "com.ralleria.app.FORM_SIGNIN";
    public static final String INTENT_ACTION_FORM_NEGOTIATION = "com.ralleria.app.FORM_NEGOTIATION";
    public static final String INTENT_ACTION_FORM_PROCEEDSPLAN = "com.ralleria.app.PROCEEDSPLAN";
    public static final String INTENT_ACTION_FORM_COMMENT_APPROVE = "INTENT_ACTION_FORM_COMMENT_APPROVE";

    /**
     * Broadcast action string for a comment change.
     */
    public static final String INTENT_ACTION_COMMENT_CHANGED = "com.ralleria.app.COMMENT_CHANGED";

    /**
     * 微信参数
     */
    public static final String WEICHAT_APPID = "YOUR_WECHAT_APP_ID";
    public static final String WEICHAT_SECRET = "YOUR_WECHAT_SECRET";
}
