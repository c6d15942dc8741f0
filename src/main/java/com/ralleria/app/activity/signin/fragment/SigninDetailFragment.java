/*
 * Shows one visit record in three read-only rows plus a comment count in the toolbar.
 * sendRequestData asks SigninApi for the record identified by keyId and passes mHandler for the
 * reply. parseData turns the reply string into a Signin. fillUI copies that entity's content, time
 * and address into the views bound in initViews. A FORM_SIGNIN broadcast reloads the page only
 * when it reports an update (what 10, type 2) for this same keyId, and onResume and onPause report
 * page timing to MobclickAgent.
 */
package com.ralleria.app.activity.signin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.api.remote.SigninApi;
import com.ralleria.app.model.entity.Signin;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 【拜访】详情
 *
 */
public class SigninDetailFragment extends
		BaseDetailCommentFragment<Signin> {

	protected static final String TAG = "SigninDetailFragment";

	// 缓存文件前缀
	private static final String NEWS_CACHE_KEY = "signin_";
	/**
	 * Screen name reported to MobclickAgent; onResume and onPause must use the same string so each
	 * page start has a matching end.
	 */
	private static final String FORM_SCREEN = "signin_detail_screen";
    //拜访内容
    private ReadView mRdvSigninContent;
    //拜访时间
    private ReadView mRdvSigninSignTime;
    //拜访地点
    private ReadView mRdvSigninAddress;

	@Override
	protected String getTargetClass() {
		return "signin";
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.v3_fragment_signin_detail;
	}

	/**
	 * super runs first, then the three rows are bound; fillUI reads these fields, so they must be
	 * set before it runs.
	 */
	protected void initViews(View view) {
		super.initViews(view);
        mRdvSigninContent = (ReadView) view.findViewById(R.id.read_signin_content);
        mRdvSigninSignTime = (ReadView) view.findViewById(R.id.read_signin_sigintime);
        mRdvSigninAddress = (ReadView) view.findViewById(R.id.read_signin_address);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		// Fetches the record for keyId, and the response is delivered to mHandler rather than
		// returned here.
		SigninApi.getSigninDetail(keyId, mHandler);
	}

	/**
	 * Any exception thrown by Signin.parse is passed on to the caller instead of being caught
	 * here.
	 */
	protected Signin parseData(String result) throws Exception {
		Signin formDetail = Signin.parse(result);
		return formDetail;
	}

	@Override
	protected void fillUI() {
		// A null or empty value from the entity is shown as an empty string, so each row always
		// receives a non-null text.
		mRdvSigninContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
        mRdvSigninSignTime.setTextValue(StringUtils.isNotEmpty(entity.getSignTime()) ? entity.getSignTime() : "");
        mRdvSigninAddress.setTextValue(StringUtils.isNotEmpty(entity.getAddress()) ? entity.getAddress() : "");

		// 设置评论数量
		if (mToolBarFragment != null) {
			// The null check skips the count when no toolbar fragment is set, and the rows above
			// are still filled.
			mToolBarFragment.setCommentCount(entity.getAnswerCount());
		}
	}

	/**
	 * 功  能: 点击某个控件上的内容实体数据
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Keeps every action from the parent filter and adds the visit action, so visit broadcasts
	 * also reach onDetailChange.
	 */
	protected IntentFilter getDetailChangedIntentFilter() {
		IntentFilter intentFilter = super.getDetailChangedIntentFilter();
        // 当前实体类,更新时广播过滤器
        intentFilter.addAction("com.ralleria.app.FORM_SIGNIN");
		return intentFilter;
	}

	@Override
    protected void onDetailChange(Context context, Intent intent) {
        // super runs first so that actions from the parent filter are still handled.
        super.onDetailChange(context, intent);
        String action = intent.getAction();
        // 若相同的Screen才进行数据更新
        if ("com.ralleria.app.FORM_SIGNIN".equals(action)) {
        	// A missing extra reads as 0, which matches no case below, so a broadcast without
        	// these extras changes nothing.
        	int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
        	int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
        	String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
        	
        	switch (msg_what) {
        		// Only what 10 with type 2 is acted on. The create broadcast sent by
        		// SigninInputFragment (10, 1) is ignored here, and so is a type 2 broadcast
        		// carrying another record's keyId.
        		case 10:
	            	switch (msg_type) {
	            		case 2:
	            			if(msg_keyId.equals(keyId)){
	            				refresh();
	            			}
	            			break;
	            	}
        			break;
        	}	
        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Starts page timing and the session; onPause ends both in the same pairing.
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
