/*
 * Shows one user's profile, loaded by the id passed in the fragment arguments. It uses
 * BaseEntityFragment's request, parse and fill cycle, with cache keys prefixed by this screen's
 * prefix. Tapping the mobile row offers a call and tapping the email row offers to compose a mail.
 * The start button adds or removes the friend relation depending on the current state. A
 * successful friend operation broadcasts a user-form change, and this fragment's own receiver
 * hears that broadcast for a matching id and refreshes. That reload updates the button label. The
 * receiver is registered when views are built and unregistered on destroy.
 */
package com.ralleria.app.activity.user.framgment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.TableView_2;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseEntityFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class UserInfoFragment extends BaseEntityFragment<User> {
	protected static final String TAG = UserInfoFragment.class.getSimpleName();

	private static final String FORM_SCREEN = "user_info_screen";
	private static final String NEWS_CACHE_KEY = "user_info_";
	public static final String BUNDLE_KEY_KEYID = "BUNDLE_KEY_KEYID";

	private ImageView mIvAvatar;
	private TextView mTvName;
	private ImageView mIvGender;
	private TableView_2 mRdvUserCompany;
	private TableView_2 mRdvUserDepartment;
	private TableView_2 mRdvUserMobile;
	private TableView_2 mRdvUserEmail;
	private Button mBtnStart;

	private DetailChangeReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// keyId is set only when the argument is present; otherwise the value held by
		// BaseEntityFragment stays.
		if (args.containsKey(BUNDLE_KEY_KEYID)) {
			keyId = args.getString(BUNDLE_KEY_KEYID);
		}
	}

	protected int getLayoutRes() {
		return R.layout.v2_fragment_user_info;
	}

	protected void initViews(View view) {
		super.initViews(view);
		// 创建receiver
		mReceiver = new DetailChangeReceiver();
		// The receiver lives from view creation until onDestroy, where the null check covers a
		// fragment whose views were never built.
		getActivity().registerReceiver(mReceiver, getDetailChangedIntentFilter());
		mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mIvGender = (ImageView) view.findViewById(R.id.iv_gender);
		mRdvUserCompany = (TableView_2) view.findViewById(R.id.user_info_company);
		mRdvUserDepartment = (TableView_2) view.findViewById(R.id.user_info_department);
		mRdvUserMobile = (TableView_2) view.findViewById(R.id.user_info_mobile);
		mRdvUserEmail = (TableView_2) view.findViewById(R.id.user_info_email);
		mBtnStart = (Button) view.findViewById(R.id.btn_start);
		mRdvUserMobile.setOnClickListener(this);
		mRdvUserEmail.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void initDataOnViewCreated() {
		super.initDataOnViewCreated();
		requestData(false);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected User parseData(String jsonString) throws Exception {
		return User.parse(jsonString);
	}

	@Override
	protected void sendRequestData() {
		UserApi.getUserInfo(keyId, mHandler);
	}

	@Override
	protected void fillUI() {
		// Without a portrait, the avatar view keeps whatever the layout shows.
		if(StringUtils.isNotEmpty(entity.getPortrait()))
		{
			Glide.with(getActivity()).load(entity.getPortrait())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.img_circle_placeholder)
				.error(R.drawable.ic_default_avatar)
				.centerCrop()
				.transform(new CropCircleTransformation(getActivity()))
				.into(mIvAvatar);
		}
		mTvName.setText(entity.getName());
		// A sex value of 1 shows the male icon; any other value shows the female one.
		mIvGender.setImageResource(entity.getSex() == 1 ? R.drawable.userinfo_icon_male : R.drawable.userinfo_icon_female);
		mRdvUserCompany.showRightText(String.valueOf(entity.getCompanyName()));
		mRdvUserDepartment.showRightText(String.valueOf(entity.getDepartmentName()));
		mRdvUserMobile.showRightText(StringUtils.isNotEmpty(entity.getMobile()) ? entity.getMobile() : "");
		mRdvUserEmail.showRightText(StringUtils.isNotEmpty(entity.getEmail()) ? entity.getEmail() : "");
		// A relation flag of 1 means the button offers removal; any other value offers adding.
		mBtnStart.setText(entity.getIfHasRelation() == 1 ? R.string.button_del_start : R.string.button_add_start);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_mobile:
			if(entity != null && StringUtils.isNotEmpty(entity.getMobile()))
			{
				UIHelper.showCallPhoneDialog(getActivity(), entity.getMobile());
			}
			break;
		case R.id.user_info_email:
			if(entity != null && StringUtils.isNotEmpty(entity.getEmail()))
			{
				UIHelper.showSureDialog(getActivity(), "", "发送邮件？", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The email is checked again at confirm time, against the entity held
						// then.
						if(StringUtils.isNotEmpty(entity.getEmail()))
						{
							UIHelper.sendEmailPage(getActivity(), entity.getEmail(), "", "");
						}
					}
				});
			}
			break;
		case R.id.btn_start:
			startFriend();
			break;
		}
	}

	private void startFriend() {
		if (entity != null) {
			// The operation is chosen from the current relation flag, the same rule that labelled
			// the button.
			if (entity.getIfHasRelation() == 1) {
				sendRequestStart(entity.getId(), "del");
			} else {
				sendRequestStart(entity.getId(), "add");
			}
		}
	}

	private void sendRequestStart(String keyId, String cat) {
		showWaitDialog();
		// cat is passed through the handler's args, so the handler reads it back as args[0];
		// callbacks use the main looper.
		UserApi.operateFriend(keyId, cat,
				new ResultResponseHandler(getActivity().getMainLooper(), cat));
	}

	/**
	 * 返回广播接收器所监听的Intent-Filter
	 */
	private IntentFilter getDetailChangedIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralleria.app.FORM_USER");
		return filter;
	}

	/**
	 * 详情改变广播接收器
	 */
	private class DetailChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only broadcasts with what 0, type 2 and this page's keyId trigger a reload.
			// ResultResponseHandler sends exactly that combination after a successful friend
			// operation.
			if ("com.ralleria.app.FORM_USER".equals(intent.getAction())) {
				int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
				int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
				String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
				if (msg_what == 0) {
					switch (msg_type) {
					case 2:
						if (msg_keyId.equals(keyId)) {
							refresh();
						}
						break;
					}
				}
			}
		}
	}

	class ResultResponseHandler extends OperationResponseHandler {

		public ResultResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int statusCode, String responseString, Object[] args)
				throws Exception {
			hideWaitDialog();
			String cat = (String) args[0];
			com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(responseString);
			if (res.OK()) {
				AppContext.showToastShort(R.string.operation_publish_success);
				// The broadcast carries what 0, type 2 and the user id, which DetailChangeReceiver
				// matches to refresh this page.
				UIHelper.sendBroadFormChanged(AppContext.instance(),
						"com.ralleria.app.FORM_USER", 0,
						2, entity.getId());
			} else {
				// Status 100 marks a server-reported error, so onFailure shows the server's
				// message.
				onFailure(100, res.getErrorMessage(), args);
			}
		}

		@Override
		public void onFailure(int statusCode, String responseString, Object[] args) {
			hideWaitDialog();
			// For example, a server error "X" arrives as (100, "X") and the toast shows "X"; any
			// other status shows the generic failure text.
			AppContext.showToast(
					statusCode != 100 ? AppContext.resources().getString(R.string.operation_publish_fail)
							: responseString);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired in onResume and onPause under the same screen name.
		MobclickAgent.onPageStart(FORM_SCREEN);
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}

}
