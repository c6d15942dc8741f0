/*
 * Shows reservations as a searchable, paged list loaded through ReservationApi with the base
 * class's filters, page and keyword. operateType decides what a tap does: 1 opens the reservation
 * detail, and 19 starts a negotiation from an eligible reservation and closes this screen. The
 * fragment listens for the FORM_RESERVATION broadcast that the input form sends after saving, and
 * refreshes the list when it arrives.
 */
package com.ralleria.app.activity.reservation.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.reservation.adapter.ReservationAdapter;
import com.ralleria.app.api.remote.ReservationApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.list.ReservationViewList;
import com.ralleria.app.model.entity.view.ReservationView;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 功    能： 委派单列表Fragment
 */
public class ReservationListFragment extends BaseRecycleViewFragment<ReservationViewList, ReservationView> {
    protected static final String TAG = ReservationListFragment.class.getSimpleName();

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private static final String FORM_SCREEN = "reservation_list_screen";
    private static final String CACHE_KEY_PREFIX = "reservation_list_";

    @Override
    protected boolean showSearchBar() {
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Only operateType 19 shows the add button, and that button leads to the client list in
        // onClick.
        switch (operateType) {
            case 19:
                showButtonBar(R.drawable.actionbar_add_icon, R.string.main_menu_new_negotiation_client);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_button:
                //洽谈
                ClientPath.showClientList(getActivity(), 1, 19, getViewLocation(v));
                getActivity().finish();
                break;
        }
    }

    @Override
    protected RecycleBaseAdapter<ReservationView> getListAdapter() {
        return new ReservationAdapter(getActivity());
    }

    @Override
    protected boolean isNeedListDivider() {
        return true;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected ReservationViewList parseList(String result) throws Exception {
        return ReservationViewList.parse(result);
    }

    @Override
    protected void sendRequestData() {
        // Filters such as dataType, keyword and the time range come from the base class;
        // mCurrentPage selects the page to fetch.
        ReservationApi.getReservationList(dataType, mCurrentPage, keyId, property,
                keyword, startTime, endTime, mHandler);
    }

    @Override
    public void onItemClick(View view, int position) {
        ReservationView entity = mAdapter.getItem(position);
        if (entity != null) {
            switch (operateType) {
                case 1:
                    ReservationPath.showReservationDetail(getActivity(), entity.getId(), getViewLocation(view));
                    break;
                case 19:
                    // Only reservations whose form state is in
                    // ReservationDetailFragment.FORMSTATE_ENABLE can start a negotiation; other
                    // states get a toast naming the state. An empty origin falls back to business,
                    // and a non-empty one must match an enum name exactly, or valueOf throws
                    // IllegalArgumentException.
                    if (ArrayUtils.contains(ReservationDetailFragment.FORMSTATE_ENABLE,entity.getFormState())) {
                        NegotiationPath.showNegotiationInputNew(getActivity(), "", entity.getId(),StringUtils.isNotEmpty(entity.getNegotiationFrom())?
                                EnumManage.NegotiationFrom.valueOf(entity.getNegotiationFrom()): EnumManage.NegotiationFrom.business);

                        getActivity().finish();
                    } else {
                        AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                    }
                    break;
            }
        }
    }

    @Override
    protected boolean shouldRegisterListChangedReceiver() {
        return true;
    }

    @Override
    protected IntentFilter getListChangedIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralleria.app.FORM_RESERVATION");
        return filter;
    }

    @Override
    protected void onListChange(Context context, Intent intent) {
        if ("com.ralleria.app.FORM_RESERVATION".equals(intent.getAction())) {
            // Missing extras default to 0 and cause no refresh; only what 3 with type 1, 2 or 3
            // reloads the list.
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            switch (msg_what) {
                case 3:
                    switch (msg_type) {
                        case 1:
                        case 2:
                        case 3:
                            refresh();
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
