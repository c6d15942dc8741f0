/*
 * Shows a searchable, sortable, filterable list of contracts on top of BaseFilterListActivity,
 * supplying search keys, sort orders, a filter menu, an adapter, the list request and its JSON
 * parser. Filter widgets are read only when the menu's confirm button runs changeFilter, which
 * rebuilds filterRules and calls refresh. The saler filter goes through a member picker started
 * for REQUEST_USER, whose result lands in salerList. The widget fields are assigned only in
 * getFilterMenuView, so they stay null until the menu has been built. Tapping a row opens the
 * contract or hands it to a proceeds plan screen, depending on operateType.
 */
package com.ralleria.app.activity.contract.activity;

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
import com.ralleria.app.activity.common.activity.BaseFilterListActivity;
import com.ralleria.app.activity.contract.adapter.ContractListAdapter;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.api.client.DictClient;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.ContractView;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ContractListActivity extends BaseFilterListActivity<ContractView> {
    protected static final String TAG = ContractListActivity.class.getSimpleName();
    private static final String CACHE_KEY_PREFIX = "contract_list_";

    /**
     * Request code that ties the member picker started in onClick to its result in
     * onActivityResult.
     */
    private static final int REQUEST_USER = 10001;

    /**
     * Salers chosen in the picker; null or empty means no saler rule. Set by onActivityResult,
     * cleared by reset, read by changeFilter and sent back to the picker as the current selection.
     */
    private List<UserView> salerList;

    private EditText mEdtContractMoney_Start;
    private EditText mEdtContractMoney_End;
    private TextView mTvContractSignTime_Start;
    private TextView mTvContractSignTime_End;
    private ReadView mRdvContractProceedsState;
    private ReadView mRdvContractSalesArea;
    private ReadView mRdvContractSaler;

    /**
     * Loads dictionary entries into the proceeds state and sales area pickers; it is created in
     * initView and used only by onClick.
     */
    private DictClient dictClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with extras replaces the selection; a cancel keeps the old
        // salerList. The list is not reloaded here, so the new salers apply only once the confirm
        // button runs changeFilter.
        if (requestCode == REQUEST_USER) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle localBundle = data.getExtras();
                if (localBundle != null) {
                    UserViewList userViewList = (UserViewList) localBundle.getSerializable("BUNDLE_KEY_RESULT");
                    salerList = userViewList.getList();
                    // Shows the chosen names joined by commas, so two users A and B display as
                    // A,B.
                    mRdvContractSaler.setTextValue(StringUtils.toString(UserView.getNameList(salerList), ","));
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setActionBarTitle(R.string.actionbar_title_contract_list);
        dictClient = new DictClient(this);
    }

    @Override
    protected void onItemClick(View view, int position) {
        ContractView contract = mAdapter.getItem(position);
        // Rows without an item are ignored, and an operateType other than 1, 22 or 23 does
        // nothing.
        if (contract != null) {
            // operateType: 1 = show detail, 22 = new proceeds plan, 23 = multi-input proceeds plan
            switch (operateType) {
                case 1:
                    ContractPath.showContractTable(this, contract.id, getViewLocation(view));
                    break;
                case 22:
                    ProceedsPlanPath.showProceedsPlanInputPlanNew(this, contract.id);
                    // finish() removes this list from the back stack, so backing out of the
                    // proceeds plan screen does not return here.
                    finish();
                    break;
                case 23:
                    ProceedsPlanPath.showProceedsPlanMutilInput(this, contract.id);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.filter_contract_sure:
                // Rules are rebuilt before the menu closes, so the reload starts from the
                // confirmed values.
                changeFilter();
                mFilterMenuWindow.dismiss();
                break;
            case R.id.filter_contract_signtime_start:
            case R.id.filter_contract_signtime_end:
                TextView targetView = (TextView) v;
                // The picked date is written straight into the tapped TextView, which changeFilter
                // later reads as text.
                UIHelper.showDatePickDialog(this, targetView, 30, 30);
                break;
            case R.id.filter_contract_proceedsstate:
                // The dictionary client fills the tapped ReadView with a chosen DictEntry, which
                // changeFilter casts back to read its id.
                dictClient.requestAllData(11, (ReadView) v, false);
                break;
            case R.id.filter_contract_salesarea:
                dictClient.requestAllData(9, (ReadView) v, false);
                break;
            case R.id.filter_contract_saler:
                // Passes the ids of the current selection so the picker can start from it.
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER,
                        13, "", UserView.getIdList(salerList), getViewLocation(v));
                break;
            case R.id.filter_contract_reset:
                // Reset clears the widgets and salerList but does not call changeFilter, so the
                // list keeps its old filter until confirm is pressed.
                mEdtContractMoney_Start.setText("");
                mEdtContractMoney_End.setText("");
                mTvContractSignTime_Start.setText("");
                mTvContractSignTime_End.setText("");
                mRdvContractProceedsState.clearTextValue();
                mRdvContractSalesArea.clearTextValue();
                mRdvContractSaler.clearTextValue();
                salerList = null;
                break;
        }
    }

    @Override
    protected List<SearchKey> getSearchKeyList() {
        // A new list is built on each call; each key pairs a property path with its hint text.
        List<SearchKey> mSearchKeyList = new ArrayList<>();
        mSearchKeyList.add(new SearchKey("name", "按成交名称搜索"));
        mSearchKeyList.add(new SearchKey("client.name", "按客户名称搜索"));
        return mSearchKeyList;
    }

    @Override
    protected List<SearchOrder> getSearchOrderList() {
        List<SearchOrder> mSearchOrderList = new ArrayList<>();
        // All three orders sort descending, by signing, creation or modification time.
        mSearchOrderList.add(new SearchOrder("signTime", EnumManage.OrderType.desc.name(), "按签约时间排序"));
        mSearchOrderList.add(new SearchOrder("createDate", EnumManage.OrderType.desc.name(), "按创建时间排序"));
        mSearchOrderList.add(new SearchOrder("modifyDate", EnumManage.OrderType.desc.name(), "按修改时间排序"));
        return mSearchOrderList;
    }

    @Override
    protected View getFilterMenuView() {
        // Inflated with a null root, so layout params on the layout's root element are not applied
        // here.
        View mFilterMenuView = LayoutInflater.from(this).inflate(R.layout.v3_list_filter_menu_contract, null);

        mEdtContractMoney_Start = (EditText) mFilterMenuView.findViewById(R.id.filter_contract_money_start);
        mEdtContractMoney_End = (EditText) mFilterMenuView.findViewById(R.id.filter_contract_money_end);
        mTvContractSignTime_Start = (TextView) mFilterMenuView.findViewById(R.id.filter_contract_signtime_start);
        mTvContractSignTime_End = (TextView) mFilterMenuView.findViewById(R.id.filter_contract_signtime_end);

        mRdvContractProceedsState = (ReadView) mFilterMenuView.findViewById(R.id.filter_contract_proceedsstate);
        mRdvContractSalesArea = (ReadView) mFilterMenuView.findViewById(R.id.filter_contract_salesarea);
        mRdvContractSaler = (ReadView) mFilterMenuView.findViewById(R.id.filter_contract_saler);

        // The money fields are typed into directly and need no listener. The sign time views open
        // date pickers, and the ReadViews open dictionary or member pickers.
        mTvContractSignTime_Start.setOnClickListener(this);
        mTvContractSignTime_End.setOnClickListener(this);
        mRdvContractProceedsState.setOnClickListener(this);
        mRdvContractSalesArea.setOnClickListener(this);
        mRdvContractSaler.setOnClickListener(this);

        mFilterMenuView.findViewById(R.id.filter_contract_reset).setOnClickListener(this);
        mFilterMenuView.findViewById(R.id.filter_contract_sure).setOnClickListener(this);

        return mFilterMenuView;
    }

    @Override
    protected void changeFilter() {
        // Clearing first keeps rules from piling up when confirm is pressed more than once.
        filterRules.clear();

        // Each bound is added only when filled, so one-sided ranges work: start 1000 and end 5000
        // give money ge 1000 and money le 5000, while a lone start 1000 gives only the first rule.
        // Values are passed as the entered text.
        if (StringUtils.isNotEmpty(mEdtContractMoney_Start.getText().toString())) {
            filterRules.add(new Rule("money", Rule.NumOpType.ge.name(), mEdtContractMoney_Start.getText().toString()));
        }
        if (StringUtils.isNotEmpty(mEdtContractMoney_End.getText().toString())) {
            filterRules.add(new Rule("money", Rule.NumOpType.le.name(), mEdtContractMoney_End.getText().toString()));
        }
        if (StringUtils.isNotEmpty(mTvContractSignTime_Start.getText().toString())) {
            filterRules.add(new Rule("signTime", Rule.NumOpType.ge.name(), mTvContractSignTime_Start.getText().toString()));
        }
        if (StringUtils.isNotEmpty(mTvContractSignTime_End.getText().toString())) {
            // The sign time end uses le, so it is inclusive: a contract signed on the end day is
            // kept, just as money keeps its end value.
            filterRules.add(new Rule("signTime", Rule.NumOpType.le.name(), mTvContractSignTime_End.getText().toString()));
        }
        // A null text value means nothing was picked; otherwise the value is a DictEntry and only
        // its id is sent.
        if (mRdvContractProceedsState.getTextValue() != null) {
            filterRules.add(new Rule("proceedsState.id", Rule.StrOpType.eq.name(), ((DictEntry) mRdvContractProceedsState.getTextValue()).getId()));
        }
        if (mRdvContractSalesArea.getTextValue() != null) {
            filterRules.add(new Rule("business.salesArea.id", Rule.StrOpType.eq.name(), ((DictEntry) mRdvContractSalesArea.getTextValue()).getId()));
        }
        // Saler ids are joined for an in rule, so ids 3 and 7 become 3,7.
        if (salerList != null && salerList.size() > 0) {
            filterRules.add(new Rule("saler.id", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(salerList), ",")));
        }
        refresh();
    }

    @Override
    protected RecycleBaseAdapter<ContractView> getListAdapter() {
        return new ContractListAdapter(this);
    }

    @Override
    protected Observable<Response<JsonElement>> sendRequest() {
        // Observable.just reads the token once, when sendRequest is called rather than on
        // subscription; flatMap then issues the list call with it.
        return Observable
                .just(AppContext.instance().getToken())
                .flatMap(new Func1<Token, Observable<Response<JsonElement>>>() {
                    @Override
                    public Observable<Response<JsonElement>> call(Token token) {
                        // Paging, sorting and the time range come from the pager, and dataType and
                        // keyId come from the base class state.
                        return ApiFactory.getContractService().getList(
                                token.username,
                                token.digest,
                                dataType,
                                keyId,
                                pager.page,
                                pager.rows,
                                pager.sidx,
                                pager.sord,
                                pager._startTime,
                                pager._endTime,
                                isFilter(),
                                getFilters()
                        );
                    }
                });
    }

    @Override
    protected EntityList<ContractView> parseData(JsonElement jsonElement) {
        // The anonymous TypeToken subclass keeps the generic type EntityList<ContractView>, so
        // Gson builds ContractView elements rather than generic maps.
        return AppContext.gson().fromJson(jsonElement, new TypeToken<EntityList<ContractView>>() {
        }.getType());
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }
}
