/*
 * Single-choice picker over businesses. Ids passed under BUNDLE_KEY_IDLIST are shown as checked in
 * the adapter. Tapping an unchecked row returns that BusinessView as the "BusinessView" extra with
 * RESULT_OK and closes the activity. Tapping a checked row only shows a toast saying the business
 * is already linked. The list is fetched as page 0 with an empty property and keyword.
 */
package com.ralleria.app.activity.business.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.business.adapter.BusinessPickAdapter;
import com.ralleria.app.activity.common.fragment.BaseEntityListFragment;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.model.entity.list.BusinessViewList;
import com.ralleria.app.model.entity.view.BusinessView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BusinessSinglePickListFragment
		extends
		BaseEntityListFragment<BusinessViewList, BusinessView, BusinessPickAdapter, ListView>
		implements BusinessPickAdapter.OnItemClickListener {
	protected static final String TAG = "BusinessSinglePickListFragment";
	public static final String BUNDLE_KEY_IDLIST = "BUNDLE_KEY_IDLIST";

	private static final String CACHE_KEY_PREFIX = "business_list_pick_";
	
	private static final String FORM_SCREEN = "business_list_singlepick_screen";
	
	private List<String> idList;
	
	@Override
	protected void initCustomArguments(Bundle bundle) {
		super.initCustomArguments(bundle);
		// Without the key, idList stays null and no row is pre-checked.
		if(bundle.containsKey(BUNDLE_KEY_IDLIST)) {
			idList = bundle.getStringArrayList(BUNDLE_KEY_IDLIST);
		}
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_pick_listview;
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mListView = (ListView) view.findViewById(R.id.pick_listview);
		// An adapter kept from an earlier view is reattached without a new request; otherwise a
		// new adapter is created, and a request is sent only if the base class allows it on view
		// creation, with state and error-layout codes set to match.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mErrorLayout.setErrorType(4);
		} else {
			mAdapter = getListAdapter();
			mListView.setAdapter(mAdapter);
			if (requestDataIfViewCreated()) {
				mState = 1;
				mErrorLayout.setErrorType(2);
				requestData(false);
			} else {
				mErrorLayout.setErrorType(4);
			}
		}
		// A stored empty state, if any, overrides the error type chosen above.
		if(mStoreEmptyState != -1) {
			mErrorLayout.setErrorType(mStoreEmptyState);
		}
	}

	@Override
	protected BusinessPickAdapter getListAdapter() {
		BusinessPickAdapter adapter = new BusinessPickAdapter(getActivity());
		adapter.setOnItemClickListener(this);
		// A null or empty id list checks nothing.
		if(idList != null && idList.size() > 0) {
			adapter.setCheckedIds(idList);
		}
		return adapter;
	}

	@Override
	public boolean onClickListener(int position, BusinessView data,
			boolean isChecked, long key) {
		boolean result = false;
		// Checked rows are the ones already linked; the return value is true only when a business
		// was picked and the activity finished.
		if(!isChecked) {
			Intent intent = new Intent();
			intent.putExtra("BusinessView", data);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			result = true;
		} else {
			AppContext.showToastShort("业务已关联！");
		}
		return result;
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
		// Always requests page 0 with an empty property and keyword, so the picker ignores paging
		// and search.
		BusinessApi.getBusinessList(dataType, 0, keyId, "", "", mHandler);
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
