/*
 * Hosts the contract tabs in a view pager, giving the base fragment a ContractTabPagerAdapter
 * built on the child fragment manager, so the tab fragments are nested inside this one.
 */
package com.ralleria.app.activity.contract.fragment;

import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.contract.adapter.ContractTabPagerAdapter;

public class ContractViewPagerFragment extends BaseViewPagerFragment<ContractTabPagerAdapter> {

    public ContractViewPagerFragment() {
    }

    @Override
    public ContractTabPagerAdapter getTabPagerAdapter() {
        return new ContractTabPagerAdapter(getChildFragmentManager());
    }

}
