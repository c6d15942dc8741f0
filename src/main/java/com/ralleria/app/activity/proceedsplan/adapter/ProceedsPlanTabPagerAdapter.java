/*
 * Supplies one fragment page per ProceedsPlanTab constant, titled from the tab's string resource.
 * Each page's fragment is built by reflection from the tab's class and receives the tab's catalog,
 * operate type, property, keyword and search hint as arguments.
 */
package com.ralleria.app.activity.proceedsplan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.proceedsplan.ProceedsPlanTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

public final class ProceedsPlanTabPagerAdapter extends BaseViewPagerAdapter {

	public ProceedsPlanTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
	
	@Override
	public final int getCount() {
		return ProceedsPlanTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
        ProceedsPlanTab tab = ProceedsPlanTab.getTabByIdx(position);
        // A missing tab or a zero title id gives an empty page title instead of a resource lookup.
        int strId = tab != null? tab.getTitle() : 0;
		return strId != 0 ? AppContext.string(strId) : "";
	}

    @Override
    protected Fragment createItem(int position) {
        Fragment newFragment = null;
		try {
			// The position wraps over the tab count; for example, position 4 with 3 tabs uses tab
			// 1.
			int pagerPosition = position % getCount();
			ProceedsPlanTab[] tabs = ProceedsPlanTab.values();
			// newInstance needs an accessible no-argument constructor. If it fails, the stack
			// trace is printed and null is returned.
			newFragment = (Fragment) tabs[pagerPosition].getClz().newInstance();
			Bundle args = new Bundle();
			args.putInt("BUNDLE_KEY_DISPLAY_TYPE", tabs[pagerPosition].getCatalog());
			args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", tabs[pagerPosition].getOperateType());
			args.putString("BUNDLE_KEY_DISPLAY_PROPERTY", tabs[pagerPosition].getProperty());
			args.putString("BUNDLE_KEY_DISPLAY_KEYWORD", tabs[pagerPosition].getKeyword());
            // A hint id of zero or less is stored as an empty string.
            args.putString("BUNDLE_KEY_SEARCHHINTTEXT", tabs[pagerPosition].getSearchHintText() > 0 ? AppContext.string(tabs[pagerPosition].getSearchHintText()) : "");
			newFragment.setArguments(args);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return newFragment;
    }
}
