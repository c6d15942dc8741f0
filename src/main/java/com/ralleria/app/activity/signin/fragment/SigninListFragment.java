/*
 * Paged list of visit records that reloads itself when a visit record is created or changed.
 * sendRequestData asks SigninApi for page mCurrentPage filtered by dataType, property and keyword,
 * parseList turns the reply into a SigninViewList, and SigninAdapter draws the rows. Tapping a row
 * opens the record's detail when operateType is 1. FORM_SIGNIN broadcasts with what 10 and type 1,
 * 2 or 3 reload the list, and onResume and onPause report page timing to MobclickAgent.
 */
package com.ralleria.app.activity.signin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.signin.adapter.SigninAdapter;
import com.ralleria.app.api.remote.SigninApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.SigninViewList;
import com.ralleria.app.model.entity.view.SigninView;
import com.ralleria.app.path.SigninPath;
import com.umeng.analytics.MobclickAgent;

/**
 * 【拜访】列表
 *
 */
public class SigninListFragment extends
		BaseRecycleViewFragment<SigninViewList, SigninView> {

	protected static final String TAG = "SigninListFragment";

	// 缓存文件前缀
	private static final String CACHE_KEY_PREFIX = "signin_list_";
	/**
	 * Screen name used by both the page start and the page end calls.
	 */
	private static final String FORM_SCREEN = "signin_list_screen";
	
	@Override
	protected boolean showSearchBar() {
		// The bar is hidden, but keyword is still sent with each request.
		return false;
	}

	@Override
	protected RecycleBaseAdapter<SigninView> getListAdapter() {
		return new SigninAdapter(getActivity());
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
	protected SigninViewList parseList(String string) throws Exception {
		SigninViewList formList = SigninViewList.parse(string);
		return formList;
	}

	@Override
	protected void sendRequestData() {
		// Filters and the page number are read from fields at call time, and the reply goes to
		// mHandler.
		SigninApi.getSigninList(dataType, mCurrentPage, property, keyword, mHandler);
	}


	@Override
	public void onItemClick(View view, int position) {
		// A null item at the tapped position is ignored.
		SigninView signin = mAdapter.getItem(position);
		if (signin != null) {
			// Only operateType 1 opens the detail; any other value makes the tap do nothing. The
			// tapped view's location is passed along with the record id.
			switch (operateType) {
				case 1:
					SigninPath.showSigninDetail(getActivity(), signin.getId(), getViewLocation(view));
					break;
			}
		}
	}

	/**
	 * 功  能: 广播通知form数据产生了变化，更新列表
	 */
	@Override
    protected boolean shouldRegisterListChangedReceiver() {
        return true;
    }

    @Override
	protected IntentFilter getListChangedIntentFilter() {
		// A new filter with only the visit action, rather than an extension of a parent filter as
		// in the detail fragment.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralleria.app.FORM_SIGNIN");
		return intentFilter;
	}

	@Override
	protected void onListChange(Context context, Intent intent) {
        // 若相同的Screen才进行数据更新
        String action = intent.getAction();
        if ("com.ralleria.app.FORM_SIGNIN".equals(action)) {
    		// A missing extra reads as 0, which matches no case, so the broadcast is ignored.
    		int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
    		int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
        	
        	switch (msg_what) {
        		case 10:
	            	switch (msg_type) {
	            		// Types 1 to 3 all reload the list. For example, the 10/1 broadcast sent
	            		// after a new record is created refreshes it.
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
		// Paired with onPause so each page start has a matching end.
		MobclickAgent.onPageStart(FORM_SCREEN);
		//添加了所有Activity页面跳转的Session统计。
		MobclickAgent.onResume(getActivity()); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN); 
		MobclickAgent.onPause(getActivity());
	}
}
