/*
 * Builds a tab bar over a ViewPager from the adapter a subclass returns, all in onCreateView. It
 * picks fixed or scrollable tabs by page count, opens an optional start page from the arguments
 * and hides the bar when there is only one page. The view, pager and adapter fields are set only
 * there, so the IPagerFragment getters fall back to 0 or null before that.
 */
package com.ralleria.app.activity.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralleria.app.R;
import com.ralleria.app.activity.IPagerFragment;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;
import com.ralleria.app.base.v3.BaseFragment;

/**
 * 标签页容器：上方标签栏，下方 ViewPager。子类在 {@link #getTabPagerAdapter()} 中提供页面适配器
 * （用 getChildFragmentManager()），标签文字取自适配器的 getPageTitle。
 */
public abstract class BaseViewPagerFragment<T extends BaseViewPagerAdapter> extends BaseFragment implements IPagerFragment {

    /** More tabs than this scroll instead of sharing the width. */
    private static final int MAX_FIXED_TABS = 4;

    protected T mTabsAdapter;
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    public abstract T getTabPagerAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_fragment_viewpager, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.ui_pager_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.ui_pager);
        mTabsAdapter = getTabPagerAdapter();
        mViewPager.setAdapter(mTabsAdapter);
        // Five pages give scrollable tabs, while four or fewer share the width.
        mTabLayout.setTabMode(mTabsAdapter.getCount() > MAX_FIXED_TABS ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // This is called after setAdapter so the tabs are built from the adapter's pages and
        // titles.
        mTabLayout.setupWithViewPager(mViewPager);
        // the page to open first, when the caller names one
        if (getArguments() != null) {
            // Arguments without this key open page 0.
            mViewPager.setCurrentItem(getArguments().getInt("BUNDLE_KEY_DISPLAY_INDEX", 0));
        }
        // a single page needs no tab bar
        mTabLayout.setVisibility(mTabsAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public BaseViewPagerAdapter getPagerAdapter() {
        return mTabsAdapter;
    }

    @Override
    public int getCurrentItem() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    public Fragment getCurrentFragment() {
        // Before onCreateView the adapter is still null, so this returns null without asking for a
        // page.
        return mTabsAdapter != null ? mTabsAdapter.getItemAt(getCurrentItem()) : null;
    }
}
