/*
 * Loads one entity from the network or an on-disk cache and displays it, with an EmptyLayout
 * showing loading, error or content. requestData picks the source: online with a refresh or an
 * unreadable cache calls the subclass's sendRequestData, otherwise a ReadCacheTask reads the cache
 * key. mHandler parses the response; an OK Result shows the entity through
 * executeOnLoadDataSuccess and fillUI, ends the load and saves it to cache, while any failure
 * toasts and falls back to the cache. The inherited mState is set to 1 by refresh and back to 0 by
 * executeOnLoadFinish. Cache entries are keyed by prefix, login uid and keyId.
 */
package com.ralleria.app.activity.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Entity;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.TDevice;

import org.apache.http.Header;

/**
 * 实体类基类
 */
public abstract class BaseEntityFragment<T extends Entity> extends BaseFragment implements
		ReadCacheTask.OnLoadDataSuccessListener<T>, ReadCacheTask.OnLoadDataErrorListener,
		ReadCacheTask.OnLoadFinishListener {

	public static final String BUNDLE_KEY_DISPLAY_KEYID = "BUNDLE_KEY_DISPLAY_KEYID";// 请求id的key

	/**
	 * -1 until onDestroyView copies the empty layout's state into it.
	 */
	protected int mStoreEmptyState = -1;
	protected EmptyLayout mEmptyLayout;

	/**
	 * At most one cache read is held; readCacheData cancels the previous task before starting
	 * another.
	 */
	private ReadCacheTask<T> mCacheTask;

	private ParserTask mParserTask;

	/**
	 * Empty string when the arguments lack BUNDLE_KEY_DISPLAY_KEYID; it is part of the cache key.
	 */
	protected String keyId;

	protected AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			// Responses arriving after the fragment is detached are dropped, since getString and
			// view updates need an attached fragment.
			if (isAdded()) {
				// 1: 刷新状态
				if (mState == 1) {
					onRefreshNetworkSuccess();
				}

				try {
					T obj = parseData(new String(responseBytes));

					Result res = obj.getResult();
					// A null or non-OK Result is turned into an exception so it takes the same
					// path as a parse error.
					if (res != null && res.OK()) {
						executeOnLoadDataSuccess(obj);
						executeOnLoadFinish();
						saveCache(obj);

					} else {
						throw new RuntimeException(getString(R.string.error_view_load_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// onFailure then toasts the message, reads the cache and ends the load.
					onFailure(statusCode, headers, responseBytes, e);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
			AppContext.showToastShort(throwable.getMessage());
			if (isAdded()) {
				// Cache fallback; this fragment is the cache task's listener, so cached data or
				// the error state is shown from there.
				readCacheData(getCacheKey());
			}
			// Runs even when detached, so mState is reset to 0 after every failure.
			executeOnLoadFinish();
		}
	};

	protected T entity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		keyId = "";
		if (bundle != null) {
			if (bundle.containsKey(BUNDLE_KEY_DISPLAY_KEYID)) {
				keyId = bundle.getString(BUNDLE_KEY_DISPLAY_KEYID);
			}

			initCustomArguments(bundle);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		// The activity intent is read before initViews, so subclasses can use it while building
		// views.
		initIntent(getActivity().getIntent());
		initViews(view);
		return view;
	}

	protected void initCustomArguments(Bundle bundle) {
	}

	@Deprecated
	protected void initIntent(Intent intent) {
	}


	/**
	 * 初始化控件
	 * @param view
	 */
	protected void initViews(View view) {
		setHasOptionsMenu(true);

		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
		// Tapping the error layout switches it to loading and forces a network refresh.
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 2: 加载中
				mEmptyLayout.setErrorType(2);
				refresh();
			}
		});
	}


	protected abstract int getLayoutRes();

	@Override
	public void onDestroyView() {
		// Relies on initViews having set mEmptyLayout.
		mStoreEmptyState = mEmptyLayout.getErrorState();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		cancelReadCacheTask();
		cancelParserTask();
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses returning false must start loading themselves.
		if (initDataIfViewCreated()) {
			initDataOnViewCreated();
		}
	}

	public void refresh() {
		// mState 1 marks a refresh, which makes onSuccess call onRefreshNetworkSuccess.
		mState = 1;
		requestData(true);
	}

	/**
	 * 是否在视图创建之后就初始化加载数据
	 * @return
	 */
	protected boolean initDataIfViewCreated() {
		return true;
	}

	/**
	 * 初始化数据
	 */
	protected void initDataOnViewCreated() {
		mEmptyLayout.setErrorType(2);
	}

	protected abstract String getCacheKeyPrefix();

	protected String getCacheKey() {
		// Example: prefix "news_", uid 12 and keyId "7" give "news_12_7", so each user and each
		// entity has its own entry.
		return new StringBuffer(getCacheKeyPrefix()).append(AppContext.instance().getLoginUid())
				.append("_")
				.append(keyId)
				.toString();
	}

	protected abstract void sendRequestData();

	protected abstract T parseData(String data) throws Exception;

	protected void requestData(boolean refresh) {
		final String key = getCacheKey();
		// Offline always reads the cache; online uses the network when refresh is true or the
		// cache is not readable for this key.
		if (TDevice.hasInternet() && (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
			sendRequestData();
		} else {
			readCacheData(key);
		}
	}


	private void readCacheData(String cacheKey) {
		cancelReadCacheTask();
		// This fragment is all three listeners, so cached data flows through
		// executeOnLoadDataSuccess, executeOnLoadDataError and executeOnLoadFinish.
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
	 * @param o
	 */
	protected void saveCache(T o) {
		// The key is computed at save time, so it matches the one requestData builds for the same
		// uid and keyId.
		new SaveCacheTask(getActivity(), o, getCacheKey()).execute();
	}

	protected void onRefreshNetworkSuccess() {

	}

	@Override
	public void executeOnLoadDataSuccess(T t) {
		// 4: 隐藏空布局
		mEmptyLayout.setErrorType(4);
		// entity is set before fillUI so subclasses read the new value there.
		entity = t;
		fillUI();
	}

	/**
	 * 实体拿到后填充界面
	 */
	protected abstract void fillUI();

	@Override
	public void executeOnLoadFinish() {
		mState = 0;
	}

	@Override
	public void executeOnLoadDataError(String error) {
		// 1: 网络错误
		mEmptyLayout.setErrorType(1);
	}


	/**
	 * 异步任务
	 * @param data
	 */
	@Deprecated
	private void executeParserTask(byte[] data) {
		// Unlike mHandler, this path saves the cache before display, shows a non-OK Result's
		// message in the error layout instead of reading the cache, and does not call
		// executeOnLoadFinish.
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

	class ParserTask extends AsyncTask<Void, Void, String> {

		private byte[] responseData;
		private boolean parserError;
		private T data;

		public ParserTask(byte[] data) {
			this.responseData = data;

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Parsing runs on the background thread; a failure is only flagged here and
				// handled in onPostExecute on the main thread.
				data = parseData(new String(responseData));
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
				Result res = data.getResult();
				if (res != null) {
					if (res.OK()){
						saveCache(data);
						executeOnLoadDataSuccess(data);
					} else {
						executeOnLoadDataError(res.getErrorMessage());
					}
				} else {
					executeOnLoadDataError(getString(R.string.error_view_load_error));
				}
			}
		}
	}

	/**
	 * Binds ReadCacheTask to this fragment's entity type T.
	 */
	private class CacheTask extends ReadCacheTask<T> {

		public CacheTask(Context context) {
			super(context);
		}
	}

}
