/*
 * Hosts one input fragment chosen at launch. init reads a page value and an operation type from
 * the launching intent and resolves the page through InputPage. It then titles the action bar from
 * that page, instantiates the page's fragment class, and places the fragment in the container with
 * the optional argument bundle. The created fragment is kept in a weak reference so that
 * onBackPressed can let it handle back first. Callers must set BUNDLE_KEY_PAGE to a value
 * InputPage recognises, or init throws.
 */
package com.ralleria.app.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.path.model.InputPage;

import java.lang.ref.WeakReference;

/**
 * 通用添加信息的界面容器，展示一个Fragment界面，负责构建对应的Fragment子类。
 * <br/>该界面可以动态生成，因此需要外部在启动的时候就配置好传入的Fragment由哪个类生成，并且可以传入一个参数Bundle
 */
public class InputActivity extends BaseActivity {

    private static final String TAG = InputActivity.class.getSimpleName();
    private static final String FRAGMENT_TAG = "FLAG_TAG";


    /**
     * Intent extra key holding the int value passed to InputPage.getPageByValue; when the extra is
     * absent the value reads as 0.
     */
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    /**
     * 添加界面传递的参数的Key
     */
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";
    /**
     * Intent extra key for the operation; only the value 1, the same as OPERATE_UPDATE, switches
     * the title to the page's second title.
     */
    public static final String BUNDLE_KEY_TYPE = "BUNDLE_KEY_TYPE";

    public static final int OPERATE_NEW = 0;
    public static final int OPERATE_UPDATE = 1;

    private WeakReference<BaseFragment> mFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.v3_activity_input;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getBackButtonIcon() {
        return R.drawable.actionbar_close_icon;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_input;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        Intent data = getIntent();
        if (data == null) {
            throw new RuntimeException("you must provide a page info to display");
        }

        int pageValue = data.getIntExtra(BUNDLE_KEY_PAGE, 0);
        InputPage page = InputPage.getPageByValue(pageValue);
        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:" + pageValue);
        }

        int type = data.getIntExtra(BUNDLE_KEY_TYPE, 0);
        // Type 1 picks getTitle2; 0 (OPERATE_NEW or a missing extra) or any other value picks
        // getTitle1.
        setActionBarTitle(1 == type ? page.getTitle2() : page.getTitle1());

        try {
            // The page class needs an accessible no-argument constructor and must be a
            // BaseFragment subclass; otherwise the catch below rethrows as
            // IllegalArgumentException carrying the page value.
            BaseFragment fragment = (BaseFragment) page.getClz().newInstance();
            Bundle args = data.getBundleExtra(BUNDLE_KEY_ARGS);
            if (args != null) {
                fragment.setArguments(args);
            }

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            mFragment = new WeakReference<>(fragment);
            trans.replace(R.id.container, fragment, FRAGMENT_TAG);
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("generate fragment error. by value:" + pageValue);
        }
    }

    @Override
    public void onBackPressed() {
        // Falls through to the default back handling when no fragment was created, the reference
        // has been cleared, or the fragment's onBackPressed returns false; true means the fragment
        // consumed the press.
        if (mFragment == null || mFragment.get() == null || !mFragment.get().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
