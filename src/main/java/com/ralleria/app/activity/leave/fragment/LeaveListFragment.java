/*
 * Shows a searchable, paged list of leave requests, fetched with the current data type, page,
 * property and keyword and parsed into a LeaveViewList. It listens for the
 * "com.ralleria.app.FORM_LEAVE" broadcast that the leave form sends after saving, and it refreshes
 * when the form code is 11.
 */
package com.ralleria.app.activity.leave.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.leave.adapter.LeaveAdapter;
import com.ralleria.app.api.remote.LeaveApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.LeaveViewList;
import com.ralleria.app.model.entity.view.LeaveView;
import com.ralleria.app.path.LeavePath;
import com.umeng.analytics.MobclickAgent;

/**
 * 文件名：LeaveListFragment
 * 描  述：请假列表
 */
public class LeaveListFragment extends BaseRecycleViewFragment<LeaveViewList,LeaveView> {

	protected static final String TAG = "LeaveListFragment";
	private static final String CACHE_KEY_PREFIX = "leave_list_";
	private static final String FORM_SCREEN = "leave_list_screen";
	@Override
	protected boolean showSearchBar() {
		return true;
	}
	/** listView适配器 **/
	@Override
	protected RecycleBaseAdapter<LeaveView> getListAdapter() {
		return new LeaveAdapter(getActivity());
	}
	/** listView是否需要分割线 **/
	@Override
	protected boolean isNeedListDivider() {
		return true;
	}
	/** 缓存key前缀 **/
	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}
	/** 解析请求到的列表 **/
	@Override
	protected LeaveViewList parseList(String responseString) throws Exception {
		return LeaveViewList.parse(responseString);
	}
	/** 向服务器发起列表请求 **/
	@Override
	protected void sendRequestData() {
		// mCurrentPage selects the page; the reply reaches mHandler and is parsed by parseList.
		LeaveApi.
		getLeaveList(dataType, mCurrentPage, property, keyword, mHandler);
	}
	/** listView的单项点击事件 **/
	@Override
	public void onItemClick(View view, int position) {
		LeaveView item = mAdapter.getItem(position);
		if(item != null){
			// Only operateType 1 opens the detail screen; any other value ignores the tap.
			switch(operateType){
			case 1 :
				LeavePath.showLeaveDetail(getActivity(), item.getId(), getViewLocation(view));
				break;
			}
		}
	}
	/** 表单改变时，接收表单发送过来的广播 **/
	@Override
	protected boolean shouldRegisterListChangedReceiver() {
		return true;
	}
    
    @Override
	protected IntentFilter getListChangedIntentFilter() {
    	// The action must match the one the leave form broadcasts, or saved changes never reach
    	// onListChange.
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.ralleria.app.FORM_LEAVE");
    	return filter;
	}
    /** 表单信息发送了改变 **/
	@Override
	protected void onListChange(Context context, Intent intent) {
		if("com.ralleria.app.FORM_LEAVE".equals(intent.getAction())){
			// Missing extras default to 0, which matches neither the form code nor any handled
			// type, so such broadcasts are ignored.
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			if(msg_what == 11){
				switch (msg_type) {
					// The form sends type 1 after creating and 2 after editing; either of these,
					// or 3, reloads the list.
					case 1:
					case 2:
					case 3:
						refresh();
						break;
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause under the same screen name.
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
