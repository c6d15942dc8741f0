/*
 * Resolves an int extra to a SimpleBackPage and uses the page title as the action-bar title. It
 * builds that page's fragment reflectively with the optional argument bundle and puts it in
 * R.id.container under a fixed tag. Back presses are offered to that fragment first when it is a
 * BaseFragment.
 */
package com.ralleria.app.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.path.model.SimpleBackPage;

import java.lang.ref.WeakReference;

/**
 * 通用界面容器：带返回按钮的标题栏加 {@link SimpleBackPage} 指定的 Fragment。
 * <br/>Extras: BUNDLE_KEY_PAGE (int, the page value) and optional BUNDLE_KEY_ARGS (the fragment's
 * arguments). Below the page sits R.id.emoji_container for pages that add an emoji input there.
 */
public class SimpleBackActivity extends BaseSwipeBackLayoutActivity {

    private static final String FRAGMENT_TAG = "FLAG_TAG";
    private static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    private static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";

    /**
     * Weak, because the fragment manager owns the fragment.
     */
    private WeakReference<Fragment> mFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_activity_simple_back;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        Intent data = getIntent();
        // A missing extra reads as 0 and goes through the same lookup. An unknown value stops
        // start-up with an exception rather than showing an empty screen.
        int pageValue = data.getIntExtra(BUNDLE_KEY_PAGE, 0);
        SimpleBackPage page = SimpleBackPage.getPageByValue(pageValue);
        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:" + pageValue);
        }
        setActionBarTitle(page.getTitle());

        Fragment fragment;
        try {
            // The page's class needs a public no-argument constructor, and any failure is rethrown
            // together with the page value.
            fragment = (Fragment) page.getClz().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("generate fragment error. by value:" + pageValue, e);
        }
        Bundle args = data.getBundleExtra(BUNDLE_KEY_ARGS);
        if (args != null) {
            fragment.setArguments(args);
        }
        mFragment = new WeakReference<>(fragment);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment, FRAGMENT_TAG);
        trans.commit();
    }

    @Override
    public void onBackPressed() {
        // The page fragment gets the first chance to handle back. When it returns false, is gone,
        // or is not a BaseFragment, the default handling runs.
        Fragment fragment = mFragment != null ? mFragment.get() : null;
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
