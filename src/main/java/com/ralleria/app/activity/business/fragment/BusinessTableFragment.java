/*
 * Shows one business record as a detail screen and, under it, a paged history list for the same
 * record. The base class fetches the record through sendRequestData and parseData and then calls
 * fillUI. Its executeOnLoadFinish then loads page 1 of the history into a RecyclerView, and
 * scrolling near the end loads further pages. mState and mCurrentPage track what kind of history
 * load is running and which page it is for. Step and possibility pickers, the linked-negotiation
 * result and the fail or give-up actions send updates. On success these broadcast a FORM_BUSINESS
 * change, which onDetailChange receives and answers by reloading this record.
 */
package com.ralleria.app.activity.business.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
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

import com.selvivio.customwidget.tableview.ReadView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.activity.resume.adapter.ResumeAdapter;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.client.DictClient;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Resume;
import com.ralleria.app.model.entity.list.DictEntryList;
import com.ralleria.app.model.entity.list.ResumeList;
import com.ralleria.app.model.entity.table.BusinessTable;
import com.ralleria.app.model.entity.view.NegotiationView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.CommunityPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.TLog;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 商机-表格信息fragment
 */

public class BusinessTableFragment extends BaseDetailCommentFragment<BusinessTable> implements
		RecycleBaseAdapter.OnItemClickListener {

	protected static final String TAG = "BusinessTableFragment";

	/**
	 * Returned by getCacheKeyPrefix as the cache key prefix the base class uses for the record
	 * itself, kept apart from the history list's own keys.
	 */
	private static final String NEWS_CACHE_KEY = "business_table_";

	/**
	 * Page name for analytics; onResume starts and onPause ends the page under this same name, so
	 * both must use one value.
	 */
	private static final String FORM_SCREEN = "business_table_screen";
	
	/**
	 * Sent to OtherApi.getResumeList and also built into every history cache key, so changing it
	 * also stops earlier cached pages from being found.
	 */
	private static final int RESUME_LIST_DATATYPE = 241;
	private static final String RESUME_LIST_CACHE_KEY = "resume_list_";
	
	/**
	 * Passed to the single-pick negotiation list, and checked again in onActivityResult to
	 * recognise the picked negotiation coming back.
	 */
	private static final int REQUEST_NEGOTIATION = 10001;
	
	/**
	 * fillUI and menu items 1 to 3 require the entity's form state to be in this array, together
	 * with getIfLock() == 0, before they allow step, possibility, fail, give-up or success
	 * actions.
	 */
	public static final EnumManage.BusinessEnum[] FORMSTATE_ENABLE = {EnumManage.BusinessEnum.defined, EnumManage.BusinessEnum.normal}; //自创建或者保存的表单才可更新


	private TextView mTvClient;

	private TextView mTvName;

	private TextView mTvRemark;
	
	/**
	 * Shows the optional predicted date followed by the formatted amount, as built in fillUI.
	 */
	private TextView mTvInfo;
	
	private TextView mTvNegotiationCount;
	
	/**
	 * Becomes clickable and opens the step picker only when fillUI finds the record unlocked and
	 * in an allowed form state.
	 */
	private ReadView mRdvBusinessStep;
	
	private ReadView mRdvBusinessPossibility;

	/**
	 * Covers only the history list; its type is set by each refresh, success and error path below.
	 */
	private EmptyLayout mErrorLayout;

	private MySwipeRefreshLayout mSwipeRefresh;
	private RecyclerView mListView;
	private ResumeAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	/**
	 * 1-based page of the history list. requestResumeData and getResumeCacheKey both read it, so
	 * it must be set before each request. It is reset to 1 on a refresh and raised by one in
	 * loadMore.
	 */
	private int mCurrentPage = 0;
	
	/**
	 * Stays null when the host is not a BaseActivity; onClick checks for null, so in that case the
	 * pickers simply do not open.
	 */
	private DictClient dictClient;
	
	/**
	 * Each popup window is built anew on every show, while its adapter is created once and reused.
	 */
	private AddMenuAdapter mAddMenuAdapter;
	private ListPopupWindow mAddMenuWindow;
	private MoreMenuAdapter mMoreMenuAdapter;
	private ListPopupWindow mMoreMenuWindow;
	
	/**
	 * -1 means no stored layout type; any other value is put back on the error layout at the end
	 * of initViews.
	 */
	private int mStoreEmptyState = -1;

	@Override
	protected String getTargetClass() {
		return "business";
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_business_main;
	}

	@Override
	protected void initViews(View view) {
		// super runs first so the base class sets up its own views before this fragment wires the
		// table and list views.
		super.initViews(view);
		
		if (getActivity() instanceof BaseActivity) {
			dictClient = new DictClient((BaseActivity) getActivity());
		}

		mTvClient = (TextView) view.findViewById(R.id.table_business_client);
		mTvName = (TextView) view.findViewById(R.id.table_business_name);
		mTvRemark = (TextView) view.findViewById(R.id.table_business_remark);
		mTvInfo = (TextView) view.findViewById(R.id.table_business_info);
		mTvNegotiationCount = (TextView) view.findViewById(R.id.table_negotiation_count);
		
		view.findViewById(R.id.table_negotiation).setOnClickListener(this);
		view.findViewById(R.id.table_business).setOnClickListener(this);
		
		mRdvBusinessStep = (ReadView)view.findViewById(R.id.table_business_step);
		mRdvBusinessPossibility = (ReadView)view.findViewById(R.id.table_business_possibility);
		
		// Page 1 is set before any history request can be made, because the cache key and the
		// request both use it.
		mCurrentPage = 1;
		mErrorLayout = (EmptyLayout) view.findViewById(R.id.table_error_layout);
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the same type that executeOnLoadFinish sets before loading, then reloads
				// the history from page 1.
				mErrorLayout.setErrorType(2);
				refreshListView();
			}
		});

		mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.main_blue, R.color.main_gray, R.color.main_black, R.color.main_purple);
        mSwipeRefresh.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListView();
            }
        });
        mListView = (RecyclerView) view.findViewById(R.id.table_recyclerview);
        // Drives paging: mScrollListener calls loadMore as the user nears the end of the list.
        mListView.setOnScrollListener(mScrollListener);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setHasFixedSize(true);
        mListView.setItemAnimator(new DefaultItemAnimator());

		// When the adapter survives from an earlier view, its rows are attached again and the
		// layout gets type 4, the same type set after a successful load, instead of a new adapter
		// being built.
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

	/**
	 * DictEntryList.getKeyWord(7) and (10) correspond to the 7 and 10 that onClick passes to
	 * dictClient.requestData. A keyword from either picker therefore goes to the matching update
	 * call, and any other keyword is ignored.
	 */
	private UIHelper.OnDictDialogItemSelectedListener dictItemSelectedListener = new UIHelper.OnDictDialogItemSelectedListener(){

		@Override
		public void onSelected(String keyword, DictEntry entry) {
			if (DictEntryList.getKeyWord(7).equals(keyword)) { //商机阶段
				updateBusinessStep(entry.getId());
			}else if (DictEntryList.getKeyWord(10).equals(keyword)) { //商机阶段预测
				updatePossibility(entry.getId());
			}
		}
		
	}; 
	
	@Override
	public void onDestroy() {
		// Cancels a pending history cache read before the fragment is torn down, because that
		// read's listeners write to the adapter and the layouts.
		cancelResumeReadCache();
		super.onDestroy();
	}

	private ResumeAdapter getListAdapter() {
		return new ResumeAdapter(getActivity());
	}
	
    /**
     * mState 1 tells executeOnLoadResumeDataSuccess to clear the old rows before adding page 1.
     */
    protected void refreshListView() {
    	mCurrentPage = 1;
    	mState = 1;
    	requestResumeData(true);
    }

	@Override
	public void onItemClick(View view) {
		// getChildPosition turns the tapped row view into its adapter position.
		onItemClick(view, mListView.getChildPosition(view));
	}

	private void onItemClick(View view, int position) {
		// The row is routed by its target class string. A null item, or a class not listed here,
		// opens nothing.
		Resume resume = mAdapter.getItem(position);
		if (resume != null){
			if ("Client".equals(resume.getTargetClass())) {
				ClientPath.showClientDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}else if ("Linkman".equals(resume.getTargetClass())) {
				LinkmanPath.showLinkmanDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}else if ("Reservation".equals(resume.getTargetClass())) {
				ReservationPath.showReservationDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}else if ("Negotiation".equals(resume.getTargetClass())) {
				NegotiationPath.showNegotiationDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}else if ("Business".equals(resume.getTargetClass())) {
				BusinessPath.showBusinessDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}else if ("Contract".equals(resume.getTargetClass())) {
				ContractPath.showContractDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}else if ("ProceedsPlan".equals(resume.getTargetClass())) {
				ProceedsPlanPath.showProceedsPlanDetail(getActivity(), resume.getTargetId(), getViewLocation(view));
			}
		}
	}

	private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Loads more only while scrolling down with the last visible row within four of the
			// end. With 20 rows, a last visible position of 16 passes (16 >= 16) and 15 does not.
			// It also needs mState 0 and at least one row.
			int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
			int totalItemCount = mLayoutManager.getItemCount();
			// 判断是否需要加载
			if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
				if ((mState == 0) && mAdapter != null && mAdapter.getDataSize() > 0) {
					loadMore();
				}
			}
		}
	};

	/** 加载更多 **/
	public void loadMore() {
		// mState 0 means no history load is running. Adapter state 1 is set only after a full
		// page, so after a short page (state 2) or an error (state 5) no further pages are asked
		// for. mState 2 keeps the existing rows when the page arrives.
		if ((mState == 0) && (mAdapter.getState() == 1)) {
			TLog.log(TAG, "begin to load more data.");
			mCurrentPage = mCurrentPage + 1;
			mState = 2;
			requestResumeData(true);
		}
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected BusinessTable parseData(String content) throws Exception {
		return BusinessTable.parse(content);
	}

	@Override
	protected void sendRequestData() {
		// Fetches the record by keyId; the reply goes to the base class's mHandler, which leads on
		// to parseData and fillUI.
		BusinessApi.getBusinessTable(keyId, mHandler);
	}

	@Override
	protected void fillUI() {
		
		// An empty client name or record name leaves whatever text the view already shows.
		if (StringUtils.isNotEmpty(entity.getClientName()))
			mTvClient.setText(entity.getClientName());
		
		if (StringUtils.isNotEmpty(entity.getName()))
			mTvName.setText(entity.getName());
		
		// Builds one bracketed tag for each name that is present. For step "Qualify" and
		// possibility "50%" it gives "[Qualify] [50%] ", and the view is hidden when both names
		// are empty.
		String remark = "";
		if (StringUtils.isNotEmpty(entity.getStepName())) {
			remark += "[" + entity.getStepName() + "] ";
		}
		if (StringUtils.isNotEmpty(entity.getPossibilityName())) {
			remark += "[" + entity.getPossibilityName() + "] ";
		}
		if (StringUtils.isNotEmpty(remark)) {
			mTvRemark.setVisibility(View.VISIBLE);
			mTvRemark.setText(remark);
		}else {
			mTvRemark.setVisibility(View.GONE);
		}
		
		String info = "";
		if (StringUtils.isNotEmpty(entity.getPreDate())) {
			info += getResources().getString(R.string.field_business_predate) + "：" + entity.getPreDate() + "  ";
		}
		// The amount is always appended, with thousands grouping and two decimals, so 1234567.5
		// shows as "￥1,234,567.50" after the optional date part.
		info += getResources().getString(R.string.field_business_money) + "：" + String.format("￥%,.2f", entity.getMoney());
		if (StringUtils.isNotEmpty(info)) {
			mTvInfo.setVisibility(View.VISIBLE);
			mTvInfo.setText(info);
		}else {
			mTvInfo.setVisibility(View.GONE);
		}
		
		mTvNegotiationCount.setText(String.valueOf(entity.getNegotiationCount()));
		
		// An empty name is shown as an empty value, so a reloaded record does not keep a stale
		// picker value.
		mRdvBusinessStep.setTextValue(StringUtils.isNotEmpty(entity.getStepName()) ? entity.getStepName() : "");
		mRdvBusinessPossibility.setTextValue(StringUtils.isNotEmpty(entity.getPossibilityName()) ? entity.getPossibilityName() : "");
		
		// Removing the listeners in the other branch means the step and possibility cases in
		// onClick can only be reached for an unlocked record in an allowed form state.
		if (0 == entity.getIfLock() && ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState()) ) { //自创建或者保存状态才能操做
			mRdvBusinessStep.setEditable(true);
			mRdvBusinessStep.setOnClickListener(this);
			mRdvBusinessStep.setChangeBackgroud(true);
			mRdvBusinessPossibility.setEditable(true);
			mRdvBusinessPossibility.setOnClickListener(this);
			mRdvBusinessPossibility.setChangeBackgroud(true);
		}else {
			mRdvBusinessStep.setEditable(false);
			mRdvBusinessStep.setOnClickListener(null);
			mRdvBusinessStep.setChangeBackgroud(false);
			mRdvBusinessPossibility.setEditable(false);
			mRdvBusinessPossibility.setOnClickListener(null);
			mRdvBusinessPossibility.setChangeBackgroud(false);
		}
		
		// The toolbar fragment may be absent, so the comment count is pushed only when it exists.
		if (mToolBarFragment != null) {
			mToolBarFragment.setCommentCount(entity.getAnswerCount());
		}

	}
	
	
	@Override
	public void executeOnLoadFinish() {
		super.executeOnLoadFinish();

		// The layout type is set before the history request so it shows while page 1 loads.
		mErrorLayout.setErrorType(2);
		
		// Once the table itself has loaded, the history list is fetched as a refresh from page 1,
		// so the adapter is cleared first.
		mCurrentPage = 1;
		mState = 1;
		requestResumeData(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the negotiation pick, with data attached, is handled here.
		if (requestCode == REQUEST_NEGOTIATION && resultCode == android.app.Activity.RESULT_OK && data != null) {
			Bundle localBundle = data.getExtras();
			if (localBundle != null) {
				if (localBundle.containsKey("NegotiationView")) {
					final NegotiationView negotiation = (NegotiationView)localBundle.getSerializable("NegotiationView");
					// A non-null negotiation first asks the user to confirm and then links it.
					// Missing or null data falls through to the failure toast, while a result with
					// no extras shows nothing.
					if (negotiation != null) {
						UIHelper.showSureDialog(getActivity(), "", "确认关联历史洽谈？", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								connectNegotiation(negotiation.getId());
							}
						});
						return;
					}
				}
				AppContext.showToast("操作失败！");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.table_business:
			if (entity != null) {
				BusinessPath.showBusinessDetail(getActivity(), entity.getId(), getViewLocation(v));
			}
			break;
		case R.id.table_negotiation:
			// The negotiation list opens only when the record has at least one negotiation.
			if (entity != null && entity.getNegotiationCount() > 0) {
				NegotiationPath.showNegotiationList(getActivity(), 83, 1, entity.getId(), "name", "", getString(R.string.hint_search_name), getViewLocation(v));
			}
			break;
		case R.id.table_business_step:
			// Focus moves to the tapped ReadView before dictClient.requestData receives it along
			// with the picker code.
			v.requestFocus();
			if (dictClient != null)
				dictClient.requestData(7, (ReadView)v, false, dictItemSelectedListener);
			break;
		case R.id.table_business_possibility:
			v.requestFocus();
			if (dictClient != null)
				dictClient.requestData(10, (ReadView)v, false, dictItemSelectedListener);
			break;
		default:
			break;
		}
	}
	
	private void connectNegotiation(String negotiationId) {
		// The wait dialog shown here is hidden by UpdateResponseHandler on both success and
		// failure.
		showWaitDialog();
		BusinessApi.connectNegotiation(entity.getId(), negotiationId, new UpdateResponseHandler(getActivity().getMainLooper()));
	}

	private void updateBusinessStep(String stepId) {
		showWaitDialog();
		BusinessApi.updateBusinessStep(entity.getId(), stepId, new UpdateResponseHandler(getActivity().getMainLooper()));
	}
	
	private void updatePossibility(String possibilityId) {
		showWaitDialog();
		BusinessApi.updatePossibility(entity.getId(), possibilityId, new UpdateResponseHandler(getActivity().getMainLooper()));
	}
	
	/**
	 * Shared by the link, step and possibility updates. On an OK result it toasts and broadcasts
	 * FORM_BUSINESS with what 5, type 2 and the record id. onDetailChange matches exactly that
	 * triple and reloads the record. A non-OK result goes to onFailure with code 100 so the
	 * server's message is shown; any other code shows the generic failure text.
	 */
	class UpdateResponseHandler extends OperationResponseHandler {

		public UpdateResponseHandler(Looper looper, Object... extras) {
			super(looper, extras);
		}

		@Override
		public void onSuccess(int code, String content, Object[] extraDatas) throws Exception {
			hideWaitDialog();
			
			Result res = Result.parse(content);
			if (res.OK()) {
				AppContext.showToastShort(R.string.operation_publish_success);
				UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_BUSINESS", 5, 
						2, entity.getId());
			}else {
				onFailure(100, res.getErrorMessage(), extraDatas);
			}
			
		}

		@Override
		public void onFailure(int code, String errorMessage, Object[] extraDatas) {

			hideWaitDialog();

			if (code == 100) {
				AppContext.showToast(errorMessage);
			} else {
				AppContext.showToast(getString(R.string.operation_publish_fail));
			}
		}
	}
	
	/**
	 * oper is both sent to the server and stored as the handler's first extra, which
	 * MethodResponseHandler reads back as extraDatas[0].
	 */
	private void method(String oper, String text) {
		showWaitDialog();
		BusinessApi.methodBusiness(entity.getId(), oper, text, new MethodResponseHandler(getActivity().getMainLooper(), oper));
	}
	
	/**
	 * Behaves like UpdateResponseHandler, but after an OK result it also finishes the host
	 * activity, leaving the detail screen.
	 */
	class MethodResponseHandler extends OperationResponseHandler {

		public MethodResponseHandler(Looper looper, Object... extras) {
			super(looper, extras);
		}

		@Override
		public void onSuccess(int code, String content, Object[] extraDatas) throws Exception {
			hideWaitDialog();
			String oper = (String)extraDatas[0];
			
			Result res = Result.parse(content);
			if (res.OK()) {
				AppContext.showToastShort(R.string.operation_publish_success);
				UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_BUSINESS", 5, 
						2, entity.getId());
				if (oper.equals("fail")) {
					
				}else if (oper.equals("giveup")) {
					
				}
				getActivity().finish();
			}else {
				onFailure(100, res.getErrorMessage(), extraDatas);
			}
			
		}

		@Override
		public void onFailure(int code, String errorMessage, Object[] extraDatas) {

			hideWaitDialog();

			if (code == 100) {
				AppContext.showToast(errorMessage);
			} else {
				AppContext.showToast(getString(R.string.operation_publish_fail));
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The two items of this menu are handled in onOptionsItemSelected, which anchors a popup
		// to each item's view.
		inflater.inflate(R.menu.form_add_more_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.main_menu_more:
				showMenuMore(getActivity().findViewById(R.id.main_menu_more));
				break;
			case R.id.main_menu_new:
				showMenuAdd(getActivity().findViewById(R.id.main_menu_new));
				break;
			default:
				// Items not handled here are left to the base class, which decides the returned
				// value.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	public void showMenuAdd(View anchorView) {
		
		// Any open window is dismissed before a new one is built, so at most one add popup is kept
		// in this field.
		if (mAddMenuWindow != null) {
			mAddMenuWindow.dismiss();
			mAddMenuWindow = null;
		}
		
		mAddMenuWindow = new ListPopupWindow(getActivity());
		if (mAddMenuAdapter == null) {
			mAddMenuAdapter = new BusinessTableFragment.AddMenuAdapter();
		}
		mAddMenuWindow.setModal(true);
		mAddMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
		mAddMenuWindow.setAdapter(mAddMenuAdapter);
		mAddMenuWindow.setOnItemClickListener(mAddMenuAdapterOnItemClickListener);
		mAddMenuWindow.setAnchorView(anchorView);
		mAddMenuWindow.show();
	}
	
	/**
	 * Position 0 opens the single-pick negotiation list with this fragment as the result target,
	 * so the pick comes back to onActivityResult under REQUEST_NEGOTIATION. The window is
	 * dismissed after any click.
	 */
	private AdapterView.OnItemClickListener mAddMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0: //关联洽谈
					if (entity != null) {
						NegotiationPath.showNegotiationSinglePickListForResult(BusinessTableFragment.this, REQUEST_NEGOTIATION, 87, 
								((BusinessTable)entity).getId(), getViewLocation(view));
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
	 * One row; the click listener uses only the position, so getItem returns null and every id is
	 * 0.
	 */
	private static class AddMenuAdapter extends BaseAdapter {

	    @Override
	    public int getCount() {
	    	return 1;
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
		@SuppressLint("InflateParams")
	    public View getView(int position, View convertView, ViewGroup parent) {
	        AddMenuAdapter.ViewHolder vh;
	        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row
	        // is inflated and tagged.
	        if (convertView == null || convertView.getTag() == null) {
	            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
	            vh = new AddMenuAdapter.ViewHolder(convertView);
	            convertView.setTag(vh);
	        } else {
	            vh = (AddMenuAdapter.ViewHolder) convertView.getTag();
	        }

	        Drawable icon = null;
	        int resourceIcn = 0;

	        switch (position) {
	            case 0:
	                vh.mTvTextName.setText(R.string.main_menu_business_rel_negotiation);
	                resourceIcn = R.drawable.actionbar_menu_icn_add;
	                break;
	        }

	        // A position with no case keeps resourceIcn at 0 and gets no icon. Bounds are set
	        // because setCompoundDrawables draws a drawable at its current bounds.
	        if (resourceIcn > 0) {
	            icon = AppContext.resources().getDrawable(resourceIcn);
	            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
	        }
	        vh.mTvTextName.setCompoundDrawables(icon, null, null, null);

	        return convertView;
	    }

	    private static class ViewHolder {
	        public TextView mTvTextName;

	        public ViewHolder(View view) {
	            mTvTextName = (TextView) view.findViewById(R.id.tv_name);
	        }
	    }
	}
	
	public void showMenuMore(View anchorView) {
		
		// Same pattern as showMenuAdd: close any open window, build a new one and reuse the
		// adapter.
		if (mMoreMenuWindow != null) {
			mMoreMenuWindow.dismiss();
			mMoreMenuWindow = null;
		}
		
		mMoreMenuWindow = new ListPopupWindow(getActivity());
		if (mMoreMenuAdapter == null) {
			mMoreMenuAdapter = new BusinessTableFragment.MoreMenuAdapter();
		}
		mMoreMenuWindow.setModal(true);
		mMoreMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
		mMoreMenuWindow.setAdapter(mMoreMenuAdapter);
		mMoreMenuWindow.setOnItemClickListener(mMoreMenuAdapterOnItemClickListener);
		mMoreMenuWindow.setAnchorView(anchorView);
		mMoreMenuWindow.show();
	}
	
	/**
	 * Positions must match MoreMenuAdapter's rows: 0 community, 1 fail, 2 give up, 3 success. The
	 * window is dismissed after any click.
	 */
	private AdapterView.OnItemClickListener mMoreMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0: //归档社区
					// The community opens only when the record has a non-empty community id.
					if (entity != null && StringUtils.isNotEmpty(((BusinessTable)entity).getCommunityId())) {
						CommunityPath.showCommunity(getActivity(), ((BusinessTable)entity).getCommunityId(), getViewLocation(view));
					}
					break;
				case 1: //商机失败
					if (entity != null) {
						// A locked record gets the locked toast. An unlocked record outside
						// FORMSTATE_ENABLE gets the form-state toast with its step name.
						if (0 == ((BusinessTable)entity).getIfLock()) {
							if (ArrayUtils.contains(FORMSTATE_ENABLE, ((BusinessTable)entity).getFormState())) {
								final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "失败原因", "请输入失败原因");
						        dialog.setCancelable(true);
						        dialog.setCanceledOnTouchOutside(true);
						        dialog.setNegativeButton(R.string.cancel, null);
						        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						            @Override
						            public void onClick(DialogInterface d, int which) {
						            	// The entered reason is passed on as typed, empty text
						            	// included, with operation "fail".
						            	String text = dialog.getContentText();
						            	method("fail", text);
						            	d.dismiss();
						            }
						        });
						        dialog.show();
							}else {
								AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, ((BusinessTable)entity).getStepName()));
							}
						}else {
							AppContext.showToast(getResources().getString(R.string.operation_fail_business_locked));
						}
					}
					break;
				case 2: //商机放弃
					if (entity != null) {
						if (0 == ((BusinessTable)entity).getIfLock()) {
							if (ArrayUtils.contains(FORMSTATE_ENABLE, ((BusinessTable)entity).getFormState())) {
								final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "放弃原因", "请输入放弃原因");
						        dialog.setCancelable(true);
						        dialog.setCanceledOnTouchOutside(true);
						        dialog.setNegativeButton(R.string.cancel, null);
						        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						            @Override
						            public void onClick(DialogInterface d, int which) {
						            	// Same flow as the fail case but with operation "giveup".
						            	String text = dialog.getContentText();
						            	method("giveup", text);
						            	d.dismiss();
						            }
						        });
						        dialog.show();
							}else {
								AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, ((BusinessTable)entity).getStepName()));
							}
						}else {
							AppContext.showToast(getResources().getString(R.string.operation_fail_business_locked));
						}
					}
					break;
				case 3: //商机成功
					if (entity != null) {
						if (0 == ((BusinessTable)entity).getIfLock()) {
							if (ArrayUtils.contains(FORMSTATE_ENABLE, ((BusinessTable)entity).getFormState())) {
								// Opens the success input screen; no request is sent from this
								// fragment for this case.
								BusinessPath.showBusinessInputSuccess(getActivity(), entity.getId());
								
							}else {
								AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, ((BusinessTable)entity).getStepName()));
							}
						}else {
							AppContext.showToast(getResources().getString(R.string.operation_fail_business_locked));
						}
					}
					break;
			}
			
			if (mMoreMenuWindow != null) {
				mMoreMenuWindow.dismiss();
				mMoreMenuWindow = null;
			}
		}
	};
	
	/**
	 * Four rows; the count and the cases in getView must stay in step with the positions handled
	 * by mMoreMenuAdapterOnItemClickListener.
	 */
	private static class MoreMenuAdapter extends BaseAdapter {

	    @Override
	    public int getCount() {
	    	return 4;
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
		@SuppressLint("InflateParams")
	    public View getView(int position, View convertView, ViewGroup parent) {
	        MoreMenuAdapter.ViewHolder vh;
	        if (convertView == null || convertView.getTag() == null) {
	            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
	            vh = new MoreMenuAdapter.ViewHolder(convertView);
	            convertView.setTag(vh);
	        } else {
	            vh = (MoreMenuAdapter.ViewHolder) convertView.getTag();
	        }

	        Drawable icon = null;
	        int resourceIcn = 0;

	        switch (position) {
	            case 0:
	                vh.mTvTextName.setText(R.string.main_menu_business_community);
	                resourceIcn = R.drawable.actionbar_menu_icn_report;
	                break;
	            case 1:
	                vh.mTvTextName.setText(R.string.main_menu_business_fail);
	                resourceIcn = R.drawable.actionbar_menu_icn_software;
	                break;
	            case 2:
	                vh.mTvTextName.setText(R.string.main_menu_business_giveup);
	                resourceIcn = R.drawable.actionbar_menu_icn_software;
	                break;
	            case 3:
	                vh.mTvTextName.setText(R.string.main_menu_business_success);
	                resourceIcn = R.drawable.actionbar_menu_icn_software;
	                break;
	        }

	        // As in AddMenuAdapter, bounds are set from the drawable's minimum size before it is
	        // attached to the left of the text.
	        if (resourceIcn > 0) {
	            icon = AppContext.resources().getDrawable(resourceIcn);
	            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
	        }
	        vh.mTvTextName.setCompoundDrawables(icon, null, null, null);

	        return convertView;
	    }

	    private static class ViewHolder {
	        public TextView mTvTextName;

	        public ViewHolder(View view) {
	            mTvTextName = (TextView) view.findViewById(R.id.tv_name);
	        }
	    }
	}
	
	/**
	 * The page slot holds mCurrentPage, so each page of this record's history is saved under its
	 * own key. With uid u1, keyId k9, page 1 and a page size of 20 the key is
	 * "resume_list_u1_241_k9_1_20".
	 */
	private String getResumeCacheKey() {
		return new StringBuffer(RESUME_LIST_CACHE_KEY).append(AppContext.instance().getLoginUid())
				.append("_").append(RESUME_LIST_DATATYPE).append("_").append(keyId).append("_").append(mCurrentPage)
				.append("_").append(TDevice.getPageSize()).toString();
	}
	
	protected ResumeList parseResumeData(final String content) throws Exception {
		return ResumeList.parse(content);
	}
	
	protected void sendRequestResumeData() {
		// Requests whatever page mCurrentPage holds at call time; the reply goes to
		// mResumeHandler.
		OtherApi.getResumeList(RESUME_LIST_DATATYPE, mCurrentPage, keyId, mResumeHandler);
	}

	protected void requestResumeData(final boolean refresh) {
		String key =getResumeCacheKey();

		// Offline always reads the cache. Online, the cache is read only when refresh is false and
		// CacheManager allows it. Every call in this class passes true, so online it always goes
		// to the network.
		if (!TDevice.hasInternet() ||
				(CacheManager.isReadDataCache(getActivity(), key) && !refresh)) {
			readResumeCacheData(key);
		} else {
			sendRequestResumeData();
		}
	}

	/**
	 * At most one cache read is kept here; readResumeCacheData cancels the previous one before
	 * starting another.
	 */
	private ReadCacheTask<ResumeList> mResumeCacheTask;

	private void readResumeCacheData(final String cacheKey) {
		cancelResumeReadCache();
		mResumeCacheTask = new ResumeCacheTask(getActivity());
		// Both outcomes end with executeOnLoadResumeFinish, which resets mState to 0 and stops the
		// refresh spinner.
		mResumeCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<ResumeList>() {
			@Override
			public void executeOnLoadDataSuccess(ResumeList entity) {
				executeOnLoadResumeDataSuccess(entity);
				executeOnLoadResumeFinish();
			}
		});
		mResumeCacheTask.setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
			@Override
			public void executeOnLoadDataError(String errorMessage) {
				executeOnLoadResumeDataError(errorMessage);
				executeOnLoadResumeFinish();
			}
		});
		mResumeCacheTask.execute(cacheKey);
	}

	/**
	 * Adds nothing to ReadCacheTask beyond fixing its type to ResumeList.
	 */
	private class ResumeCacheTask extends ReadCacheTask<ResumeList> {

		public ResumeCacheTask(Context context) {
			super(context);
		}

	}

	private void cancelResumeReadCache() {
		if (mResumeCacheTask != null) {
			mResumeCacheTask.cancel(true);
			mResumeCacheTask = null;
		}
	}

	protected void saveResumeCache(final ResumeList dictEntryList) {
		// The key is built at save time from mCurrentPage, so the list is stored under the page
		// that is current when the reply arrives.
		new SaveCacheTask(getActivity(), dictEntryList, getResumeCacheKey()).execute();
	}

	protected void executeOnLoadResumeDataSuccess(final ResumeList commentList) {
		List<Resume> dataList = commentList.getList();
		
		// Only a refresh (mState 1) clears the old rows; a load-more (mState 2) appends to them.
		if (mState == 1) {
			mAdapter.clear();
		}
		
		mAdapter.addData(dataList);

		// With a page size of 20, a full page of 20 rows sets adapter state 1 and allows loadMore.
		// A page of 7 sets state 2 and stops paging. A refresh with 0 rows sets only the layout
		// type and leaves the adapter state unchanged.
		if (dataList.size() == 0 && mState == 1) {
			mErrorLayout.setErrorType(4);
		} else if (dataList.size() < TDevice.getPageSize()) {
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
	
	protected void executeOnLoadResumeDataError(final String errorMessage) {
		// Page 1 shows the full error layout. On any later page the rows already shown stay, and
		// only the adapter state becomes 5.
		if (mCurrentPage == 1) {
			mErrorLayout.setErrorType(1);
		} else {
			mErrorLayout.setErrorType(4);
			mAdapter.setState(5);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void executeOnLoadResumeFinish() {
		// Setting mState back to 0 allows the scroll listener and loadMore to start the next page.
		mState = 0;
        
        mSwipeRefresh.setRefreshing(false);
	}

    protected AsyncHttpResponseHandler mResumeHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			try {
				// A null list, a null result or a non-OK result is thrown as an exception, so
				// every bad reply ends in onFailure.
				ResumeList commentList = parseResumeData(new String(responseBody));
				if (commentList == null) {
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}

				Result res = commentList.getResult();
				if (res == null) {
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}

				if (res.OK()) {
					executeOnLoadResumeDataSuccess(commentList);
					// The reply is cached only after its rows have been added, and only for an OK
					// result.
					saveResumeCache(commentList);
					executeOnLoadResumeFinish();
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
			// The error is shown first. A cache read for the same key follows, and if it finds
			// data its success listener replaces the error; either way its listeners reset mState.
			executeOnLoadResumeDataError(error.getMessage());
			readResumeCacheData(getResumeCacheKey());
		}
	};
	
	@Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // The extra FORM_BUSINESS action lets onDetailChange receive the broadcasts sent by both
        // response handlers.
        IntentFilter intentFilter = super.getDetailChangedIntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_BUSINESS");
        return intentFilter;
    }

	@Override
	protected void onCommentChanged(String targetId, int action, Comment newComment, int commentCount) {
		super.onCommentChanged(targetId, action, newComment, commentCount);

		// Reloads the record only for this keyId, action 3, a comment count of 0 and an already
		// loaded entity.
		if (targetId.equals(keyId) && 3 == action && commentCount == 0 && entity != null) {
			requestData(true);
		}
	}
	
	@Override
    protected void onDetailChange(Context context, Intent intent) {
        super.onDetailChange(context, intent);
        if ("com.ralleria.app.FORM_BUSINESS".equals(intent.getAction())) {
        	int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
			// Only what 5 with type 2 and a matching keyId triggers refresh. That is the exact
			// triple sent by UpdateResponseHandler and MethodResponseHandler.
			switch (msg_what) {
			case 5:
				switch (msg_type) {
				case 2:
					if (msg_keyId.equals(keyId)) {
						refresh();
					}
					break;
				}
				break;
			}
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Both menu adapters are told to rebind their rows when the fragment returns to the front.
		if (mAddMenuAdapter != null)
			mAddMenuAdapter.notifyDataSetChanged();
		
		if (mMoreMenuAdapter != null)
			mMoreMenuAdapter.notifyDataSetChanged();
		
		// Paired with onPageEnd and onPause in onPause, under the same FORM_SCREEN name.
		MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
		MobclickAgent.onResume(getActivity()); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN); //统计页面
		MobclickAgent.onPause(getActivity()); 
	}
}
