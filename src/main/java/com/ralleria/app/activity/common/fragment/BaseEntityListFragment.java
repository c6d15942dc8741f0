/*
 * Loads a list of entities from the network or an on-disk cache into an adapter, with an
 * EmptyLayout for loading, empty, error and content states. requestData picks the source as in the
 * single-entity fragment; mHandler saves a parsed list to cache before display, shows the error
 * layout for a null list, and falls back to the cache on a parse exception or network failure,
 * without a toast. With mState 1 (refresh or restore) the adapter is cleared before new items are
 * added; otherwise items append. An optional receiver forwards list-change broadcasts to
 * onListChange.
 */
package com.ralleria.app.activity.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.BaseListFragment;
import com.ralleria.app.base.ListBaseAdapter;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.entity.Entity;
import com.ralleria.app.model.entity.list.EntityList;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.TDevice;

import java.util.List;

import org.apache.http.Header;

/**
 * 实体类列表基类
 */
public abstract class BaseEntityListFragment<T extends EntityList<U>, U extends Entity, V extends ListBaseAdapter<U>, W extends View>
		extends BaseListFragment implements
		ReadCacheTask.OnLoadDataSuccessListener<T>, ReadCacheTask.OnLoadDataErrorListener,
		ReadCacheTask.OnLoadFinishListener {

	protected V mAdapter;
	protected EmptyLayout mErrorLayout;
	protected W mListView;
	/**
	 * -1 until onDestroyView copies the error layout's state into it.
	 */
	protected int mStoreEmptyState = -1;

	private ReadCacheTask<T> mCacheTask;
	private ParserTask mParserTask;
	/**
	 * Created once and reused when the view is rebuilt.
	 */
	private ListChangeReceiver mReceiver;


	protected AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

			if (isAdded()) {
				// 1: 刷新状态
				if (mState == 1) {
					onRefreshNetworkSuccess();
				}

				try {
					T list = parseList(new String(responseBytes));
					// A null parse result shows the network-error layout and leaves the cache
					// untouched.
					if (list != null) {
						saveCache(list);
						executeOnLoadDataSuccess(list);
						executeOnLoadFinish();
					} else {
						executeOnLoadDataError(getString(R.string.error_view_load_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					readCacheData(getCacheKey());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
			// executeOnLoadFinish is not called here; this fragment is the cache task's finish
			// listener instead.
			if (isAdded()) {
				readCacheData(getCacheKey());
			}
		}
	};


	@Override
	protected void initViews(View view) {
		// The defaults return false and null, so no receiver is registered unless a subclass
		// overrides both.
		if (shouldRegisterListChangedReceiver() && getListChangedIntentFilter() != null) {
			if (mReceiver == null) {
				mReceiver = new ListChangeReceiver();
			}
			getActivity().registerReceiver(mReceiver, getListChangedIntentFilter());
		}

		mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 2: 加载中
				mErrorLayout.setErrorType(2);
				refresh();
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mReceiver != null) {
			// Unregistered on every view teardown; initViews registers it again when the view is
			// rebuilt.
			getActivity().unregisterReceiver(mReceiver);
		}
		mStoreEmptyState = mErrorLayout.getErrorState();
		super.onDestroyView();
	}


	@Override
	public void onDestroy() {
		cancelReadCacheTask();
		cancelParserTask();
		super.onDestroy();
	}


	/**
	 * 刷新重新请求数据
	 */
	protected void refresh() {
		mState = 1;
		requestData(true);
	}

	protected void restore() {
		// Also sets mState 1, so the adapter is cleared, but passes false so a readable cache can
		// be served.
		mState = 1;
		requestData(false);
	}

	protected boolean requestDataIfViewCreated() {
		return true;
	}

	protected abstract String getCacheKeyPrefix();

	protected String getCacheKey() {
		// Every filter field is in the key, so changing any of them reads and writes a separate
		// cache entry.
		return new StringBuffer(getCacheKeyPrefix()).append(AppContext.instance().getLoginUid())
				.append("_")
				.append(dataType)
				.append("_")
				.append(keyId)
				.append("_")
				.append(property)
				.append("_")
				.append(keyword)
				.append("_")
				.append(startTime)
				.append("_")
				.append(endTime)
				.toString();
	}

	protected abstract void sendRequestData();

	protected abstract V getListAdapter();

	protected abstract T parseList(String data) throws Exception;

	protected void requestData(boolean refresh) {
		final String key = getCacheKey();
		if (TDevice.hasInternet() && (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
			sendRequestData();
		} else {
			readCacheData(key);
		}
	}

	private void readCacheData(String cacheKey) {
		cancelReadCacheTask();
		mCacheTask = new CacheTask(getActivity());
		mCacheTask.setLoadDataSuccessListener(this);
		mCacheTask.setLoadDataErrorListener(this);
		mCacheTask.setLoadFinishListener(this);
		mCacheTask.execute(cacheKey);
	}

	private void cancelReadCacheTask() {
		if (mCacheTask != null) {
			mCacheTask.cancel(true);
			mCacheTask = null;
		}
	}


	/**
	 * 缓存响应数据
	 * @param list
	 */
	private void saveCache(T list) {
		new SaveCacheTask(getActivity(), list, getCacheKey()).execute();
	}

	protected void onRefreshNetworkSuccess() {

	}

	@Override
	public void executeOnLoadDataSuccess(T list) {
		List<U> data = list.getList();
		// With mState 1 the old rows are dropped; with 0 new items append to them, as for a
		// further page.
		if (mState == 1) {
			mAdapter.clear();
		}
		mAdapter.addData(data);
		// The no-data state shows only for an empty refresh; an empty later page keeps existing
		// rows visible.
		if (data.size() == 0 && mState == 1) {
			// 3: 无数据
			mErrorLayout.setErrorType(3);
		} else {
			// 4: 隐藏空布局
			mErrorLayout.setErrorType(4);
		}

	}


	@Override
	public void executeOnLoadFinish() {
		mState = 0;
	}

	@Override
	public void executeOnLoadDataError(String error) {
		// 1: 网络错误
		mErrorLayout.setErrorType(1);
	}


	/**
	 * 异步任务
	 * @param data
	 */
	@Deprecated
	private void executeParserTask(byte[] data) {
		// Like mHandler this saves before display, but a null list shows the error layout and a
		// parse failure reads the cache.
		cancelParserTask();
		mParserTask = new ParserTask(data);
		mParserTask.execute();
	}

	private void cancelParserTask() {
		if (mParserTask != null) {
			mParserTask.cancel(true);
			mParserTask = null;
		}
	}

	private class ParserTask extends AsyncTask<Void, Void, String> {

		private byte[] responseData;
		private boolean parserError;
		private T data;

		public ParserTask(byte[] data) {
			this.responseData = data;

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				data = parseList(new String(responseData));
			} catch (Exception e) {
				e.printStackTrace();
				parserError = true;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (parserError) {
				readCacheData(getCacheKey());
			} else {
				if (data != null){
					saveCache(data);
					executeOnLoadDataSuccess(data);
					executeOnLoadFinish();
				} else {
					executeOnLoadDataError(getString(R.string.error_view_load_error));
				}
			}
		}
	}

	private class CacheTask extends ReadCacheTask<T> {

		public CacheTask(Context context) {
			super(context);
		}
	}


	protected boolean shouldRegisterListChangedReceiver() {
		return false;
	}

	protected IntentFilter getListChangedIntentFilter() {
		return null;
	}

	protected void onListChange(Context context, Intent intent) {

	}

	class ListChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Inner class so it calls this fragment's onListChange, which does nothing unless
			// overridden.
			onListChange(context, intent);
		}

	}


	@Override
	public void onResume() {
		// 防止初始化未完成，空布局隐藏不了
		if (mState == 0 && mErrorLayout.isLoading()) {
			// Loading has finished (mState 0) but the layout still shows loading: rows present
			// hide the layout, none show the no-data state.
			if (mAdapter.getCount() > 0) {
				mErrorLayout.setErrorType(4);
			} else {
				mErrorLayout.setErrorType(3);
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
