/*
 * Info-level logging that the static, mutable DEBUG flag switches off for every caller at once.
 */
package com.ralleria.app.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class TLog {

	public static final String LOG_TAG = "RalleriaApp";
	public static boolean DEBUG = true;

	public static void log(String log) {
		if (DEBUG)
			Log.i(LOG_TAG, log);
	}

	public static void log(String tag, String log) {
		if (DEBUG)
			Log.i(tag, log);
	}
}
