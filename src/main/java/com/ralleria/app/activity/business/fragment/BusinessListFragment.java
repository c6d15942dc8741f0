/*
 * Lists business summaries in a searchable recycler view with dividers. Each page comes from
 * BusinessApi, using the data type, current page, keyId, property and keyword, and is parsed into
 * a BusinessViewList. What a tap does depends on operateType: 1 opens the record, and 21 passes an
 * unlocked record in an allowed form state on to the input success screen and closes this one. A
 * registered receiver refreshes the list whenever a matching business-form broadcast arrives.
 */
package com.ralleria.app.activity.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.business.adapter.BusinessAdapter;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.BusinessViewList;
import com.ralleria.app.model.entity.view.BusinessView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.utils.ArrayUtils;
import com.umeng.analytics.MobclickAgent;

public class BusinessListFragment extends
		BaseRecycleViewFragment<BusinessViewList, BusinessView> {
	protected static final String TAG = "BusinessListFragment";
	
	private static final String CACHE_KEY_PREFIX = "business_list_";
	
	private static final String FORM_SCREEN = "business_list_screen";

	@Override
	protected boolean showSearchBar() {
		return true;
	}

	@Override
	protected RecycleBaseAdapter<BusinessView> getListAdapter() {
		return new BusinessAdapter(getActivity());
	}
	
	@Override
	protected boolean isNeedListDivider() {
		return true;
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected BusinessViewList parseList(String json) throws Exception {
		return BusinessViewList.parse(json);
	}

	@Override
	protected void sendRequestData() {
		BusinessApi.getBusinessList(dataType, mCurrentPage, keyId, property, keyword, mHandler);
	}

	@Override
	public void onItemClick(View view, int position) {
		BusinessView business = mAdapter.getItem(position);
		if (business != null) {
			// Any other operateType ignores the tap.
			switch (operateType) {
			case 1:
				BusinessPath.showBusinessTable(getActivity(), business.getId(), getViewLocation(view));
				break;
			case 21:
				if(business.getIfLock() == 0) {
					// Uses the form states allowed by BusinessTableFragment, not a list of its
					// own; failures show a toast naming the step.
					if(ArrayUtils.contains(BusinessTableFragment.FORMSTATE_ENABLE, business.getFormState())) {
						BusinessPath.showBusinessInputSuccess(getActivity(), business.getId());
						// Finishing removes this list from the back stack once the next screen is
						// started.
						getActivity().finish();
					} else {
						AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, business.getStepName()));
					}
				} else {
					AppContext.showToast(getResources().getString(R.string.operation_fail_business_locked));
				}
				break;
			}
		}
	}
	
	@Override
	protected boolean shouldRegisterListChangedReceiver() {
		return true;
	}
	
	@Override
	protected IntentFilter getListChangedIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralleria.app.FORM_BUSINESS");
		return intentFilter;
	}
	
	@Override
	protected void onListChange(Context context, Intent intent) {
		if ("com.ralleria.app.FORM_BUSINESS".equals(intent.getAction())) {
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			// Only what 5 with type 1, 2 or 3 triggers a refresh; other values, including missing
			// extras read as 0, are ignored.
			switch(msg_what) {
			case 5:
				switch (msg_type) {
				case 1:
				case 2:
				case 3:
					refresh();
					break;
				}
				break;
			}
		}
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
