/*
 * Builds the tab pager adapter for the activity screens on the child fragment manager, so each
 * tab's fragment is nested inside this fragment.
 */
package com.ralleria.app.activity.active.fragment;

import com.ralleria.app.activity.active.adapter.ActiveTabPagerAdapter;
import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;

public class ActiveViewPagerFragment extends BaseViewPagerFragment<ActiveTabPagerAdapter> {

    @Override
    public ActiveTabPagerAdapter getTabPagerAdapter() {
        return new ActiveTabPagerAdapter(getChildFragmentManager());
    }

}
