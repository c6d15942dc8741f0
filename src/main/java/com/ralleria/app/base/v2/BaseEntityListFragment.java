/*
 * Base list fragment that shows a list of entities and fills it either from the network or from a
 * local cache keyed by the current query. requestData picks the source. mHandler handles network
 * responses: it parses them with parseList, saves the result to the cache and hands it to
 * executeOnLoadDataSuccess. Any failure falls back to a cache read through CacheTask. mState is
 * shared with the base class: refresh and restore set it to 1 before requesting, and
 * executeOnLoadFinish resets it to 0. mErrorLayout reflects the outcome, and its state is saved in
 * onDestroyView so a recreated view can restore it.
 */
package com.ralleria.app.base.v2;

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
 * T is the list wrapper returned by parseList, U its element type, V the adapter that holds the
 * elements and W the list widget; the class itself receives the cache read callbacks.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseEntityListFragment<T extends EntityList<U>, U extends Entity, V extends RecycleBaseAdapter<U>, W extends View>
        extends BaseListFragment implements
            ReadCacheTask.OnLoadDataSuccessListener<T>,
            ReadCacheTask.OnLoadDataErrorListener,
            ReadCacheTask.OnLoadFinishListener {

    /** adapter */
    protected V mAdapter;

    /** list view */
    protected W mListView;

    /** error layout */
    protected EmptyLayout mErrorLayout;

    /** store  empty layout state */
    protected int mStoreEmptyState = -1;


    /**
     * Response handler for network requests; callbacks that arrive after the fragment is detached
     * do no parsing or cache work.
     */
    protected AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

            if (isAdded()) {

                // Only a refresh-style request (mState 1) triggers the onRefreshNetworkSuccess
                // hook; load-more responses skip it.
                if (mState == 1) {
                    onRefreshNetworkSuccess();
                }

                try {
                    T data = parseList(new String(responseBytes));
                    // A null parse result is turned into an exception so it takes the same path as
                    // a parse error: onFailure, then a cache read.
                    if (data == null) {
                        throw new RuntimeException(getString(R.string.error_view_load_error));
                    }
                    // The cache is written before the list is updated, so a later cache read for
                    // the same key returns this response.
                    saveCache(data);
                    executeOnLoadDataSuccess(data);
                    executeOnLoadFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBytes, e);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
            AppContext.showToastShort(error.getMessage());
            // When the fragment is still added, this falls back to the cached copy for the same
            // key; otherwise it only resets mState, so the fragment is not left in a loading
            // state.
            if (isAdded()) {
                readCacheData(getCacheKey());
            } else {
                executeOnLoadFinish();
            }
        }
    };

    private ParserTask mParserTask;
    private CacheTask mCacheTask;

    private ListChangeReceiver mReceiver;

    @Override
    protected void initViews(View view) {

        // the fragment view should register change broadcast
        if (shouldRegisterListChangedReceiver() && getListChangedIntentFilter() != null) {

            if (mReceiver == null) {
                mReceiver = new ListChangeReceiver();
            }

            // This registers each time the view is built; onDestroyView unregisters, which keeps
            // the pair balanced across view recreation.
            getActivity().registerReceiver(mReceiver, getListChangedIntentFilter());
        }

        mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the layout into type 2, the same state initViews uses before a first
                // request, while the tap triggers a forced reload.
                mErrorLayout.setErrorType(2);
                refresh();
            }
        });
    }

    @Override
    public void onDestroyView() {

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }

        // Saved here and reapplied when the view is rebuilt, because the EmptyLayout instance is
        // lost with the view.
        mStoreEmptyState = mErrorLayout.getErrorState();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Background tasks are cancelled so that their callbacks do not touch the adapter or
        // layout after the fragment is gone.
        cancelReadCacheTask();
        cancelParserTask();
        super.onDestroy();
    }

    /** refresh or request new data */
    protected void refresh() {
        mState = 1;
        requestData(true);
    }

    /** restore state */
    protected void restore() {
        mState = 1;
        requestData(false);
    }

    /**
     * Read by subclasses when the view is first built to decide whether to request data
     * immediately.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    protected abstract String getCacheKeyPrefix();

    protected abstract V getListAdapter();

    /**
     * Returning null counts as a load failure in mHandler and in ParserTask.
     */
    protected abstract T parseList(String list) throws Exception;

    /**
     * Called only when requestData chooses the network path.
     */
    protected abstract void sendRequestData();

    protected String getCacheKey() {
        // Joins the query fields with underscores after the prefix and user id. For example,
        // prefix "news", uid 5, dataType 0, keyId 3, property "a", keyword "", startTime "s" and
        // endTime "e" give "news5_0_3_a__s_e". A null field is written as "null".
        return new StringBuffer(getCacheKeyPrefix())
                .append(AppContext.instance().getLoginUid()).append("_")
                .append(dataType).append("_").append(keyId).append("_")
                .append(property).append("_").append(keyword).append("_")
                .append(startTime).append("_").append(endTime)
                .toString();
    }

    protected void requestData(boolean refresh) {

        TDevice.hideSoftKeyboard(getActivity().getCurrentFocus());

        String key = getCacheKey();
        // The network is used only when there is a connection and either the caller forces it or
        // CacheManager.isReadDataCache returns false for this key; every other case, including
        // being offline, reads the cache.
        if (TDevice.hasInternet() && (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
            sendRequestData();
        } else {
            readCacheData(key);
        }
    }

    private void readCacheData(String cacheKey) {
        // Any earlier cache read is cancelled first, so only the latest key's result reaches the
        // listeners.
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

    private void saveCache(T data) {
        new SaveCacheTask(getActivity(), data, getCacheKey()).execute();
    }

    /** the template method */
    protected void onRefreshNetworkSuccess() { }

    @Override
    public void executeOnLoadDataSuccess(T data) {

        List<U> datas = data.getList();

        // A refresh replaces the list, while other states append to it.
        if (mState == 1) {
            mAdapter.clear();
        }

        mAdapter.addData(datas);
        // An empty result counts as empty only on a refresh; an empty appended page keeps type 4.
        if (datas.size() == 0 && mState == 1) {
            mErrorLayout.setErrorType(3);
        } else {
            mErrorLayout.setErrorType(4);
        }
    }

    @Override
    public void executeOnLoadDataError(String error) {
        mErrorLayout.setErrorType(1);
    }

    @Override
    public void executeOnLoadFinish() {
        // Marks the fragment idle; loadMore and onResume both check for 0 before acting.
        mState = 0;
    }

    @Deprecated
    private void executeParserTask(byte[] data) {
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

    /**
     * Parses the response off the main thread, then on the main thread falls back to the cache on
     * a parse exception, reports a load error on a null result, or saves and shows the data.
     */
    private class ParserTask extends AsyncTask<Void, Void, String> {

        private byte[] responseData;
        private T data;
        private boolean parserError;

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

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            if (parserError) {
                readCacheData(getCacheKey());
            } else {
                if (data != null) {
                    saveCache(data);
                    executeOnLoadDataSuccess(data);
                    executeOnLoadFinish();
                } else {
                    executeOnLoadDataError(getString(R.string.error_view_load_error));
                }
            }
        }
    }

    /**
     * Fixes ReadCacheTask's type parameter to T so this fragment can be passed as its typed
     * listener.
     */
    private class CacheTask extends ReadCacheTask<T> {

        public CacheTask(Context context) {
            super(context);
        }
    }

    /***
     * <p>DATA CHANGED</p>
     */

    class ListChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards each matching broadcast to the onListChange hook.
            onListChange(context, intent);
        }
    }

    /** should register list changed receiver */
    protected boolean shouldRegisterListChangedReceiver() {
        return false;
    }

    /** intentFilter for list change listener */
    protected IntentFilter getListChangedIntentFilter() {
      return null;
    }

    /** when list changed, this method would be invoked */
    protected void onListChange(Context context, Intent intent) { }


    /*************************************************************
     * ABOUT ERROR LAYOUT
     ************************************************************/
    @Override
    public void onResume() {

        // If a load finished while the view was away and the layout still shows loading, the
        // layout is reset from what the adapter holds: type 4 when it has items, type 3 when it is
        // empty.
        if (mState == 0 && mErrorLayout.isLoading()) {
            if (mAdapter.getItemCount() > 0) {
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
