package com.ralleria.app.activity.active.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.active.ActiveTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

/**
 * One page per ActiveTab constant, in declaration order.
 */
public final class ActiveTabPagerAdapter extends BaseViewPagerAdapter {

	public ActiveTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		return ActiveTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		ActiveTab tab = ActiveTab.getTabByIdx(position);
		// A title of 0 means no string resource, so the page title is empty.
		int title = tab != null ? tab.getTitle() : 0;
		return title != 0 ? AppContext.string(title) : "";
	}

	@Override
	protected Fragment createItem(int position) {
		// Wraps the position into the tab range; with three tabs, position 4 maps to tab 1.
		position = position % getCount();
		ActiveTab[] tabs = ActiveTab.values();
		Fragment fragment = null;
		try {
			// The tab's class is built reflectively, so it needs a public no-argument constructor.
			fragment = (Fragment) tabs[position].getClz().newInstance();
			// Only catalog and operate type are passed; the active list has no search bar.
			Bundle args = new Bundle();
			args.putInt("BUNDLE_KEY_DISPLAY_TYPE", tabs[position].getCatalog());
			args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", tabs[position].getOperateType());
			fragment.setArguments(args);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Null when instantiation throws.
		return fragment;
	}
}
