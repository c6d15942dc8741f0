package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralleria.app.R;
import com.ralleria.app.activity.client.activity.ClientListActivity;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;

public class ClientPath extends BasePath {
	/**
	 * 显示客户录入界面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showClientInputNew(Activity context) {
		// A new client uses NONE with an empty id. An update uses SHOW with the existing client
		// id.
		showClientInput(context, LISTVIEW_OPERATE_NONE, "");
	}

	/**
	 * 显示客户录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param clientId
	 *            ID
	 */
	public static void showClientInputUpdate(Activity context, String clientId) {
		showClientInput(context, LISTVIEW_OPERATE_SHOW, clientId);
	}

	/**
	 * 显示客户录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param operateType
	 *            操作类型
	 * @param clientId
	 *            ID
	 * */
	private static void showClientInput(Activity context, int operateType, String clientId) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", clientId);
		// showInput also writes this operate type as the top-level BUNDLE_KEY_TYPE extra, so both
		// copies always match.
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		showInput(context, InputPage.CLIENT_INPUT, operateType, args);
	}

	/**
	 * 显示客户详情界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            keyId
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showClientTable(Activity context, String keyId, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		showDetail(context, DetailPage.CLIENT_TABLE, args, startingLocation);
	}

	/**
	 * 显示客户查看界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            keyId
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showClientDetail(Activity context, String keyId, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		showDetail(context, DetailPage.CLIENT_READ, args, startingLocation);
	}

	/**
	 * 显示客户列表界面
	 * 
	 * @param context
	 *            上下文
	 * @param dataType
	 *            客户类型
	 * @param operateType
	 *            操作类型
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showClientList(Activity context, int dataType, int operateType, int[] startingLocation) {
		// By default the search runs on "name" with an empty keyword. The order list searches
		// "client.name" with the same hint.
		showClientList(context, dataType, operateType, "name", "", context.getString(R.string.hint_search_client_name), startingLocation);
	}

	/**
	 * 显示客户列表界面
	 * 
	 * @param context
	 *            上下文
	 * @param dataType
	 *            客户类型
	 * @param operateType
	 *            操作类型
	 * @param property
	 *            查询属性
	 * @param keyword
	 *            查询关键字
	 * @param searchHintText
	 *            搜索提示文本
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showClientList(Activity context, int dataType, int operateType, String property, String keyword, String searchHintText, int[] startingLocation) {
		// 封装到Bundle对象中
		Bundle args = new Bundle();
		// The key id is always empty here, so this list is never scoped to a parent record.
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		args.putInt("BUNDLE_KEY_DISPLAY_TYPE", dataType);
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		// These are written with putLong, so the list page must read them as longs. Zero is always
		// sent for both.
		args.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		args.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		args.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
		args.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
		args.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);

		showSimpleBack(context, SimpleBackPage.CLIENT_LIST, args, startingLocation);
	}

	/**
	 * 显示客户列表Activity
	 */
	public static void showClientListActivity(Activity context, int dataType, int operateType, int[] startingLocation) {
		// This starts a dedicated list activity with the keys placed straight on the intent, not
		// inside BUNDLE_KEY_ARGS.
		Intent intent = new Intent(context, ClientListActivity.class);
		intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
		intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", dataType);
		intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		// The 0L literal stores these as longs, matching the putLong calls in the bundle-based
		// list opener.
		intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0L);
		intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0L);
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}
}
