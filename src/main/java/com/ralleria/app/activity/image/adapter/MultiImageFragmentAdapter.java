/*
 * Pager adapter that gives each image path its own ImageFragment page and titles pages by
 * position, e.g. "3 / 5" for position 2 of five paths. A null list is replaced by an empty one, so
 * the pager then has no pages. As a state pager adapter it can drop page fragments and keep only
 * their saved state.
 */
package com.ralleria.app.activity.image.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralleria.app.activity.image.fragment.ImageFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class MultiImageFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private Activity     mContext;
    private ArrayList<String>      paths;

    public MultiImageFragmentAdapter(FragmentManager fm, Activity context, ArrayList<String> paths) {
        super(fm);
        this.mContext = context;
        this.paths = paths;
        if(this.paths == null){
            this.paths =  new ArrayList<>();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int index = position + 1;
        return index + " / " + paths.size();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = ImageFragment.newInstance(paths.get(i));
        fragment.getId();
        fragment = ImageFragment.newInstance(paths.get(i));
        return fragment;
    }

    @Override
    public int getIconResId(int index) {
        // No icon is supplied for any page.
        return 0;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

}
