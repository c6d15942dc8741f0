/*
 * Opens map screens: the nearby-client map, and the location picker started for a result. The
 * picker can be started from an Activity or a Fragment. The two picker overloads build the same
 * Intent and differ only in which object starts it, which decides whose onActivityResult receives
 * the picked result.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selvivio.location.bean.MyLocation;
import com.ralleria.app.activity.map.MapLocPickActivity;
import com.ralleria.app.activity.map.MapNearbyClientActivity;
import com.ralleria.app.utils.StringUtils;

/**
 * 地图路径类
 */
public class MapPath extends BasePath {

    public static void showMapNearbyClientActivity(Activity activity) {
        Intent intent = new Intent(activity, MapNearbyClientActivity.class);

        activity.startActivity(intent);
    }

    /**
     * 打开地图选点页面。
     *
     * @param location 为null时不传入
     * @param address  为空时不传入
     */
    public static void showMapLocPickActivityForResult(Activity activity, int requestCode, final MyLocation location, final String address) {
        Intent intent = new Intent(activity, MapLocPickActivity.class);
        // A null location or empty address leaves that extra out entirely, so the picker sees no
        // key rather than a null or empty value.
        if (location != null) {
            intent.putExtra("BUNDLE_KEY_LOCATION", location);
        }
        if (StringUtils.isNotEmpty(address)) {
            intent.putExtra("BUNDLE_KEY_ADDRESS", address);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开地图选点页面。
     *
     * @param location 为null时不传入
     * @param address  为空时不传入
     */
    public static void showMapLocPickActivityForResult(Fragment fragment, int requestCode, final MyLocation location, final String address) {
        // getActivity() returns null when the fragment is detached, so this must be called while
        // it is attached.
        Intent intent = new Intent(fragment.getActivity(), MapLocPickActivity.class);
        if (location != null) {
            intent.putExtra("BUNDLE_KEY_LOCATION", location);
        }
        if (StringUtils.isNotEmpty(address)) {
            intent.putExtra("BUNDLE_KEY_ADDRESS", address);
        }
        // Starting from the fragment routes the result to the fragment's own onActivityResult
        // under requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }
}
