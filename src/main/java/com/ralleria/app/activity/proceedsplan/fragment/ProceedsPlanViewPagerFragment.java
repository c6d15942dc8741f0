/*
 * Gives BaseViewPagerFragment its payment-collection tab adapter, built on the child fragment
 * manager so the tab pages are nested inside this fragment.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.proceedsplan.adapter.ProceedsPlanTabPagerAdapter;

/***
 * @description: 收款计划ViewPager
 *
 */
public class ProceedsPlanViewPagerFragment extends BaseViewPagerFragment<ProceedsPlanTabPagerAdapter> {

    @Override
    public ProceedsPlanTabPagerAdapter getTabPagerAdapter() {
        return new ProceedsPlanTabPagerAdapter(getChildFragmentManager());
    }
}
