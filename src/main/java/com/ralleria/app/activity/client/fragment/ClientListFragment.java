/*
 * Shows a searchable, paged, cached list of clients, requested through ClientApi and parsed into
 * ClientViewList by the base fragment's machinery. The inherited operateType decides what a tap
 * does. Mode 1 opens the client's table. Modes 17, 18 and 19 open a new linkman, reservation or
 * negotiation form for the tapped client and then finish the activity. A FORM_CLIENT broadcast can
 * trigger a reload, and analytics page tracking follows resume and pause.
 */
package com.ralleria.app.activity.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.R;
import com.ralleria.app.activity.client.adapter.ClientAdapter;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.list.ClientViewList;
import com.ralleria.app.model.entity.view.ClientView;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ClientListFragment extends BaseRecycleViewFragment<ClientViewList, ClientView> {
    protected static final String TAG = "ClientListFragment";

    private static final String CACHE_KEY_PREFIX = "client_list_";


    @Override
    protected boolean showSearchBar() {
        return true;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // Only the client-choosing modes offer a "new client" button
        switch (operateType) {
            case 17:
            case 18:
            case 19:
                showButtonBar(R.drawable.actionbar_add_icon, R.string.main_menu_new_client);
                break;
        }
    }


    @Override
    protected RecycleBaseAdapter<ClientView> getListAdapter() {
        return new ClientAdapter(getActivity());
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
    protected ClientViewList parseList(String response) throws Exception {
        return ClientViewList.parse(response);
    }

    @Override
    protected void sendRequestData() {
        // Sends the inherited filters, the current page number and the search keyword. The reply
        // arrives through mHandler rather than being returned here.
        ClientApi.getClientList(dataType, mCurrentPage, property, keyword, mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar button is only shown in modes 17 to 19, so this path opens a new-client
            // form from the picker modes.
            case R.id.toolbar_button:
                ClientPath.showClientInputNew(getActivity());
                break;
        }
    }


    @Override
    public void onItemClick(View view, int position) {

        ClientView item = mAdapter.getItem(position);
        // A null item, such as from a position the adapter cannot resolve, makes the tap do
        // nothing.
        if (item != null) {
            switch (operateType) {
                case 1:
                    ClientPath.showClientTable(getActivity(), item.getId(), getViewLocation(view));
                    break;
                case 17:
                    LinkmanPath.showLinkmanInputNew(getActivity(), item.getId());
                    // Finishing here closes the client list once the chosen client has been handed
                    // to the new form, so the list does not remain beneath it.
                    getActivity().finish();
                    break;
                case 18:
                    ReservationPath.showReservationInputNew(getActivity(), item.getId(), "",
                            new Date(), EnumManage.NegotiationFrom.business);
                    getActivity().finish();
                    break;
                case 19:
                    NegotiationPath.showNegotiationInputNew(getActivity(), item.getId(),
                            "", EnumManage.NegotiationFrom.business);
                    getActivity().finish();
                    break;

            }
        }
    }


    private static final String FORM_SCREEN = "client_list_screen";

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, or start and end events
        // will not pair up.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }


    // 广播相关 start
    @Override
    protected boolean shouldRegisterListChangedReceiver() {
        return true;
    }

    @Override
    protected IntentFilter getListChangedIntentFilter() {
        // Only this one action is registered, but onListChange still checks the action before
        // reading extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralleria.app.FORM_CLIENT");
        return filter;
    }

    @Override
    protected void onListChange(Context context, Intent intent) {

        if ("com.ralleria.app.FORM_CLIENT".equals(intent.getAction())) {
            int what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);

            // A refresh happens only when what is 1 and type is 1, 2 or 3. Missing extras default
            // to 0 and are ignored. For example, what=1 with type=2 reloads the list, while what=1
            // with type=4 does nothing.
            if (what == 1) {
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                        refresh();
                        break;
                }
            }
        }
    }
}
