/*
 * RecyclerView list fragment with pagination, pull-to-refresh, an optional search bar and an
 * optional button bar, built on the cache-or-network loading of BaseEntityListFragment.
 * mCurrentPage starts at 1: refresh resets it to 1, and loadMore, triggered by the scroll listener
 * near the end of the list, increments it. Each page gets its own cache key through the page
 * suffix. After each load the adapter state records whether a full page arrived, and loadMore only
 * fires while that state is 1. A rebuilt view reuses the existing adapter instead of requesting
 * again, then restores the saved error layout state and message.
 */
package com.ralleria.app.base.v2;

import android.os.Bundle;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivio.customwidget.toolview.SearchToolView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.model.entity.Entity;
import com.ralleria.app.model.entity.list.EntityList;
import com.ralleria.app.ui.decorator.DividerItemDecoration;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.TLog;

import java.util.List;

/**
 *
 * mCurrentPage   默认是从 1 开始！
 */
@SuppressWarnings("rawtypes")
public abstract class BaseRecycleViewFragment <T extends EntityList<U>, U extends Entity>
        extends BaseEntityListFragment<T, U, RecycleBaseAdapter<U>, RecyclerView>
    implements RecycleBaseAdapter.OnItemClickListener, RecycleBaseAdapter.OnItemLongClickListener {

    /**
     * Tag passed to TLog for this class's messages.
     */
    private static final String TAG = "BaseRecycleViewFragment";

    /**
     * use for custom argument
     * */
    public static final String BUNDLE_KEY_SEARCHHINTTEXT = "BUNDLE_KEY_SEARCHHINTTEXT";

    /** searchHintText */
    protected String searchHintText;

    /** searchBar */
    protected SearchToolView mTbarSearch;

    /** button Bar */
    protected View mTbarButton;
    /**
     * Icon and label of the button bar, filled in by showButtonBar.
     */
    protected ImageView mTbarButtonImage;
    protected TextView mTbarButtonText;

    /** swipe refresh widget */
    protected MySwipeRefreshLayout mSwipeRefresh;

    /**
     * Created in initViews and also read by the scroll listener to find the last visible row.
     */
    protected LinearLayoutManager mLayoutManager;

    /** 当前页面数 */
    protected int mCurrentPage = 0;

    /** store  empty layout message*/
    protected String mStoreEmptyMessage;

    @Override
    protected void initCustomArguments(Bundle bundle) {
        super.initCustomArguments(bundle);

        // The key is optional; without it, initSearchBar uses the default hint string.
        if (bundle.containsKey(BUNDLE_KEY_SEARCHHINTTEXT)) {
            searchHintText = bundle.getString(BUNDLE_KEY_SEARCHHINTTEXT);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_swipe_refresh_recyclerview;
    }

    @Override
    public void onDestroyView() {

        // The message is saved along with the state so the same empty or error text returns after
        // the view is rebuilt.
        mStoreEmptyState = mErrorLayout.getErrorState();
        mStoreEmptyMessage = mErrorLayout.getMessage();

        super.onDestroyView();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // initial page
        mCurrentPage = 1;

        // initial searchBar
        mTbarSearch = (SearchToolView) view.findViewById(R.id.toolbar_search);
        // The bar appears only when a subclass opts in and property is non-empty, so listeners are
        // attached only to a visible bar.
        if (showSearchBar() && StringUtils.isNotEmpty(property)) {
            mTbarSearch.setVisibility(View.VISIBLE);
            initSearchBar();
        } else {
            mTbarSearch.setVisibility(View.GONE);
        }

        // initial buttonBar
        mTbarButton = view.findViewById(R.id.toolbar_button);
        mTbarButtonImage = (ImageView) view.findViewById(R.id.toolbar_button_image);
        mTbarButtonText  = (TextView) view.findViewById(R.id.toolbar_button_text);

        // initial swipe
        mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.main_blue, R.color.main_gray, R.color.main_black, R.color.main_purple);
        mSwipeRefresh.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mListView = (RecyclerView) view.findViewById(R.id.recycleView);
        // Drives automatic paging; see mScrollListener.
        mListView.setOnScrollListener(mScrollListener);

        if (isNeedListDivider()) {
            mListView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        }

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setHasFixedSize(true);
        mListView.setItemAnimator(new DefaultItemAnimator());

        // The adapter lives on the fragment, so when only the view was destroyed, the loaded items
        // are shown again without a new request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(4);
        } else {
            mAdapter = getListAdapter();
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);

            mListView.setAdapter(mAdapter);

            // whether wants to request data when created
            if (requestDataIfViewCreated()) {

                // 请求数据
                mState = 1;
                mErrorLayout.setErrorType(2);
                // A non-forced request, so fresh cached data for page 1 can be used instead of the
                // network.
                requestData(false);
            } else {
                mErrorLayout.setErrorType(4);
            }
        }

        // Saved values from a previous view override the state chosen above; -1 means nothing was
        // saved.
        if (mStoreEmptyState != -1) {
            mErrorLayout.setErrorType(mStoreEmptyState);
        }

        if (! TextUtils.isEmpty(mStoreEmptyMessage)) {
            mErrorLayout.setErrorMessage(mStoreEmptyMessage);
        }
    }

    protected boolean showSearchBar() {
        return false;
    }

    /** when search bar exists, init it */
    protected void initSearchBar() {

        // set default hint text
        mTbarSearch.setHintText(
                StringUtils.isNotEmpty(searchHintText) ?
                        searchHintText : getString(R.string.hint_search)
        );

        mTbarSearch.setOnTextClearListener(new SearchToolView.OnTextClearListener() {
            @Override
            public void onTextClear() {
                // Clearing the text resets to page 1 with no keyword, and restore may serve that
                // query from the cache.
                mCurrentPage = 1;
                keyword = "";
                restore();
            }
        });

        mTbarSearch.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit search always goes to the network, through refresh, which also
                // resets the page to 1.
                keyword = mTbarSearch.getSearchTextValue();
                refresh();
            }
        });
        mTbarSearch.setOnSearchActionListener(new SearchToolView.OnSearchActionListener() {
            @Override
            public void search(View view, String keywords) {
                keyword = keywords;
                refresh();
            }
        });
    }

    /**
     * 可以自行扩展更改icon，text
     *
     * @param resId  位图资源id
     * */
    protected void showButtonBar(int resId, int text) {
        // The bar is shown only when both resource ids are positive, and the fragment itself
        // receives its clicks.
        if (resId > 0 && text > 0) {
            mTbarButton.setVisibility(View.VISIBLE);
            mTbarButtonImage.setImageResource(resId);
            mTbarButtonText.setText(text);

            mTbarButton.setOnClickListener(this);
        }
    }

    @Override
    protected void refresh() {
        // The page is reset before requestData because getCacheKey and the request depend on
        // mCurrentPage.
        mCurrentPage = 1;
        mState = 1;
        requestData(true);
    }

    public void loadMore() {
        // Runs only when idle and the adapter state is 1, which is set after a full page arrives;
        // this stops duplicate or past-the-end requests. For example, after page 1 returns a full
        // page, the page becomes 2 and mState becomes 2, so a non-empty result is appended instead
        // of replacing the list.
        if (mState == 0 && mAdapter.getState() == 1) {
            TLog.log(TAG, "begin to load more data.");
            mCurrentPage++;
            mState = 2;
            requestData(true);
        }
    }

    /** 点击事件 */
    @Override
    public void onItemClick(View view) {
        // Converts the clicked row view into its adapter position for the two-argument hook.
        onItemClick(
                view,
                mListView.getChildPosition(view)
        );
    }

    protected void onItemClick(View view, int position) { }

    @Override
    public boolean onItemLongClick(View view) {
        return onItemLongClick(view,
                mListView.getChildPosition(view));
    }

    protected boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    protected String getCacheKey() {
        // Adds the page, so "news5_0_3_a__s_e" for page 2 becomes "news5_0_3_a__s_e_2".
        return new StringBuffer(super.getCacheKey()).append("_").append(mCurrentPage).toString();
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Loading starts when the last visible row is within four rows of the end. With 20
            // items, positions 16 to 19 qualify, because 16 >= 20 - 4. It also requires a downward
            // scroll and an idle mState.
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();

            // 如果正在拉动(双触发滑动)，正在刷新,不请求更多
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && mState == 0) {

                // 如果数据有data, 具备分页性质
                if (mAdapter != null && mAdapter.getDataSize() > 0) {
                    loadMore();
                }
            }
        }
    };

    protected boolean isNeedListDivider() {
        return true;
    }

    @Override
    protected void onRefreshNetworkSuccess() {
    }

    @Override
    public void executeOnLoadDataSuccess(T data) {

        List<U> datas = data.getList();

        if (mState == 1) {
            mAdapter.clear();
        }

        mAdapter.addData(datas);

        // The adapter state records whether more pages may exist. If getPageSize returned 20, a
        // page of 7 items sets state 2 and loadMore stops, while a full page of 20 sets state 1
        // and paging continues.
        if (datas.size() == 0 && mState == 1) {
            mErrorLayout.setErrorType(3);
        } else if (datas.size() < TDevice.getPageSize()) {
            mErrorLayout.setErrorType(4);
            if (mState == 1) {
                mAdapter.setState(2);
            } else {
                mAdapter.setState(2);
            }
        } else {
            mErrorLayout.setErrorType(4);
            mAdapter.setState(1);
        }
    }

    @Override
    public void executeOnLoadDataError(String info) {

        // On the first page, a failure hides the list only when nothing is loaded; otherwise the
        // items stay and a toast explains, falling back to a network or a generic message when
        // info is empty.
        if (mCurrentPage == 1) {

            if (mAdapter.getDataSize() == 0) {
                mErrorLayout.setErrorType(1);
            } else {
                mErrorLayout.setErrorType(4);

                String message = info;
                if (TextUtils.isEmpty(info)) {
                    if (TDevice.hasInternet()) {
                        message = getString(R.string.tip_load_data_error);
                    } else {
                        message = getString(R.string.tip_network_error);
                    }
                }

                AppContext.showToastShort(message);
            }
        } else {
            // For later pages the list stays visible and only the adapter state changes to 5.
            mErrorLayout.setErrorType(4);
            mAdapter.setState(5);
        }

        // Makes the adapter redraw after the state change above.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void executeOnLoadFinish() {
        super.executeOnLoadFinish();
        // Also stops the pull-to-refresh indicator, since each request path ends here.
        mSwipeRefresh.setRefreshing(false);
    }
}
