/*
 * Shows a paged list of memoranda and opens a memorandum's detail screen on tap. Each page is
 * requested with the inherited dataType, current page, property and keyword, then parsed into a
 * MemorandumViewList. A receiver for the memorandum form action reloads the list after any new,
 * edit or delete event.
 */
package com.ralleria.app.activity.memorandum.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.memorandum.adapter.MemorandumAdapter;
import com.ralleria.app.api.remote.MemorandumApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.MemorandumViewList;
import com.ralleria.app.model.entity.view.MemorandumView;
import com.ralleria.app.path.MemorandumPath;
import com.umeng.analytics.MobclickAgent;

/**
 * 具体列表
 */
public class MemorandumListFragment extends BaseRecycleViewFragment<MemorandumViewList,MemorandumView> {
	protected static final String TAG = "MemorandumListFragment";
	private static final String CACHE_KEY_PREFIX = "memorandum_list_";
	@Override
	protected boolean showSearchBar() {
		return false;
	}
	@Override
	protected RecycleBaseAdapter<MemorandumView> getListAdapter() {
		return new MemorandumAdapter(getActivity());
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
	protected MemorandumViewList parseList(String str) throws Exception {
		return MemorandumViewList.parse(str);
	}
	@Override
	protected void sendRequestData() {
		// Filter and paging state all come from the base fragment; mCurrentPage selects which page
		// is fetched.
		MemorandumApi.getMemorandumList(dataType, mCurrentPage, property, keyword, mHandler);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		MemorandumView item = mAdapter.getItem(position);
		if (item == null) return;
		// Taps open the detail only when operateType is 1; in any other mode they do nothing. The
		// tapped view's location is passed along with the id.
		switch (operateType) {
		case 1:
			MemorandumPath.showMemorandumDetail(getActivity(),item.getId(),getViewLocation(view));
		break;
		default:
		}
	}
	
	@Override
	protected boolean shouldRegisterListChangedReceiver() {
		return true;
	}
	@Override
	protected IntentFilter getListChangedIntentFilter() {
		// A new filter with only the memorandum action, the same action the input and detail
		// screens broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralleria.app.FORM_MEMORANDUM");
		return filter;
	}
	@Override
	protected void onListChange(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.ralleria.app.FORM_MEMORANDUM".equals(action)) {
			// Missing extras default to 0, so events without them fail the check against 9 and are
			// ignored.
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			// 9：备忘录
			if (msg_what != 9) return;
			switch (msg_type) {
				// 1：新增，2：修改，3：删除
				case 1:
				case 2:
				case 3:
					refresh();
					break;
			}
		}
	}
	
	/**
	 * Page name for the paired analytics start and end calls in onResume and onPause.
	 */
	private static final String FORM_SCREEN = "memorandum_list_screen"; 
	@Override
	public void onResume() {
	    super.onResume();
	    // 统计页面
	    MobclickAgent.onPageStart(FORM_SCREEN);
	    // 友盟统计
	    MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(FORM_SCREEN); 
	    // 统计时长
	    MobclickAgent.onPause(getActivity());
	}
	
	
	
}
