package com.ralleria.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralleria.app.base.v2.BaseViewPagerAdapter;

/**
 * ViewPager Fragment 接口类
 */
public interface IPagerFragment {
	/**
	 * 获得ViewPager 
	 * 
	 * @return
	 */
	public ViewPager getViewPager();
	
	/**
	 * 获得ViewPager Adapter
	 * 
	 * @return
	 */
	public BaseViewPagerAdapter getPagerAdapter();
	
	/**
	 * 获得当前的 FragmentID
	 * 
	 * @return
	 */
	public int getCurrentItem();
	
	/**
	 * 获得当前的 Fragment
	 * 
	 * @return
	 */
	public Fragment getCurrentFragment();
}
