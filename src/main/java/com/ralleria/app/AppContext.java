package com.ralleria.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralleria.app.base.BaseApplication;
import com.ralleria.app.base.Constants;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.utils.StringUtils;
import com.selvivio.location.manager.MainLocationManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * 全局应用程序类: login state, in-memory cache and persistent properties.
 * The signed-in user is kept as JSON in the properties (with its username and digest), in the
 * memory cache under "temp_user_my", and as the Token every request is signed with.
 */
public class AppContext extends BaseApplication {

	public static final String KEY_USER = "temp_user_my";

	private static final String PROP_USER = "user.json";
	private static final String PROP_UID = "user.uid";
	private static final String PROP_USERNAME = "user.username";
	private static final String PROP_DIGEST = "user.digest";
	private static final String PROP_APP_ID = "APP_UNIQUEID";
	private static final String PROP_CHECKUP = "perf_checkup";

	private static AppContext instance;
	private static Gson gson;

	private boolean login = false;
	private String loginUid = "";
	private Token token;
	private final Hashtable<String, Object> memCacheRegion = new Hashtable<String, Object>();

	/** Screens created and not yet destroyed, closed together by Exit(). */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MainLocationManager.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {}

			public void onActivityResumed(Activity activity) {}

			public void onActivityPaused(Activity activity) {}

			public void onActivityStopped(Activity activity) {}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	public static AppContext instance() {
		return instance;
	}

	public static synchronized Gson gson() {
		if (gson == null) {
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		}
		return gson;
	}

	/** 用户是否登录 */
	public boolean isLogin() {
		return login;
	}

	public boolean hasToken() {
		return token != null && StringUtils.isNotEmpty(token.username) && StringUtils.isNotEmpty(token.digest);
	}

	public Token getToken() {
		return token;
	}

	/** 当前登录用户的ID, "" when nobody is logged in */
	public String getLoginUid() {
		return loginUid;
	}

	/**
	 * 保存登录信息 and marks the app logged in with Token(username, digest).
	 */
	public void saveLoginInfo(User user) {
		if (user == null) {
			return;
		}
		AppConfig config = AppConfig.getAppConfig(this);
		String json = "";
		try {
			json = gson().toJson(user);
		} catch (Exception e) {
			// the id, username and digest below are enough to restore the session
			e.printStackTrace();
		}
		config.set(PROP_USER, json);
		config.set(PROP_UID, user.getId() == null ? "" : user.getId());
		config.set(PROP_USERNAME, user.getUsername());
		config.set(PROP_DIGEST, user.getDigest());
		applyLogin(user);
	}

	/**
	 * 初始化登录信息 from the saved properties.
	 * @return true when a saved account was found
	 */
	public boolean initLoginInfo() {
		AppConfig config = AppConfig.getAppConfig(this);
		String username = config.get(PROP_USERNAME);
		String digest = config.get(PROP_DIGEST);
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(digest)) {
			return false;
		}
		User user = null;
		try {
			user = gson().fromJson(config.get(PROP_USER), User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user == null) {
			user = new User();
			user.setId(config.get(PROP_UID));
		}
		user.setUsername(username);
		user.setDigest(digest);
		applyLogin(user);
		return true;
	}

	private void applyLogin(User user) {
		loginUid = user.getId() == null ? "" : user.getId();
		token = new Token(user.getUsername(), user.getDigest());
		setMemCache(KEY_USER, user);
		login = true;
	}

	/** 用户注销: forgets the saved account and the session */
	public void Logout() {
		AppConfig.getAppConfig(this).remove(PROP_USER, PROP_UID, PROP_USERNAME, PROP_DIGEST);
		memCacheRegion.remove(KEY_USER);
		token = null;
		loginUid = "";
		login = false;
	}

	public boolean hasMemCache(String key) {
		return memCacheRegion.containsKey(key);
	}

	public Object getMemCache(String key) {
		return memCacheRegion.get(key);
	}

	public void setMemCache(String key, Object value) {
		if (value == null) {
			memCacheRegion.remove(key);
		} else {
			memCacheRegion.put(key, value);
		}
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/** 是否启动检查更新 (on unless the property says false) */
	public boolean isCheckUp() {
		String perf = getProperty(PROP_CHECKUP);
		return StringUtils.isEmpty(perf) || Boolean.parseBoolean(perf);
	}

	/** 获取App安装包信息 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new PackageInfo();
			info.versionName = "1.0";
		}
		return info;
	}

	/** 获取App唯一标识, made once and kept in the properties */
	public String getAppId() {
		String uniqueID = getProperty(PROP_APP_ID);
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty(PROP_APP_ID, uniqueID);
		}
		return uniqueID;
	}

	/** 退出程序: closes every open screen and tells listeners through the exit broadcast */
	public void Exit() {
		sendBroadcast(new Intent(Constants.INTENT_ACTION_EXIT));
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 返回桌面, leaving the app as it is */
	public void Back() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}
}
