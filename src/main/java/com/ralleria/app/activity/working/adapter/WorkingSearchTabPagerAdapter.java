/*
 * Supplies one page per WorkingSearchTab constant to a view pager: titles come from the tab's
 * string resource, and each page is a new fragment of the tab's class given the tab's settings as
 * arguments.
 */
package com.ralleria.app.activity.working.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.working.WorkingSearchTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

public final class WorkingSearchTabPagerAdapter extends BaseViewPagerAdapter {
	
	public WorkingSearchTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		return WorkingSearchTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		int title = 0;
		CharSequence pageTitle = "";
		WorkingSearchTab sc = WorkingSearchTab.getTabByIdx(position);
		if (sc != null) {
			title = sc.getTitle();
		}
		// A title id of 0 means no resource, and the page title stays empty.
		if (title != 0) pageTitle = AppContext.string(title);
		return pageTitle;
	}

	@Override
	protected Fragment createItem(int position) {
		// Wraps the position into range; with four tabs, position 5 becomes 1, which is
		// CONTRACT_BALANCE.
		position = position % getCount();
		
		Fragment frag = null;
		try {
			WorkingSearchTab[] types = WorkingSearchTab.values();
			// Reflection needs a public no-argument constructor on the fragment class; if it
			// fails, the trace is printed and null is returned.
			frag = (Fragment)types[position].getClz().newInstance();
			Bundle data = new Bundle();
			data.putInt("BUNDLE_KEY_DISPLAY_TYPE", types[position].getCatalog());
			data.putInt("BUNDLE_KEY_DISPLAY_OPERATE", types[position].getOperateType());
			data.putString("BUNDLE_KEY_DISPLAY_PROPERTY", types[position].getProperty());
			data.putString("BUNDLE_KEY_DISPLAY_KEYWORD", types[position].getKeyword());
			// A hint resource id of 0 or less is passed as an empty string instead of being looked
			// up.
			data.putString("BUNDLE_KEY_SEARCHHINTTEXT", types[position].getSearchHintText() > 0 ? AppContext.string(types[position].getSearchHintText()) : "");
			frag.setArguments(data);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return frag;
	}
}
