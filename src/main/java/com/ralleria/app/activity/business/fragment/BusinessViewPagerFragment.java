/*
 * Supplies the business tab adapter to the generic view-pager fragment, built on the child
 * fragment manager so its pages are nested in this fragment.
 */
package com.ralleria.app.activity.business.fragment;

import com.ralleria.app.activity.business.adapter.BusinessTabPagerAdapter;
import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;

public class BusinessViewPagerFragment extends BaseViewPagerFragment<BusinessTabPagerAdapter> {

	@Override
	public BusinessTabPagerAdapter getTabPagerAdapter() {
		return new BusinessTabPagerAdapter(this.getChildFragmentManager());
	}

}
