/*
 * Pager fragment for the searchable working tabs; it supplies a WorkingSearchTabPagerAdapter built
 * on the child fragment manager, so the page fragments are nested inside this fragment.
 */
package com.ralleria.app.activity.working.fragment;

import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.working.adapter.WorkingSearchTabPagerAdapter;

public class WorkingSearchViewPagerFragment extends BaseViewPagerFragment<WorkingSearchTabPagerAdapter> {

	@Override
	public WorkingSearchTabPagerAdapter getTabPagerAdapter() {
		return new WorkingSearchTabPagerAdapter(getChildFragmentManager());
	}
}
