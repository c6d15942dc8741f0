/*
 * Hosts the community list tabs in a view pager, supplying a CommunityTabPagerAdapter built on
 * this fragment's child fragment manager.
 */
package com.ralleria.app.activity.community.fragment;

import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.community.adapter.CommunityTabPagerAdapter;

/**
 * 列表视图容器
 */
public class CommunityViewPagerFragment extends BaseViewPagerFragment<CommunityTabPagerAdapter> {

    @Override
    public CommunityTabPagerAdapter getTabPagerAdapter() {
        return new CommunityTabPagerAdapter(getChildFragmentManager());
    }
}
