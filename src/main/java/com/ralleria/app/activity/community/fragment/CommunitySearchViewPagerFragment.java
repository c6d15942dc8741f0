/*
 * Hosts the community search tabs in a view pager built from CommunitySearchTabPagerAdapter and
 * adds an options menu. Its new item opens the community input screen, while other menu items are
 * passed to the superclass.
 */
package com.ralleria.app.activity.community.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.community.adapter.CommunitySearchTabPagerAdapter;
import com.ralleria.app.path.CommunityPath;

/**
 * 搜索视图容器
 */
public class CommunitySearchViewPagerFragment extends BaseViewPagerFragment<CommunitySearchTabPagerAdapter> {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Android calls onCreateOptionsMenu for a fragment only after setHasOptionsMenu(true), so
        // without this the add menu never appears.
        setHasOptionsMenu(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CommunitySearchTabPagerAdapter getTabPagerAdapter() {
        // Uses the child fragment manager because the tab pages are fragments nested inside this
        // one.
        return new CommunitySearchTabPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //设置主菜单的选单

        inflater.inflate(R.menu.form_add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isActionDone = true;
        switch (item.getItemId()) {
            case R.id.main_menu_new:
                CommunityPath.showCommunityInputNew(getActivity());
                break;
            default:
                isActionDone = super.onOptionsItemSelected(item);
                break;

        }
        // True for the new item, otherwise whatever the superclass returned for that item.
        return isActionDone;
    }
}
