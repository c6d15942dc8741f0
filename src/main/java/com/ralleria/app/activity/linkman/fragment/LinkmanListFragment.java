/*
 * Shows a searchable, paged list of contact people and opens a contact's detail screen on tap.
 * sendRequestData asks the API for the current page, filtered by the inherited dataType, keyId,
 * property and keyword, and parseList turns the response into the list the adapter shows. The
 * fragment also registers for the form-change broadcast that the input form sends after a save,
 * and reloads the list when that broadcast arrives.
 */
package com.ralleria.app.activity.linkman.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.linkman.adapter.LinkmanAdapter;
import com.ralleria.app.api.remote.LinkmanApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.LinkmanViewList;
import com.ralleria.app.model.entity.view.LinkmanView;
import com.ralleria.app.path.LinkmanPath;
import com.umeng.analytics.MobclickAgent;

public class LinkmanListFragment extends BaseRecycleViewFragment<LinkmanViewList, LinkmanView> {
	protected static final String TAG = "LinkmanListFragment";
	private static final String CACHE_KEY_PREFIX = "linkman_list_";
	
	@Override
	protected boolean showSearchBar() {
		return true;
	}

	@Override
	protected RecycleBaseAdapter<LinkmanView> getListAdapter() {
		return new LinkmanAdapter(getActivity());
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
	protected LinkmanViewList parseList(String data) throws Exception {
		return LinkmanViewList.parse(data);
	}

	@Override
	protected void sendRequestData() {
		LinkmanApi.getLinkmanList(dataType, mCurrentPage, keyId, property, keyword, mHandler);
	}

	@Override
	public void onItemClick(View view, int position) {
		LinkmanView linkman = mAdapter.getItem(position);
		// A null item is ignored, so such a tap does nothing.
		if (linkman != null) {
			LinkmanPath.showLinkmanDetail(getActivity(), linkman.getId(), getViewLocation(view));
		}
	}

	@Override
	protected boolean shouldRegisterListChangedReceiver() {
		return true;
	}
	
	@Override
	protected IntentFilter getListChangedIntentFilter() {
		// Only the action sent by the input form's save handler is registered.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralleria.app.FORM_LINKMAN");
		return intentFilter;
	}
	
	@Override
	protected void onListChange(Context context, Intent intent) {
		if("com.ralleria.app.FORM_LINKMAN".equals(intent.getAction())){
			// Missing extras default to 0, which never triggers a refresh. Only what 2 with type
			// 1, 2 or 3 reloads the list, matching the 2, 1 and 2, 2 arguments the input form
			// passes with its broadcasts after adding and editing.
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			if(msg_what == 2){
				switch (msg_type) {
				case 1:
				case 2:
				case 3:
					refresh();
					break;
				}
			}
		}
	}

	/**
	 * Analytics page name, distinct from the input form's, so the two screens are counted
	 * separately.
	 */
	private static final String FORM_SCREEN = "linkman_list_screen";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}
}
