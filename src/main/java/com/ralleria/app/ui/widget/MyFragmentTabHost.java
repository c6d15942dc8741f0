package com.ralleria.app.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentTabHost whose tab carrying the "no change" tag is never selected: tapping it leaves the
 * current tab (and its fragment) in place. The main screen uses that slot for an overlaid button.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    private final List<String> mTags = new ArrayList<>();
    private String mNoTabChangedTag;

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoTabChangedTag(String tag) {
        mNoTabChangedTag = tag;
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        // Recorded first: adding the first tab selects it from inside super.addTab.
        mTags.add(tabSpec.getTag());
        super.addTab(tabSpec);
    }

    @Override
    public void setCurrentTab(int index) {
        if (index >= 0 && index < mTags.size() && mTags.get(index) != null
                && mTags.get(index).equals(mNoTabChangedTag)) {
            return;
        }
        super.setCurrentTab(index);
    }
}
