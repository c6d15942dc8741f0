package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;

import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;

public class CommunityPath extends BasePath {
	/**
	 * 显示社区录入界面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showCommunityInputNew(Activity context) {
		// A new post uses NONE with an empty id. An update uses SHOW with the existing id.
		showCommunityInput(context, LISTVIEW_OPERATE_NONE, "");
	}

	/**
	 * 显示社区录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            ID
	 */
	public static void showCommunityInputUpdate(Activity context, String keyId) {
		showCommunityInput(context, LISTVIEW_OPERATE_SHOW, keyId);
	}

	/**
	 * 显示社区录入界面
	 *
	 * @param context
	 *            上下文
	 * @param operateType
	 *            操作类型
	 * @param keyId
	 *            ID
	 * */
	public static void showCommunityInput(Activity context, int operateType, String keyId) {
		// This method is public, unlike the client and order input helpers, so callers may pass
		// any operate type directly.
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		showInput(context, InputPage.COMMUNITY_INPUT, operateType, args);
	}

	/**
	 * 显示社区Detail界面
	 *
	 * @param context
	 *            上下文
	 * @param keyId
	 *            ID
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showCommunityDetail(Activity context, String keyId, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		// This opens COMMUNITY_READ, while showCommunity below opens COMMUNITY with the same
		// arguments.
		showDetail(context, DetailPage.COMMUNITY_READ, args, startingLocation);
	}

	/**
	 * 显示社区Detail界面
	 *
	 * @param context
	 *            上下文
	 * @param keyId
	 *            ID
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showCommunity(Activity context, String keyId, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		showDetail(context, DetailPage.COMMUNITY, args, startingLocation);
	}

	/**
	 * 显示社区切换界面
	 *
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showCommunityTabList(Activity context, int[] startingLocation) {
		showSimpleBack(context, SimpleBackPage.COMMUNITY_TAB_LIST, startingLocation);
	}
}
