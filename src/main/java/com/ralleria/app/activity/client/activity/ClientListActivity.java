/*
 * Shows a paged and filterable list of clients, and acts on a tapped client according to
 * operateType. getFilterMenuView inflates the filter panel, binds its views and routes every click
 * to onClick. onClick edits the inputs or applies them: changeFilter rebuilds filterRules from the
 * inputs and calls refresh. The salesperson picker returns through onActivityResult into
 * salerList, which changeFilter and the next picker call both read. sendRequest fetches a page
 * with the current token, pager and filters, and parseData turns the JSON into the list model.
 */
package com.ralleria.app.activity.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.toolview.bean.SearchKey;
import com.selvivio.customwidget.toolview.bean.SearchOrder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.client.adapter.ClientListAdapter;
import com.ralleria.app.activity.common.activity.BaseFilterListActivity;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.api.client.DictClient;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.ClientView;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ClientListActivity extends BaseFilterListActivity<ClientView>
		{

	protected static final String TAG = ClientListActivity.class
			.getSimpleName();

	/*********************************************************** Variables ***********************************************************/

	private static final String CACHE_KEY_PREFIX = "client_list_";
	
	// FilterMenu组件
	private TextView mTvClientCreateDate_Start, mTvClientCreateDate_End;
	/**
	 * Dictionary pickers, read as DictEntry values by changeFilter.
	 */
	private ReadView mRdvClientCategory, mRdvClientSource, mRdvClientIndustry;
	/**
	 * Shows the names of the chosen salespeople.
	 */
	private ReadView mRdvClientSaler;

	//请求码
	private final static int REQUEST_USER = 10001;
	// 数据
	private DictClient dictClient;
	/**
	 * The salespeople chosen in the picker. Null or empty adds no salesperson rule.
	 */
	private List<UserView> salerList;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the salesperson picker that carries data is handled. Any
		// other result leaves salerList as it was.
		if(requestCode == REQUEST_USER && resultCode == RESULT_OK && data != null){
			Bundle localBundle = data.getExtras();
			if(localBundle != null){
				UserViewList userViewList = (UserViewList)localBundle.getSerializable("BUNDLE_KEY_RESULT");
				// The returned list replaces the earlier choice instead of merging with it.
				salerList = userViewList.getList();
				mRdvClientSaler.setTextValue(StringUtils.toString(UserView.getNameList(salerList), ","));
			}
		}
	}
	
	/*********************************************************** Overrides Methods ***********************************************************/

	@Override
	protected void initView() {
		super.initView();
		setActionBarTitle(R.string.actionbar_title_client_list);
		dictClient = new DictClient(this);
	}

	/**
	 * 按操作类型处理客户列表项点击
	 * 
	 * @param view
	 * @param position
	 */
	@Override
	public void onItemClick(View view, int position) {
		ClientView client = mAdapter.getItem(position);
		if (client != null) {
			switch (operateType) {
			// Case 1 opens the client's detail and keeps this list open. Cases 17, 18 and 19 open
			// a new contact, reservation or negotiation form for the client and then finish, so
			// going back skips this list. Any other value does nothing.
			case 1:
				ClientPath.showClientTable(this, client.id,
						getViewLocation(view));
				break;
			case 17:
				LinkmanPath.showLinkmanInputNew(this, client.id);
				finish();
				break;
			case 18:
				// The new reservation is given the current time.
				ReservationPath.showReservationInputNew(this, client.id, "",
						new Date(), EnumManage.NegotiationFrom.business);
				finish();
				break;
			case 19:
				NegotiationPath.showNegotiationInputNew(this, client.id, "",
						EnumManage.NegotiationFrom.business);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**************************** 其它接口 *******************************/
	@Override
	public void onClick(View v) {
		// super.onClick runs first, then the filter panel's own controls are handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.filter_client_sure:
			// The rules are rebuilt and the list reloads before the panel closes.
			changeFilter();
			mFilterMenuWindow.dismiss();
			break;
		case R.id.filter_client_category:
			// The clicked ReadView itself is passed to the request, with a different code for each
			// of the three dictionary fields.
			dictClient.requestAllData(1,
					(ReadView) v, false);
			break;
		case R.id.filter_client_source:
			dictClient.requestAllData(4,
					(ReadView) v, false);
			break;
		case R.id.filter_client_industry:
			dictClient.requestAllData(3,
					(ReadView) v, false);
			break;
		case R.id.filter_client_saler:
			// The ids already chosen are passed in, and the result comes back through
			// onActivityResult with REQUEST_USER.
			UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER,
					13, "",
					UserView.getIdList(salerList), getViewLocation(v));
			break;
		case R.id.filter_client_createdate_start:
		case R.id.filter_client_createdate_end:
			TextView targetView = (TextView) v;
			// Both date fields share this branch, and the clicked TextView is passed as the
			// target.
			UIHelper.showDatePickDialog(this, targetView, 30, 30);
			break;
		case R.id.filter_client_reset:
			// Reset only empties the inputs. filterRules and the shown list stay as they are until
			// the sure button runs changeFilter.
			mTvClientCreateDate_Start.setText("");
			mTvClientCreateDate_End.setText("");
			mRdvClientCategory.clearTextValue();
			mRdvClientSource.clearTextValue();
			mRdvClientIndustry.clearTextValue();
			mRdvClientSaler.clearTextValue();
			salerList = null;
			break;
		}
	}

	/**************************** 子类要实现的接口 *******************************/
	/**
	 * 获取查询关键字列表
	 * 
	 * @return
	 */
	@Override
	protected List<SearchKey> getSearchKeyList() {
		// Offers search by client name or by address.
		List<SearchKey> mSearchKeyList = new ArrayList<SearchKey>();
		mSearchKeyList.add(new SearchKey("name", "按客户名称搜索"));
		mSearchKeyList.add(new SearchKey("address", "按客户地址搜索"));
		return mSearchKeyList;
	}

	/**
	 * 获取排序条件列表
	 * 
	 * @return
	 */
	@Override
	protected List<SearchOrder> getSearchOrderList() {
		List<SearchOrder> mSearchOrderList = new ArrayList<SearchOrder>();
		// Name order uses the pinyin-initial field in ascending order. The two date orders put the
		// newest first.
		mSearchOrderList.add(new SearchOrder("pinYinHead",
				EnumManage.OrderType.asc.name(), "按客户名称排序"));
		mSearchOrderList.add(new SearchOrder("createDate",
				EnumManage.OrderType.desc.name(), "按创建时间排序"));
		mSearchOrderList.add(new SearchOrder("modifyDate",
				EnumManage.OrderType.desc.name(), "按修改时间排序"));
		return mSearchOrderList;
	}

	/**
	 * 设置FitlerMenu布局
	 * 
	 * @return
	 */
	@Override
	protected View getFilterMenuView() {
		// The views bound here are the fields that onClick and changeFilter read, so this must run
		// before either one is used.
		View mFilterMenuView = LayoutInflater.from(this).inflate(
				R.layout.v3_list_filter_menu_client, null);
		mTvClientCreateDate_Start = (TextView) mFilterMenuView
				.findViewById(R.id.filter_client_createdate_start);
		mTvClientCreateDate_End = (TextView) mFilterMenuView
				.findViewById(R.id.filter_client_createdate_end);
		mRdvClientCategory = (ReadView) mFilterMenuView.findViewById(R.id.filter_client_category);
		mRdvClientSource = (ReadView) mFilterMenuView.findViewById(R.id.filter_client_source);
		mRdvClientIndustry = (ReadView) mFilterMenuView.findViewById(R.id.filter_client_industry);
		mRdvClientSaler = (ReadView) mFilterMenuView.findViewById(R.id.filter_client_saler);
		
		mTvClientCreateDate_Start.setOnClickListener(this);
		mTvClientCreateDate_End.setOnClickListener(this);
		mRdvClientCategory.setOnClickListener(this);
		mRdvClientSource.setOnClickListener(this);
		mRdvClientIndustry.setOnClickListener(this);
		mRdvClientSaler.setOnClickListener(this);
		mFilterMenuView.findViewById(R.id.filter_client_reset).setOnClickListener(this);
		mFilterMenuView.findViewById(R.id.filter_client_sure).setOnClickListener(this);
		return mFilterMenuView;
	}

	/**
	 * 改变条件過濾
	 */
	@Override
	protected void changeFilter() {
		// Clearing first means each apply starts over, so no rule carries over from an earlier
		// filter.
		filterRules.clear();

		// A start date S and an end date E give createDate >= S and createDate < E, so E itself is
		// left out.
		if (StringUtils.isNotEmpty(mTvClientCreateDate_Start.getText()
				.toString()))
			filterRules.add(new Rule("createDate", Rule.NumOpType.ge.name(),
					mTvClientCreateDate_Start.getText().toString()));

		if (StringUtils.isNotEmpty(mTvClientCreateDate_End.getText().toString()))
			filterRules.add(new Rule("createDate", Rule.NumOpType.lt.name(),
					mTvClientCreateDate_End.getText().toString()));
		

		// 获取客户类型的参数
		if (mRdvClientCategory.getTextValue() != null)
			filterRules.add(new Rule("category.id", Rule.StrOpType.eq.name(),
					((DictEntry) mRdvClientCategory.getTextValue()).getId()));

		// 获取客户来源的参数
		if (mRdvClientSource.getTextValue() != null)
			filterRules.add(new Rule("source.id", Rule.StrOpType.eq.name(),
					((DictEntry) mRdvClientSource.getTextValue()).getId()));

		// 获取客户行业的参数
		if (mRdvClientIndustry.getTextValue() != null)
			filterRules.add(new Rule("industry.id", Rule.StrOpType.eq.name(),
					((DictEntry) mRdvClientIndustry.getTextValue()).getId()));

		// 获取销售员的参数
		if(salerList != null && salerList.size() > 0)
			filterRules.add(new Rule("saler.id", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(salerList), ",")));
		
		// 刷新列表
		refresh();
	}

	@Override
	protected RecycleBaseAdapter<ClientView> getListAdapter() {
		return new ClientListAdapter(this);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected Observable<Response<JsonElement>> sendRequest() {
		// The token is read when sendRequest is called. The pager fields, isFilter() and
		// getFilters() are read only when the inner function runs on subscription.
		return Observable.just(AppContext.instance().getToken()).flatMap(
				new Func1<Token, Observable<Response<JsonElement>>>() {

					@Override
					public Observable<Response<JsonElement>> call(Token token) {
						return ApiFactory.getClientService().getList(
								token.username, token.digest, dataType, keyId,
								pager.page, pager.rows, pager.sidx,
								pager.sord, pager._startTime, pager._endTime,
								isFilter(), getFilters());
					}
				});
	}

	@Override
	protected EntityList<ClientView> parseData(JsonElement jsonElement) {
		// The anonymous TypeToken subclass keeps the generic type EntityList<ClientView> for Gson,
		// which a plain class literal cannot express because of erasure.
		return AppContext
				.gson()
				.fromJson(
						jsonElement,
						new TypeToken<EntityList<ClientView>>() {
						}
								.getType());
	}
}
