package com.ralleria.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ralleria.app.base.Constants;

/**
 * 应用程序配置: the app's folders and its persistent properties (a private SharedPreferences
 * file, so values survive restarts of the app).
 */
public class AppConfig {

	private final static String APP_CONFIG = "config";

	/** 默认存放图片的路径 (ends with a separator) */
	public final static String DEFAULT_IMAGE_CAMERA_PATH = Constants.BASE_DIR + "Camera/";

	/** 默认存放录音的路径 (ends with a separator) */
	public final static String DEFAULT_VOICE_PATH = Constants.BASE_DIR + "Voice/";

	private final SharedPreferences preferences;

	private AppConfig(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	/** The framework keeps one SharedPreferences per file, so a new AppConfig is cheap. */
	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	public String get(String key) {
		return preferences.getString(key, null);
	}

	public void set(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void remove(String... keys) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** 录音文件存放目录; "" when external storage is not mounted */
	public String getVoicePath() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? DEFAULT_VOICE_PATH : "";
	}
}
