/*
 * Shows a searchable, paged list of contracts with dividers. Each page is requested from
 * ContractApi and parsed into a ContractViewList for ContractAdapter. Tapping an item depends on
 * operateType: it either opens the contract table, or opens a single or batch proceeds-plan input
 * for that contract and closes the current activity. The fragment also registers for FORM_CONTRACT
 * broadcasts and refreshes when a contract form reports a change.
 */
package com.ralleria.app.activity.contract.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.contract.adapter.ContractAdapter;
import com.ralleria.app.api.remote.ContractApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.ContractViewList;
import com.ralleria.app.model.entity.view.ContractView;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.umeng.analytics.MobclickAgent;

public class ContractListFragment extends BaseRecycleViewFragment<ContractViewList, ContractView> {

    private static final String FORM_SCREEN = "contract_list_screen";

    protected static final String TAG = ContractListFragment.class.getSimpleName();
    /**
     * Prefix given to the base class for caching list pages.
     */
    private static final String CACHE_KEY_PREFIX = "contract_list_";

    @Override
    protected boolean showSearchBar() {
        return true;
    }

    @Override
    protected RecycleBaseAdapter<ContractView> getListAdapter() {
        return new ContractAdapter(getActivity());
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
    protected ContractViewList parseList(String json) throws Exception {
        return ContractViewList.parse(json);
    }

    @Override
    protected void sendRequestData() {
        // Sends the base class's filter state (dataType, current page, keyId, property and
        // keyword), so searching and paging both go through this request.
        ContractApi.getContractList(dataType, mCurrentPage, keyId, property, keyword, mHandler);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item, or an operateType other than 1, 22 or 23, does nothing.
        ContractView contract = mAdapter.getItem(position);
        if (contract != null) {
            switch (operateType) {
                case 1: //默认的列表形式
                    ContractPath.showContractTable(getActivity(), contract.getId(), getViewLocation(view));
                    break;

                case 22: //合同录入回款计划界面
                    ProceedsPlanPath.showProceedsPlanInputPlanNew(getActivity(), contract.getId());
                    getActivity().finish();
                    break;

                case 23: //合同批量录入回款计划界面
                    ProceedsPlanPath.showProceedsPlanMutilInput(getActivity(), contract.getId());
                    getActivity().finish();
                    break;

                default:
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
        // Only the action sent by ContractInputFragment after a save is registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_CONTRACT");
        return intentFilter;
    }

    @Override
    protected void onListChange(Context context, Intent intent) {
        if("com.ralleria.app.FORM_CONTRACT".equals(intent.getAction())){
            // Missing extras default to 0, which matches no case, so such a broadcast is ignored.
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);

            // Only what 6 with type 1, 2 or 3 triggers refresh. ContractInputFragment sends 6 with
            // type 1 after adding and type 2 after editing.
            if(msg_what == 6){
                switch(msg_type){
                    case 1: //新增
                    case 2: //修改
                    case 3:
                        refresh();
                        break;
                }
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
