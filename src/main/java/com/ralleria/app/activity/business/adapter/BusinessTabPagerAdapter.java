/*
 * Pager adapter with one page per `BusinessTab` constant. Titles come from each tab's string
 * resource, and a title id of 0 gives an empty title. `createItem` builds the tab's fragment class
 * by reflection and passes that tab's display settings to it in a `Bundle`.
 */
package com.ralleria.app.activity.business.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.business.BusinessTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

public final class BusinessTabPagerAdapter extends BaseViewPagerAdapter {
	
	public BusinessTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		// The page count always equals the number of tab constants.
		return BusinessTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		BusinessTab tab = BusinessTab.getTabByIdx(position);
		// An unknown index gives null, which falls through to an empty title.
		int idx = tab != null ? tab.getTitle() : 0;
		return idx != 0 ? AppContext.string(idx) : "";
	}
	
	@Override
	protected Fragment createItem(int position) {
		// Wraps the index, for example with 4 tabs position 5 maps to tab 1.
		position = position % getCount();
		BusinessTab[] hotTabs = BusinessTab.values();
		Fragment fragment = null;
		try {
			// Needs an accessible no-argument constructor; if instantiation fails, the trace is
			// printed and null is returned.
			fragment = (Fragment) hotTabs[position].getClz().newInstance();
			Bundle localBundle = new Bundle();
			localBundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", hotTabs[position].getCatalog());
			localBundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", hotTabs[position].getOperateType());
			localBundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", hotTabs[position].getProperty());
			localBundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", hotTabs[position].getKeyword());
			// A hint id above 0 is resolved to text, otherwise an empty string is passed.
			localBundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", hotTabs[position].getSearchHintText() > 0 ? AppContext.string(hotTabs[position].getSearchHintText()) : "");
			fragment.setArguments(localBundle);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fragment;
	}
	
}
