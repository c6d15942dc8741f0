/*
 * Builds the same slash-separated User-Agent as ApiClientHelper: app tag, version name and code
 * joined by an underscore, Android release, device model and app id, all read fresh on each call.
 */
package com.ralleria.app.api;

import android.os.Build;

import com.ralleria.app.AppContext;

public class ApiHelper {

	private final static String SPLITTER = "/";

	/** 获取userAgent，用于Http协议中 */
	public static String getUserAgent(AppContext appContext) {
		StringBuilder ua = new StringBuilder("SmartSalesApp");// app用户标识
		ua.append(SPLITTER + appContext.getPackageInfo().versionName + "_" + appContext.getPackageInfo().versionCode);// app版本信息
		ua.append(SPLITTER + "Android");// 手机系统平台
		ua.append(SPLITTER + Build.VERSION.RELEASE);// 手机系统版本
		ua.append(SPLITTER + Build.MODEL);// 手机型号
		ua.append(SPLITTER + appContext.getAppId());// 客户端唯一标识
		return ua.toString();
	}
}
