/*
 * Device queries that read display metrics and the connectivity service from the application-wide
 * BaseApplication, so callers pass no Context. The class also holds a fixed list page size and a
 * keyboard helper that works from any view.
 */
package com.ralleria.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralleria.app.base.BaseApplication;

/**
 * 设备信息
 */
public class TDevice {

	/** 列表默认分页大小 */
	private static final int PAGE_SIZE = 20;

	public static int getPageSize() {
		return PAGE_SIZE;
	}

	private static DisplayMetrics getDisplayMetrics() {
		return BaseApplication.resources().getDisplayMetrics();
	}

	public static float dpToPixel(float dp) {
		// On a density of 2, 16dp becomes 32 pixels.
		return dp * getDisplayMetrics().density;
	}

	public static float getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/** 是否有可用网络 */
	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline; a network that is still
		// connecting counts as online.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	public static void hideSoftKeyboard(View view) {
		if (view == null)
			return;
		// Hiding uses the view's window token, so the view should belong to the window that shows
		// the keyboard.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
