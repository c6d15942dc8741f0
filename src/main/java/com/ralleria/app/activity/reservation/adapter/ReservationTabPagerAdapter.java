/*
 * Supplies one pager page for each ReservationTab constant. The page count is the number of
 * constants, and each title comes from its tab's string resource. Pages are built by reflection
 * from each tab's fragment class, with the catalog, operate type, property, keyword and search
 * hint passed in the argument bundle.
 */
package com.ralleria.app.activity.reservation.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralleria.app.AppContext;
import com.ralleria.app.activity.reservation.ReservationTab;
import com.ralleria.app.base.v2.BaseViewPagerAdapter;

/**
 * 约访各个Tab页Adapter 
 * 
 */
public final class ReservationTabPagerAdapter extends BaseViewPagerAdapter {
	
	public ReservationTabPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }
	
	@Override
    public final int getCount()
    {
        return ReservationTab.values().length;
    }
	
	@Override
    public final CharSequence getPageTitle (int i)
    {
        ReservationTab tab = ReservationTab.getTabByIdx (i);

        CharSequence titleString = "";

        // An index with no tab, or a tab whose title id is 0, gives an empty title.
        if (tab != null)
        {
            int title = tab.getTitle ();
            if (title != 0)
            {
            	titleString = AppContext.string (title);
            }
        }

        return titleString;
    }
	
	@Override
    protected Fragment createItem (final int i)
    {
        // Wraps the index into range: with 3 tabs, index 4 gives page 1.
        int pos = i % getCount ();

        final ReservationTab[] ts = ReservationTab.values ();
        
        Fragment fragment = null;

        try
        {
            // Needs a public no-argument constructor on the tab's class. If instantiation fails,
            // the stack trace is printed and null is returned.
            fragment = (Fragment)ts[pos].getClz().newInstance ();
            final Bundle args = new Bundle();
            args.putInt("BUNDLE_KEY_DISPLAY_TYPE", ts[pos].getCatalog());
            args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", ts[pos].getOperateType());
            args.putString("BUNDLE_KEY_DISPLAY_PROPERTY", ts[pos].getProperty());
            args.putString("BUNDLE_KEY_DISPLAY_KEYWORD", ts[pos].getKeyword());
            // A hint id of 0 or less is treated as absent and stored as an empty string.
            args.putString("BUNDLE_KEY_SEARCHHINTTEXT", ts[pos].getSearchHintText() > 0 ? AppContext.string(ts[pos].getSearchHintText()) : "");
            fragment.setArguments (args);
        }
        catch (final InstantiationException e)
        {
            e.printStackTrace ();
        }
        catch (final IllegalAccessException e)
        {
            e.printStackTrace ();
        }

        return fragment;
    }
}
