/*
 * Works like the search adapter but is driven by WorkingTab, passing only the catalog and operate
 * type to each page fragment.
 */
package com.ralleria.app.activity.working.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.working.WorkingTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

public final class WorkingTabPagerAdapter extends BaseViewPagerAdapter {
	
	public WorkingTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		return WorkingTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		int title = 0;
		CharSequence pageTitle = "";
		// The position is not wrapped here; any index outside 0 to 3 gets BUSINESS_NOW's title
		// through the fallback.
		WorkingTab sc = WorkingTab.getTabByIdx(position);
		if (sc != null) {
			title = sc.getTitle();
		}
		if (title != 0) pageTitle = AppContext.string(title);
		return pageTitle;
	}

	@Override
	protected Fragment createItem(int position) {
		// Keeps the position within values(); for example 6 with four tabs gives 2, which is
		// PROCEEDSPLAN_INVOICE.
		position = position % getCount();
		
		Fragment frag = null;
		try {
			WorkingTab[] types = WorkingTab.values();
			// Created by reflection, so the class needs a public no-argument constructor; on
			// failure the trace is printed and null is returned.
			frag = (Fragment)types[position].getClz().newInstance();
			Bundle data = new Bundle();
			data.putInt("BUNDLE_KEY_DISPLAY_TYPE", types[position].getCatalog());
			data.putInt("BUNDLE_KEY_DISPLAY_OPERATE", types[position].getOperateType());
			frag.setArguments(data);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return frag;
	}
}
