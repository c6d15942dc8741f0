/*
 * Builds the Bundles and Intents that open linkman screens. These are the input form for new or
 * edited records, the read-only detail page, the searchable list, a multi-select picker that
 * returns a result to a Fragment, and a standalone list activity. Each method writes string-keyed
 * extras, then either calls showInput, showDetail, showSimpleBack or showSimpleBackForResult from
 * BasePath, or starts the activity itself.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.R;
import com.ralleria.app.activity.linkman.activity.LinkmanListActivity;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;

/**
 * 联系人路径类
 */
public class LinkmanPath extends BasePath {

    /**
     * 打开新建对话框
     */
    public static void showLinkmanInputNew(Activity activity, String id) {
        // In new mode the id argument is stored as the client id, not as the record id.
        showLinkmanInput(activity, 0, "", id);
    }

    /**
     * 打开修改对话框
     */
    public static void showLinkmanInputUpdate(Activity activity, String modifyId) {
        showLinkmanInput(activity, 1, modifyId, "");
    }

    private static void showLinkmanInput(Activity activity, int operate, String modifyId, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", modifyId);
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operate);
        // A null or empty id becomes "", so the client-id key always holds a string.
        bundle.putString("BUNDLE_KEY_DISPLAY_CLIENTID", StringUtils.isNotEmpty(id) ? id : "");

        showInput(activity, InputPage.LINKMAN_INPUT, operate, bundle);
    }

    /**
     * 展示联系人详情页面
     */
    public static void showLinkmanDetail(Activity activity, String linkmanId, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", linkmanId);

        showDetail(activity, DetailPage.LINKMAN_READ, bundle, startingLocation);
    }

    /**
     * 展示联系人无过滤列表页面
     */
    public static void showLinkmanList(Activity activity, int type, int relation, String id, int[] startingLocation) {
        // Searches on the name property with an empty keyword, using the full-name hint from
        // resources.
        showLinkmanList(activity, type, relation, id, "name", "", activity.getString(R.string.hint_search_full_name), startingLocation);
    }

    public static void showLinkmanList(Activity activity, int type, int relation, String id, String property, String keyword, String searchHintText, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", id);
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        // relation is carried under the OPERATE key.
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", relation);
        bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
        bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);

        showSimpleBack(activity, SimpleBackPage.LINKMAN_LIST, bundle, startingLocation);
    }

    /**
     * 展示联系人列表复选页面
     */
    public static void showLinkmanMultiplePickListForResult(Fragment fragment, int requestCode, int type, String id, ArrayList<String> linkmanIdList, int[] startingLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", id);
        bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", type);
        // The picker fixes operate to 0 and searches by name, and it returns its result to the
        // given fragment under requestCode.
        bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 0);
        bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", "name");
        bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", "");
        // Fragment.getString needs the fragment attached to a context and throws
        // IllegalStateException otherwise.
        bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", fragment.getString(R.string.hint_search_full_name));
        // A null linkmanIdList is stored as null under this key.
        bundle.putStringArrayList("BUNDLE_KEY_IDLIST", linkmanIdList);

        showSimpleBackForResult(fragment, requestCode, SimpleBackPage.LINKMAN_MULTIPLEPICK_LIST, bundle, startingLocation);
    }

    public static void showLinkmanListActivity(Activity activity, int type, int relation, int[] startingLocation) {
        // Starts LinkmanListActivity directly with an empty id, the given type and relation, and a
        // zero time range.
        Intent intent = new Intent(activity, LinkmanListActivity.class);
        intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
        intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", type);
        intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", relation);
        intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0l);
        intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0l);

        // The reveal location is attached only when non-null.
        if (startingLocation != null) {
            intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
        }

        activity.startActivity(intent);
        // Zero enter and exit animations, called right after startActivity, turn off the default
        // transition for this start.
        activity.overridePendingTransition(0, 0);
    }
}
