/*
 * Supplies one fragment page per ContractTab constant to a view pager. Each page's title and
 * fragment arguments come from that tab.
 */
package com.ralleria.app.activity.contract.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.contract.ContractTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

public final class ContractTabPagerAdapter extends BaseViewPagerAdapter {

	public ContractTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public final int getCount() {
		// The page count always equals the number of ContractTab constants.
		return ContractTab.values().length;
	}

	public final CharSequence getPageTitle(int position) {
		ContractTab mTabView = ContractTab.getTabByIdx(position);
		// A missing tab or a zero title resource id yields an empty title.
		int title = mTabView != null ? mTabView.getTitle() : 0;
		return title != 0 ? AppContext.string(title) : "";
	}

	protected Fragment createItem(int position) {
		Fragment tClass = null;
		// Wraps the position into range. With three tabs, position 4 becomes tab 1.
		position = position % this.getCount();
		ContractTab[] tabs = ContractTab.values();
		try {
			// Reflection needs the tab's class to have an accessible no-argument constructor. If
			// creation fails, the stack trace is printed and null is returned.
			tClass = (Fragment) tabs[position].getClz().newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_KEY_DISPLAY_TYPE", tabs[position].getCatalog());
			bundle.putInt("BUNDLE_KEY_DISPLAY_OPERATE", tabs[position].getOperateType());
			bundle.putString("BUNDLE_KEY_DISPLAY_PROPERTY", tabs[position].getProperty());
			bundle.putString("BUNDLE_KEY_DISPLAY_KEYWORD", tabs[position].getKeyword());
			// A search hint id of zero or below gives an empty hint string.
			bundle.putString("BUNDLE_KEY_SEARCHHINTTEXT", tabs[position].getSearchHintText() > 0 ? AppContext.string(tabs[position].getSearchHintText()) : "");
			tClass.setArguments(bundle);
			return tClass;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}
}
