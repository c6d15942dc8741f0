package com.ralleria.app.activity;

import android.support.v4.app.Fragment;

import com.ralleria.app.R;
import com.ralleria.app.activity.active.fragment.ActiveViewPagerFragment;
import com.ralleria.app.activity.chart.fragment.ChartFragment;
import com.ralleria.app.activity.working.fragment.WorkingViewPagerFragment;
import com.ralleria.app.activity.workspace.fragment.CalendarFragment;

/**
 * 主界面底部Tab <br/>
 * The third tab (index 2) only holds the place of the quick-option button that MainActivity lays
 * over it; its indicator is hidden and the tab host never switches to it.
 */
public enum MainTab {

	WORKSPACE(0, R.string.main_tab_name_workspace, R.drawable.tab_icon_workspace, CalendarFragment.class),
	WORKING(1, R.string.tab_name_working, R.drawable.tab_icon_working, WorkingViewPagerFragment.class),
	QUICK(2, R.string.main_tab_name_quick, R.drawable.tab_icon_quick, Fragment.class),
	ACTIVE(3, R.string.main_tab_name_active, R.drawable.tab_icon_active, ActiveViewPagerFragment.class),
	CHART(4, R.string.main_tab_name_chart, R.drawable.tab_icon_chart, ChartFragment.class);

	private final int idx;
	private final int resName;
	private final int resIcon;
	private final Class<?> clz;

	MainTab(int idx, int resName, int resIcon, Class<?> clz) {
		this.idx = idx;
		this.resName = resName;
		this.resIcon = resIcon;
		this.clz = clz;
	}

	public int getIdx() {
		return idx;
	}

	public int getResName() {
		return resName;
	}

	public int getResIcon() {
		return resIcon;
	}

	public Class<?> getClz() {
		return clz;
	}
}
