/*
 * Edit form for an existing business. All form handling comes from BaseBusinessInputFragment, and
 * this class supplies only the layout, a cache key prefix and the request that loads the record by
 * keyId. It also tracks page analytics.
 */
package com.ralleria.app.activity.business.fragment;

import com.ralleria.app.R;
import com.ralleria.app.api.remote.BusinessApi;
import com.umeng.analytics.MobclickAgent;

public class BusinessInputFragment extends BaseBusinessInputFragment {
	protected static final String TAG = "BusinessInputFragment";

	private static final String FORM_SCREEN = "business_input_screen";
	private static final String NEWS_CACHE_KEY = "business_";

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_business_input;
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		// The same detail request as the detail screen, so the form starts from the stored record.
		BusinessApi.getBusinessDetail(keyId, mHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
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
