/*
 * Builds the User-Agent string from a fixed app tag, the package version name and code, the
 * Android release, the device model and the app id, all joined by slashes.
 */
package com.ralleria.app.api;

import android.os.Build;

import com.ralleria.app.AppContext;

public class ApiClientHelper {

	private final static String SPLITTER = "/";
	private final static String SPLITTER_ = "_";

	public static String getUserAgent(AppContext appContext) {
		StringBuilder ua = new StringBuilder("SmartSalesApp");// app用户标识
		// Version name and code are joined by an underscore; for example, name 1.2 and code 12
		// give "/1.2_12".
		ua.append(SPLITTER + appContext.getPackageInfo().versionName + SPLITTER_ + appContext.getPackageInfo().versionCode);// app版本信息
		ua.append(SPLITTER + "Android");// 手机系统平台
		ua.append(SPLITTER + Build.VERSION.RELEASE);// 手机系统版本
		ua.append(SPLITTER + Build.MODEL);// 手机型号
		ua.append(SPLITTER + appContext.getAppId());// 客户端唯一标识
		return ua.toString();
	}
}
