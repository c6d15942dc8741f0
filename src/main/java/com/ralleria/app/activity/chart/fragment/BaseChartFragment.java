/*
 * Drives a bar-chart screen that first asks the server for the user's role, then fills department
 * and user spinners to match that role, and finally loads chart data. Chart data is keyed by the
 * shared catalog and keyId fields, which the spinners and the role handlers set before each
 * requestData call. requestData sends a network request when online and either a refresh is asked
 * for or the cache is not readable; otherwise it reads the cache. A failed network load also falls
 * back to the cache. Subclasses supply the cache key, send the actual request in sendRequestData
 * and draw the result in executeOnLoadDataSuccess.
 */
package com.ralleria.app.activity.chart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.DefaultValueFormatter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.chart.custom.MyMarkerView;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.ChartResultList;
import com.ralleria.app.model.entity.list.DictEntryList;
import com.ralleria.app.ui.empty.EmptyLayout;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 图表页父类
 *
 */
public abstract class BaseChartFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		ReadCacheTask.OnLoadDataSuccessListener<ChartResultList>, ReadCacheTask.OnLoadDataErrorListener,
		ReadCacheTask.OnLoadFinishListener, OnChartValueSelectedListener{

	/**
	 * Values stored in catalog: 1 for a whole-company view, 2 for one department, 3 for a single
	 * person; subclasses send them together with keyId.
	 */
	protected static final int CHART_ACTION_BOSS = 1;
	protected static final int CHART_ACTION_PRINCIPAL = 2;
	protected static final int CHART_ACTION_NORMAL = 3;

	protected EmptyLayout mEmptyLayout;
	protected View mVwCalendar,mVwMenu;
	protected ImageView mIvCalendarArrowPre,mIvCalendarArrowNext;
	protected TextView mTvCalendarArrowTitle,mTvCalendarArrowTarget,mTvCalendarArrowValue;
	protected Spinner mSpDepartment,mSpUser;

	/**
	 * catalog and keyId together pick the chart scope, for example catalog 2 with keyId "12" for
	 * department 12; year is moved only by the calendar arrows.
	 */
	protected int year;
	protected int catalog;
	protected String keyId;
	protected DictEntry user;
	protected EnumManage.ActionEnum userAction;

	/**
	 * Each list starts with a placeholder whose id is "0", and selecting that placeholder never
	 * triggers a load.
	 */
	protected List<DictEntry> departmentList=new ArrayList<>();
	protected List<DictEntry> userList=new ArrayList<>();
	protected ArrayAdapter<DictEntry> departmentAdapter,userAdapter;

	protected BarChart mBarChart;
	protected ChartResultList entity;
	/**
	 * Holds at most one running cache read; cancelReadCacheTask clears it before a new read starts
	 * and on destroy.
	 */
	private ReadCacheTask<ChartResultList> mCacheTask;
	private DetailChangeReceiver mReceiver;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both hooks are checked so a subclass can turn off the broadcast receiver by overriding
		// either one; mReceiver stays null when neither registers, and onDestroy relies on that
		// null.
		if (shouldRegisterDetailChangedReceiver()
				&& getDetailChangedIntentFilter() != null) {
			mReceiver = new DetailChangeReceiver();
			UIHelper.registerAppReceiver(getActivity(), mReceiver,
					getDetailChangedIntentFilter());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View view=inflater.inflate(R.layout.v2_fragment_chart_bar,container,false);
		initViews(view);
		return view;
	}

	@SuppressLint("InflateParams")
	protected void initViews(View view){
		// Defaults before the role is known: current year, person-level catalog and an empty
		// keyId.
		Calendar calendar= Calendar.getInstance(Locale.CHINA);
		year=calendar.get(Calendar.YEAR);
		keyId="";
		catalog=CHART_ACTION_NORMAL;

		mEmptyLayout=(EmptyLayout)view.findViewById(R.id.error_layout);

		mVwCalendar=view.findViewById(R.id.chart_calendar_view);
		mIvCalendarArrowPre=(ImageView)view.findViewById(R.id.chart_calendar_arrow_pre);
		mIvCalendarArrowNext=(ImageView)view.findViewById(R.id.chart_calendar_arrow_next);
		mTvCalendarArrowTitle=(TextView)view.findViewById(R.id.chart_calendar_title);
		mTvCalendarArrowTarget=(TextView)view.findViewById(R.id.chart_calendar_target);
		mTvCalendarArrowValue=(TextView)view.findViewById(R.id.chart_calendar_value);
		mIvCalendarArrowPre.setOnClickListener(this);
		mIvCalendarArrowNext.setOnClickListener(this);

		mVwMenu=view.findViewById(R.id.chart_menu_view);
		mSpDepartment=(Spinner)view.findViewById(R.id.chart_menu_department);
		mSpUser=(Spinner)view.findViewById(R.id.chart_menu_user);
		// Id "0" marks the prompt entry, which onItemSelected skips.
		departmentList.add(new DictEntry("0","选择部门"));
		departmentAdapter=new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item,departmentList);
		departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpDepartment.setOnItemSelectedListener(this);
		mSpDepartment.setAdapter(departmentAdapter);
		userList.add(new DictEntry("0","选择人员"));
		userAdapter=new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item,userList);
		userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpUser.setAdapter(userAdapter);
		mSpUser.setOnItemSelectedListener(this);

		//对图表的处理
		mBarChart=(BarChart)view.findViewById(R.id.chart_bar);
		mBarChart.setOnChartValueSelectedListener(this);
		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawValueAboveBar(true);
		mBarChart.setDescription("");
		mBarChart.setPinchZoom(false);
		mBarChart.setDrawGridBackground(false);

		MyMarkerView mv=new MyMarkerView(getActivity(),R.layout.v3_chart_marker_view);
		mBarChart.setMarkerView(mv);

		Typeface tf= Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

		XAxis xAxis=mBarChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(tf);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);

		YAxis leftAxis=mBarChart.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setLabelCount(5,false);
		// Zero decimal digits, so left-axis labels show whole numbers.
		leftAxis.setValueFormatter(new DefaultValueFormatter(0));
		leftAxis.setSpaceTop(15f);
		leftAxis.setDrawAxisLine(false);

		YAxis rightAxis=mBarChart.getAxisRight();
		// Only the left axis shows values, because the right axis is turned off.
		rightAxis.setEnabled(false);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The cache task is cancelled first so that no cache callback can reach this fragment
		// after it is torn down.
		cancelReadCacheTask();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the load chain: role, then departments or data, once the views from initViews
		// exist.
		requestAction();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.chart_calendar_arrow_pre:{
				// Each arrow shifts the year by one and forces a fresh request, so that a cache
				// hit is skipped when online.
				year--;
				requestData(true);
				break;
			}
			case R.id.chart_calendar_arrow_next:{
				year++;
				requestData(true);
				break;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()){
			case R.id.chart_menu_department:{
				String _id=departmentList.get(position).getId();
				// Id "1" is the "all departments" entry added for the Boss role. It resets the
				// user spinner to its placeholder and requests the company-wide chart. Any other
				// department id scopes the chart to that department and loads its people.
				if(!"0".equals(_id)){
					if("1".equals(_id)){
						userList.clear();
						userList.add(new DictEntry("0","选择人员"));
						userAdapter.notifyDataSetChanged();
						mSpUser.setSelection(0);
						catalog=CHART_ACTION_BOSS;
						keyId="";
					}else{
						catalog=CHART_ACTION_PRINCIPAL;
						keyId=_id;
						requestDepartmentUser(_id);
					}
					requestData(true);
				}
				break;
			}
			case R.id.chart_menu_user:{
				String _id=userList.get(position).getId();
				if(!"0".equals(_id)){
					// Id "1" is the "all people" entry, which falls back to the currently selected
					// department's scope. Any other id narrows the chart to that person, with
					// catalog 3.
					if("1".equals(_id)){
						catalog=CHART_ACTION_PRINCIPAL;
						keyId=departmentList.get(mSpDepartment.getSelectedItemPosition()).getId();
					}else{
						catalog=CHART_ACTION_NORMAL;
						keyId=_id;
					}
					requestData(true);
				}
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	protected void requestAction(){
		mEmptyLayout.setErrorType(2);
		// The role comes back through mActionHandler, which continues in onActionLoadSuccess or
		// onActionLoadError.
		UserApi.getUserAction(mActionHandler);
	}

	protected AsyncHttpResponseHandler mActionHandler=new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				Result _result=Result.parse(new String(responseBody));
				if (_result == null) {
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				if(!_result.OK()){
					throw new RuntimeException(_result.getErrorMessage());
				}
				// The role name is read from the result's message field; valueOf throws on an
				// unknown name, and the catch below turns that into a load error.
				userAction=EnumManage.ActionEnum.valueOf(_result.getErrorMessage());
				onActionLoadSuccess();
			} catch (Exception e) {
				e.printStackTrace();
				// Parse errors, server errors and unknown roles all go to the same failure path.
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			onActionLoadError(error.getMessage());
		}
	};

	protected void onActionLoadSuccess() {
		mEmptyLayout.setErrorType(4);
		// Boss and Principal get the department menu, and their data request waits for the
		// department list. Any other role, or no role, hides the menu and loads person-level data
		// at once.
		if(userAction!=null){
			if(EnumManage.ActionEnum.Boss.equals(userAction)){
				requestDepartment();
			}else if(EnumManage.ActionEnum.Principal.equals(userAction)){
				requestDepartment();
			}else {
				mVwMenu.setVisibility(View.GONE);
				catalog=CHART_ACTION_NORMAL;
				keyId="";
				requestData(true);
			}
		}else{
			mVwMenu.setVisibility(View.GONE);
			catalog=CHART_ACTION_NORMAL;
			keyId="";
			requestData(true);
		}
	}

	protected void onActionLoadError(String message) {
		mEmptyLayout.setErrorType(1);
		// Tapping the error layout repeats the role request from the start.
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mState = 1;
				mEmptyLayout.setErrorType(2);
				requestAction();
			}
		});
	}

	protected void requestDepartment(){
		UserApi.getUserDepartmentList(mDepartmentHandler);
	}

	protected AsyncHttpResponseHandler mDepartmentHandler=new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			try {
				DictEntryList _dictEntryList=DictEntryList.parse(new String(bytes));
				if(_dictEntryList==null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				Result _result=_dictEntryList.getResult();
				if(_result==null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				if(!_result.OK()){
					throw new RuntimeException(_result.getErrorMessage());
				}
				onDepartmentLoadSuccess(_dictEntryList.getSpinnerEntryList());
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(i, headers, bytes, e);
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			onDepartmentLoadError(throwable.getMessage());
		}
	};

	protected void onDepartmentLoadSuccess(List<DictEntry> _list) {
		// An empty or null reply keeps the current list, which still holds at least the
		// placeholder.
		if(_list!=null && _list.size()>0){
			departmentList.clear();
			departmentList.addAll(_list);
		}
		if(EnumManage.ActionEnum.Boss.equals(userAction)){
			// Boss sees an extra "all departments" entry at index 0, so the first selection is the
			// company-wide view.
			departmentList.add(0, new DictEntry("1","所有部门"));
			catalog=CHART_ACTION_BOSS;
			keyId="";
		}else if(EnumManage.ActionEnum.Principal.equals(userAction)){
			// Principal is scoped to the first department in the list, and that department's
			// people are loaded for the user spinner.
			requestDepartmentUser(departmentList.get(0).getId());
			catalog=CHART_ACTION_PRINCIPAL;
			keyId=departmentList.get(0).getId();
		}

		departmentAdapter.notifyDataSetChanged();
		mSpDepartment.setSelection(0);
		// Forces a network load for the scope just chosen.
		requestData(true);
	}

	protected void onDepartmentLoadError(String message) {
		AppContext.showToastShort(message);
	}

	protected void requestDepartmentUser(String departmentId){
		UserApi.getDepartmentUserList(departmentId, mUserHandler);
	}

	protected AsyncHttpResponseHandler mUserHandler=new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			try {
				DictEntryList _dictEntryList=DictEntryList.parse(new String(bytes));
				if(_dictEntryList==null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				Result _result=_dictEntryList.getResult();
				if(_result==null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				if(!_result.OK()){
					throw new RuntimeException(_result.getErrorMessage());
				}
				onUserLoadSuccess(_dictEntryList.getSpinnerEntryList());
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(i, headers, bytes, e);
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			onUserLoadError(throwable.getMessage());
		}
	};

	protected void onUserLoadSuccess(List<DictEntry> _list) {
		// The old entries, including the placeholder, are dropped. For Boss and Principal an "all
		// people" entry with id "1" takes index 0; for other roles the list holds only the
		// server's entries.
		userList.clear();
		if (_list != null && _list.size() > 0) {
			userList.addAll(_list);
		}
		if (EnumManage.ActionEnum.Boss.equals(userAction) ||
				EnumManage.ActionEnum.Principal.equals(userAction)) {
			userList.add(0, new DictEntry("1", "所有人员"));
		}
		userAdapter.notifyDataSetChanged();
		mSpUser.setSelection(0);
	}

	protected void onUserLoadError(String message) {
		AppContext.showToastShort(message);
	}

	protected abstract String getCacheKey();

	/**
	 * Override point for subclasses whose response uses another format; it must return an object
	 * whose getResult can be checked.
	 */
	protected ChartResultList parseData(String resultJson) throws Exception {
		return ChartResultList.parse(resultJson);
	}

	protected AsyncHttpResponseHandler mHandler=new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				ChartResultList entity=parseData(new String(responseBody));
				if(entity==null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				Result result=entity.getResult();
				if(result==null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				if(!result.OK()){
					throw new RuntimeException(result.getErrorMessage());
				}
				// The data is shown before it is cached, so a cache write never delays the
				// display; only a fully valid response is saved.
				executeOnLoadDataSuccess(entity);
				saveCache(entity);
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Shows the error and then tries the last saved data for the same key, so a failed
			// refresh can still show older data.
			executeOnLoadDataError(error.getMessage());
			// fall back to cached data when the request fails
			readCacheData(getCacheKey());
		}
	};

	protected void sendRequestData() {
		// Only shows the wait dialog; subclasses call this and then send their own request with
		// mHandler.
		showWaitDialog();
	}

	protected void requestData(boolean refresh) {
		String key = getCacheKey();
		// Offline always reads the cache. Online, the network is used when the cache is not
		// readable or refresh is true. Every caller in this class passes true.
		if (TDevice.hasInternet()
				&& (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
			sendRequestData();
		} else {
			readCacheData(key);
		}
	}

	private void readCacheData(String cacheKey) {
		// Cancels any earlier read so that only the newest one reports back.
		cancelReadCacheTask();
		mCacheTask = new CacheTask(getActivity());
		mCacheTask.setLoadDataSuccessListener(this);
		mCacheTask.setLoadDataErrorListener(this);
		mCacheTask.setLoadFinishListener(this);
		// This fragment is registered for success, error and finish, so cached data reaches the
		// same executeOnLoadDataSuccess as network data.
		mCacheTask.execute(cacheKey);
	}

	private void cancelReadCacheTask() {
		if (mCacheTask != null) {
			mCacheTask.cancel(true);
			mCacheTask = null;
		}
	}

	private class CacheTask extends ReadCacheTask<ChartResultList> {
		public CacheTask(Context context) {
			super(context);
		}
	}

	protected void saveCache(ChartResultList entity) {
		// The cache key is computed at save time, so it matches the key that later reads use for
		// the same user.
		new SaveCacheTask(getActivity(), entity, getCacheKey()).execute();
	}

	@Override
	public void executeOnLoadDataSuccess(ChartResultList entity) {
		hideWaitDialog();
	}

	@Override
	public void executeOnLoadDataError(String error) {
		hideWaitDialog();
		// Used by both network failures and cache-read failures.
		AppContext.showToastShort(error);
	}

	@Override
	public void executeOnLoadFinish() {

	}

	/**
	 * Returning false skips receiver registration in onCreate.
	 */
	protected boolean shouldRegisterDetailChangedReceiver() {
		return true;
	}

	protected IntentFilter getDetailChangedIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralleria.app.COMMENT_CHANGED");
		return filter;
	}

	protected void onDetailChange(Context context, Intent intent) {
		// Other actions are ignored, even if a subclass widens the filter, unless this method is
		// overridden.
		if ("com.ralleria.app.COMMENT_CHANGED".equals(intent.getAction())) {
			String id = intent.getStringExtra("bundle_key_id");
			int opt = intent.getIntExtra("bundle_key_operation", 0);
			Comment comment = (Comment) intent
					.getSerializableExtra("bundle_key_comment");
			// Missing extras default to 0 for the operation and -1 for the position; the values go
			// to onCommentChanged, which does nothing here.
			int position = intent.getIntExtra("bundle_key_position", -1);
			onCommentChanged(id, opt, comment, position);
		}
	}

	protected void onCommentChanged(String id, int opt, Comment comment,
									int position) {

	}

	class DetailChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onDetailChange(context, intent);
		}
	}
}
