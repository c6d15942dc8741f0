/*
 * Shows a searchable list of negotiation records with dividers, and decides what tapping a row
 * does. The base fragment drives loading: it calls sendRequestData, which passes the filter fields
 * declared outside this class, the current page and mHandler to NegotiationApi. parseList then
 * turns the returned JSON into a NegotiationViewList, and cached copies are keyed under
 * CACHE_KEY_PREFIX. A broadcast receiver registered through the base class calls onListChange,
 * which reloads the list when a negotiation form reports a matching change. onResume and onPause
 * bracket the page with Umeng analytics calls.
 */
package com.ralleria.app.activity.negotiation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.negotiation.adapter.NegotiationAdapter;
import com.ralleria.app.api.remote.NegotiationApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.NegotiationViewList;
import com.ralleria.app.model.entity.view.NegotiationView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.NegotiationPath;
import com.umeng.analytics.MobclickAgent;

public class NegotiationListFragment extends BaseRecycleViewFragment<NegotiationViewList, NegotiationView> {

    protected static final String TAG = "NegotiationListFragment";

    public static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";

    private static final String CACHE_KEY_PREFIX = "negotiation_list_";

    @Override
    protected boolean showSearchBar() {
        return true;
    }

    @Override
    protected RecycleBaseAdapter<NegotiationView> getListAdapter() {
        return new NegotiationAdapter(getActivity());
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
    protected NegotiationViewList parseList(String json) throws Exception {
        return NegotiationViewList.parse(json);
    }

    @Override
    protected void sendRequestData() {
        NegotiationApi.getNegotiationList(dataType, mCurrentPage, keyId, property, keyword, startTime, endTime,
                mHandler);
    }

    /**
     * What a tap does depends on operateType. A value of 1 opens the detail screen from the tapped
     * view's location. A value of 2 returns the NegotiationView to the calling activity under
     * BUNDLE_KEY_RESULT and closes this one. A value of 20 opens a new business entry for that
     * negotiation and closes this screen. Any other value, or a null item, does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        NegotiationView negotiation = mAdapter.getItem(position);
        if (negotiation != null) {
            switch (operateType) {
                case 1:
                    NegotiationPath.showNegotiationDetail(getActivity(), negotiation.getId(), getViewLocation(view));
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_KEY_RESULT, negotiation);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                case 20:
                    BusinessPath.showBusinessInputNew(getActivity(), negotiation.getId());
                    getActivity().finish();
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
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_NEGOTIATION");
        return intentFilter;
    }

    /**
     * Refreshes only when the broadcast carries what-code 4 with a form type of 1, 2 or 3. Missing
     * extras default to 0, so they never trigger a refresh. For example, what 4 with type 2
     * reloads the list, while what 4 with type 5 is ignored.
     */
    @Override
    protected void onListChange(Context context, Intent intent) {
        if ("com.ralleria.app.FORM_NEGOTIATION".equals(intent.getAction())) {
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);

            if (msg_what == 4) {
                switch (msg_type) {
                    case 1:
                    case 2:
                    case 3:
                        refresh();
                        break;
                }
            }
        }
    }


    private static final String FORM_SCREEN = "negotiation_list_screen";

    /**
     * Page start is recorded under FORM_SCREEN after the base resume, and onPause ends the same
     * page name, so the two names must stay matched.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
