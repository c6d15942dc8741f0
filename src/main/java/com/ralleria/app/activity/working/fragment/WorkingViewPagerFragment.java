/*
 * Pager fragment for the plain working tabs, backed by a WorkingTabPagerAdapter on the child
 * fragment manager, so its pages live as nested fragments.
 */
package com.ralleria.app.activity.working.fragment;

import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.working.adapter.WorkingTabPagerAdapter;

public class WorkingViewPagerFragment extends BaseViewPagerFragment<WorkingTabPagerAdapter> {

	@Override
	public WorkingTabPagerAdapter getTabPagerAdapter() {
		return new WorkingTabPagerAdapter(getChildFragmentManager());
	}
}
