/*
 * Provides a pull-to-refresh, endlessly scrolling list screen; subclasses supply the adapter, the
 * request, the JSON parsing and a cache key prefix. init reads and checks the launch extras, binds
 * the views, attaches the adapter and starts the first load, and requestData then picks the disk
 * cache or the network. Network results pass through parseData, are cached only when no filter is
 * active, and feed executeOnLoadDataSuccess; an unfiltered request that fails falls back to the
 * cache. The shared mState and pager tie these steps together: refresh and loadMore set them,
 * executeOnLoadDataFinish resets mState, and scrolling asks for more only when mState is
 * STATE_NONE.
 */
package com.ralleria.app.activity.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selvivio.customwidget.toolview.SearchToolbar;
import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.BaseSwipeBackLayoutActivity;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Pager;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.model.base.Entity;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.rx.ReadCacheOnSubscribe;
import com.ralleria.app.rx.SavaCacheOnSubscribe;
import com.ralleria.app.ui.decorator.DividerItemDecoration;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.TLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 列表基类
 */
public abstract class BaseListActivity<T extends Entity>
        extends BaseSwipeBackLayoutActivity
        implements RecycleBaseAdapter.OnItemClickListener, RecycleBaseAdapter.OnItemLongClickListener, SearchToolbar.SearchToolbarEventsListener {
    private static final String TAG = BaseListActivity.class.getSimpleName();
    /**
     * Intent extra keys read by initBaseIntent; only the display type is required, and it must be
     * a positive int.
     */
    public static final String BUNDLE_KEY_DISPLAY_TYPE = "BUNDLE_KEY_DISPLAY_TYPE";
    public static final String BUNDLE_KEY_DISPLAY_OPERATE = "BUNDLE_KEY_DISPLAY_OPERATE";
    public static final String BUNDLE_KEY_DISPLAY_KEYID = "BUNDLE_KEY_DISPLAY_KEYID";
    public static final String BUNDLE_KEY_DISPLAY_STARTTIME = "BUNDLE_KEY_DISPLAY_STARTTIME";
    public static final String BUNDLE_KEY_DISPLAY_ENDTIME = "BUNDLE_KEY_DISPLAY_ENDTIME";



    @Bind(R.id.m_st_search)
    protected SearchToolbar mStSearch;
    @Bind(R.id.m_rv_list)
    protected RecyclerView mRvList;
    @Bind(R.id.m_srl_refresh)
    protected SwipeRefreshLayout mSrlRefresh;
    @Bind(R.id.m_el_empty)
    protected EmptyLayout mElEmpty;

    /**
     * Load phase: STATE_REFRESH makes a successful load clear the adapter first, STATE_LOADMORE
     * appends, and STATE_NONE must hold before scrolling or loadMore start another page.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected int mState = STATE_NONE;

    protected RecycleBaseAdapter<T> mAdapter;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Holds the page, sort fields, time range and filter rules; the same object drives the
     * request, the cache key and the first-page test in executeOnLoadDataError.
     */
    protected Pager pager = new Pager();
    /**
     * Rules kept here by a subclass are copied into pager.filters on each refresh, together with
     * searchRule.
     */
    protected List<Rule> filterRules = new ArrayList<>();
    protected Rule searchRule;

    protected int dataType;
    protected String keyId;
    protected int operateType;
    protected int curDataType;

    /**
     * Kept so that a pending cache read, cache write or request can be unsubscribed before a new
     * one starts.
     */
    private Subscription readCacheSubscription;
    private Subscription saveCacheSubscription;
    private Subscription requestSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.v3_activity_common_list_filter;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_list;
    }

    @Override
    protected void onDestroy() {
        cancelReadCacheData();
        cancelSaveCacheData();
        super.onDestroy();
    }

    /**
     * init is final, so subclasses adjust setup through initIntent and initView, which run after
     * the base extras are read and the views are bound.
     */
    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.initBaseIntent();
        this.initBaseView();
    }

    /**
     * 初始化传入的值
     */
    private void initBaseIntent() {
        // Reset first, so a missing optional extra leaves a known default.
        dataType = 0;
        curDataType = 0;
        operateType = 0;
        keyId = "";

        // A missing intent or type extra throws at once; an intent carrying type 0 passes hasExtra
        // but fails the positive check below.
        if (null == getIntent())
            throw new NullPointerException("未设置初始化参数");
        if (!getIntent().hasExtra(BUNDLE_KEY_DISPLAY_TYPE))
            throw new NullPointerException("未设置初始化参数[dataType]");

        dataType = getIntent().getIntExtra(BUNDLE_KEY_DISPLAY_TYPE, 0);
        if (dataType <= 0)
            throw new NullPointerException("初始化参数[dataType]异常：" + dataType);
        // curDataType starts equal to the launch type, and nothing in this class changes it
        // afterwards.
        curDataType = dataType;
        if (getIntent().hasExtra(BUNDLE_KEY_DISPLAY_OPERATE))
            operateType = getIntent().getIntExtra(BUNDLE_KEY_DISPLAY_OPERATE, 0);
        if (getIntent().hasExtra(BUNDLE_KEY_DISPLAY_KEYID))
            keyId = getIntent().getStringExtra(BUNDLE_KEY_DISPLAY_KEYID);
        // The optional time range is written straight into the pager, so it goes with every
        // request built from the pager.
        if (getIntent().hasExtra(BUNDLE_KEY_DISPLAY_STARTTIME))
            pager._startTime = getIntent().getLongExtra(BUNDLE_KEY_DISPLAY_STARTTIME, 0);
        if (getIntent().hasExtra(BUNDLE_KEY_DISPLAY_ENDTIME))
            pager._endTime = getIntent().getLongExtra(BUNDLE_KEY_DISPLAY_ENDTIME, 0);
        // Subclass hook for reading its own extras; it runs after every base field is set.
        initIntent(getIntent());
    }

    protected void initIntent(Intent intent) {

    }

    /**
     * 初始化基本布局
     */
    private void initBaseView() {
        // Views must be bound before the listeners below, which dereference the bound fields.
        ButterKnife.bind(this);

        pager.firstPage();

        mElEmpty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty layout retries with a full refresh, after setting the same
                // code 2 that the startup load uses.
                mElEmpty.setErrorType(2);
                refresh();
            }
        });

        mStSearch.setSearchToolbarEventsListener(this);

        mSrlRefresh.setColorSchemeResources(
                R.color.main_blue,
                R.color.main_gray,
                R.color.main_black,
                R.color.main_purple);
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The listener reads mLayoutManager, which is assigned a few lines below but before any
        // scroll can happen.
        mRvList.addOnScrollListener(mScrollListener);

        if (isNeedListDivider())
            mRvList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(mLayoutManager);
        mRvList.setHasFixedSize(true);
        mRvList.setItemAnimator(new DefaultItemAnimator());
        // An adapter that a subclass assigned before init is used as it is, without this
        // activity's click listeners; otherwise getListAdapter is called once and both listeners
        // are attached.
        if (null != mAdapter)
            mRvList.setAdapter(mAdapter);
        else {
            mAdapter = getListAdapter();
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
            mRvList.setAdapter(mAdapter);
        }
        // Runs after the adapter is attached, so subclasses can rely on mAdapter and mRvList here.
        initView();

        // The startup load uses STATE_REFRESH, so a network success clears the adapter and calls
        // onRefreshNetworkSuccess, and passes false so a cached copy may answer; when this returns
        // false the list stays empty until refresh runs.
        if (requestDataIfViewCreated()) {
            mState = STATE_REFRESH;
            mElEmpty.setErrorType(2);
            requestData(false);
        } else
            mElEmpty.setErrorType(4);
    }

    /**
     * 初始化布局
     */
    protected void initView() {

    }

    //region 筛选框选择事件
    @Override
    public final void onSearch(String filterKey, String filterValue) {
        // Each search replaces the previous searchRule with one rule built from the key, the cn
        // operator and the value, and refresh rebuilds the filters from it.
        searchRule = new Rule(filterKey, Rule.StrOpType.cn.name(), filterValue);
        refresh();
    }

    @Override
    public final void onTextClear() {
        // Dropping the search rule leaves only filterRules, so with no subclass rules isFilter
        // turns false and caching resumes.
        searchRule = null;
        refresh();
    }

    @Override
    public void onSearchKeyClick(View view) {

    }
    //endregion

    protected boolean isNeedListDivider() {
        return true;
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    //region RecyclerView事件

    @Override
    public final void onItemClick(View itemView) {
        // getChildAdapterPosition maps the clicked view to its adapter position, which can be
        // RecyclerView.NO_POSITION while the layout is changing.
        onItemClick(itemView, mRvList.getChildAdapterPosition(itemView));
    }

    /**
     * Subclasses override this overload; the listener method above is final.
     */
    protected void onItemClick(View itemView, int position) {

    }

    @Override
    public final boolean onItemLongClick(View itemView) {
        return onItemLongClick(itemView, mRvList.getChildAdapterPosition(itemView));
    }

    protected boolean onItemLongClick(View itemView, int position) {
        return false;
    }

    /**
     * 滚动到接近底部时加载更多
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Worked example: with 20 items, any last visible position from 16 on is within the
            // last four, so reaching 16 while scrolling down (dy > 0) asks for the next page;
            // scrolling up never does.
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                // The state check stops a second request while one is in flight, and the size
                // check stops paging an empty list.
                if (mState == STATE_NONE && mAdapter != null && mAdapter.getDataSize() > 0) {
                    loadMore();
                }
            }
        }
    };
    //endregion

    /**
     * 刷新
     */
    protected final void refresh() {
        // Refresh always goes back to page one and rebuilds pager.filters from filterRules plus
        // searchRule, so changed rules take effect only through this method.
        pager.firstPage();
        pager.filters.clearRules();
        pager.filters.addRule(filterRules);
        if (null != searchRule)
            pager.filters.addRule(searchRule);
        // A request still in flight is dropped so its late result cannot land in the fresh list; a
        // pending cache read is cancelled for the same reason.
        if (null != requestSubscription && !requestSubscription.isUnsubscribed())
            requestSubscription.unsubscribe();
        cancelReadCacheData();
        mState = STATE_REFRESH;
        requestData(true);
    }

    /**
     * 加载更多
     */
    protected final void loadMore() {
        // Needs an idle state and adapter state 1, which executeOnLoadDataSuccess sets only after
        // a full page; the page is advanced before requestData so the request and the cache key
        // use the new page.
        if (mState == STATE_NONE && mAdapter.getState() == 1) {
            TLog.log(TAG, "begin to load more data.");
            pager.nextPage();
            mState = STATE_LOADMORE;
            requestData(true);
        }
    }

    /**
     * 请求数据-总调度
     */
    protected final void requestData(boolean isrefresh) {
        TDevice.hideSoftKeyboard(getCurrentFocus());
        // The key comes from the current pager, so callers must set the page before calling this.
        String key = this.getCacheKey();

        // Cache is used only when no filter is set, and then when offline, or when a cached copy
        // exists and the caller did not force a network load. Only the first load passes false;
        // refresh and loadMore always go to the network when online.
        if (!this.isFilter() && (!TDevice.hasInternet() || (CacheManager.isReadDataCache(this, key) && !isrefresh))) {
            readCacheData(key);
        } else {
            this.sendRequestData();
        }
    }

    /**
     * 发起网络请求
     */
    protected final void sendRequestData() {
        requestSubscription = this.sendRequest()
                .map(new Func1<Response<JsonElement>, Response<EntityList<T>>>() {
                    @Override
                    public Response<EntityList<T>> call(Response<JsonElement> response) {
                        // The result block is always copied, but data is parsed only when
                        // errorCode is 1 and the payload is a JSON object, and stays null
                        // otherwise; parseData runs before observeOn, so it runs off the main
                        // thread.
                        Response<EntityList<T>> arUser = new Response<>();
                        arUser.result = response.result;
                        if (response.result.errorCode == 1 && response.data.isJsonObject())
                            arUser.data = parseData(response.data);
                        return arUser;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<EntityList<T>>>() {
                    @Override
                    public void onCompleted() {
                        executeOnLoadFinish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "请求失败");
                        // Transport failures come here and may fall back to the cache, while
                        // server error codes arrive through onNext.
                        executeOnLoadError();
                    }

                    @Override
                    public void onNext(Response<EntityList<T>> singleDataResponse) {
                        executeOnLoadSuccess(singleDataResponse);
                    }
                });
        this.addSubscription(requestSubscription);
    }

    /**
     * 得到列表适配器
     */
    protected abstract RecycleBaseAdapter<T> getListAdapter();

    /**
     * 得到缓存key
     */
    protected final String getCacheKey() {
        // Worked example: prefix "list_", login uid 42, dataType 3, keyId "k9", page 2, sidx
        // "time" and sord "desc" give "list_42_3_k9_2_time_desc"; filters and the time range are
        // not part of the key.
        return new StringBuffer(this.getCacheKeyPrefix())
                .append(AppContext.instance().getLoginUid()).append("_")
                .append(this.dataType).append("_")
                .append(this.keyId).append("_")
                .append(pager.page).append("_")
                .append(pager.sidx).append("_")
                .append(pager.sord)
                .toString();
    }

    /**
     * 得到缓存key前缀
     */
    protected abstract String getCacheKeyPrefix();

    /**
     * 解析网络请求
     */
    protected abstract EntityList<T> parseData(JsonElement json);

    /**
     * 发起网络请求
     */
    protected abstract Observable<Response<JsonElement>> sendRequest();

    /**
     * 是否筛选
     */
    protected final boolean isFilter() {
        // True once refresh has copied any rule into pager.filters; before the first refresh the
        // rule list is empty, so the startup load counts as unfiltered.
        return pager.filters.rules.size() > 0;
    }

    /**
     * Serialises pager.filters with the app's Gson for subclasses to send; null when no rule is
     * set.
     */
    protected final String getFilters() {
        return isFilter()
                ? AppContext.gson().toJson(pager.filters)
                : null;
    }

    /**
     * 读取缓存
     */
    private void readCacheData(String key) {
        // An earlier read is cancelled, so only one cache read delivers results at a time.
        this.cancelReadCacheData();

        readCacheSubscription = Observable.create(new ReadCacheOnSubscribe<EntityList<T>>(this, key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EntityList<T>>() {
                    @Override
                    public void onCompleted() {
                        cancelReadCacheData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "读取缓存失败");
                        // No message is passed, so executeOnLoadDataError falls back to a default
                        // toast text.
                        executeOnLoadDataError(null);
                    }

                    @Override
                    public void onNext(EntityList<T> entityList) {
                        // Cached data takes the same success path as network data and then resets
                        // the load state.
                        executeOnLoadDataSuccess(entityList);
                        executeOnLoadDataFinish();
                    }
                });

        this.addSubscription(readCacheSubscription);
    }

    /**
     * 取消读取缓存
     */
    private void cancelReadCacheData() {
        if (null != readCacheSubscription) {
            if (!readCacheSubscription.isUnsubscribed())
                readCacheSubscription.unsubscribe();
            readCacheSubscription = null;
        }
    }

    /**
     * 保存缓存
     */
    private void saveCacheData(Serializable serializable) {
        this.cancelSaveCacheData();

        // getCacheKey is evaluated now, from the current pager, so the entry is stored under the
        // page just loaded.
        saveCacheSubscription = Observable.create(new SavaCacheOnSubscribe(this, serializable, this.getCacheKey()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        cancelSaveCacheData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "保存缓存失败");
                    }

                    @Override
                    public void onNext(Boolean resultFlag) {

                    }
                });

        this.addSubscription(saveCacheSubscription);
    }

    /**
     * 取消保存缓存
     */
    private void cancelSaveCacheData() {
        if (null != saveCacheSubscription) {
            if (!saveCacheSubscription.isUnsubscribed())
                saveCacheSubscription.unsubscribe();
            saveCacheSubscription = null;
        }
    }

    //region 数据加载调度

    /**
     * 调度请求-成功
     *
     * @param entityList 返回的数据
     */
    protected void executeOnLoadSuccess(Response<EntityList<T>> entityList) {
        // The same errorCode == 1 test that gated parsing picks the success path; otherwise the
        // server's message goes to the error handler.
        if (entityList.result.errorCode == 1) {
            if (mState == STATE_REFRESH)
                this.onRefreshNetworkSuccess();
            // Filtered results are not saved because the cache key carries no filter, so they
            // would later be served for the unfiltered list.
            if (!this.isFilter())
                this.saveCacheData(entityList.data);
            this.executeOnLoadDataSuccess(entityList.data);
            this.executeOnLoadDataFinish();
        } else {
            this.executeOnLoadDataError(entityList.result.errorMessage);
        }
    }

    /**
     * 调度请求-失败
     */
    protected void executeOnLoadError() {
        // With a filter the cache cannot stand in, so the error is shown directly; without one,
        // the cached copy of the current page is tried.
        if (this.isFilter()) {
            this.executeOnLoadDataError(null);
        } else
            this.readCacheData(getCacheKey());
    }

    /**
     * 调度请求-完成
     */
    protected void executeOnLoadFinish() {

    }

    /**
     * 刷新网络成功
     */
    protected void onRefreshNetworkSuccess() {
    }

    public void executeOnLoadDataSuccess(EntityList<T> entityList) {
        List<T> data = entityList.dataRows;
        // Refresh replaces the rows, and load-more appends to them.
        if (mState == STATE_REFRESH) {
            mAdapter.clear();
        }

        mAdapter.addData(data);
        // Worked example: if TDevice.getPageSize() is 20, 0 rows on refresh show empty code 3, 12
        // rows set adapter state 2 so loadMore stops, and 20 rows set state 1 so scrolling can
        // fetch the next page.
        if (data.size() == 0 && mState == STATE_REFRESH)
            mElEmpty.setErrorType(3);
        else if (data.size() < TDevice.getPageSize()) {
            mElEmpty.setErrorType(4);
            mAdapter.setState(2);
        } else {
            mElEmpty.setErrorType(4);
            mAdapter.setState(1);
        }
    }

    public void executeOnLoadDataError(String errorMessage) {
        // Page 0 or 1 counts as the first page: with no rows the empty layout shows code 1,
        // otherwise the rows stay and a toast shows the message, or a text chosen by connectivity
        // when the message is empty.
        if (this.pager.page == 0 || this.pager.page == 1) {
            if (mAdapter.getDataSize() == 0)
                mElEmpty.setErrorType(1);
            else {
                mElEmpty.setErrorType(4);
                if (TextUtils.isEmpty(errorMessage))
                    errorMessage = TDevice.hasInternet()
                            ? getString(R.string.tip_load_data_error)
                            : getString(R.string.tip_network_error);
                AppContext.showToastShort(errorMessage);
            }
        } else {
            // On later pages the loaded rows stay, and the adapter is given state 5 and redrawn.
            mElEmpty.setErrorType(4);
            mAdapter.setState(5);
            mAdapter.notifyDataSetChanged();
        }
        // Error paths end here as well, so mState returns to STATE_NONE and the spinner stops
        // without the caller doing it.
        executeOnLoadDataFinish();
    }

    public void executeOnLoadDataFinish() {
        // Until this runs, the scroll listener and loadMore start nothing.
        mState = STATE_NONE;
        mSrlRefresh.setRefreshing(false);
    }
    //endregion
}
