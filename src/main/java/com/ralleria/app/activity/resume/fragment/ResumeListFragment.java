/*
 * Feed list screen built on BaseRecycleViewFragment. It supplies a ResumeAdapter, no list divider,
 * a cache key prefix and a ResumeList parser. It requests pages through OtherApi using the
 * inherited dataType, mCurrentPage, keyId and mHandler. It also reports page start and end to
 * Umeng analytics when the fragment resumes and pauses.
 */
package com.ralleria.app.activity.resume.fragment;

import android.view.View;

import com.ralleria.app.activity.resume.adapter.ResumeAdapter;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.Resume;
import com.ralleria.app.model.entity.list.ResumeList;
import com.umeng.analytics.MobclickAgent;

/**
 * RecycleView列表页面：动态
 */
public class ResumeListFragment extends BaseRecycleViewFragment<ResumeList, Resume> {

	protected static final String TAG = ResumeListFragment.class.getSimpleName();

	private final static String CACHE_KEY_PREFIX = "resume_list_";
	
	/**
	 * Page name passed to MobclickAgent. onPageStart and onPageEnd use the same name so the two
	 * calls pair up.
	 */
	private final static String FORM_SCREEN = "resume_list_screen";

	/**
	 * Row taps do nothing here; the adapter handles avatar taps itself.
	 */
	@Override
	public void onItemClick(View view, int position) {
		
	}
	
	@Override
	protected RecycleBaseAdapter<Resume> getListAdapter() {
		return new ResumeAdapter(getActivity());
	}

	@Override
	protected boolean isNeedListDivider() {
		return false;
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ResumeList parseList(String str) throws Exception {
		ResumeList list = ResumeList.parse(str);
		return list;
	}

	@Override
	protected void sendRequestData() {
		// mCurrentPage selects which page is fetched for the current dataType and keyId.
		OtherApi.getResumeList(dataType, mCurrentPage, keyId, mHandler);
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
