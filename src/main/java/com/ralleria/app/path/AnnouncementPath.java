/*
 * Opens the announcement viewer by passing its id in a Bundle to the detail-screen launcher
 * inherited from BasePath.
 */
package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;

import com.ralleria.app.path.model.DetailPage;

public class AnnouncementPath extends BasePath {
	/**
	 * 显示公告查看界面
	 * 
	 * @param context
	 *            上下文
	 * @param keyId
	 *            公告ID
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showAnnouncementDetail(Activity context, String keyId, int[] startingLocation) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		// A null startingLocation makes showDetail skip the reveal-position extra.
		showDetail(context, DetailPage.ANNOUNCEMENT_READ, args, startingLocation);
	}
}
