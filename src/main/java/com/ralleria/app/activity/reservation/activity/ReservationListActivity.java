/*
 * Shows a paged, filterable list of reservations on top of a generic filter-list activity, which
 * supplies the adapter, pager, filter rules and operate type used here. The filter popup's views
 * are held in fields, and the choices in them become Rule objects only when the confirm button
 * runs changeFilter, which then reloads the list. Each load reads the current token, calls the
 * reservation service with the paging and filter state, and Gson turns the JSON into an entity
 * list. A tap on a row either opens the reservation detail or starts a negotiation, depending on
 * the operate type.
 */
package com.ralleria.app.activity.reservation.activity;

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
import com.ralleria.app.activity.reservation.adapter.ReservationListAdapter;
import com.ralleria.app.activity.reservation.fragment.ReservationDetailFragment;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.ReservationView;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("ConstantConditions")
public class ReservationListActivity extends BaseFilterListActivity<ReservationView> {

    protected static final String TAG = ReservationListActivity.class.getSimpleName();

    /**
     * Returned by getCacheKeyPrefix so that cached reservation list data is stored under its own
     * keys.
     */
    private static final String CACHE_KEY_PREFIX = "reservation_list_";

    // 查询条件——选择拜访人
    private static final int REQUEST_USER = 10001;
    private TextView mTvReservationPreTime_Start;
    private TextView mTvReservationPreTime_End;
    private ReadView mRdvReservationFormState;
    private ReadView mRdvReservationVisitMan;
    /**
     * Visitors picked in the member picker. It is filled from the picker result, cleared by reset,
     * and read both to preselect ids in the picker and to build the visitor filter; it may be
     * null.
     */
    private List<UserView> userList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the visitor picker is handled here; the picked users
        // arrive as a serializable UserViewList under "BUNDLE_KEY_RESULT".
        if (requestCode == REQUEST_USER && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle localBundle = data.getExtras();
                if (localBundle != null) {
                    UserViewList userViewList = (UserViewList) localBundle.getSerializable("BUNDLE_KEY_RESULT");
                    userList = userViewList.getList();
                    // Shows the picked names joined by commas, so users named A and B display as
                    // "A,B".
                    mRdvReservationVisitMan.setTextValue(StringUtils.toString(UserView.getNameList(userList), ","));
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle(R.string.actionbar_title_reservation_list);
    }

    @Override
    protected void onItemClick(View view, int position) {
        ReservationView reservation = mAdapter.getItem(position);
        if (reservation != null) {
            // Operate type 1 opens the detail view. Type 19 starts a new negotiation only when the
            // reservation's form state is in the detail fragment's enabled list, and otherwise
            // shows a toast naming the state. Any other type ignores the tap.
            switch (operateType) {
                case 1:
                    ReservationPath.showReservationDetail(this, reservation.id, getViewLocation(view));
                    break;
                case 19:
                    if (ArrayUtils.contains(ReservationDetailFragment.FORMSTATE_ENABLE, reservation.formState)) {
                        NegotiationPath.showNegotiationInputNew(this, "", reservation.id);
                        // Closes the list once the negotiation input has been opened, so back does
                        // not return here.
                        finish();
                    } else {
                        AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, reservation.formState.value()));
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.filter_reservation_sure:
                // Rules are rebuilt and the list reloaded before the popup is dismissed.
                changeFilter();
                mFilterMenuWindow.dismiss();
                break;
            case R.id.filter_reservation_pretime_start:
            case R.id.filter_reservation_pretime_end:
                TextView targetView = (TextView) v;
                // The picked date is written into whichever time field was tapped, start or end.
                UIHelper.showDatePickDialog(this, targetView, 30, 30);
                break;
            case R.id.filter_reservation_formstate:
                UIHelper.showReservationFormStateDialog(this, (ReadView) v);
                break;
            case R.id.filter_reservation_visitman:
                // The ids of the visitors already picked go to the picker so that it can preselect
                // them.
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER, 13, "", UserView.getIdList(userList), getViewLocation(v));
                break;
            // Reset only clears the inputs; the active rules stay until confirm runs changeFilter.
            case R.id.filter_reservation_reset:
                mTvReservationPreTime_Start.setText("");
                mTvReservationPreTime_End.setText("");
                mRdvReservationFormState.clearTextValue();
                mRdvReservationVisitMan.clearTextValue();
                userList = null;
                break;
        }
    }

    /*--------------------------------------------------------------------------------------------------
    -------- 搜索条件
    --------------------------------------------------------------------------------------------------*/

    @Override
    protected List<SearchKey> getSearchKeyList() {
        List<SearchKey> mSearchKeyList = new ArrayList<>();
        // Each key pairs a server field name with the label shown to the user.
        mSearchKeyList.add(new SearchKey("name", "按洽谈主题搜索"));
        mSearchKeyList.add(new SearchKey("client.name", "按客户名称搜索"));
        return mSearchKeyList;
    }

    @Override
    protected List<SearchOrder> getSearchOrderList() {
        List<SearchOrder> mSearchOrderList = new ArrayList<>();
        // Every order option sorts descending.
        mSearchOrderList.add(new SearchOrder("perTime", EnumManage.OrderType.desc.name(), "按预约时间排序"));
        mSearchOrderList.add(new SearchOrder("createDate", EnumManage.OrderType.desc.name(), "按创建时间排序"));
        mSearchOrderList.add(new SearchOrder("modifyDate", EnumManage.OrderType.desc.name(), "按修改时间排序"));
        return mSearchOrderList;
    }

    @Override
    protected View getFilterMenuView() {
        // This must run before onClick or changeFilter, since both read the view fields assigned
        // here, and every listener routes back to onClick.
        View mFilterMenuView = LayoutInflater.from(this).inflate(R.layout.v3_list_filter_menu_reservation, null);

        mTvReservationPreTime_Start = (TextView) mFilterMenuView.findViewById(R.id.filter_reservation_pretime_start);
        mTvReservationPreTime_End = (TextView) mFilterMenuView.findViewById(R.id.filter_reservation_pretime_end);
        mRdvReservationFormState = (ReadView) mFilterMenuView.findViewById(R.id.filter_reservation_formstate);
        mRdvReservationVisitMan = (ReadView) mFilterMenuView.findViewById(R.id.filter_reservation_visitman);

        mTvReservationPreTime_Start.setOnClickListener(this);
        mTvReservationPreTime_End.setOnClickListener(this);
        mRdvReservationFormState.setOnClickListener(this);
        mRdvReservationVisitMan.setOnClickListener(this);

        mFilterMenuView.findViewById(R.id.filter_reservation_reset).setOnClickListener(this);
        mFilterMenuView.findViewById(R.id.filter_reservation_sure).setOnClickListener(this);

        return mFilterMenuView;
    }

    @Override
    protected void changeFilter() {
        // Clearing first keeps rules from an earlier confirm from piling up.
        filterRules.clear();

        // 预约时间
        if (StringUtils.isNotEmpty(mTvReservationPreTime_Start.getText().toString())) {
            // Start uses ge and end uses lt, so the time range includes its start and excludes its
            // end.
            filterRules.add(new Rule("perTime", Rule.NumOpType.ge.name(), mTvReservationPreTime_Start.getText().toString()));
        }
        if (StringUtils.isNotEmpty(mTvReservationPreTime_End.getText().toString())) {
            filterRules.add(new Rule("perTime", Rule.NumOpType.lt.name(), mTvReservationPreTime_End.getText().toString()));
        }

        // 拜访人（多选）
        if (userList!=null && userList.size() > 0) {
            // Visitor ids are sent comma-joined with the in operator; ids 3 and 7 become "3,7".
            filterRules.add(new Rule("visitMan", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(userList), ",")));
        }

        // 状态
        if (mRdvReservationFormState.getTextValue() != null) {
            // The selected value is cast to DictEntry, the type set through the form state dialog,
            // and its id is matched exactly.
            filterRules.add(new Rule("formState", Rule.StrOpType.eq.name(), ((DictEntry) mRdvReservationFormState.getTextValue()).getId()));
        }

        // 拜访人（多选）
        if (userList!=null && userList.size() > 0) {
            filterRules.add(new Rule("visitMan", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(userList), ",")));
        }

        // Reloads the list with the new rules.
        refresh();
    }

    /*--------------------------------------------------------------------------------------------------
    -------- 网络请求
    --------------------------------------------------------------------------------------------------*/

    @Override
    protected RecycleBaseAdapter<ReservationView> getListAdapter() {
        return new ReservationListAdapter(this);
    }

    @Override
    protected Observable<Response<JsonElement>> sendRequest() {
        // The token is read once, when sendRequest is called, and its username and digest travel
        // with the data type, key id, page, rows, sort field and order, time bounds and the filter
        // flag and filters.
        return Observable.just(AppContext.instance().getToken())
                .flatMap(new Func1<Token, Observable<Response<JsonElement>>>() {
                    @Override
                    public Observable<Response<JsonElement>> call(Token token) {
                        return ApiFactory.getReservationService().getList(token.username, token.digest, dataType, keyId, pager.page, pager.rows, pager.sidx, pager.sord, pager._startTime, pager._endTime, isFilter(), getFilters());
                    }
                });
    }

    @Override
    protected EntityList<ReservationView> parseData(JsonElement jsonElement) {
        // The anonymous TypeToken subclass keeps the generic type so Gson can build an EntityList
        // of ReservationView.
        EntityList<ReservationView> entityList = AppContext.gson().fromJson(jsonElement, new TypeToken<EntityList<ReservationView>>() {}.getType());
        return entityList;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }
}
