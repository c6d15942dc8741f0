/*
 * Abstract ViewPager adapter base that only passes the FragmentManager to
 * CacheFragmentStatePagerAdapter.
 */
package com.ralleria.app.base.v2;

import android.support.v4.app.FragmentManager;

import com.ralleria.app.ui.widget.CacheFragmentStatePagerAdapter;

public abstract class BaseViewPagerAdapter extends CacheFragmentStatePagerAdapter {

    public BaseViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

}
