/*
 * Registration screen. init reads the register type and an optional phone from the starting
 * intent. register checks the four fields in order and posts the form, and the success handler
 * returns the phone to the caller and closes. The checks stop at the first failing field, marking
 * it with an error and moving focus to it. UserLoginActivity reads BUNDLE_KEY_PHONE back from the
 * result.
 */
package com.ralleria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.ApiHttpClient;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.model.URLs;
import com.ralleria.app.utils.StringUtils;

import java.security.MessageDigest;

/**
 * 用户注册 <br/>
 * Creates an account from a mobile number, a name and a password. The register type from the
 * caller is sent along unchanged; the phone, when given, is filled in. Nobody is signed in yet,
 * so the form goes straight through ApiHttpClient with the password's MD5 digest. On success the
 * phone is handed back as BUNDLE_KEY_PHONE with RESULT_OK.
 */
public class UserRegisterActivity extends BaseActivity {

	/**
	 * Intent keys: TYPE is read in init; PHONE is read in init and also written into the result.
	 */
	public static final String BUNDLE_KEY_TYPE = "BUNDLE_KEY_TYPE";
	public static final String BUNDLE_KEY_PHONE = "BUNDLE_KEY_PHONE";

	private EditText mEtPhone;
	private EditText mEtName;
	private EditText mEtPassword;
	private EditText mEtPasswordAgain;

	/**
	 * Defaults to 0 when the caller passes no type; sent as the "type" form field.
	 */
	private int type;

	@Override
	protected int getLayoutId() {
		return R.layout.v3_activity_register;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.register_title;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		type = getIntent().getIntExtra(BUNDLE_KEY_TYPE, 0);
		mEtPhone = (EditText) findViewById(R.id.et_register_phone);
		mEtName = (EditText) findViewById(R.id.et_register_name);
		mEtPassword = (EditText) findViewById(R.id.et_register_password);
		mEtPasswordAgain = (EditText) findViewById(R.id.et_register_password_again);
		// With a phone supplied, focus moves to the name field so the user starts there.
		String phone = getIntent().getStringExtra(BUNDLE_KEY_PHONE);
		if (StringUtils.isNotEmpty(phone)) {
			mEtPhone.setText(phone);
			mEtName.requestFocus();
		}
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_register) {
			register();
		}
	}

	private void register() {
		final String phone = mEtPhone.getText().toString().trim();
		String name = mEtName.getText().toString().trim();
		String password = mEtPassword.getText().toString();
		// Checks run in the order phone, name, password length, repeat match; each tap marks only
		// the first failing field.
		if (!StringUtils.isMobile(phone)) {
			mEtPhone.setError(getString(R.string.register_phone_invalid));
			mEtPhone.requestFocus();
			return;
		}
		if (StringUtils.isEmpty(name)) {
			mEtName.setError(getString(R.string.register_name_empty));
			mEtName.requestFocus();
			return;
		}
		// Length counts the characters of the untrimmed password: "12345" fails, "123456" passes,
		// and spaces count.
		if (password.length() < 6) {
			mEtPassword.setError(getString(R.string.register_password_short));
			mEtPassword.requestFocus();
			return;
		}
		// The repeat field is compared exactly, untrimmed, against the password.
		if (!password.equals(mEtPasswordAgain.getText().toString())) {
			mEtPasswordAgain.setError(getString(R.string.register_password_differ));
			mEtPasswordAgain.requestFocus();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("mobile", phone);
		params.put("name", name);
		// Only the digest of the password goes into the form; the plain text is not sent.
		params.put("digest", md5(password));
		showWaitDialog(R.string.register_progress);
		ApiHttpClient.post(URLs.USER_REGISTER, params, new OperationResponseHandler() {
			@Override
			public void onSuccess(int code, String body, Object[] args) throws Exception {
				hideWaitDialog();
				AppContext.showToastShort(R.string.register_success);
				Intent data = new Intent();
				// phone is final, so the callback can hand back the same number that was validated
				// and sent.
				data.putExtra(BUNDLE_KEY_PHONE, phone);
				// setResult comes before finish, so the caller receives RESULT_OK with the phone.
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailure(int code, String errorMessage, Object[] args) {
				hideWaitDialog();
				// An empty server message falls back to the register_fail text.
				AppContext.showToastShort(StringUtils.isNotEmpty(errorMessage) ? errorMessage : getString(R.string.register_fail));
			}
		});
	}

	/**
	 * Same hex MD5 as the login screen, so the digest registered here for a password matches the
	 * digest login sends for it.
	 */
	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
