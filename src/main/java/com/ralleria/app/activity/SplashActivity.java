package com.ralleria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.path.MainPath;

/**
 * 启动界面 <br/>
 * Shows the start screen briefly, then opens the main screen when a saved account can be restored
 * (AppContext.initLoginInfo), otherwise the login screen.
 */
public class SplashActivity extends Activity {

	private static final int SPLASH_DELAY = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_activity_splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				redirectTo();
			}
		}, SPLASH_DELAY);
	}

	private void redirectTo() {
		if (AppContext.instance().isLogin() || AppContext.instance().initLoginInfo()) {
			// showMainActivity finishes this activity itself.
			// a notification opened while the app was not running names its record in the extras; the main screen opens it
			MainPath.showMainActivity(this, getIntent().getExtras());
		} else {
			MainPath.showLoginActivity(this);
			finish();
		}
	}
}
