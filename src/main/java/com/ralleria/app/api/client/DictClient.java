/*
 * Loads a dictionary list from the server or a local cache and shows it in a selection dialog
 * bound to a ReadView. A request records the data type, dictionary catalog, view and listener in
 * fields, then either posts through OtherApi with mHandler or starts a cache read. A valid server
 * reply is shown and then cached. A failed or rejected reply shows a toast and falls back to the
 * cache. Both paths compare the reply's keyword with the latest catalog, so a reply for an earlier
 * dictionary does not open the dialog.
 */
package com.ralleria.app.api.client;

import android.content.Context;
import android.os.Build;

import com.selvivio.customwidget.tableview.ReadView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.list.DictEntryList;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;

import org.apache.http.Header;

public class DictClient {

	/**
	 * The data type becomes the catalog sent to the server and part of the cache key:
	 * requestAllData uses 1 and requestData uses 2.
	 */
	public static final int DATATYPE_LIST_DICT = 1;
	public static final int DATATYPE_LIST_DICT_FORM = 2;

	private static final String CACHE_KEY = "dict_";
	private ReadView mView;
	private BaseActivity context;
	private ReadCacheTask<DictEntryList> mCacheTask;
	private int catalog;
	private int mCatalog;
	private UIHelper.OnDictDialogItemSelectedListener listener;

	/**
	 * 字典数据回复处理
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// A null list, a null result, a non-OK result or a parse exception is thrown and
				// caught below, so each of them takes the onFailure path with the same status and
				// body.
				DictEntryList dictEntryList = parseData(new String(responseBody));
				if (dictEntryList == null) {
					throw new RuntimeException(context.getString(R.string.error_view_load_error));
				}
				Result res = dictEntryList.getResult();
				if (res == null) {
					throw new RuntimeException(context.getString(R.string.error_view_load_error));
				}
				if (res.OK()) {
					//保存cache
					executeOnLoadDataSuccess(dictEntryList);
					saveCache(dictEntryList);
				} else {
					throw new RuntimeException(res.getErrorMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The error is toasted first, then the cached copy for the current catalog is read, so
			// an older list can still open the dialog after the toast.
			executeOnLoadDataError(error.getMessage());
			//从缓存获取数据
			readCacheData(getCacheKey(catalog, DictEntryList.getKeyWord(mCatalog)));
		}
	};

	public DictClient(BaseActivity context) {
		this.context = context;
	}

	/**
	 * The key is the prefix, login uid, data type and keyword. For example, uid 42, type 2 and
	 * keyword "area" give "dict_42_2_area", so users and data types keep separate caches.
	 */
	private String getCacheKey(int catalog, String order) {
		String cacheKey = CACHE_KEY + AppContext.instance().getLoginUid() + "_" + catalog + "_" + order;
		return cacheKey;
	}

	private DictEntryList parseData(String str) throws Exception {
		DictEntryList fdl = DictEntryList.parse(str);
		return fdl;
	}

	private void sendRequestData(int catalog, String keyWord) {
		context.showWaitDialog();
		OtherApi.getDictList(catalog, keyWord, mHandler);
	}

	public void requestAllData(int mCatalog, ReadView view, boolean isRefresh) {
		requestData(DATATYPE_LIST_DICT, mCatalog, view, isRefresh, null);
	}

	public void requestData(int mCatalog, ReadView view, boolean isRefresh) {
		requestData(DATATYPE_LIST_DICT_FORM, mCatalog, view, isRefresh, null);
	}

	public void requestAllData(int mCatalog, ReadView view, boolean isRefresh, UIHelper.OnDictDialogItemSelectedListener itemSelectedListener) {
		requestData(DATATYPE_LIST_DICT, mCatalog, view, isRefresh, itemSelectedListener);
	}

	public void requestData(int mCatalog, ReadView view, boolean isRefresh, UIHelper.OnDictDialogItemSelectedListener itemSelectedListener) {
		requestData(DATATYPE_LIST_DICT_FORM, mCatalog, view, isRefresh, itemSelectedListener);
	}

	private void requestData(int catalog, int mCatalog, ReadView view, boolean isRefresh, UIHelper.OnDictDialogItemSelectedListener itemSelectedListener) {

		// Each request overwrites these fields, and the asynchronous callbacks read them, so only
		// the latest request's view and listener receive a result.
		this.catalog = catalog;
		this.mCatalog = mCatalog;
		mView = view;
		listener = itemSelectedListener;
		String keyWord = DictEntryList.getKeyWord(mCatalog);
		String key = getCacheKey(catalog, keyWord);

		if (Build.VERSION.SDK_INT < 11) {//低于11要请求新数据
			isRefresh = true;
		}
		// The network is used only when the device is online and either the cache check fails or a
		// refresh is asked for. Offline, the cache is read even when a refresh was requested.
		if (TDevice.hasInternet() && (!CacheManager.isReadDictDataCache(context, key) || isRefresh)) {
			sendRequestData(catalog, keyWord);
		} else {
			readCacheData(key);
		}
	}

	private void readCacheData(String cacheKey) {
		// Any earlier read task is cancelled first, so each client has at most one cache read
		// pending.
		cancelReadCache();
		// 初始化缓存对象
		mCacheTask = new CacheTask(context);
		mCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<DictEntryList>() {
			@Override
			public void executeOnLoadDataSuccess(DictEntryList entity) {
				DictClient.this.executeOnLoadDataSuccess(entity);
			}
		});
		mCacheTask.setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
			@Override
			public void executeOnLoadDataError(String error) {
				DictClient.this.executeOnLoadDataError(error);
			}
		});
		mCacheTask.execute(cacheKey);
	}

	private void cancelReadCache() {
		if (mCacheTask != null) {
			mCacheTask.cancel(true);
			mCacheTask = null;
		}
	}

	private void saveCache(DictEntryList dictEntryList) {
		// The key is built from the current catalog, so saving a reply whose keyword no longer
		// matches would store it under another dictionary's key.
		if (!dictEntryList.getKeyWord().equals(DictEntryList.getKeyWord(mCatalog))) {
			return;
		}
		new SaveCacheTask(context, dictEntryList, getCacheKey(catalog, DictEntryList.getKeyWord(mCatalog))).execute();
	}

	private void executeOnLoadDataSuccess(DictEntryList dictEntryList) {
		// The wait dialog is hidden for every result, even when a keyword mismatch means no
		// selection dialog appears.
		context.hideWaitDialog();
		if (dictEntryList.getKeyWord().equals(DictEntryList.getKeyWord(mCatalog))) {
			try {
				UIHelper.showDictSelectDialog(context, mView, dictEntryList, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void executeOnLoadDataError(String error) {
		context.hideWaitDialog();
		// An empty message falls back to the generic load error string.
		if (StringUtils.isNotEmpty(error)) {
			AppContext.showToastShort(error);
		} else {
			AppContext.showToastShort(R.string.error_view_load_error);
		}
	}

	private class CacheTask extends ReadCacheTask<DictEntryList> {

		public CacheTask(Context context) {
			super(context);
		}
	}
}
