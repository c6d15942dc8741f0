/*
 * Shows a searchable, sortable and filterable list of negotiation records, plugging into
 * BaseFilterListActivity through overrides while the base class supplies the list, paging and
 * filter popup. The popup built in getFilterMenuView collects a start-time range, a way chosen
 * from dictionary data, and a set of visit users returned through onActivityResult. The confirm
 * button turns those inputs into Rule objects in changeFilter and refreshes. sendRequest then
 * reads the token and pager state to call the negotiation service, and parseData turns the JSON
 * into NegotiationView items drawn by NegotiationListAdapter. userList is the state shared by the
 * picker result, reset, the next pick and rule building.
 */
package com.ralleria.app.activity.negotiation.activity;

import android.app.Activity;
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
import com.ralleria.app.activity.common.activity.BaseFilterListActivity;
import com.ralleria.app.activity.negotiation.adapter.NegotiationListAdapter;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.api.client.DictClient;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.NegotiationView;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class NegotiationListActivity extends BaseFilterListActivity<NegotiationView> {

    protected static final String TAG = NegotiationListActivity.class.getSimpleName();

    /**
     * Returned unchanged by getCacheKeyPrefix.
     */
    private static final String CACHE_KEY_PREFIX = "negotiation_list_";
    /**
     * Request code for the member picker opened from the visit-man field; onActivityResult matches
     * on it to tell that result apart from any others the activity receives.
     */
    private static final int REQUEST_USER = 10001;

    private TextView mTvNegotiationPreTime_Start;
    private TextView mTvNegotiationPreTime_End;
    private ReadView mRdvNegotiationVisitMan;
    private ReadView mRdvNegotiationWay;

    /**
     * Users chosen in the picker; null before any pick returns and again after reset. Their ids
     * preselect the picker and become the visitMan rule value.
     */
    private List<UserView> userList;
    /**
     * Created in initView, so a click on the way field must not arrive before that; it fills the
     * clicked ReadView with dictionary data.
     */
    private DictClient dictClient;

    /**
     * Acts only when the request code matches and the user confirmed. The UserViewList stored
     * under "BUNDLE_KEY_RESULT" replaces userList wholesale rather than merging, and the field
     * shows the names joined by commas, e.g. users A and B display as "A,B".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so the base class still handles its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    UserViewList result = (UserViewList) bundle.getSerializable("BUNDLE_KEY_RESULT");
                    userList = result.getList();
                    mRdvNegotiationVisitMan.setTextValue(StringUtils.toString(UserView.getNameList(userList), ","));
                }
            }
        }
    }

    /**
     * Runs the base setup before setting the title and creating the dictionary client that the way
     * filter needs.
     */
    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle(R.string.actionbar_title_negotiation_list);
        dictClient = new DictClient(this);
    }

    /**
     * Opens the detail screen only when operateType is 1; any other value makes a tap do nothing,
     * and a null item is skipped. getViewLocation passes the tapped view's position on to the
     * detail screen.
     */
    @Override
    protected void onItemClick(View view, int position) {
        NegotiationView item = mAdapter.getItem(position);
        if (item != null) {
            switch (operateType) {
                case 1:
                    NegotiationPath.showNegotiationDetail(this, item.id, getViewLocation(view));
                    break;
            }
        }
    }

    /**
     * Handles the filter popup views registered in getFilterMenuView; super.onClick runs first so
     * views handled by the base class keep working.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.filter_negotiation_starttime_start:
            case R.id.filter_negotiation_starttime_end:
                // Both date fields share this branch; the clicked view itself receives the picked
                // date, so its text is what changeFilter later reads. The numbers 30 and 30 are
                // passed through as given.
                TextView targetView = (TextView) v;
                UIHelper.showDatePickDialog(this, targetView, 30, 30);
                break;
            case R.id.filter_negotiation_visitman:
                // Passes the ids of the current selection so the picker opens with them checked
                // (getIdList gets null before the first pick); the answer comes back to
                // onActivityResult under REQUEST_USER.
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER, 13, "", UserView.getIdList(userList), getViewLocation(v));
                break;
            case R.id.filter_negotiation_way:
                // The dictionary client fills the clicked ReadView itself; changeFilter later
                // casts that stored value to DictEntry.
                dictClient.requestAllData(6, (ReadView) v, false);
                break;
            // Clears only the inputs; rules already applied stay in effect until the confirm
            // button calls changeFilter again.
            case R.id.filter_negotiation_reset:
                mTvNegotiationPreTime_Start.setText("");
                mTvNegotiationPreTime_End.setText("");
                mRdvNegotiationWay.clearTextValue();
                mRdvNegotiationVisitMan.clearTextValue();
                userList = null;
                break;
            // Rules are rebuilt and the refresh started before the popup closes.
            case R.id.filter_negotiation_sure:
                changeFilter();
                mFilterMenuWindow.dismiss();
                break;
        }
    }

    /**
     * Keyword search can target the subject name or the client's name, each with its own hint
     * text.
     */
    @Override
    protected List<SearchKey> getSearchKeyList() {
        List<SearchKey> mSearchKeyList = new ArrayList<SearchKey>();
        mSearchKeyList.add(new SearchKey("name", "按洽谈主题搜索"));
        mSearchKeyList.add(new SearchKey("client.name", "按客户名称搜索"));
        return mSearchKeyList;
    }

    /**
     * All three sort options are descending: by start time, creation date and modification date.
     */
    @Override
    protected List<SearchOrder> getSearchOrderList() {
        List<SearchOrder> mSearchOrderList = new ArrayList<SearchOrder>();
        mSearchOrderList.add(new SearchOrder("startTime", EnumManage.OrderType.desc.name(), "按开始时间排序"));
        mSearchOrderList.add(new SearchOrder("createDate", EnumManage.OrderType.desc.name(), "按创建时间排序"));
        mSearchOrderList.add(new SearchOrder("modifyDate", EnumManage.OrderType.desc.name(), "按修改时间排序"));
        return mSearchOrderList;
    }

    /**
     * Inflates the popup and keeps the four input views in fields; changeFilter and the reset
     * branch dereference them, so this must have run before either. Every interactive view in the
     * popup routes to onClick.
     */
    @Override
    protected View getFilterMenuView() {
        View mFilterMenuView = LayoutInflater.from(this).inflate(R.layout.v3_list_filter_menu_negotiation, null);
        mTvNegotiationPreTime_Start = (TextView) mFilterMenuView.findViewById(R.id.filter_negotiation_starttime_start);
        mTvNegotiationPreTime_End = (TextView) mFilterMenuView.findViewById(R.id.filter_negotiation_starttime_end);
        mRdvNegotiationWay = (ReadView) mFilterMenuView.findViewById(R.id.filter_negotiation_way);
        mRdvNegotiationVisitMan = (ReadView) mFilterMenuView.findViewById(R.id.filter_negotiation_visitman);
        mTvNegotiationPreTime_Start.setOnClickListener(this);
        mTvNegotiationPreTime_End.setOnClickListener(this);
        mRdvNegotiationWay.setOnClickListener(this);
        mRdvNegotiationVisitMan.setOnClickListener(this);
        mFilterMenuView.findViewById(R.id.filter_negotiation_reset).setOnClickListener(this);
        mFilterMenuView.findViewById(R.id.filter_negotiation_sure).setOnClickListener(this);
        return mFilterMenuView;
    }

    @Override
    protected void changeFilter() {
        // Rules are rebuilt from scratch on every call, so a cleared input drops its old
        // condition; with every input empty, no rules remain.
        filterRules.clear();
        if (StringUtils.isNotEmpty(mTvNegotiationPreTime_Start.getText().toString())) {
            // Both bounds apply to startTime: the start field gives an inclusive lower bound (ge)
            // and the end field an exclusive upper bound (lt), e.g. dates D1 and D2 yield
            // startTime ge D1 and startTime lt D2.
            filterRules.add(new Rule("startTime", Rule.NumOpType.ge.name(), mTvNegotiationPreTime_Start.getText().toString()));
        }
        if (StringUtils.isNotEmpty(mTvNegotiationPreTime_End.getText().toString())) {
            filterRules.add(new Rule("startTime", Rule.NumOpType.lt.name(), mTvNegotiationPreTime_End.getText().toString()));
        }
        // The stored value must be a DictEntry or this cast fails; the rule matches on the entry
        // id, not its display text.
        if (mRdvNegotiationWay.getTextValue() != null) {
            filterRules.add(new Rule("way.id", Rule.StrOpType.eq.name(), ((DictEntry)mRdvNegotiationWay.getTextValue()).getId()));
        }
        // An empty list counts as no selection. The ids are joined with commas into an "in" rule,
        // e.g. ids 5 and 9 give "5,9".
        if (userList != null && userList.size() > 0) {
            filterRules.add(new Rule("visitMan", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(userList), ",")));
        }
        // Runs after the rules are rebuilt so the next request carries them.
        refresh();
    }

    @Override
    protected RecycleBaseAdapter<NegotiationView> getListAdapter() {
        return new NegotiationListAdapter(this);
    }

    /**
     * The token is read when this method runs. The pager fields, dataType, keyId and the filter
     * state are read inside call, which runs when the Observable is subscribed, so they reflect
     * the state at that moment.
     */
    @Override
    protected Observable<Response<JsonElement>> sendRequest() {
        return Observable
                .just(AppContext.instance().getToken())
                .flatMap(new Func1<Token, Observable<Response<JsonElement>>>() {
                    @Override
                    public Observable<Response<JsonElement>> call(Token token) {
                        return ApiFactory.getNegotiationService().getList(
                                token.username, token.digest, dataType, keyId,
                                pager.page, pager.rows, pager.sidx, pager.sord,
                                pager._startTime, pager._endTime, isFilter(), getFilters()
                        );
                    }
                });
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds an EntityList of
     * NegotiationView instead of untyped maps.
     */
    @Override
    protected EntityList<NegotiationView> parseData(JsonElement data) {
        return AppContext.gson().fromJson(data, new TypeToken<EntityList<NegotiationView>>(){}.getType());
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

}
