/*
 * Provides the reservation tab pager: the base pager fragment gets its adapter here, built on the
 * child fragment manager so the tab pages are nested fragments.
 */
package com.ralleria.app.activity.reservation.fragment;

import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.reservation.adapter.ReservationTabPagerAdapter;

/**
 * 功    能： 委派单ViewPager Fragment
 */
public class ReservationViewPagerFragment extends BaseViewPagerFragment<ReservationTabPagerAdapter> {

    @Override
    public ReservationTabPagerAdapter getTabPagerAdapter() {
        return new ReservationTabPagerAdapter(getChildFragmentManager());
    }
}
