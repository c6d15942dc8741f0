/*
 * Static routing helpers that open user-profile and member screens through BasePath's simple-back
 * calls, each naming a SimpleBackPage and, for member pages, packing arguments into a Bundle
 * first. Overloads taking an Activity pass the caller's int[] startingLocation along unchanged,
 * while the Context overloads call the shorter BasePath forms without it. The short member-list
 * and single-pick overloads fill in default search settings and delegate to their long forms, so
 * all bundle building for those pages happens in one place. The for-result variants hand the
 * caller's Fragment or Activity and its requestCode to showSimpleBackForResult instead of
 * showSimpleBack.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.R;
import com.ralleria.app.path.model.SimpleBackPage;

import java.util.ArrayList;

/**
 * 个人信息路由类
 */
public class UserPath extends BasePath{

	/**
	 * 显示个人信息详情
	 *
	 * @param activity
	 * @param startingLocation
	 */
	public static void showUserInfo(Activity activity, int[] startingLocation) {
		BasePath.showSimpleBack(activity, SimpleBackPage.PROFILE, startingLocation);
	}

	/**
	 * 显示个人信息详情
	 *
	 * @param context
	 */
	public static void showUserInfo(Context context) {
		// The Context overload has no starting location, so it uses the two-argument
		// showSimpleBack rather than the location-taking form used above.
		BasePath.showSimpleBack(context, SimpleBackPage.PROFILE);
	}

	/**
	 * 个人手机修改页面
	 *
	 * @param activity
	 * @param startingLocation
	 */
	public static void showUserUpdatePhone(Activity activity, int[] startingLocation) {
		BasePath.showSimpleBack(activity, SimpleBackPage.USER_UPDATE_PHONE, startingLocation);
	}

	/**
	 * 个人密码修改页面
	 *
	 * @param activity
	 * @param startingLocation
	 */
	public static void showUserUpdatePwd(Activity activity, int[] startingLocation) {
		BasePath.showSimpleBack(activity, SimpleBackPage.USER_UPDATE_PWD, startingLocation);
	}

	/**
	 * 我的账户收支页面
	 *
	 * @param activity
	 * @param startingLocation
	 */
	public static void showUserAccountIn(Activity activity, int[] startingLocation) {
		BasePath.showSimpleBack(activity, SimpleBackPage.USER_ACCOUNT_IN, startingLocation);
	}
	
	/**
	 * 显示成员信息详情
	 *
	 * @param activity
	 * @param keyId
	 * @param startingLocation
	 */
	public static void showMemberInfo(Activity activity, String keyId, int[] startingLocation) {
		// The member id is stored under the literal key BUNDLE_KEY_KEYID, so the page that reads
		// it must use exactly the same string.
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_KEYID", keyId);
		BasePath.showSimpleBack(activity, SimpleBackPage.MEMBER_INFO, bundle, startingLocation);
	}

	/**
	 * 显示成员信息详情
	 *
	 * @param context
	 * @param keyId
	 */
	public static void showMemberInfo(Context context, String keyId) {
		// The same key is used as in the Activity overload, so both entry points deliver the id to
		// MEMBER_INFO in the same way.
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_KEYID", keyId);
		BasePath.showSimpleBack(context, SimpleBackPage.MEMBER_INFO, bundle);
	}

	/**
	 * 显示成员列表
	 *
	 * @param activity
	 * @param pageType
	 * @param operateType
	 * @param startingLocation
	 */
	public static void showMemberList(Activity activity, int pageType, int operateType, int[] startingLocation) {
		// Defaults: search property "name", an empty keyword, and a hint read from
		// R.string.hint_search_full_name through the activity; the call then goes to the
		// seven-argument overload below.
		showMemberList(activity, pageType, operateType, "name", "", activity.getString(R.string.hint_search_full_name), startingLocation);
	}

	/**
	 * 显示成员列表
	 *
	 * @param activity
	 * @param pageType
	 * @param operateType
	 * @param startingLocation
	 */
	public static void showMemberList(Activity activity, int pageType, int operateType, String searchProperty, String searchKeyword, String searchHintText, int[] startingLocation) {
		// Uses the same set of BUNDLE_KEY_DISPLAY_* keys as the pick-list methods, so a change to
		// one key layout should be made in all of them.
		Bundle bundle = new Bundle();
		// The key id is an empty string here; only the multiple-pick methods put a real value
		// (departmentID) under this key.
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", pageType);
		// Here operateType comes from the caller, whereas the single-pick methods always put 2 and
		// the multiple-pick methods always put 0.
		bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		// Both time bounds are fixed at 0; the int literal widens to long for putLong.
		bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", searchProperty);
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", searchKeyword);
		bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);
		BasePath.showSimpleBack(activity, SimpleBackPage.MEMBER_LIST, bundle, startingLocation);
	}

	/**
	 * 显示成员列表,带结果
	 *
	 * @param fragment
	 * @param requestCode
	 * @param pageType
	 * @param startingLocation
	 */
	public static void showMemberSinglePickListForResult(Fragment fragment, int requestCode, int pageType, int[] startingLocation) {
		// Fragment.getString resolves the hint through the fragment's resources, so the fragment
		// must be attached to its host when this is called or the support library throws
		// IllegalStateException.
		showMemberSinglePickListForResult(fragment, requestCode, pageType, "name", "", fragment.getString(R.string.hint_search_full_name), startingLocation);
	}

	/**
	 * 显示成员列表,带结果
	 *
	 * @param fragment
	 * @param requestCode
	 * @param pageType
	 * @param startingLocation
	 */
	public static void showMemberSinglePickListForResult(Fragment fragment, int requestCode, int pageType, String searchProperty, String searchKeyword, String searchHintText, int[] startingLocation) {
		// Same bundle layout as showMemberList, except that the operate value is fixed at 2 and
		// the page is opened for a result.
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", pageType);
		bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 2);
		bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", searchProperty);
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", searchKeyword);
		bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);
		// The fragment and requestCode are passed straight through, so the code the caller
		// supplies is the one tied to this launch.
		BasePath.showSimpleBackForResult(fragment, requestCode, SimpleBackPage.MEMBER_PICK_SINGLE_LIST, bundle, startingLocation);
	}

	/**
	 * 显示成员列表,带结果
	 *
	 * @param activity
	 * @param requestCode
	 * @param pageType
	 * @param startingLocation
	 */
	public static void showMemberSinglePickListForResult(Activity activity, int requestCode, int pageType, int[] startingLocation) {
		// Activity counterpart of the fragment overload: the same defaults, with the hint string
		// read through the activity.
		showMemberSinglePickListForResult(activity, requestCode, pageType, "name", "", activity.getString(R.string.hint_search_full_name), startingLocation);
	}

	/**
	 * 显示成员列表,带结果
	 *
	 * @param activity
	 * @param requestCode
	 * @param pageType
	 * @param startingLocation
	 */
	public static void showMemberSinglePickListForResult(Activity activity, int requestCode, int pageType, String searchProperty, String searchKeyword, String searchHintText, int[] startingLocation) {
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", pageType);
		bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 2);
		bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", searchProperty);
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", searchKeyword);
		bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);
		// Launches from the activity instead of a fragment; the bundle built above is identical to
		// the fragment version's.
		BasePath.showSimpleBackForResult(activity, requestCode, SimpleBackPage.MEMBER_PICK_SINGLE_LIST, bundle, startingLocation);
	}

	/**
	 * 显示成员多选列表,带结果
	 *
	 * @param fragment
	 * @param requestCode
	 * @param pageType
	 * @param idList
	 * @param startingLocation
	 */
	public static void showMemberMultiplePickListForResult(Fragment fragment, int requestCode, int pageType, String departmentID, ArrayList<String> idList, int[] startingLocation) {
		// Unlike the single-pick methods, the key id carries departmentID, the operate value is 0,
		// and the search property, keyword and hint are fixed here rather than taken from
		// parameters.
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", departmentID);
		bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", pageType);
		bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", "name");
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", "");
		bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", fragment.getString(R.string.hint_search_full_name));
		// The caller's list of ids is stored under BUNDLE_KEY_IDLIST and is the only extra key the
		// multiple-pick pages receive.
		bundle.putStringArrayList("BUNDLE_KEY_IDLIST", idList);
		BasePath.showSimpleBackForResult(fragment, requestCode, SimpleBackPage.MEMBER_MULTIPLEPICK_LIST, bundle, startingLocation);
	}

	/**
	 * 显示成员多选列表,带结果
	 *
	 * @param activity
	 * @param requestCode
	 * @param pageType
	 * @param idList
	 * @param startingLocation
	 */
	public static void showMemberMultiplePickListForResult(Activity activity, int requestCode, int pageType, String departmentID, ArrayList<String> idList, int[] startingLocation) {
		// Activity counterpart of the fragment version; the bundle contents are the same, with the
		// hint read through the activity.
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYID", departmentID);
		bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", pageType);
		bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		bundle.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", "name");
		bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", "");
		bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", activity.getString(R.string.hint_search_full_name));
		bundle.putStringArrayList("BUNDLE_KEY_IDLIST", idList);
		BasePath.showSimpleBackForResult(activity, requestCode, SimpleBackPage.MEMBER_MULTIPLEPICK_LIST, bundle, startingLocation);
	}
}
