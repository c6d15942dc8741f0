/*
 * Supplies the pages of the community search tab strip: the count and titles come from the
 * CommunitySearchTab constants, and each page is a fragment built by reflection from its
 * constant's class, with that constant's catalog, operate type, property, keyword and search hint
 * passed as arguments.
 */
package com.ralleria.app.activity.community.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.community.CommunitySearchTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

/**
 * One searchable page per CommunitySearchTab constant, in declaration order.
 */
public final class CommunitySearchTabPagerAdapter extends BaseViewPagerAdapter {

	public CommunitySearchTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		return CommunitySearchTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// A position with no tab, or a tab whose title id is 0, gets an empty title.
		CommunitySearchTab tab = CommunitySearchTab.getTabByIdx(position);
		int title = tab != null ? tab.getTitle() : 0;
		return title != 0 ? AppContext.string(title) : "";
	}

	@Override
	protected Fragment createItem(int position) {
		// Wraps the position into the tab range; with three tabs, position 4 maps to tab 1.
		position = position % getCount();
		CommunitySearchTab[] tabs = CommunitySearchTab.values();
		Fragment fragment = null;
		try {
			// The tab's class needs a public no-argument constructor, and null is returned if
			// either reflection exception below is caught.
			fragment = (Fragment) tabs[position].getClz().newInstance();
			Bundle args = new Bundle();
			args.putInt("BUNDLE_KEY_DISPLAY_TYPE", tabs[position].getCatalog());
			args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", tabs[position].getOperateType());
			args.putString("BUNDLE_KEY_DISPLAY_PROPERTY", tabs[position].getProperty());
			args.putString("BUNDLE_KEY_DISPLAY_KEYWORD", tabs[position].getKeyword());
			// A hint id of 0 or less means no hint, so an empty string is passed.
			args.putString("BUNDLE_KEY_SEARCHHINTTEXT", tabs[position].getSearchHintText() > 0 ? AppContext.string(tabs[position].getSearchHintText()) : "");
			fragment.setArguments(args);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fragment;
	}
}
