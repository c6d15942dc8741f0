/*
 * Shows one client's summary and, below it, a paged list of Resume entries about that client. The
 * summary is a ClientTable requested for keyId through the base class hooks (sendRequestData,
 * parseData, fillUI), and its rows open filtered lists of related records. Once
 * executeOnLoadFinish runs, the Resume list restarts at page 1; scrolling near the end calls
 * loadMore for the next page. Each page arrives through mResumeHandler or, when offline or on
 * failure, through a cache read keyed by user, client and page. Both paths end in
 * executeOnLoadResumeFinish, which returns mState to 0, and loadMore and the scroll listener wait
 * for that value before paging again.
 */
package com.ralleria.app.activity.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.activity.resume.adapter.ResumeAdapter;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Resume;
import com.ralleria.app.model.entity.list.ResumeList;
import com.ralleria.app.model.entity.table.ClientTable;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ClientTableFragment extends BaseDetailCommentFragment<ClientTable> implements RecycleBaseAdapter.OnItemClickListener  {
    protected static final String TAG = ClientTableFragment.class.getSimpleName();

    /**
     * Page name reported to MobclickAgent; onResume starts it and onPause ends it, so the two
     * calls stay paired.
     */
    private final static String FORM_SCREEN = "client_table_screen";
    /**
     * Returned by getCacheKeyPrefix for the ClientTable summary cache, which is kept apart from
     * the Resume pages under RESUME_LIST_CACHE_KEY.
     */
    private final static String NEWS_CACHE_KEY = "client_table_";

    @Override
    protected String getTargetClass() {
        return "client";
    }

    private TextView mTvName;
    private TextView mTvRemark;
    private TextView mTvLinkmanCount;
    private TextView mTvReservationCount;
    private TextView mTvNegotiationCount;
    private TextView mTvBusinessCount;
    private TextView mTvContractCount;
    private TextView mTvProceedsPlanCount;
    private RecyclerView mListView;
    private LinearLayoutManager mLayoutManager;
    private MySwipeRefreshLayout mSwipeRefresh;
    private EmptyLayout mErrorLayout;
    private ResumeAdapter mAdapter;

    private AddMenuAdapter mAddMenuAdapter;
    private ListPopupWindow mAddMenuWindow;

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_client_main;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mTvName = (TextView) view.findViewById(R.id.table_client_name);

        mTvRemark = (TextView) view.findViewById(R.id.table_client_remark);
        mTvLinkmanCount = (TextView) view.findViewById(R.id.table_linkman_count);
        mTvReservationCount = (TextView) view.findViewById(R.id.table_reservation_count);
        mTvNegotiationCount = (TextView) view.findViewById(R.id.table_negotiation_count);
        mTvBusinessCount = (TextView) view.findViewById(R.id.table_business_count);
        mTvContractCount = (TextView) view.findViewById(R.id.table_contract_count);
        mTvProceedsPlanCount = (TextView) view.findViewById(R.id.table_proceedsplan_count);

        view.findViewById(R.id.table_client).setOnClickListener(this);
        view.findViewById(R.id.table_linkman).setOnClickListener(this);
        view.findViewById(R.id.table_reservation).setOnClickListener(this);
        view.findViewById(R.id.table_negotiation).setOnClickListener(this);
        view.findViewById(R.id.table_business).setOnClickListener(this);
        view.findViewById(R.id.table_contract).setOnClickListener(this);
        view.findViewById(R.id.table_proceedsplan).setOnClickListener(this);

        // getResumeCacheKey and sendRequestResumeData both read mCurrentPage when they run, so
        // this sets page 1 before any request.
        mCurrentPage = 1;
        mErrorLayout = (EmptyLayout) view.findViewById(R.id.table_error_layout);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the same error type that executeOnLoadFinish sets before its request, then
                // restarts the list from page 1.
                mErrorLayout.setErrorType(2);
                refreshListView();
            }
        });

        mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.main_blue, R.color.main_gray, R.color.main_black, R.color.main_purple);
        mSwipeRefresh
                .setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        refreshListView();
                    }
                });

        mListView = (RecyclerView) view.findViewById(R.id.table_recyclerview);
        mListView.setOnScrollListener(mScrollListener);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setHasFixedSize(true);
        mListView.setItemAnimator(new DefaultItemAnimator());

        // mAdapter is a field, so it outlives a recreated view. Reattaching it keeps the rows
        // already loaded and sets error type 4, the same value executeOnLoadResumeDataSuccess sets
        // once rows arrive. Only a new adapter needs the item click listener attached.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(4);
        } else {
            mAdapter = getListAdapter();
            mAdapter.setOnItemClickListener(this);
            mListView.setAdapter(mAdapter);
        }

        if (mStoreEmptyState != -1) {
            mErrorLayout.setErrorType(mStoreEmptyState);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any cache read still pending before the base class tears down, so its listeners
        // are not left holding this fragment.
        cancelResumeReadCache();

        super.onDestroy();
    }

    private ResumeAdapter getListAdapter() {
        return new ResumeAdapter(getActivity());
    }

    /**
     * mState 1 makes executeOnLoadResumeDataSuccess clear the adapter before adding rows, so the
     * list is replaced. Passing true makes requestResumeData use the network whenever the device
     * is online.
     */
    protected void refreshListView() {
        mCurrentPage = 1;
        mState = 1;
        requestResumeData(true);
    }

    @Override
    public void onItemClick(View view) {
        // getChildPosition turns the tapped row view into its adapter position, which the private
        // overload uses to fetch the Resume.
        onItemClick(view, mListView.getChildPosition(view));
    }

    /**
     * Opens the detail screen of whatever record the Resume points at, matched by an exact,
     * case-sensitive compare of its target class. Unknown classes and a null item do nothing. Each
     * branch passes the target id and the tapped view's location.
     */
    private void onItemClick(View view, int position) {
        Resume item = mAdapter.getItem(position);
        if (item != null) {

            if ("Client".equals(item.getTargetClass())) {
                ClientPath.showClientDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            } else if ("Linkman".equals(item.getTargetClass())) {
                LinkmanPath.showLinkmanDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            } else if ("Reservation".equals(item.getTargetClass())) {
                ReservationPath.showReservationDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            } else if ("Negotiation".equals(item.getTargetClass())) {
                NegotiationPath.showNegotiationDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            } else if ("Business".equals(item.getTargetClass())) {
                BusinessPath.showBusinessDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            } else if ("Contract".equals(item.getTargetClass())) {
                ContractPath.showContractDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            } else if ("ProceedsPlan".equals(item.getTargetClass())) {
                ProceedsPlanPath.showProceedsPlanDetail(getActivity(), item.getTargetId(), getViewLocation(view));
            }

        }
    }

    /**
     * Pages only when no load is running (mState 0) and the adapter state is 1, which
     * executeOnLoadResumeDataSuccess sets only after a full page. mState 2 keeps the old rows, so
     * the new page is appended. For example, with a page size of 20, page 1 returning 20 rows
     * allows page 2.
     */
    public void loadMore() {
        if (mState == 0 && mAdapter.getState() == 1) {
            mCurrentPage++;
            mState = 2;
            requestResumeData(true);
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // Stored on the listener, but only read inside the same onScrolled call.
        int lastVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            // With 30 items loaded, totalItemCount - 4 is 26, so reaching position 26 while dy is
            // positive qualifies.
            int totalItemCount = mLayoutManager.getItemCount();

            // load the next page when scrolling down near the end of the list
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                // getDataSize() > 0 stops an empty list from paging; loadMore repeats the mState
                // check and adds the adapter state check.
                if (mState == 0 && mAdapter != null
                        && mAdapter.getDataSize() > 0)
                    loadMore();
            }
        }
    };

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected ClientTable parseData(String rawData) throws Exception {
        return ClientTable.parse(rawData);
    }

    @Override
    protected void sendRequestData() {
        // Requests the summary for this fragment's keyId; the reply goes to the base class
        // mHandler, not to mResumeHandler.
        ClientApi.getClientTable(keyId, mHandler);
    }

    @Override
    protected void fillUI() {

        if (StringUtils.isNotEmpty(entity.getName())) {
            mTvName.setText(entity.getName());
        }

        String remark = "";

        if (StringUtils.isNotEmpty(entity.getCategoryName())) {
            remark += "[" + entity.getCategoryName() + "] ";
        }

        if (StringUtils.isNotEmpty(entity.getIndustryName())) {
            remark += "[" + entity.getIndustryName() + "] ";
        }

        if (StringUtils.isNotEmpty(entity.getAddress())) {
            remark += entity.getAddress();
        }

        if (StringUtils.isNotEmpty(remark)) {
            mTvRemark.setVisibility(View.VISIBLE);
            mTvRemark.setText(remark);
        } else {
            mTvRemark.setVisibility(View.GONE);
        }

        mTvLinkmanCount.setText(String.valueOf(entity.getLinkmanCount()));
        mTvReservationCount.setText(String.valueOf(entity.getReservationCount()));
        mTvNegotiationCount.setText(String.valueOf(entity.getNegotiationCount()));
        mTvBusinessCount.setText(String.valueOf(entity.getBusinessCount()));
        mTvContractCount.setText(String.valueOf(entity.getContractCount()));
        mTvProceedsPlanCount.setText(String.valueOf(entity.getProceedsPlanCount()));

        if (mToolBarFragment != null) {
            mToolBarFragment.setCommentCount(entity.getAnswerCount());
        }
    }

    @Override
    public void executeOnLoadFinish() {
        super.executeOnLoadFinish();

        mErrorLayout.setErrorType(2);
        mCurrentPage = 1;
        mState = 1;

        requestResumeData(true);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.table_client:
                if (entity != null) {
                    ClientPath.showClientDetail(getActivity(), entity.getId(), getViewLocation(view));
                }

                break;

            case R.id.table_contract:
                if (entity != null && entity.getContractCount() > 0) {
                    ContractPath.showContractList(getActivity(), 21, 1, entity.getId(), "name", "", getString(R.string.hint_search_name), getViewLocation(view));
                }

                break;
            case R.id.table_business:
                if (entity != null && entity.getBusinessCount() > 0) {
                    BusinessPath.showBusinessList(getActivity(), 20, 1, entity.getId(), "name", "", getString(R.string.hint_search_name), getViewLocation(view));
                }

                break;
            case R.id.table_negotiation:
                if (entity != null && entity.getNegotiationCount() > 0) {
                    NegotiationPath.showNegotiationList(getActivity(), 19, 1, entity.getId(), "name", "", getString(R.string.hint_search_name), getViewLocation(view));
                }

                break;
            case R.id.table_reservation:
                if (entity != null && entity.getReservationCount() > 0) {
                    ReservationPath.showReservationList(getActivity(), 18, 1, entity.getId(), "name", "", getString(R.string.hint_search_name), getViewLocation(view));
                }

                break;
            case R.id.table_linkman:
                if (entity != null && entity.getLinkmanCount() > 0) {
                    LinkmanPath.showLinkmanList(getActivity(), 17, 1, entity.getId(), "name", "", getString(R.string.hint_search_full_name), getViewLocation(view));
                }

                break;
            case R.id.table_proceedsplan:
                if (entity != null && entity.getProceedsPlanCount() > 0) {
                    ProceedsPlanPath.showProceedsPlanList(getActivity(), 22, 1, entity.getId(), "name", "", getString(R.string.hint_search_name), getViewLocation(view));
                }

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The "new" item from this menu is handled in onOptionsItemSelected, which opens the add
        // popup.
        inflater.inflate(R.menu.form_add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the "new" item counts as handled; any other item takes super's result.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.main_menu_new:
                // The popup is anchored to the action bar view for the menu item, found through
                // the activity.
                showMenuAdd(getActivity().findViewById(R.id.main_menu_new));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Positions 0, 1 and 2 match the rows AddMenuAdapter draws: new linkman, new reservation, new
     * negotiation. The reservation gets the current Date and an empty string, and both it and the
     * negotiation pass NegotiationFrom.business. Taps are ignored until the summary is loaded. The
     * popup is dismissed after any tap.
     */
    private AdapterView.OnItemClickListener mAddMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            switch (position) {
                case 0:
                    if (entity != null) {
                        LinkmanPath.showLinkmanInputNew(getActivity(), entity.getId());
                    }

                    break;

                case 1:
                    if (entity != null) {
                        ReservationPath.showReservationInputNew(getActivity(), entity.getId(), "", new Date(), EnumManage.NegotiationFrom.business);
                    }

                    break;

                case 2:
                    if (entity != null) {
                        NegotiationPath.showNegotiationInputNew(getActivity(), entity.getId(), "", EnumManage.NegotiationFrom.business);
                    }

                    break;

            }

            if (mAddMenuWindow != null) {
                mAddMenuWindow.dismiss();
                mAddMenuWindow = null;
            }
        }
    };

    /**
     * Dismisses any open popup before building a new one, so at most one is shown. The adapter is
     * created once and reused. The popup is modal, its width comes from a dimension resource, and
     * it is anchored to the given view.
     */
    public void showMenuAdd(View view) {
        if (mAddMenuWindow != null) {
            mAddMenuWindow.dismiss();
            mAddMenuWindow = null;
        }

        mAddMenuWindow = new ListPopupWindow(getActivity());

        if (mAddMenuAdapter == null) {
            mAddMenuAdapter = new AddMenuAdapter();
        }

        mAddMenuWindow.setModal(true);
        mAddMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
        mAddMenuWindow.setAdapter(mAddMenuAdapter);
        mAddMenuWindow.setOnItemClickListener(mAddMenuAdapterOnItemClickListener);
        mAddMenuWindow.setAnchorView(view);
        mAddMenuWindow.show();
    }

    /**
     * A fixed three-row adapter. getItem returns null and getItemId returns 0 because clicks are
     * handled by position alone.
     */
    private static class AddMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled view is reused only when its tag holds a ViewHolder; otherwise a row is
            // inflated with a null parent, which is why the lint warning is suppressed.
            if (view != null && view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.v2_list_cell_popup_menu, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            Drawable drawable = null;
            int drawableId = 0;

            switch (position) {
                case 0:
                    holder.mTvTextName.setText(R.string.main_menu_new_linkman);
                    drawableId = R.drawable.actionbar_menu_icn_add;

                    break;

                case 1:
                    holder.mTvTextName.setText(R.string.main_menu_new_reservation);
                    drawableId = R.drawable.actionbar_menu_icn_add;

                    break;

                case 2:
                    holder.mTvTextName.setText(R.string.main_menu_new_negotiation);
                    drawableId = R.drawable.actionbar_menu_icn_add;

                    break;
            }

            // setCompoundDrawables draws using the drawable's own bounds, so they are set from its
            // minimum size. A position outside 0 to 2 leaves drawable null, which clears the icon.
            if (drawableId > 0) {
                drawable = AppContext.resources().getDrawable(drawableId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            holder.mTvTextName.setCompoundDrawables(drawable, null, null, null);

            return view;
        }

        private static class ViewHolder {
            public TextView mTvTextName;

            public ViewHolder(View paramView) {
                this.mTvTextName = ((TextView) paramView
                        .findViewById(R.id.tv_name));
            }
        }
    }

    /**
     * mResumeCacheTask is the single cache read readResumeCacheData may have running. mCurrentPage
     * is the page number sent to the server and built into the cache key.
     */
    private ReadCacheTask<ResumeList> mResumeCacheTask;
    private int mStoreEmptyState = -1;
    private int mCurrentPage = 0;

    /**
     * Sent as the list type to OtherApi.getResumeList and also built into each cache key, so
     * network pages and cached pages line up.
     */
    private static final int RESUME_LIST_DATATYPE = 242;
    private static final String RESUME_LIST_CACHE_KEY = "resume_list_";

    /**
     * One key per user, client, page and page size; e.g. uid 7, keyId "c1", page 1, page size 20
     * give "resume_list_7_242_c1_1_20". Each saved page writes its own entry, so a cache read
     * returns the current page.
     */
    private String getResumeCacheKey() {
        return new StringBuffer(RESUME_LIST_CACHE_KEY)
                .append(AppContext.instance().getLoginUid()).append("_")
                .append(RESUME_LIST_DATATYPE).append("_").append(keyId).append("_").append(mCurrentPage).append("_").append(TDevice.getPageSize())
                .toString();
    }

    /**
     * Turns a raw response or cached string into a ResumeList; exceptions go to the caller.
     */
    protected ResumeList parseResumeData(String raw) throws Exception {
        return ResumeList.parse(raw);
    }

    /**
     * Page and client key are read at call time, so mCurrentPage must already hold the wanted
     * page.
     */
    protected void sendRequestResumeData() {
        OtherApi.getResumeList(RESUME_LIST_DATATYPE, mCurrentPage, keyId, mResumeHandler);
    }

    /**
     * Offline, it always reads the cache. Online, it hits the network when CacheManager reports
     * the cache should not be read for this key, or when refresh is true. Every caller in this
     * class passes true, so being online always means a network request.
     */
    protected void requestResumeData(boolean refresh) {
        String key = getResumeCacheKey();
        if (TDevice.hasInternet()
                && (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
            sendRequestResumeData();
        } else {
            readResumeCacheData(key);
        }
    }

    protected AsyncHttpResponseHandler mResumeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            try {
                // new String without a charset decodes with the platform default charset.
                ResumeList list = parseResumeData(new String(responseBytes));
                if (list == null) {
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                }

                com.ralleria.app.model.Result res = list.getResult();
                if (res == null) {
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                }

                if (res.OK()) {
                    // Rows are shown before saving; this path and the cache read end the refresh
                    // spinner and set mState back to 0.
                    executeOnLoadResumeDataSuccess(list);
                    saveResumeCache(list);
                    executeOnLoadResumeFinish();
                } else {
                    throw new RuntimeException(res.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseBytes, e);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
            // After showing the error, it falls back to the cached entry for the same page. The
            // cache read's listeners then call executeOnLoadResumeFinish, so the spinner stop and
            // mState reset arrive by that path. A cache hit runs executeOnLoadResumeDataSuccess,
            // which replaces the error type with 4.
            executeOnLoadResumeDataError(error.getMessage());
            readResumeCacheData(getResumeCacheKey());
        }
    };

    /**
     * Adds nothing beyond a constructor; readResumeCacheData attaches new listeners for each read.
     */
    private class ResumeCacheTask extends ReadCacheTask<ResumeList> {

        public ResumeCacheTask(Context context) {
            super(context);
        }
    }

    /**
     * Only one cache read runs at a time; the previous one is cancelled first. Its success or
     * error calls executeOnLoadResumeFinish.
     */
    private void readResumeCacheData(String cacheKey) {
        cancelResumeReadCache();
        mResumeCacheTask = new ResumeCacheTask(getActivity());
        mResumeCacheTask
                .setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<ResumeList>() {
                    @Override
                    public void executeOnLoadDataSuccess(ResumeList list) {
                        executeOnLoadResumeDataSuccess(list);
                        executeOnLoadResumeFinish();
                    }
                });
        mResumeCacheTask
                .setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
                    @Override
                    public void executeOnLoadDataError(String error) {
                        executeOnLoadResumeDataError(error);
                        executeOnLoadResumeFinish();
                    }
                });
        mResumeCacheTask.execute(cacheKey);
    }

    /**
     * Safe to call when nothing is pending; the field is nulled so a later call does nothing.
     */
    private void cancelResumeReadCache() {
        if (mResumeCacheTask != null) {
            mResumeCacheTask.cancel(true);
            mResumeCacheTask = null;
        }
    }

    /**
     * The key is computed when this runs, so the page saved is whatever mCurrentPage holds then.
     * It must not change between the reply and this call.
     */
    protected void saveResumeCache(ResumeList list) {
        new SaveCacheTask(getActivity(), list, getResumeCacheKey())
                .execute();
    }

    /**
     * mState 1 clears old rows first, and new rows are always appended. An empty first page gets
     * error type 3. Otherwise the adapter state follows the page size. For example, with a page
     * size of 20, 20 rows give state 1 (so loadMore may continue), and 7 rows give state 2, which
     * stops loadMore.
     */
    protected void executeOnLoadResumeDataSuccess(ResumeList resumeList) {

        List<Resume> list = resumeList.getList();
        if (mState == 1) {
            mAdapter.clear();
        }

        mAdapter.addData(list);

        mErrorLayout.setErrorType(4);
        if (list.size() == 0 && mState == 1) {
            mErrorLayout.setErrorType(3);
        } else if (list.size() < TDevice.getPageSize()) {
            if (mState == 1) {
                mAdapter.setState(2);
            } else {
                mAdapter.setState(2);
            }
        } else {
            mAdapter.setState(1);
        }
    }

    protected void executeOnLoadResumeDataError(String error) {
        // Page 1 errors replace the list with the error layout; later pages keep the rows and mark
        // the footer with state 5.
        if (mCurrentPage == 1) {
            mErrorLayout.setErrorType(1);
        } else {
            mErrorLayout.setErrorType(4);
            mAdapter.setState(5);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after the network success path and after both cache outcomes. mState 0 is the idle
     * value that onScrolled and loadMore wait for, so a load that never got here would block
     * paging.
     */
    public void executeOnLoadResumeFinish() {
        mSwipeRefresh.setRefreshing(false);
        mState = 0;
    }

    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // Adds the form-change broadcasts for the client and each related record kind to the
        // filter from the base class.
        IntentFilter intentFilter = super.getDetailChangedIntentFilter();

        intentFilter.addAction("com.ralleria.app.FORM_CLIENT");
        intentFilter.addAction("com.ralleria.app.FORM_LINKMAN");
        intentFilter.addAction("com.ralleria.app.FORM_RESERVATION");
        intentFilter.addAction("com.ralleria.app.FORM_NEGOTIATION");
        intentFilter.addAction("com.ralleria.app.FORM_BUSINESS");
        intentFilter.addAction("com.ralleria.app.FORM_CONTRACT");
        intentFilter.addAction("com.ralleria.app.PROCEEDSPLAN");

        return intentFilter;
    }

    @Override
    protected void onDetailChange(Context context, Intent intent) {
        super.onDetailChange(context, intent);

        if ("com.ralleria.app.FORM_CLIENT".equals(intent.getAction())) {
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");

            if (msg_what == 1) {
                switch(msg_type) {
                    case 2:
                        if (msg_keyId.equals(keyId)) {
                            refresh();
                        }

                        break;
                }
            }

        } else {
            refresh();

        }
    }

    @Override
    public void onResume() {
        // Re-notifies the add-menu adapter so an open popup rebinds its rows, then reports page
        // start and resume to MobclickAgent, matching the calls in onPause.
        super.onResume();

        if (mAddMenuAdapter != null) {
            mAddMenuAdapter.notifyDataSetChanged();
        }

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
