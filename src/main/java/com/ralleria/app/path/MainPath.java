/*
 * Starts the app's top-level screens: splash, login, registration for a result, the main activity
 * and about. It also opens several hosted pages such as more, settings, feedback and the search
 * lists. Most methods build an Intent or Bundle and then either start the activity themselves or
 * pass a page id to showSimpleBack or showWebViewActivity from BasePath. showMainActivity also
 * finishes the calling activity, and showSplashActivityNewTask works from any Context by setting
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralleria.app.R;
import com.ralleria.app.activity.MainActivity;
import com.ralleria.app.activity.SplashActivity;
import com.ralleria.app.activity.more.AboutActivity;
import com.ralleria.app.activity.user.UserLoginActivity;
import com.ralleria.app.activity.user.UserRegisterActivity;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

public class MainPath extends BasePath {

    public static void showSplashActivity(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Context使用，添加新标志位
     */
    public static void showSplashActivityNewTask(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Android requires this flag when starting an activity from a non-Activity Context.
        // setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void showLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, UserLoginActivity.class);

        activity.startActivity(intent);
    }

    /**
     * @param type 注册类型
     */
    public static void showRegisterActivityForResult(Activity activity, int requestCode, int type, String phone) {
        Intent intent = new Intent(activity, UserRegisterActivity.class);
        intent.putExtra("BUNDLE_KEY_TYPE", type);
        // A null or empty phone becomes "", so the register screen always receives a string.
        intent.putExtra("BUNDLE_KEY_PHONE", StringUtils.isNotEmpty(phone) ? phone : "");

        // The result returns to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showMainActivity(Activity activity) {
        // Delegates with no extra bundle.
        showMainActivity(activity, null);
    }

    public static void showMainActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        // A bundle is merged into the intent's extras only when one is given.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        activity.startActivity(intent);
        // Finishing after the start removes the caller from the back stack, so pressing back from
        // the main screen does not return to it.
        activity.finish();
    }

    /**
     * 进入更多页面
     */
    public static void showMore(Activity activity, int[] startingLocation) {
        showSimpleBack(activity, SimpleBackPage.MORE, startingLocation);
    }

    /**
     * 进入设置页面
     */
    public static void showSetting(Activity activity, int[] startingLocation) {
        showSimpleBack(activity, SimpleBackPage.SETTINGS, startingLocation);
    }

    /**
     * 进入反馈页面
     */
    public static void showFeedBack(Activity activity, int[] startingLocation) {
        showSimpleBack(activity, SimpleBackPage.FEEDBACK, startingLocation);
    }

    /**
     * 进入帮助页面
     */
    public static void showHelp(Activity activity, int[] startingLocation) {
        // The title comes from resources, and the page is a fixed web address opened through
        // showWebViewActivity.
        showWebViewActivity(activity, activity.getString(R.string.main_menu_help), "http://sales.example/app/help/help_index.html", startingLocation);
    }

    /**
     * 进入关于页面
     */
    public static void showAbout(Activity activity, int[] startingLocation) {
        Intent intent = new Intent(activity, AboutActivity.class);
        // The reveal extra is set only when non-null, and overridePendingTransition(0, 0) right
        // after startActivity turns off the default animation.
        if (startingLocation != null) {
            intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 进入版本升级日志页面
     */
    public static void showVersionLog(Activity activity, int[] startingLocation) {
        showWebViewActivity(activity, activity.getString(R.string.title_version_update_log), "http://sales.example/com/update.htm", startingLocation);
    }

    /* 主页搜索 */

    public static void showWorkingSearchList(Activity activity, int index, int[] startingLocation) {
        Bundle bundle = new Bundle();
        // Only the index is passed, with no id, type or time range.
        bundle.putInt("BUNDLE_KEY_DISPLAY_INDEX", index);

        showSimpleBack(activity, SimpleBackPage.WORKING_SEARCH, bundle, startingLocation);
    }

    public static void showResumeList(Activity activity, int type, String id, int[] startingLocation) {
        Bundle bundle = new Bundle();
        // The resume list gets just an id and a type, without the time-range or search keys used
        // by the other list pages.
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", id);
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);

        showSimpleBack(activity, SimpleBackPage.RESUME_LIST, bundle, startingLocation);
    }
}
