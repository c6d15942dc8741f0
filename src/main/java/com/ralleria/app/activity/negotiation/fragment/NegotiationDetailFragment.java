/*
 * Shows one negotiation record and the business entries linked to it. The record itself is fetched
 * by keyId through the base detail fragment's handler and drawn by fillUI. The business list is
 * loaded separately: from the network with a cache fallback, then re-fetched whenever a
 * business-change broadcast arrives. An options dialog and an add-menu popup offer the same two
 * actions: create a new business for this negotiation, or pick an existing one whose result comes
 * back through onActivityResult. The loaded entity and businessList are shared across these paths,
 * and businessList supplies the ids the picker receives.
 */
package com.ralleria.app.activity.negotiation.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.ReadView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.api.remote.NegotiationApi;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Negotiation;
import com.ralleria.app.model.entity.list.BusinessViewList;
import com.ralleria.app.model.entity.view.BusinessView;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.list.BusinessListView;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

import org.apache.http.Header;

/**
 * Negotiation表单详情
 */
public class NegotiationDetailFragment extends BaseDetailCommentFragment<Negotiation> {
	protected static final String TAG = NegotiationDetailFragment.class.getSimpleName();
	private static final String FORM_SCREEN = "negotiation_detail_screen";
	/**
	 * Prefix handed to the base class through getCacheKeyPrefix for caching the negotiation detail
	 * itself.
	 */
	private static final String NEWS_CACHE_KEY = "negotiation_";
	/**
	 * Start of the business list cache key that getBusinessCacheKey builds.
	 */
	private static final String BUSINESS_LIST_CACHE_KEY = "business_list_";
	/**
	 * Sent as the data type to BusinessApi.getBusinessList and also written into the cache key, so
	 * a cached list lines up with the request that produced it.
	 */
	private static final int BUSINESS_LIST_DATATYPE = 67;
	/**
	 * Argument key read in initCustomArguments; when its value is true, fillUI opens the option
	 * dialog once.
	 */
	public static final String BUNDLE_KEY_SHOWDIALOG = "BUNDLE_KEY_SHOWDIALOG";
	/**
	 * Request code given to the business picker; onActivityResult acts only on results carrying
	 * this code.
	 */
	private static final int REQUEST_BUSINESS = 10001;//返回结果


	private ListPopupWindow mAddMenuWindow;
	private AddMenuAdapter mAddMenuAdapter;
	private boolean isShowDialog;
	/**
	 * Replaced on every successful business load, from the network or the cache; the picker is
	 * given BusinessView.getIdList of this list.
	 */
	private List<BusinessView> businessList;//此业务表主要用户判断业务是否已经存在
	/**
	 * At most one cache read is kept here: readBusinessCacheData cancels the previous task before
	 * starting a new one, and onDestroy cancels the last one.
	 */
	private ReadCacheTask<BusinessViewList> mBusinessCacheTask;
	private TextView mTvTitle;
	private TextView mTvCreater;
	private TextView mTvTime;
	private ImageView mIvCreaterFace;
	private ReadView mRdvNegotiationResume;
	private ReadView mRdvNegotiationClient;
	private ReadView mRdvNegotiationReservation;
	private ReadView mRdvNegotiationStartTime;
	private ReadView mRdvNegotiationEndTime;
	private ReadView mRdvNegotiationWay;
	private ReadView mRdvNegotiationSubject;
	private ReadView mRdvNegotiationPlace;
	private ReadView mRdvNegotiationContent;
	private ReadView mRdvNegotiationCostMoney;
	private ReadView mRdvNegotiationLinkman;
	private ReadView mRdvNegotiationVisitMan;

	private TextView mTvNegotiationBusinessTitle;
	private BusinessListView mlvNegotiationBusiness;

	//商机相关
	protected AsyncHttpResponseHandler mBusinessHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A null list, a null Result or a non-OK Result is turned into an exception, carrying
			// the server's error message in the non-OK case, so every failure leaves through the
			// catch into onFailure. Only an OK result is rendered and then saved to the cache.
			try {
				BusinessViewList list = parseBusinessData(new String(responseBody));
				if (list == null) {
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				Result res = list.getResult();
				if (res == null) {
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				if (res.OK()) {
					executeOnLoadBusinessDataSuccess(list);
					saveBusinessCache(list);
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
			// Network errors and parse errors both end here: the message is shown first, then the
			// cached list for the same key is tried, so older data can still appear.
			executeOnLoadBusinessDataError(error.getMessage());
			readBusinessCacheData(getBusinessCacheKey());
		}
	};

	@Override
	protected String getTargetClass() {
		return "negotiation";
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_negotiation_detail;
	}

	@Override
	protected void initCustomArguments(Bundle argsData) {
		super.initCustomArguments(argsData);
		// When the key is absent, isShowDialog keeps its current value rather than being reset to
		// false.
		if (argsData.containsKey(BUNDLE_KEY_SHOWDIALOG)) {
			isShowDialog = argsData.getBoolean(BUNDLE_KEY_SHOWDIALOG, false);
		}
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvCreater = (TextView) view.findViewById(R.id.tv_creater);
		mIvCreaterFace = (ImageView) view.findViewById(R.id.tv_creater_face);
		mTvTime = (TextView) view.findViewById(R.id.tv_time);
		//沟通细节
		mRdvNegotiationResume = (ReadView) view.findViewById(R.id.read_negotiation_resume);
		mRdvNegotiationClient = (ReadView) view.findViewById(R.id.read_negotiation_client);
		mRdvNegotiationReservation = (ReadView) view.findViewById(R.id.read_negotiation_reservation);
		mRdvNegotiationWay = (ReadView) view.findViewById(R.id.read_negotiation_way);
		mRdvNegotiationStartTime = (ReadView) view.findViewById(R.id.read_negotiation_starttime);
		mRdvNegotiationEndTime = (ReadView) view.findViewById(R.id.read_negotiation_endtime);
		mRdvNegotiationPlace = (ReadView) view.findViewById(R.id.read_negotiation_place);
		mRdvNegotiationSubject = (ReadView) view.findViewById(R.id.read_negotiation_subject);
		mRdvNegotiationContent = (ReadView) view.findViewById(R.id.read_negotiation_content);
		mRdvNegotiationCostMoney = (ReadView) view.findViewById(R.id.read_negotiation_costmoney);
		mRdvNegotiationLinkman = (ReadView) view.findViewById(R.id.read_negotiation_linkman);
		mRdvNegotiationVisitMan = (ReadView) view.findViewById(R.id.read_negotiation_visitman);
		//业务列表
		mTvNegotiationBusinessTitle = (TextView) view.findViewById(R.id.read_negotiation_business_title);
		mlvNegotiationBusiness = (BusinessListView) view.findViewById(R.id.read_negotiation_business);
		// Only these four rows are clickable, and onClick has a branch for each of their ids.
		mRdvNegotiationResume.setOnClickListener(this);
		mRdvNegotiationClient.setOnClickListener(this);
		mRdvNegotiationReservation.setOnClickListener(this);
		mRdvNegotiationLinkman.setOnClickListener(this);
	}

	@Override
	protected void initDataOnViewCreated() {
		super.initDataOnViewCreated();
		// Passing true forces a network request whenever the device is online, even if a cache
		// entry exists; offline, the cache is read instead.
		requestBusinessData(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with REQUEST_BUSINESS is handled. The chosen business opens the business
		// update form with both its id and this negotiation's id. A bundle without a usable
		// "BusinessView" shows a failure toast, while a null intent or null extras shows nothing.
		if (Activity.RESULT_OK == resultCode) {
			//选择业务回调
			if (REQUEST_BUSINESS == requestCode) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						if (bundle.containsKey("BusinessView")) {
							BusinessView business = (BusinessView) bundle.getSerializable("BusinessView");
							if (business != null){
								BusinessPath.showBusinessInputUpdate(getActivity(), business.getId(), entity.getId());
								return;
							}
						}
						AppContext.showToast("操作失败！");
					}
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		// Cancelled before super.onDestroy so a pending cache read cannot deliver a list into a
		// fragment that is being torn down.
		cancelBusinessReadCache();
		super.onDestroy();
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		// The detail response goes to the base class's mHandler, not to mBusinessHandler, which
		// serves only the business list.
		NegotiationApi.getNegotiationDetail(keyId, mHandler);
	}

	@Override
	protected Negotiation parseData(String data) throws Exception {
		return Negotiation.parse(data);
	}

	@Override
	protected void fillUI() {
		// Reads entity without a null check, so it expects the detail to be loaded before it runs.
		mTvTitle.setText(entity.getSubject());
		mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
		mTvCreater.setText(entity.getCreaterName());
		// The avatar is requested only for a non-empty URL; otherwise the image view is left
		// untouched.
		if (StringUtils.isNotEmpty(entity.getCreaterFace())) {
			Glide.with(getActivity())
					.load(entity.getCreaterFace())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_circle_placeholder) //设置占位图
					.error(R.drawable.ic_default_avatar)  //异常显示图片
					.centerCrop()
					.transform(new CropCircleTransformation(getActivity()))
					.into(mIvCreaterFace);
		}

		if (entity.getResume() != null) {
			// Formatted as "<bizer name>[<friendly time>] <text>"; when there is no resume the row
			// shows "暂无".
			mRdvNegotiationResume.setTextValue(entity.getResume().getBizerName() + "[" + StringUtils.friendly_time(entity.getResume().getEventDate()) + "] " + entity.getResume().getText());
		} else {
			mRdvNegotiationResume.setTextValue("暂无");
		}
		mRdvNegotiationClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
		// The reservation row is hidden when there is no reservation id, and onClick likewise
		// ignores that row without an id.
		if (StringUtils.isNotEmpty(entity.getReservationId())) {
			mRdvNegotiationReservation.setVisibility(View.VISIBLE);
			mRdvNegotiationReservation.setTextValue(StringUtils.isNotEmpty(entity.getReservationName()) ? entity.getReservationName() : "");
		} else {
			mRdvNegotiationReservation.setVisibility(View.GONE);
		}
		mRdvNegotiationWay.setTextValue(StringUtils.isNotEmpty(entity.getWayName()) ? entity.getWayName() : "");
		mRdvNegotiationStartTime.setTextValue(StringUtils.isNotEmpty(entity.getStartTime()) ? entity.getStartTime() : "");
		mRdvNegotiationEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
		mRdvNegotiationPlace.setTextValue(StringUtils.isNotEmpty(entity.getPlace()) ? entity.getPlace() : "");
		mRdvNegotiationSubject.setTextValue(StringUtils.isNotEmpty(entity.getSubject()) ? entity.getSubject() : "");
		mRdvNegotiationContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
		// The grouping flag and two decimals turn 12345.5 into "￥12,345.50"; %f needs a
		// floating-point value from getCostMoney.
		mRdvNegotiationCostMoney.setTextValue(String.format("￥%,.2f", entity.getCostMoney()));
		// The right-arrow image shows only when a linkman list exists; names are joined with ";".
		if (entity.getLinkman() != null) {
			mRdvNegotiationLinkman.setTextValue(StringUtils.toString(LinkmanEasyView.getNames(entity.getLinkman()), ";"));
			mRdvNegotiationLinkman.getmIvRightImage().setVisibility(View.VISIBLE);
		} else {
			mRdvNegotiationLinkman.setTextValue("");
			mRdvNegotiationLinkman.getmIvRightImage().setVisibility(View.INVISIBLE);

		}
		if (entity.getVisitMan() != null) {
			mRdvNegotiationVisitMan.setTextValue(StringUtils.toString(UserEasyView.getNames(entity.getVisitMan()), ";"));
		} else {
			mRdvNegotiationVisitMan.setTextValue("");
		}
		// The toolbar fragment can be absent, so the comment count is set only when it exists.
		if (mToolBarFragment != null) {
			mToolBarFragment.setCommentCount(entity.getAnswerCount());
		}
		// isShowDialog is cleared once the dialog is shown, so a later fillUI run, including after
		// refresh(), does not open it again.
		if (isShowDialog) {
			isShowDialog = false;
			showOptionDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch checks entity because a row can be tapped before the detail has loaded.
		switch (v.getId()) {
			case R.id.read_negotiation_client:
				if (entity != null)
					ClientPath.showClientTable(getActivity(), entity.getClientId(), getViewLocation(v));
				break;
			case R.id.read_negotiation_reservation:
				if (entity != null && StringUtils.isNotEmpty(entity.getReservationId()))
					ReservationPath.showReservationDetail(getActivity(), entity.getReservationId(), getViewLocation(v));
				break;
			case R.id.read_negotiation_linkman:
				if (entity != null) {
					// The message dialog receives the linkmen's mobile numbers gathered by
					// LinkmanEasyView.getMobiles.
					UIHelper.showSendNegotiationMessageDialog(getActivity(), LinkmanEasyView.getMobiles(entity.getLinkman()));
				}
				break;
			case R.id.read_negotiation_resume:
				if (entity != null && entity.getResume() != null) {
					// Opens the resume list for this negotiation's id; the 241 argument is passed
					// as it stands.
					MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(v));
				}
				break;
		}
	}


	/**
	 * 重写列表点击事件
	 */
	private View.OnClickListener myListViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each business row carries its BusinessView in the view tag; a row without a tag does
			// nothing.
			BusinessView entity = (BusinessView) view.getTag();
			if (entity != null) {
				BusinessPath.showBusinessTable(getActivity(), entity.getId(), getViewLocation(view));
			}
		}
	};

	/**
	 * 弹出更多操作选项
	 */
	private void showOptionDialog() {
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.setCancelable(true);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setItemsWithoutChk(getResources().getStringArray(R.array.option_negotiation), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before navigating. Positions follow the order of
				// R.array.option_negotiation: 0 creates a business and 1 picks an existing one;
				// any other position only closes the dialog.
				dialog.dismiss();
				switch (position) {
					case 0:
						if (entity != null) {
							//跳转至商机新增的界面，并传递ID
							BusinessPath.showBusinessInputNew(getActivity(), entity.getId());
						}
						break;
					case 1:
						if (entity != null) {
							//跳转至单选拾取商机的界面，选择后返回商机
							BusinessPath.showBusinessSinglePickListForResult(NegotiationDetailFragment.this,
									REQUEST_BUSINESS,
									321,
									entity.getClientId(),
									BusinessView.getIdList(businessList),
									getViewLocation(view));
						}
						break;
				}
			}
		});
		dialog.show();
	}


	//商机相关的方法
	//商机相关的缓存
	private class BusinessCacheTask extends ReadCacheTask<BusinessViewList> {

		/**
		 * Adds nothing to ReadCacheTask; it only fixes the cached type to BusinessViewList.
		 */
		public BusinessCacheTask(Context context) {
			super(context);
		}
	}

	private String getBusinessCacheKey() {
		// Example: uid 7, keyId "abc" and a page size of 20 give "business_list_7_67_abc_0_20".
		// Because the key includes the user and the negotiation id, other users and other
		// negotiations get separate entries.
		return new StringBuffer(BUSINESS_LIST_CACHE_KEY)
				.append(AppContext.instance().getLoginUid()).append("_")
				.append(BUSINESS_LIST_DATATYPE).append("_")
				.append(keyId).append("_")
				.append(0).append("_")
				.append(TDevice.getPageSize()).toString();
	}

	protected BusinessViewList parseBusinessData(String data) throws Exception {
		return BusinessViewList.parse(data);
	}

	protected void sendRequestBusinessData() {
		// The wait dialog opened here is closed by both executeOnLoadBusinessDataSuccess and
		// executeOnLoadBusinessDataError.
		showWaitDialog();
		BusinessApi.getBusinessList(BUSINESS_LIST_DATATYPE, 0, keyId, "", "", mBusinessHandler);
	}

	protected void requestBusinessData(boolean refresh) {
		String key = getBusinessCacheKey();
		// Goes to the network when online and either no readable cache exists or refresh is
		// forced. Offline, it always reads the cache, even when refresh is true.
		if (TDevice.hasInternet() && (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
			sendRequestBusinessData();
		} else {
			readBusinessCacheData(key);
		}
	}

	private void readBusinessCacheData(String cacheKey) {
		// Cancelling first means only the most recent read can render its result.
		cancelBusinessReadCache();
		mBusinessCacheTask = new BusinessCacheTask(getActivity());
		mBusinessCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<BusinessViewList>() {
			@Override
			public void executeOnLoadDataSuccess(BusinessViewList data) {
				executeOnLoadBusinessDataSuccess(data);
			}
		});
		mBusinessCacheTask.setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
			@Override
			public void executeOnLoadDataError(String error) {
				executeOnLoadBusinessDataError(error);
			}
		});
		mBusinessCacheTask.execute(cacheKey);
	}

	private void cancelBusinessReadCache() {
		if (mBusinessCacheTask != null) {
			mBusinessCacheTask.cancel(true);
			mBusinessCacheTask = null;
		}
	}

	protected void saveBusinessCache(final BusinessViewList data) {
		// Saved under the current key after the list has already been rendered, so the next
		// offline or failed load can reuse it.
		SaveCacheTask task = new SaveCacheTask(getActivity(), data, getBusinessCacheKey());
		task.execute();
	}

	protected void executeOnLoadBusinessDataSuccess(BusinessViewList data) {
		hideWaitDialog();
		// data.getList() may be null, and businessList then becomes null, which later feeds the
		// picker's id list.
		this.businessList = data.getList();

		// Rows are cleared before adding so repeated loads, for example after a FORM_BUSINESS
		// broadcast, do not stack duplicates.
		mlvNegotiationBusiness.removeAllViews();
		if (businessList != null && businessList.size() > 0) {
			mTvNegotiationBusinessTitle.setText("业务列表");
			mlvNegotiationBusiness.addListItem(myListViewClickListener, businessList);

		} else {
			mTvNegotiationBusinessTitle.setText("业务列表：暂无");
		}
	}

	protected void executeOnLoadBusinessDataError(String error) {
		hideWaitDialog();
		// The toast is shown only when the host is a BaseActivity; the wait dialog is hidden
		// either way.
		if (getActivity() instanceof BaseActivity) {
			if (StringUtils.isNotEmpty(error)) {
				AppContext.showToast(error);
			} else {
				AppContext.showToast(R.string.error_view_load_error);
			}
		}
	}

	//----------------------------[菜单事件处理]----------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_negotiation_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.main_menu_edit:
				NegotiationPath.showNegotiationInputUpdate(getActivity(), keyId);
				break;
			case R.id.main_menu_new:
				// The popup is anchored to the toolbar's own menu item view, looked up by id in
				// the activity.
				showMenuAdd(getActivity().findViewById(R.id.main_menu_new));
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;

		}
		return handled;
	}

	public void showMenuAdd(View anchorView) {
		// Any open popup is dismissed before a new one is created, so only one exists at a time;
		// the adapter is created once and then reused.
		if (mAddMenuWindow != null) {
			mAddMenuWindow.dismiss();
			mAddMenuWindow = null;
		}
		mAddMenuWindow = new ListPopupWindow(getActivity());
		if (mAddMenuAdapter == null) {
			mAddMenuAdapter = new AddMenuAdapter();
		}
		// Modal, so touches outside the popup close it instead of reaching the screen below.
		mAddMenuWindow.setModal(true);
		mAddMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
		mAddMenuWindow.setAdapter(mAddMenuAdapter);
		mAddMenuWindow.setOnItemClickListener(mAddMenuAdapterOnItemClickListener);
		mAddMenuWindow.setAnchorView(anchorView);
		mAddMenuWindow.show();
	}

	private AdapterView.OnItemClickListener mAddMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same two actions as the option dialog, in the same positions that AddMenuAdapter
			// draws. The popup is dismissed after any click, whether or not entity has loaded.
			switch (position) {
				case 0:
					if (entity != null) {
						//跳转至商机新增的界面，并传递ID
						BusinessPath.showBusinessInputNew(getActivity(), entity.getId());
					}
					break;
				case 1:
					if (entity != null) {
						//跳转至单选拾取商机的界面，选择后返回商机
						BusinessPath.showBusinessSinglePickListForResult(NegotiationDetailFragment.this,
								REQUEST_BUSINESS,
								321,
								entity.getClientId(),
								BusinessView.getIdList(businessList),
								getViewLocation(view));
					}
					break;
			}

			if (mAddMenuWindow != null) {
				mAddMenuWindow.dismiss();
				mAddMenuWindow = null;
			}
		}
	};

	private static class AddMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at two rows, matching the two positions handled by
			// mAddMenuAdapterOnItemClickListener and drawn in getView.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled view is reused only when it already carries a ViewHolder tag; otherwise a
			// fresh row is inflated and tagged.
			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Drawable drawable = null;
			int resId = 0;
			switch (position) {
				case 0:
					vh.mTvTextName.setText(R.string.main_menu_negotiation_add_business);
					resId = R.drawable.actionbar_menu_icn_add;
					break;
				case 1:
					vh.mTvTextName.setText(R.string.main_menu_negotiation_rel_business);
					resId = R.drawable.actionbar_menu_icn_add;
					break;
			}
			// resId stays 0 for positions other than 0 and 1, leaving the drawable null so any
			// earlier icon on a reused row is cleared. Bounds are set because
			// setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing without
			// them.
			if (resId > 0) {
				drawable = AppContext.resources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			}
			vh.mTvTextName.setCompoundDrawables(drawable, null, null, null);
			return convertView;
		}

		private static class ViewHolder {
			public TextView mTvTextName;

			public ViewHolder(View view) {
				mTvTextName = (TextView) view.findViewById(R.id.tv_name);
			}
		}

	}

	//--------------------------------------[广播处理]---------------------------------------------------------
	@Override
	protected IntentFilter getDetailChangedIntentFilter() {
		// Extends the base filter so both negotiation changes and business changes reach
		// onDetailChange.
		IntentFilter filter = super.getDetailChangedIntentFilter();
		filter.addAction("com.ralleria.app.FORM_NEGOTIATION");
		filter.addAction("com.ralleria.app.FORM_BUSINESS");
		return filter;
	}

	@Override
	protected void onDetailChange(Context context, Intent intent) {
		super.onDetailChange(context, intent);
		if ("com.ralleria.app.FORM_NEGOTIATION".equals(intent.getAction())) {
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
			// Only a broadcast with what 4 and type 2 whose key id equals this fragment's keyId
			// reloads the detail.
			if (4 == msg_what) {
				switch (msg_type) {
					case 2:
						if (msg_keyId.equals(keyId)) {
							refresh();
						}
						break;
				}
			}
		} else if ("com.ralleria.app.FORM_BUSINESS".equals(intent.getAction())) {
			// Any business broadcast re-fetches the business list, forcing the network when
			// online.
			requestBusinessData(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the popup rows on resume, and only if the adapter has already been created.
		if (mAddMenuAdapter != null)
			mAddMenuAdapter.notifyDataSetChanged();
		// Analytics page tracking starts here and ends in onPause under the same FORM_SCREEN name.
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
