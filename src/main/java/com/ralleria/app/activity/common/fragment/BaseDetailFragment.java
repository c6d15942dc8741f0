/*
 * Adds pull-to-refresh and a comment-change broadcast listener to the single-entity fragment.
 * initViews registers a receiver, by default for the COMMENT_CHANGED action, and wires the swipe
 * layout so a pull calls refresh; onDestroyView unregisters the receiver before the parent tears
 * down. The first load runs from initDataOnViewCreated with refresh false, so cached data may be
 * used, and executeOnLoadFinish stops the spinner. A matching broadcast is unpacked into id,
 * operation, comment and position and handed to onCommentChanged, which is empty here for
 * subclasses to override.
 */
package com.ralleria.app.activity.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.view.View;

import com.ralleria.app.R;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.Entity;
import com.ralleria.app.utils.UIHelper;

/**
 * 详情Fragment基类
 */
public abstract class BaseDetailFragment<T extends Entity> extends BaseEntityFragment<T> implements
		MySwipeRefreshLayout.OnRefreshListener {

	protected MySwipeRefreshLayout mRefreshView;
	private DetailChangeReceiver mReceiver;

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		// A subclass returning false or a null filter skips registration; mReceiver then stays
		// null and onDestroyView skips unregistering.
		if (shouldRegisterDetailChangedReceiver() && getDetailChangedIntentFilter() != null) {
			mReceiver = new DetailChangeReceiver();
			UIHelper.registerAppReceiver(getActivity(), mReceiver, getDetailChangedIntentFilter());
		}

		// The layout may lack srl_refresh, so every use of mRefreshView is null-checked.
		mRefreshView = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
		if (mRefreshView != null) {
			mRefreshView.setColorSchemeResources(R.color.main_blue, R.color.main_gray,
					R.color.main_black, R.color.main_purple);
			mRefreshView.setOnRefreshListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}

		super.onDestroyView();
	}

	@Override
	protected void initDataOnViewCreated() {
		super.initDataOnViewCreated();
		// false lets requestData serve the cache when it is readable; a pull goes through
		// refresh(), which passes true.
		requestData(false);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void executeOnLoadFinish() {
		super.executeOnLoadFinish();
		if (mRefreshView != null) {
			// Runs at the end of each load, so the spinner stops whether data came from the
			// network or the cache.
			mRefreshView.setRefreshing(false);
		}
	}

	/**
	 * 是否需要注册评论改变的广播
	 */
	protected boolean shouldRegisterDetailChangedReceiver() {
		return true;
	}

	/**
	 * 设置过滤器监听广播
	 */
	protected IntentFilter getDetailChangedIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralleria.app.COMMENT_CHANGED");
		return filter;
	}

	protected void onDetailChange(Context context, Intent intent) {
		if ("com.ralleria.app.COMMENT_CHANGED".equals(intent.getAction())) {
			String id = intent.getStringExtra("bundle_key_id");
			int operation = intent.getIntExtra("bundle_key_operation", 0);
			Comment comment = (Comment) intent.getSerializableExtra("bundle_key_comment");
			// Defaults are 0 for operation and -1 for position when the broadcast omits them.
			int pos = intent.getIntExtra("bundle_key_position", -1);
			onCommentChanged(id, operation, comment, pos);
		}
	}


	protected void onCommentChanged(String id, int operation, Comment comment, int pos) {

	}

	/**
	 * Inner class so it can forward to this fragment's onDetailChange.
	 */
	class DetailChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseDetailFragment.this.onDetailChange(context, intent);
		}

	}
}
