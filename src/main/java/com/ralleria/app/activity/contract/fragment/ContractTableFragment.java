/*
 * Shows one contract's detail (client, name, proceeds state, balance, sign time, amount and
 * proceeds-plan count) under a paged, cached list of resume entries that link to related records.
 * The base class loads the contract through sendRequestData and parseData, and fillUI writes it
 * into the views. The executeOnLoadFinish override then starts resume page 1. Scrolling near the
 * end, pull-to-refresh and tapping the error layout load more pages or reload, with mState and
 * mCurrentPage as the shared paging state. Toolbar popups create related records or discontinue or
 * cancel the contract, gated by its form state. Successful updates broadcast a FORM_CONTRACT
 * change, which onDetailChange receives to refresh the screen.
 */
package com.ralleria.app.activity.contract.fragment;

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
import com.ralleria.app.api.remote.ContractApi;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.EnumManage.ContractEnum;
import com.ralleria.app.model.EnumManage.NegotiationFrom;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Resume;
import com.ralleria.app.model.entity.list.DictEntryList;
import com.ralleria.app.model.entity.list.ResumeList;
import com.ralleria.app.model.entity.table.ContractTable;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.TLog;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 合同评审-服务评审
 * 
 *
 */
public class ContractTableFragment extends BaseDetailCommentFragment<ContractTable> implements RecycleBaseAdapter.OnItemClickListener {

	/**
	 * Log tag used when a further resume page is requested.
	 */
	protected final static String TAG = "ContractTableFragment";

	/**
	 * Argument key; when the flag it holds is true, the option dialog opens the first time fillUI
	 * runs.
	 */
	public static final String BUNDLE_KEY_SHOWDIALOG = "BUNDLE_KEY_SHOWDIALOG";

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private static final String FORM_SCREEN = "contract_table_screen";

	/**
	 * Prefix returned by getCacheKeyPrefix for the contract detail cache.
	 */
	private static final String NEWS_CACHE_KEY = "contract_table_";
	
	/**
	 * Prefix of the per-page resume list cache keys built by getResumeCacheKey.
	 */
	private static final String RESUME_LIST_CACHE_KEY = "resume_list_";

	// 启用状态 未开始 强制签订 自定义 暂停
	private static final ContractEnum FORMSTATE_ENABLE[] = { ContractEnum.nostart, ContractEnum.force,
			ContractEnum.defined, ContractEnum.pause };
	// 可以创建收款计划的状态 未开始 自定义 强制签订 完成 暂停
	private static final ContractEnum FORMSTATE_CREATE_PROCEEDSPLAN[] = { ContractEnum.nostart,
			ContractEnum.force, ContractEnum.defined, ContractEnum.pause, ContractEnum.finish };

	/**
	 * Data type sent to OtherApi.getResumeList; it is also a segment of every resume cache key.
	 */
	private static final int RESUME_LIST_DATATYPE = 241;

	private TextView mTvClient;

	private TextView mTvName;

	/**
	 * Shows the proceeds state in brackets and the balance; hidden when both are absent.
	 */
	private TextView mTvRemark;

	/**
	 * Shows the sign time, when present, followed by the contract amount.
	 */
	private TextView mTvInfo;

	/**
	 * Shows the proceeds plan count; its row opens the plan list only when the count is above
	 * zero.
	 */
	private TextView mTvProceedsPlanCount;

	// 签订状态
	private ReadView mRdvContractProceedsState;

	/**
	 * Status overlay for the resume list; error types are set on load, failure and empty results,
	 * and tapping it reloads page 1.
	 */
	private EmptyLayout mErrorLayout;

	private MySwipeRefreshLayout mSwipeRefresh;

	private RecyclerView mListView;

	/**
	 * Also read by mScrollListener to find the last visible row and the item count.
	 */
	private LinearLayoutManager mLayoutManager;

	/**
	 * Kept across view re-creation: initViews reuses a non-null adapter so loaded rows survive.
	 */
	private ResumeAdapter mAdapter;

	/**
	 * Read from the arguments and cleared by fillUI after the dialog is shown once.
	 */
	private boolean isShowDialog;

	/**
	 * Error type to restore when the view is rebuilt; -1 means nothing is restored.
	 */
	private int mStoreEmptyState = -1;

	/**
	 * 1-based resume page. Refreshes reset it to 1, loadMore increments it, and it is part of the
	 * cache key and of the request.
	 */
	private int mCurrentPage = 0;

	/**
	 * Anchored "add" popup; it is replaced on each showMenuAdd and nulled after any item is
	 * picked.
	 */
	private ListPopupWindow mAddMenuWindow;

	private AddMenuAdapter mAddMenuAdapter;

	/**
	 * Anchored "more" popup holding the discontinue and cancel actions; it is handled like
	 * mAddMenuWindow.
	 */
	private ListPopupWindow mListMenuWindow;

	private ListMenuAdapter mListMenuAdapter;

	@Override
	protected String getTargetClass() { return "contract"; }
	
	/**
	 * The only pending resume cache read; it is cancelled before a new read starts and in
	 * onDestroy.
	 */
	private ReadCacheTask<ResumeList> mResumeCacheTask;

	@Override
	protected int getLayoutRes() { return R.layout.v2_fragment_contract_main; }

	/**
	 * The show-dialog flag is read only when its key is present, so an absent key leaves the field
	 * false.
	 */
	@Override
	protected void initCustomArguments(Bundle bundle) {
		super.initCustomArguments(bundle);
		if (bundle.containsKey(BUNDLE_KEY_SHOWDIALOG)) {
			this.isShowDialog = bundle.getBoolean(BUNDLE_KEY_SHOWDIALOG, false);
		}
	}

	/**
	 * Created only when the host is a BaseActivity; otherwise a tap on the proceeds state does
	 * nothing, because onClick checks it for null.
	 */
	private DictClient dictClient;

	/**
	 * Binds the header views and the resume list. It reuses an existing adapter or makes one, then
	 * restores any stored error type.
	 */
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		if (this.getActivity() instanceof BaseActivity) {
			dictClient = new DictClient((BaseActivity) this.getActivity());
		}
		mTvClient = (TextView) view.findViewById(R.id.table_contract_client);
		mTvName = (TextView) view.findViewById(R.id.table_contract_name);
		mTvRemark = (TextView) view.findViewById(R.id.table_contract_remark);
		mTvInfo = (TextView) view.findViewById(R.id.table_contract_info);

		mTvProceedsPlanCount = (TextView) view.findViewById(R.id.table_proceedsplan_count);
		// Both rows are routed to this fragment's onClick.
		view.findViewById(R.id.table_contract).setOnClickListener(this);
		view.findViewById(R.id.table_proceedsplan).setOnClickListener(this);
		
		mRdvContractProceedsState = (ReadView) view.findViewById(R.id.table_contract_proceedsstate);

		// The list always starts at page 1 when the view is created.
		this.mCurrentPage = 1;
		mErrorLayout = (EmptyLayout) view.findViewById(R.id.table_error_layout);
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets type 2 on the overlay, then reloads page 1.
				mErrorLayout.setErrorType(2);
				refreshListView();
			}
		});

		mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.main_blue, R.color.main_gray, R.color.main_black,
				R.color.main_purple);
		mSwipeRefresh.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshListView();
			}
		});

		mListView = (RecyclerView) view.findViewById(R.id.table_recyclerview);
		// The listener reads mLayoutManager only on scroll events, so setting it before the layout
		// manager is assigned is fine.
		mListView.setOnScrollListener(mScrollListener);

		mLayoutManager = new LinearLayoutManager(this.getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(mLayoutManager);
		mListView.setHasFixedSize(true);
		mListView.setItemAnimator(new DefaultItemAnimator());

		// A reused adapter already holds rows, so the overlay is set straight to type 4 (the same
		// value used after a successful load) without reloading.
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
	 * Cancels any pending resume cache read before the fragment is torn down.
	 */
	@Override
	public void onDestroy() {
		cancelResumeReadCache();
		super.onDestroy();
	}
	
	private ResumeAdapter getListAdapter() { return new ResumeAdapter(this.getActivity()); }

	/**
	 * Page 1 with mState 1 makes the next successful load clear the adapter before adding rows;
	 * isRefresh true goes to the network when online.
	 */
	protected void refreshListView() {
		this.mCurrentPage = 1;
		mState = 1;
		requestResumeData(true);
	}

	/**
	 * getChildPosition turns the tapped row view into the adapter position used to look up the
	 * resume.
	 */
	@Override
	public void onItemClick(View view) { onItemClick(view, mListView.getChildPosition(view)); }

	/**
	 * Opens the detail screen that matches the resume's target class, passing its target id and
	 * the row's screen location. A null resume or an unmatched class name does nothing, and the
	 * match is case-sensitive.
	 */
	private void onItemClick(View view, int position) {
		Resume resume = mAdapter.getItem(position);
		if (resume != null) {
			if ("Client".equals(resume.getTargetClass())) {
				ClientPath.showClientDetail(this.getActivity(), resume.getTargetId(), getViewLocation(view));
			} else if ("Linkman".equals(resume.getTargetClass())) {
				LinkmanPath.showLinkmanDetail(this.getActivity(), resume.getTargetId(), getViewLocation(view));
			} else if ("Reservation".equals(resume.getTargetClass())) {
				ReservationPath.showReservationDetail(this.getActivity(), resume.getTargetId(), getViewLocation(view));
			} else if ("Negotiation".equals(resume.getTargetClass())) {
				NegotiationPath.showNegotiationDetail(this.getActivity(), resume.getTargetId(), getViewLocation(view));
			} else if ("Business".equals(resume.getTargetClass())) {
				BusinessPath.showBusinessDetail(this.getActivity(), resume.getTargetId(), getViewLocation(view));
			} else if ("Contract".equals(resume.getTargetClass())) {
				ContractPath.showContractDetail(this.getActivity(), resume.getTargetId(), getViewLocation(view));
			} else if ("ProceedsPlan".equals(resume.getTargetClass())) {
				ProceedsPlanPath.showProceedsPlanDetail(this.getActivity(), resume.getTargetId(),
						getViewLocation(view));
			}
		}
	}

	/**
	 * Starts loadMore when scrolling down and the last visible row is within four of the end. For
	 * example, with 20 items, last visible index 16 triggers (16 >= 16) but 15 does not. It also
	 * requires mState 0 and a non-empty adapter.
	 */
	private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			int visibleItemCount = mLayoutManager.findLastVisibleItemPosition();
			int totalItemCount = mLayoutManager.getItemCount();

			if (visibleItemCount >= totalItemCount - 4 && dy > 0) {
				if (mState == 0 && mAdapter != null && mAdapter.getDataSize() > 0) {
					loadMore();
				}
			}
		}

	};

	/**
	 * Runs only while idle (mState 0) and while the adapter state is 1, which
	 * executeOnLoadResumeDataSuccess sets only after a full page. Setting mState to 2 blocks
	 * repeat triggers until executeOnLoadResumeFinish. For example, a page size of 20 with 20 rows
	 * on page 1 allows page 2.
	 */
	public void loadMore() {
		if (mState == 0 && mAdapter.getState() == 1) {
			TLog.log(TAG, "begin to load more data.");
			mCurrentPage++;
			mState = 2;
			requestResumeData(true);
		}
	}

	@Override
	protected String getCacheKeyPrefix() { return NEWS_CACHE_KEY; }

	/**
	 * Parses the contract detail returned by ContractApi.getContractTable.
	 */
	@Override
	protected ContractTable parseData(String resultData) throws Exception { return ContractTable.parse(resultData); }

	/**
	 * Requests the contract identified by keyId; mHandler delivers the response to the base class.
	 */
	@Override
	protected void sendRequestData() { ContractApi.getContractTable(keyId, mHandler); }

	/**
	 * Writes the loaded entity into the header. It hides the remark line when that line is empty
	 * and enables the proceeds-state picker only for editable form states.
	 */
	@Override
	protected void fillUI() {
		if (StringUtils.isNotEmpty(entity.getClientName())) { mTvClient.setText(entity.getClientName()); }
		if (StringUtils.isNotEmpty(entity.getName())) { mTvName.setText(entity.getName()); }
		// For example, state "X" and balance 1234.5 give "[X] " + balance label + "：￥1,234.50";
		// %,.2f groups thousands and keeps two decimals.
		String periodVal = ""; 
		if (StringUtils.isNotEmpty(entity.getProceedsStateName())) { 
			periodVal = periodVal + "[" +entity.getProceedsStateName() + "] "; 
		}
		// A zero or negative balance is left out of the remark.
		if (entity.getBalanceMoney() > 0) {
			periodVal = periodVal + getResources().getString(R.string.field_contract_balancemoney) + "：" + String.format("￥%,.2f", entity.getBalanceMoney());
		}
		if (StringUtils.isNotEmpty(periodVal)) { 
			mTvRemark.setVisibility(View.VISIBLE);
			mTvRemark.setText(periodVal); 
		} else {
			mTvRemark.setVisibility(View.GONE);
		}
		
		// The amount is always appended, so a zero amount still shows "￥0.00".
		String infoVal =""; 
		if (StringUtils.isNotEmpty(entity.getSignTime())) { 
			infoVal = infoVal + getResources().getString(R.string.field_contract_signtime) + "：" + entity.getSignTime() + "  ";
		}
		infoVal = infoVal + getResources().getString(R.string.field_contract_money) + "：" + String.format("￥%,.2f", entity.getMoney());
				
		if (StringUtils.isNotEmpty(infoVal)) { 
			mTvInfo.setVisibility(View.VISIBLE);
			mTvInfo.setText(infoVal); 
		} else {
			mTvInfo.setVisibility(View.GONE);
		}
		
		// The count is shown as a number even when it is zero.
		mTvProceedsPlanCount.setText(String.valueOf(entity.getProceedsPlanCount()));
		
		// An absent state name shows as an empty value rather than a stale one.
		mRdvContractProceedsState.setTextValue(StringUtils.isNotEmpty(entity.getProceedsStateName()) ? entity.getProceedsStateName() : "");
		// Only forms in FORMSTATE_ENABLE get the click listener, so only they can reach the
		// table_contract_proceedsstate case in onClick.
		if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
			mRdvContractProceedsState.setEditable(true);
			mRdvContractProceedsState.setOnClickListener(this);
			mRdvContractProceedsState.setChangeBackgroud(true);
		} else {
			mRdvContractProceedsState.setEditable(false);
			mRdvContractProceedsState.setOnClickListener(null);
			mRdvContractProceedsState.setChangeBackgroud(false);
		}
		// The toolbar comment count is updated only when a toolbar fragment exists.
		if (mToolBarFragment != null) { mToolBarFragment.setCommentCount(entity.getAnswerCount()); }
		
		// The flag is cleared before showing, so the menu opens only on the first fillUI call.
		if (isShowDialog) { isShowDialog = false; showOptionDialog(); }
	}

	/**
	 * Every completed detail load also resets the resume list to page 1 in refresh mode and
	 * requests it again.
	 */
	@Override
	public void executeOnLoadFinish() {
		super.executeOnLoadFinish();
		mErrorLayout.setErrorType(2);
		mCurrentPage = 1;
		mState = 1;
		requestResumeData(true);
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps on the contract row, the proceeds plan row and the editable proceeds
		// state.
		switch (v.getId()) {
		case R.id.table_contract: // 关联合同
			if (entity != null) { ContractPath.showContractDetail(this.getActivity(), entity.getId(), getViewLocation(v)); }
			break;
		case R.id.table_proceedsplan: // 回款计划
			// The plan list opens only when the contract has plans; the contract id is passed with
			// the search field "name".
			if (entity != null && entity.getProceedsPlanCount() > 0) {
				ProceedsPlanPath.showProceedsPlanList(this.getActivity(), 97, 1, entity.getId(), "name", "", this.getResources().getString(R.string.hint_search_name), getViewLocation(v));
			}
			break;
		case R.id.table_contract_proceedsstate: // 签订状态
			// Focus moves to the ReadView before dictionary 11 is requested; the pick arrives at
			// dictItemSelectedListener.
			v.requestFocus();
			if (dictClient != null) { dictClient.requestData(11, (ReadView) v, false, dictItemSelectedListener); }
			break;
		}
	}

	/**
	 * Acts only on picks whose key matches dictionary 11, the one onClick requests, and sends the
	 * chosen entry's id as the new proceeds state.
	 */
	private UIHelper.OnDictDialogItemSelectedListener dictItemSelectedListener = new UIHelper.OnDictDialogItemSelectedListener() {
		@Override
		public void onSelected(String key, DictEntry dict) {
			if (DictEntryList.getKeyWord(11).equals(key)) {
				updatePossibility(dict.getId());
			}
		}
	};
	
	/**
	 * 契约功能菜单
	 */
	private void showOptionDialog() {
		// Option dialog built from R.array.option_contract; only the first item has an action.
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setItemsWithoutChk(getResources().getStringArray(R.array.option_contract), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before any screen is opened.
				dialog.dismiss();
				switch (position) {
				case 0: // 还款计划
					if (entity != null) { ProceedsPlanPath.showProceedsPlanInputPlanNew(getActivity(), entity.getId()); }
					break;
				default:
					break;
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Shows the wait dialog; UpdateResponseHandler hides it on both success and failure. entity
	 * must be loaded before this runs.
	 */
	private void updatePossibility(String id) {
		showWaitDialog();
		ContractApi.updateProceedsState(entity.getId(), id, new UpdateResponseHandler(getActivity().getMainLooper()));
	}
	
	/**
	 * On an OK result it shows a toast and broadcasts FORM_CONTRACT with what 6, type 2 and the
	 * contract id. This fragment's onDetailChange matches that broadcast and refreshes. A non-OK
	 * result is sent to onFailure with code 100.
	 */
	class UpdateResponseHandler extends OperationResponseHandler {

		public UpdateResponseHandler(Looper looper, Object... args) { super(looper, args); }

		@Override
		public void onSuccess(int arg0, String responseString, Object[] args) throws Exception {
			hideWaitDialog();
			com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(responseString);
			if (res.OK()) {
				AppContext.showToastShort(R.string.operation_publish_success); // 操作成功
				UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CONTRACT", 6, 2, entity.getId());
			} else {
				onFailure(100, res.getErrorMessage(), args);
			}
		}

		@Override
		public void onFailure(int arg0, String arg1, Object[] extraData) {
			hideWaitDialog();
			// Code 100 shows the server's message; any other code shows the generic failure
			// string.
			AppContext.showToast(arg0 != 100 ? AppContext.string(R.string.operation_publish_fail) : arg1);
		}
	}
	
	/**
	 * cos is the action name ("discontinue" or "cancel") and reason is the text the user typed.
	 * cos is also passed as the handler's first extra argument.
	 */
	private void method(String cos, String reason) {
		showWaitDialog();
		ContractApi.methodContract(entity.getId(), cos, reason, new MethodResponseHandler(getActivity().getMainLooper(), cos));
	}
	
	/**
	 * Like UpdateResponseHandler, but after an OK result it also finishes the host activity.
	 */
	class MethodResponseHandler extends OperationResponseHandler {

		public MethodResponseHandler(Looper looper, Object... args) { super(looper, args); }

		@Override
		public void onSuccess(int arg0, String responseString, Object[] args) throws Exception {
			hideWaitDialog();
			
			// args[0] is the action name that method passed to the constructor.
			String cos = (String)args[0];
			com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(responseString);
			if (res.OK()) {
				AppContext.showToastShort(R.string.operation_publish_success); // 操作成功				
				UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CONTRACT", 6, 2, entity.getId());
				if (cos.equals("discontinue") || !cos.equals("cancel")) {
				}
				// The host activity closes after either action succeeds.
				getActivity().finish();
			} else {
				onFailure(100, res.getErrorMessage(), args);
			}
		}

		@Override
		public void onFailure(int arg0, String arg1, Object[] extraData) {
			hideWaitDialog();
			AppContext.showToast(arg0 != 100 ? AppContext.string(R.string.operation_publish_fail) : arg1);
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { inflater.inflate(R.menu.form_add_more_menu, menu); }

	/**
	 * Each popup is anchored to the view of its menu item, looked up in the activity; unmatched
	 * items fall back to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.main_menu_more:
			showMenuList(this.getActivity().findViewById(R.id.main_menu_more));
			break;
		case R.id.main_menu_new:
			showMenuAdd(this.getActivity().findViewById(R.id.main_menu_new));
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
	
	/**
	 * Positions 0 to 3 match the rows of AddMenuAdapter. Plan creation uses
	 * FORMSTATE_CREATE_PROCEEDSPLAN, which also allows finished contracts. The popup is dismissed
	 * and nulled whatever was picked.
	 */
	private AdapterView.OnItemClickListener mAddMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0: // 联络间隔新增
				if (entity != null) {
					// New reservation for the contract's client, dated now, with an empty second
					// argument and marked as coming from a contract.
					ReservationPath.showReservationInputNew(getActivity(), entity.getClientId(), "", new Date(),  NegotiationFrom.contract);
				}
				break;
			case 1: // 商谈间隔新增
				if (entity != null) {
					NegotiationPath.showNegotiationInputNew(getActivity(), entity.getClientId(), "", NegotiationFrom.contract);
				}
				break;
			case 2: // 回款追踪新增 
				if (entity != null) {
					if (ArrayUtils.contains(FORMSTATE_CREATE_PROCEEDSPLAN, entity.getFormState())) {
						ProceedsPlanPath.showProceedsPlanInputPlanNew(getActivity(), entity.getId());
					} else {
						// The refusal toast includes the current proceeds state name.
						AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getProceedsStateName()));
					}
				}
				break;
			case 3: // 回款追踪批量计划
				if (entity != null) {
					if (ArrayUtils.contains(FORMSTATE_CREATE_PROCEEDSPLAN, entity.getFormState())) {
						ProceedsPlanPath.showProceedsPlanMutilInput(getActivity(), entity.getId());
					} else {
						AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getProceedsStateName()));
					}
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
	 * Position 0 discontinues and position 1 cancels, each only for forms in FORMSTATE_ENABLE.
	 * Each action asks for a reason in an input dialog before calling method.
	 */
	private AdapterView.OnItemClickListener mListMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0: // 终止
				if (entity != null) {
					if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
						final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "终止原因", "请输入终止原因");
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setNegativeButton(R.string.cancel, null);
						dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The typed text is held in cos but passed to method as the
								// reason, with "discontinue" as the action.
								String cos = dialog.getContentText();
								method("discontinue", cos);
								arg0.dismiss();
							}
						});
						dialog.show();
					} else {
						AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getProceedsStateName()));
					}
				}
				break;
			case 1: // 撤销
				if (entity != null) {
					if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
						final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "撤销原因", "请输入撤销原因");
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setNegativeButton(R.string.cancel, null);
						dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Same flow as discontinue, but sends the "cancel" action.
								String cos = dialog.getContentText();
								method("cancel", cos);
								arg0.dismiss();
							}
						});
						dialog.show();
						
					} else {
						AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getProceedsStateName()));
					}
				}
				break;
			}	
			if (mListMenuWindow != null) {
				mListMenuWindow.dismiss();
				mListMenuWindow = null;
			}
		}
	};
	
	/**
	 * Any open add popup is dismissed first, so only one is shown. The adapter is created once and
	 * reused.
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
	 * Fixed four rows; their order must match the positions handled by
	 * mAddMenuAdapterOnItemClickListener.
	 */
	private static class AddMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() { return 4; }

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public long getItemId(int position) { return 0; }

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled view is reused only when it carries a ViewHolder tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Drawable drawableTemp = null;
			int iconRes = 0;
			switch (position) {
			case 0:
				vh.mTvTextName.setText(R.string.main_menu_new_reservation);
				iconRes = R.drawable.actionbar_menu_icn_add;
				break;
			case 1:
				vh.mTvTextName.setText(R.string.main_menu_new_negotiation);
				iconRes = R.drawable.actionbar_menu_icn_add;
				break;
			case 2:
				vh.mTvTextName.setText(R.string.main_menu_new_proceedsplan);
				iconRes = R.drawable.actionbar_menu_icn_add;
				break;
			case 3:
				vh.mTvTextName.setText(R.string.main_menu_new_proceedsplan_mutil);
				iconRes = R.drawable.actionbar_menu_icn_add;
				break;
			}
			// setCompoundDrawables uses the drawable's bounds, so they are set from its minimum
			// size first.
			if (iconRes > 0) {
				drawableTemp = AppContext.resources().getDrawable(iconRes);
				drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(), drawableTemp.getMinimumHeight());
			}
			
			vh.mTvTextName.setCompoundDrawables(drawableTemp, null, null, null);

			return convertView;
		}

		private static class ViewHolder {
			public TextView mTvTextName;

			public ViewHolder(View view) { this.mTvTextName = (TextView) view.findViewById(R.id.tv_name); }
		}
	}
	
	/**
	 * Any open "more" popup is dismissed first; the adapter is created once and reused.
	 */
	public void showMenuList(View view) {
		if (mListMenuWindow != null) {
			mListMenuWindow.dismiss();
			mListMenuWindow = null;
		}
		mListMenuWindow = new ListPopupWindow(getActivity());
		if (mListMenuAdapter == null) {
			mListMenuAdapter = new ListMenuAdapter();
		}
		mListMenuWindow.setModal(true);
		mListMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
		mListMenuWindow.setAdapter(mListMenuAdapter);
		mListMenuWindow.setOnItemClickListener(mListMenuAdapterOnItemClickListener);
		mListMenuWindow.setAnchorView(view);
		mListMenuWindow.show();
	}

	/**
	 * Fixed two rows whose order must match mListMenuAdapterOnItemClickListener: discontinue, then
	 * cancel.
	 */
	private static class ListMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() { return 2; }

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public long getItemId(int position) { return 0; }

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Drawable drawableTemp = null;
			int iconRes = 0;
			switch (position) {
			case 0:
				vh.mTvTextName.setText(R.string.main_menu_contract_discontinue);
				iconRes = R.drawable.actionbar_menu_icn_software;
				break;
			case 1:
				vh.mTvTextName.setText(R.string.main_menu_contract_cancel);
				iconRes = R.drawable.actionbar_menu_icn_software;
				break;
			}
			if (iconRes > 0) {
				drawableTemp = AppContext.resources().getDrawable(iconRes);
				drawableTemp.setBounds(0, 0, drawableTemp.getMinimumWidth(), drawableTemp.getMinimumHeight());
			}
			vh.mTvTextName.setCompoundDrawables(drawableTemp, null, null, null);
			return convertView;
		}

		private static class ViewHolder {
			public TextView mTvTextName;

			public ViewHolder(View view) { this.mTvTextName = (TextView) view.findViewById(R.id.tv_name); }
		}
	}
	
	/**
	 * Builds the key from the prefix, login uid, data type, keyId, the page and the page size.
	 * With uid 7, keyId "abc", page 1 and page size 20 it gives "resume_list_7_241_abc_1_20", so
	 * each page is saved under its own entry.
	 */
	private String getResumeCacheKey() { return new StringBuffer(RESUME_LIST_CACHE_KEY).append(AppContext.instance().getLoginUid()).append("_").append(RESUME_LIST_DATATYPE).append("_").append(keyId).append("_").append(mCurrentPage).append("_").append(TDevice.getPageSize()).toString(); }
	
	/**
	 * Cache reader typed for ResumeList, so loaded pages arrive already typed.
	 */
	private class ResumeCacheTask extends ReadCacheTask<ResumeList> {
		public ResumeCacheTask(Context context) { super(context); }
	}
	
	protected ResumeList parseResumeData(String resultData) throws Exception { return ResumeList.parse(resultData); }
	
	/**
	 * Requests the page held in mCurrentPage at call time; the reply goes to mResumeHandler.
	 */
	protected void sendRequestResumeData() {
		OtherApi.getResumeList(RESUME_LIST_DATATYPE, mCurrentPage, keyId, mResumeHandler);
	}
	
	/**
	 * Goes to the network when online and either nothing is cached for this page or isRefresh is
	 * true; otherwise it reads the cache. Every caller here passes true, so the cache is read on
	 * this path only when offline.
	 */
	protected void requestResumeData(boolean isRefresh) {
		String key = getResumeCacheKey();
		if (TDevice.hasInternet() && (!CacheManager.isReadDataCache(getActivity(), key) || isRefresh)) {
			sendRequestResumeData();
		} else {
			readResumeCacheData(key);
		}
	}
	
	/**
	 * Replaces any pending read. Success and error both end with executeOnLoadResumeFinish, so the
	 * spinner stops and mState returns to 0.
	 */
	private void readResumeCacheData(String cacheKey) {
		cancelResumeReadCache();
		mResumeCacheTask = new ResumeCacheTask(getActivity());
		mResumeCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<ResumeList>() {
			@Override
			public void executeOnLoadDataSuccess(ResumeList t) {
				executeOnLoadResumeDataSuccess(t);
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
	
	private void cancelResumeReadCache() {
		if (mResumeCacheTask != null) {
			mResumeCacheTask.cancel(true);
			mResumeCacheTask = null;
		}
	}
	
	/**
	 * Saves the page under the key built from the current mCurrentPage.
	 */
	protected void saveResumeCache(ResumeList entityList) { new SaveCacheTask(getActivity(), entityList, getResumeCacheKey()).execute(); }
	
	/**
	 * Clears the adapter only on a refresh (mState 1), then appends. For a page size of 20: 20
	 * rows set adapter state 1, so more can load; 7 rows set state 2, which stops loadMore; 0 rows
	 * on a refresh set error type 3.
	 */
	protected void executeOnLoadResumeDataSuccess(ResumeList entityList) {
		List<Resume> list = entityList.getList();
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
	/**
	 * A failure on page 1 sets error type 1. On later pages the loaded rows stay, the overlay is
	 * set to 4 and the adapter shows state 5.
	 */
	protected void executeOnLoadResumeDataError(String error) {
		if (mCurrentPage == 1) {
			mErrorLayout.setErrorType(1);
		} else {
			mErrorLayout.setErrorType(4);
			mAdapter.setState(5);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Ends every load; mState 0 lets scrolling trigger loadMore again.
	 */
	public void executeOnLoadResumeFinish() {
		mSwipeRefresh.setRefreshing(false);
		mState = 0;
	}
	
	/**
	 * Parses the response; a null list, a null result or a non-OK result throws and is routed to
	 * onFailure. The success path shows the rows, caches the page and then finishes. An exception
	 * while showing rows is also routed to onFailure.
	 */
	protected AsyncHttpResponseHandler mResumeHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			try {
				ResumeList entityList = parseResumeData(new String(responseBytes));
				if (entityList == null) { throw new RuntimeException(getResources().getString(R.string.error_view_load_error)); }
				com.ralleria.app.model.Result res = entityList.getResult();
				if (res == null) { throw new RuntimeException(getResources().getString(R.string.error_view_load_error)); }
				if (res.OK()) {
					executeOnLoadResumeDataSuccess(entityList);
					saveResumeCache(entityList);
					executeOnLoadResumeFinish();
				} else throw new RuntimeException(res.getErrorMessage());
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, responseBytes, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] arg1, byte[] responseBytes, Throwable error) {
			// After reporting the error it falls back to the cached copy of the same page, and
			// that read ends the load.
			executeOnLoadResumeDataError(error.getMessage());
			readResumeCacheData(getResumeCacheKey());
		}
	};
	
	/**
	 * Adds the contract-change and proceeds-plan actions to the base filter.
	 */
	@Override
	protected IntentFilter getDetailChangedIntentFilter() {
		IntentFilter filter = super.getDetailChangedIntentFilter();
		filter.addAction("com.ralleria.app.FORM_CONTRACT");
		filter.addAction("com.ralleria.app.PROCEEDSPLAN");
		return filter;
	}

	/**
	 * FORM_CONTRACT refreshes only when what is 6, type is 2 and the key id equals this contract's
	 * keyId. Any other received action, including PROCEEDSPLAN, refreshes unconditionally.
	 */
	@Override
	protected void onDetailChange(Context context, Intent intent) {
		super.onDetailChange(context, intent);
		if ("com.ralleria.app.FORM_CONTRACT".equals(intent.getAction())) {
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");

			if (msg_what == 6) {
				switch (msg_type) {
				case 2: // 修改属性改变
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
	
	/**
	 * Redraws the popup adapters and reports the page start to MobclickAgent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAddMenuAdapter != null) { mAddMenuAdapter.notifyDataSetChanged(); }
		if (mListMenuAdapter != null) { mListMenuAdapter.notifyDataSetChanged(); }
		MobclickAgent.onPageStart(FORM_SCREEN); // 统计页面
		MobclickAgent.onResume(getActivity());
	}

	/**
	 * Reports the page end to MobclickAgent, pairing with onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}
	
}
