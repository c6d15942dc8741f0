/*
 * Shows the about screen. The overrides supply the layout, title and back button, and init fills
 * the version line from the installed package. The resume and pause hooks report the page to Umeng
 * analytics under one fixed page name.
 */
package com.ralleria.app.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.BaseSwipeBackLayoutActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于: the app's logo, name, installed version and a short description.
 */
public class AboutActivity extends BaseSwipeBackLayoutActivity {

    private static final String ABOUT_SCREEN = "AboutScreen";

    @Override
    protected int getLayoutId() {
        return R.layout.v3_activity_about;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.about_title;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // After the base setup, the version TextView is filled from the current_version format
        // string, with the package's versionName as its argument.
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.current_version, AppContext.instance().getPackageInfo().versionName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls use the same page name, so each page opened here is closed by
        // onPause.
        MobclickAgent.onPageStart(ABOUT_SCREEN);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ABOUT_SCREEN);
        MobclickAgent.onPause(this);
    }
}
