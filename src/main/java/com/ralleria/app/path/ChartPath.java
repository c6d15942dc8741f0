/*
 * Opens one of seven statistics chart screens, all through the same path: each method builds a
 * Bundle with an empty key id and passes it, with its own DetailPage constant, to
 * BasePath.showDetail, which starts DetailActivity. The methods share no state and can be called
 * in any order. startingLocation is passed on unchanged, and when it is null showDetail leaves out
 * the reveal-position extra.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;

import com.ralleria.app.path.model.DetailPage;

public class ChartPath extends BasePath {
	/**
	 * 显示客户月度新增统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showClientMonthNewChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		// An empty id is still stored, so the args Bundle is never null and showDetail always
		// attaches it under BUNDLE_KEY_ARGS.
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		showDetail(context, DetailPage.CHART_CLIENT_MONTH_NEW, args, startingLocation);
	}

	/**
	 * 显示商机月度新增统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showNegotiationMonthNewChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		// Only the DetailPage constant differs between these methods; showDetail sends its
		// getValue() result as BUNDLE_KEY_PAGE.
		showDetail(context, DetailPage.CHART_NEGOTIATION_MONTH_NEW, args, startingLocation);
	}

	/**
	 * 显示合同月度新增统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showContractMonthNewChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		showDetail(context, DetailPage.CHART_CONTRACT_MONTH_NEW, args, startingLocation);
	}

	/**
	 * 显示合同金额月度新增统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showContractMonthNewValueChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		showDetail(context, DetailPage.CHART_CONTRACT_MONTH_NEW_VALUE, args, startingLocation);
	}

	/**
	 * 显示合同金额月度回款统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showContractMonthIncomeValueChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		// showDetail also calls overridePendingTransition(0, 0), so the default window animation
		// is removed.
		showDetail(context, DetailPage.CHART_CONTRACT_MONTH_INCOME_VALUE, args, startingLocation);
	}

	/**
	 * 显示商机阶段金额统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showBusinessStepValueChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		showDetail(context, DetailPage.CHART_BUSINESS_STEP_VALUE, args, startingLocation);
	}

	/**
	 * 显示商机可能性金额统计界面
	 * 
	 * @param context
	 *            上下文
	 * @param startingLocation
	 *            跳转界面起始位置
	 * */
	public static void showBusinessPossibleValueChart(Activity context, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", "");
		// The caller must be an Activity, because showDetail starts the screen and overrides the
		// transition on it.
		showDetail(context, DetailPage.CHART_BUSINESS_POSSIBLE_VALUE, args, startingLocation);
	}
}
