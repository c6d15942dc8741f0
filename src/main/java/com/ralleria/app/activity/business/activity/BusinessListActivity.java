/*
 * Shows a paged, filterable list of business records and acts on a tapped record according to
 * operateType. getFilterMenuView builds the filter panel and routes its controls to onClick, where
 * the sure button runs changeFilter. changeFilter rebuilds filterRules from the panel's fields and
 * calls refresh. sendRequest reads the current token and sends paging, isFilter() and getFilters()
 * to the business service, and parseData turns the JSON reply into an EntityList of BusinessView.
 * Salespeople picked in the member picker come back through onActivityResult into salerList, which
 * both changeFilter and the next picker launch read.
 */
package com.ralleria.app.activity.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.toolview.bean.SearchKey;
import com.selvivio.customwidget.toolview.bean.SearchOrder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.business.adapter.BusinessListAdapter;
import com.ralleria.app.activity.business.fragment.BusinessTableFragment;
import com.ralleria.app.activity.common.activity.BaseFilterListActivity;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.api.client.DictClient;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Rule.NumOpType;
import com.ralleria.app.bean.Rule.StrOpType;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.BusinessView;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BusinessListActivity extends BaseFilterListActivity<BusinessView> {
	protected static final String TAG = BusinessListActivity.class
			.getSimpleName();

	/**
	 * Request code for the member picker, matched again in onActivityResult.
	 */
	private static final int REQUEST_USER = 10001;

	private TextView mTvBusinessPreDate_Start;
	private TextView mTvBusinessPreDate_End;
	private EditText mEdtBusinessMoney_Start;
	private EditText mEdtBusinessMoney_End;
	private ReadView mRdvBusinessStep;
	private ReadView mRdvBusinessPossibility;
	private ReadView mRdvBusinessSaler;
	private ReadView mRdvBusinessSalesArea;

	/**
	 * Salespeople chosen in the picker; null until a pick returns and again after reset. It feeds
	 * the saler.id rule and preselects ids when the picker reopens.
	 */
	private List<UserView> salerList;

	/**
	 * Created in initView; the dictionary fields in onClick depend on it.
	 */
	private DictClient dictClient;

	private static final String CACHE_KEY_PREFIX = "business_list_";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful REQUEST_USER result that carries data is used, so a cancelled picker
		// leaves salerList and the saler field unchanged.
		if (requestCode == REQUEST_USER
				&& resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				UserViewList userList = (UserViewList) bundle
						.getSerializable("BUNDLE_KEY_RESULT");
				// The picked list replaces the earlier selection rather than merging with it; the
				// field shows the names joined by commas, e.g. users A and B display as A,B.
				salerList = userList.getList();
				mRdvBusinessSaler.setTextValue(StringUtils.toString(
						UserView.getNameList(salerList), ","));
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();

		setActionBarTitle(R.string.actionbar_title_business_list);

		dictClient = new DictClient(this);

	}

	@Override
	protected void onItemClick(View view, int position) {
		BusinessView business = mAdapter.getItem(position);
		if (business != null) {
			// operateType 1 opens the record's table at the tapped view's location, 21 passes the
			// record to showBusinessInputSuccess, and any other value does nothing.
			switch (operateType) {
			case 1:
				// 表单详情
				BusinessPath.showBusinessTable(this, business.id,
						getViewLocation(view));
				break;
			case 21:
				// 表单数据添加
				if (business.ifLock==0) {
					if (ArrayUtils.contains(BusinessTableFragment.FORMSTATE_ENABLE, business.formState)) {
						//success
						BusinessPath.showBusinessInputSuccess(this, business.id);
						// The list closes as soon as the id is handed on.
						finish();
					} else {
						AppContext.showToast(getResources().getString(R.string.operation_fail_formstate,business.stepName));
					}
				} else {
					//fail
					AppContext.showToast(getResources().getString(R.string.operation_fail_business_locked));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 筛选菜单
		case R.id.filter_business_sure:
			// Rules are rebuilt and the list refreshed before the panel is dismissed.
			changeFilter();
			mFilterMenuWindow.dismiss();
			break;
		case R.id.filter_business_predate_start:
		case R.id.filter_business_predate_end:
			TextView tv = (TextView) v;
			// The date picker writes straight into the tapped TextView, which changeFilter later
			// reads as a preDate bound.
			UIHelper.showDatePickDialog(this, tv, 30, 30);
			break;
		case R.id.filter_business_step:
			// Each dictionary field asks dictClient for all entries of its own dictionary number
			// and fills the tapped ReadView. changeFilter later takes the chosen DictEntry id from
			// it.
			dictClient.requestAllData(7,
					(ReadView) v, false);
			break;
		case R.id.filter_business_possibility:
			dictClient.requestAllData(
					10, (ReadView) v,
					false);
			break;
		case R.id.filter_business_salesarea:
			dictClient.requestAllData(
					9, (ReadView) v,
					false);
			break;
		case R.id.filter_business_saler:
			// Opens the multiple-member picker with the current saler ids preselected; the result
			// returns under REQUEST_USER.
			UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER,
					13, "",
					UserView.getIdList(salerList), getViewLocation(v));
			break;
		case R.id.filter_business_reset:
			// Reset only clears the panel. filterRules and the shown list stay as they were until
			// the sure button runs changeFilter.
			mEdtBusinessMoney_Start.setText("");
			mEdtBusinessMoney_End.setText("");
			mTvBusinessPreDate_Start.setText("");
			mTvBusinessPreDate_End.setText("");
			mRdvBusinessStep.clearTextValue();
			mRdvBusinessPossibility.clearTextValue();
			mRdvBusinessSalesArea.clearTextValue();
			mRdvBusinessSaler.clearTextValue();
			// salerList is cleared as well, because changeFilter reads it rather than the saler
			// field.
			salerList = null;
			break;
		}
	}

	@Override
	protected List<SearchKey> getSearchKeyList() {
		// Each SearchKey pairs a server field path with the hint shown for it; client.name
		// searches through the related client.
		List<SearchKey> mSearchKeyList = new ArrayList<SearchKey>();
		mSearchKeyList.add(new SearchKey("name", "按业务名称搜索"));
		mSearchKeyList.add(new SearchKey("client.name",
				"按客户名称搜索"));
		return mSearchKeyList;
	}

	@Override
	protected List<SearchOrder> getSearchOrderList() {
		// All three orders sort descending on their date field.
		List<SearchOrder> mSearchOrderList = new ArrayList<SearchOrder>();
		mSearchOrderList.add(new SearchOrder("preDate",
				EnumManage.OrderType.desc.name(), "按可签时间排序"));
		mSearchOrderList.add(new SearchOrder("createDate",
				EnumManage.OrderType.desc.name(), "按创建时间排序"));
		mSearchOrderList.add(new SearchOrder("modifyDate",
				EnumManage.OrderType.desc.name(), "按修改时间排序"));
		return mSearchOrderList;
	}

	@Override
	protected View getFilterMenuView() {
		// Panel fields are kept in members for onClick and changeFilter, so this must run before
		// either of them reads them.
		View mFilterMenuView = LayoutInflater.from(this).inflate(
				R.layout.v3_list_filter_menu_business, null);
		mEdtBusinessMoney_Start = (EditText) mFilterMenuView
				.findViewById(R.id.filter_business_money_start);
		mEdtBusinessMoney_End = (EditText) mFilterMenuView
				.findViewById(R.id.filter_business_money_end);
		mTvBusinessPreDate_Start = (TextView) mFilterMenuView
				.findViewById(R.id.filter_business_predate_start);
		mTvBusinessPreDate_End = (TextView) mFilterMenuView
				.findViewById(R.id.filter_business_predate_end);
		mRdvBusinessSaler = (ReadView) mFilterMenuView
				.findViewById(R.id.filter_business_saler);
		mRdvBusinessStep = (ReadView) mFilterMenuView
				.findViewById(R.id.filter_business_step);
		mRdvBusinessPossibility = (ReadView) mFilterMenuView
				.findViewById(R.id.filter_business_possibility);
		mRdvBusinessSalesArea = (ReadView) mFilterMenuView
				.findViewById(R.id.filter_business_salesarea);

		mTvBusinessPreDate_Start.setOnClickListener(this);
		mTvBusinessPreDate_End.setOnClickListener(this);
		mRdvBusinessStep.setOnClickListener(this);
		mRdvBusinessPossibility.setOnClickListener(this);
		mRdvBusinessSalesArea.setOnClickListener(this);
		mRdvBusinessSaler.setOnClickListener(this);
		mFilterMenuView.findViewById(R.id.filter_business_reset)
				.setOnClickListener(this);
		mFilterMenuView.findViewById(R.id.filter_business_sure)
				.setOnClickListener(this);
		return mFilterMenuView;
	}

	@Override
	protected void changeFilter() {
		// Rules are rebuilt from scratch, so clearing a field drops its earlier rule. An empty
		// text field or an unset ReadView adds nothing, and with every field empty the refresh
		// runs with no rules.
		filterRules.clear();
		if (StringUtils.isNotEmpty(mEdtBusinessMoney_Start.getText()
				.toString())) {
			// Money bounds are inclusive at both ends and sent as typed, e.g. start 100 and end
			// 500 give money ge 100 and money le 500.
			filterRules.add(new Rule("money", NumOpType.ge.name(),
					mEdtBusinessMoney_Start.getText().toString()));
		}
		if (StringUtils.isNotEmpty(mEdtBusinessMoney_End.getText().toString())) {
			filterRules.add(new Rule("money", NumOpType.le.name(),
					mEdtBusinessMoney_End.getText().toString()));
		}
		if (StringUtils.isNotEmpty(mTvBusinessPreDate_Start.getText()
				.toString())) {
			filterRules.add(new Rule("preDate", NumOpType.ge.name(),
					mTvBusinessPreDate_Start.getText().toString()));
		}
		if (StringUtils.isNotEmpty(mTvBusinessPreDate_End.getText().toString())) {
			// The pre-date end bound uses le, so a record whose preDate equals the end value is
			// kept, as the start bound keeps an equal value.
			filterRules.add(new Rule("preDate", NumOpType.le.name(),
					mTvBusinessPreDate_End.getText().toString()));
		}
		// getTextValue holds the DictEntry chosen through dictClient, and only its id goes into an
		// eq rule.
		if (mRdvBusinessStep.getTextValue() != null) {
			filterRules.add(new Rule("step.id", StrOpType.eq.name(),
					((DictEntry) mRdvBusinessStep.getTextValue()).getId()));
		}
		if (mRdvBusinessPossibility.getTextValue() != null) {
			filterRules.add(new Rule("possibility.id", StrOpType.eq.name(),
					((DictEntry) mRdvBusinessPossibility.getTextValue()).getId()));
		}
		if (mRdvBusinessSalesArea.getTextValue() != null) {
			filterRules.add(new Rule("salesArea.id", StrOpType.eq.name(),
					((DictEntry) mRdvBusinessSalesArea.getTextValue())
							.getId()));
		}
		// Several salespeople become one in rule whose value is their ids joined by commas, e.g.
		// ids 3 and 8 give 3,8.
		if (salerList != null && salerList.size() > 0) {
			filterRules.add(new Rule("saler.id", StrOpType.in.name(),
					StringUtils.toString(UserView.getIdList(salerList), ",")));
		}
		refresh();
	}

	@Override
	protected RecycleBaseAdapter<BusinessView> getListAdapter() {
		return new BusinessListAdapter(this);
	}

	@Override
	protected Observable<Response<JsonElement>> sendRequest() {
		// The token is read when this Observable is built. flatMap hands it to the service call
		// together with the pager's page, rows, sort field, sort order and time range, and the
		// current filter state.
		return Observable.just(AppContext.instance().getToken())
				.flatMap(new Func1<Token, Observable<Response<JsonElement>>>() {
					@Override
					public Observable<Response<JsonElement>> call(Token token) {
						return ApiFactory.getBusinessService().getList(
								token.username, token.digest, dataType, keyId,
								pager.page, pager.rows, pager.sidx, pager.sord,
								pager._startTime, pager._endTime,
								isFilter(), getFilters());
					}
				});
	}

	@Override
	protected EntityList<BusinessView> parseData(JsonElement jsonElement) {
		// An anonymous TypeToken subclass keeps the full generic type, so Gson builds the list
		// items as BusinessView.
		Type type = new TypeToken<EntityList<BusinessView>>() {
		}.getType();
		return AppContext.gson().fromJson(jsonElement, type);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}
}
