package com.ralleria.app.path;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.R;
import com.ralleria.app.activity.business.activity.BusinessListActivity;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;

public class BusinessPath extends BasePath {
	/**
	 * 显示订单录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param negotiationId
	 *            关联商机ID
	 */
	public static void showBusinessInputNew(Activity context, String negotiationId) {
		// A new order uses NONE with an empty key id. The negotiation id links the order to an
		// existing opportunity.
		showBusinessInput(context, LISTVIEW_OPERATE_NONE, "", negotiationId);
	}

	/**
	 * 显示订单录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            id
	 */
	public static void showBusinessInputUpdate(Activity context, String keyId) {
		// Edits an order with no linked opportunity. The empty string is passed instead of null.
		showBusinessInput(context, LISTVIEW_OPERATE_SHOW, keyId, "");
	}

	/**
	 * 显示订单录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            id
	 * @param negotiationId
	 *            ID
	 */
	public static void showBusinessInputUpdate(Activity context, String keyId, String negotiationId) {
		showBusinessInput(context, LISTVIEW_OPERATE_SHOW, keyId, negotiationId);
	}

	/**
	 * 显示订单录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param operateType
	 *            操作类型
	 * @param keyId
	 *            ID
	 * @param negotiationId
	 *            关联商机ID
	 * */
	private static void showBusinessInput(Activity context, int operateType, String keyId, String negotiationId) {
		// 将数据封装到Bundle中
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		// Any value that StringUtils.isNotEmpty rejects becomes "", so this key always holds a
		// string.
		args.putString("BUNDLE_KEY_DISPLAY_NEGOTIATIONID", StringUtils.isNotEmpty(negotiationId) ? negotiationId : "");
		// The operate type goes both into args and, through showInput, into the top-level
		// BUNDLE_KEY_TYPE extra.
		showInput(context, InputPage.BUSINESS_INPUT, operateType, args);
	}

	/**
	 * 显示编辑订单成功的界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            订单ID
	 */
	public static void showBusinessInputSuccess(Activity context, String keyId) {
		// 将数据封装到Bundle中
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", LISTVIEW_OPERATE_SHOW);
		args.putString("BUNDLE_KEY_DISPLAY_NEGOTIATIONID", "");
		// The success page gets the same argument layout as the edit form, with SHOW and no linked
		// opportunity.
		showInput(context, InputPage.BUSINESS_INPUT_SUCCESS, LISTVIEW_OPERATE_SHOW, args);
	}

	/**
	 * 显示订单详情界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            keyId
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showBusinessTable(Activity context, String keyId, int[] startingLocation) {
		// 将数据封装到Bundle中
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		// 打开界面
		showDetail(context, DetailPage.BUSINESS_TABLE, args, startingLocation);
	}

	/**
	 * 显示订单查看界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            订单ID
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showBusinessDetail(Activity context, String keyId, int[] startingLocation) {
		// 将数据封装到Bundle中
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		// 打开界面
		showDetail(context, DetailPage.BUSINESS_READ, args, startingLocation);
	}

	/**
	 * 显示订单列表界面
	 * 
	 * @param context
	 *            上下文
	 * @param dataType
	 *            客户类型
	 * @param operateType
	 *            操作类型
	 * @param keyId
	 *            keyId
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showBusinessList(Activity context, int dataType, int operateType, String keyId, int[] startingLocation) {
		// By default the search runs on the property path "client.name" with an empty keyword. It
		// reuses the client-name search hint.
		showBusinessList(context, dataType, operateType, keyId, "client.name", "", context.getString(R.string.hint_search_client_name), startingLocation);
	}

	/**
	 * 显示订单列表界面
	 * 
	 * @param context
	 *            上下文
	 * @param dataType
	 *            客户类型
	 * @param operateType
	 *            操作类型
	 * @param keyId
	 *            keyId
	 * @param property
	 *            查询属性
	 * @param keyword
	 *            查询关键字
	 * @param searchHintText
	 *            搜索提示文本
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showBusinessList(Activity context, int dataType, int operateType, String keyId, String property, String keyword, String searchHintText, int[] startingLocation) {
		// 封装到Bundle对象中
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		args.putInt("BUNDLE_KEY_DISPLAY_TYPE", dataType);
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		// Zero start and end times are always sent. What zero means is decided by the list page.
		args.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		args.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		args.putString("BUNDLE_KEY_DISPLAY_PROPERTY", property);
		args.putString("BUNDLE_KEY_DISPLAY_KEYWORD", keyword);
		args.putString("BUNDLE_KEY_SEARCHHINTTEXT", searchHintText);

		showSimpleBack(context, SimpleBackPage.BUSINESS_LIST, args, startingLocation);
	}

	/**
	 * 显示订单列表并选取界面(单选)
	 * 
	 * @param fragment
	 *            上下文fragment
	 * @param requestCode
	 *            请求码
	 * @param dataType
	 *            数据类型
	 * @param keyId
	 *            id
	 * @param idList
	 *            已选ID集合
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showBusinessSinglePickListForResult(Fragment fragment, int requestCode, int dataType, final String keyId, ArrayList<String> idList, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		args.putInt("BUNDLE_KEY_DISPLAY_TYPE", dataType);
		// Pick mode always sends NONE, whatever operation the caller has in mind.
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", LISTVIEW_OPERATE_NONE);
		args.putLong("BUNDLE_KEY_DISPLAY_STARTTIME", 0);
		args.putLong("BUNDLE_KEY_DISPLAY_ENDTIME", 0);
		// idList holds the ids already picked. It is stored as given, null included.
		args.putStringArrayList("BUNDLE_KEY_IDLIST", idList);

		showSimpleBackForResult(fragment, requestCode, SimpleBackPage.BUSINESS_SINGLEPICK_LIST, args, startingLocation);
	}

	/**
	 * 显示订单切换界面
	 *
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showBusinessTabList(Activity context, int[] startingLocation) {
		showSimpleBack(context, SimpleBackPage.BUSINESS_TAB_LIST, startingLocation);
	}

	/**
	 * 显示订单列表Activity
	 */
	public static void showBusinessListActivity(Activity context, int dataType, int operateType, int[] startingLocation) {
		// This starts a dedicated list activity and puts the keys straight on the intent, with no
		// BUNDLE_KEY_ARGS wrapper.
		Intent intent = new Intent(context, BusinessListActivity.class);
		intent.putExtra("BUNDLE_KEY_DISPLAY_KEYID", "");
		intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", dataType);
		intent.putExtra("BUNDLE_KEY_DISPLAY_OPERATE", operateType);
		// The 0L literal picks the long overload of putExtra. A plain 0 would store an int, and a
		// long read would not find it.
		intent.putExtra("BUNDLE_KEY_DISPLAY_STARTTIME", 0L);
		intent.putExtra("BUNDLE_KEY_DISPLAY_ENDTIME", 0L);
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}
}
