/*
 * Login screen. init looks up the two fields and routes both buttons to onClick, and login checks
 * the input, hashes the password and calls UserApi.login. The response handler either stores the
 * user and opens the main screen or shows an error. The register button starts the register screen
 * for a result under REQUEST_REGISTER, and onActivityResult copies the returned phone into the
 * username field.
 */
package com.ralleria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.utils.StringUtils;

import java.security.MessageDigest;

/**
 * 用户登录 <br/>
 * Sends the user name and the MD5 digest of the password; on success the user is saved as the
 * logged-in account and the main screen opens, otherwise the server's message is shown and this
 * screen stays.
 */
public class UserLoginActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to pick out the register screen's answer.
	 */
	private static final int REQUEST_REGISTER = 1;

	private EditText mEtUsername;
	private EditText mEtPassword;

	@Override
	protected int getLayoutId() {
		return R.layout.v3_activity_login;
	}

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.login_title;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mEtUsername = (EditText) findViewById(R.id.et_login_username);
		mEtPassword = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			login();
		} else if (v.getId() == R.id.btn_register) {
			MainPath.showRegisterActivityForResult(this, REQUEST_REGISTER, 0, null);
		}
	}

	/** A new account logs in with its mobile number: the register screen hands it back. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are ignored, so the fields keep what was typed.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
			mEtUsername.setText(data.getStringExtra(UserRegisterActivity.BUNDLE_KEY_PHONE));
			// The password is cleared and focused, leaving the user to type the new account's
			// password.
			mEtPassword.setText("");
			mEtPassword.requestFocus();
		}
	}

	private void login() {
		// The username is trimmed but the password is not, so spaces in a password are part of
		// what gets hashed.
		final String username = mEtUsername.getText().toString().trim();
		String password = mEtPassword.getText().toString();
		if (StringUtils.isEmpty(username)) {
			AppContext.showToastShort(R.string.login_username_empty);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			AppContext.showToastShort(R.string.login_password_empty);
			return;
		}
		// Hashed once and reused: the same digest is sent to the server and saved with the user.
		final String digest = md5(password);
		showWaitDialog(R.string.login_progress);
		UserApi.login(username, digest, new OperationResponseHandler() {
			@Override
			public void onSuccess(int code, String body, Object[] args) throws Exception {
				// Both callbacks close the wait dialog that was shown before the request.
				hideWaitDialog();
				User user = User.parse(body);
				// User.parse gets only the body, so the username and digest used for this request
				// are set on the user before it is saved.
				user.setUsername(username);
				user.setDigest(digest);
				AppContext.instance().saveLoginInfo(user);
				MainPath.showMainActivity(UserLoginActivity.this);
			}

			@Override
			public void onFailure(int code, String errorMessage, Object[] args) {
				hideWaitDialog();
				// An empty server message falls back to the login_fail text.
				AppContext.showToastShort(StringUtils.isNotEmpty(errorMessage) ? errorMessage : getString(R.string.login_fail));
			}
		});
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, and b & 0xff maps it to 0–255 first, so
	 * -1 prints as "ff"; the result is always 32 characters. For example, "abc" gives
	 * "900150983cd24fb0d6963f7d28e17f72".
	 */
	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java platforms must provide MD5 and UTF-8, so this only turns the checked exceptions
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
