/*
 * Hosts one page fragment chosen by an int extra and built reflectively from the matching
 * DetailPage class. It adds bottom helper fragments according to the interfaces that page
 * implements, all in one committed transaction. The three bottom panel views found in init are the
 * shared state that the toggle methods, showPanel and onBackPressed read and switch, so init must
 * run before any of them. A back press goes first to an open emoji or voice panel, then to the
 * page fragment, then to the default handling.
 */
package com.ralleria.app.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.ToolbarEmojiFragmentControl;
import com.ralleria.app.activity.common.fragment.ToolbarFragment;
import com.ralleria.app.activity.common.fragment.ToolbarFragmentControl;
import com.ralleria.app.activity.common.fragment.ToolbarVoiceFragment;
import com.ralleria.app.activity.common.fragment.ToolbarVoiceFragmentControl;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.emoji.EmojiFragment;
import com.ralleria.app.path.model.DetailPage;

import java.lang.ref.WeakReference;

/**
 * 详情界面容器，展示 {@link DetailPage} 指定的 Fragment。
 * <br/>Extras: BUNDLE_KEY_PAGE (int, the page value) and optional BUNDLE_KEY_ARGS (the fragment's
 * arguments). A page fragment that implements ToolbarFragmentControl, ToolbarEmojiFragmentControl
 * or ToolbarVoiceFragmentControl gets a bottom action bar, an emoji input or a hold-to-talk bar;
 * only one of the three shows at a time.
 */
public class DetailActivity extends BaseSwipeBackLayoutActivity implements ToolbarEmojiVisiableControl,
        ToolbarVoiceVisiableControl {

    private static final String FRAGMENT_TAG = "FLAG_TAG";
    private static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    private static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";

    /**
     * Weak, because the fragment manager owns the fragment.
     */
    private WeakReference<Fragment> mFragment;
    /**
     * Set only when the page implements ToolbarEmojiFragmentControl and null otherwise, which
     * showPanel and onBackPressed check before calling it.
     */
    private EmojiFragment mEmojiFragment;

    private View mToolbarPanel;
    private View mEmojiPanel;
    private View mVoicePanel;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_activity_detail;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        Intent data = getIntent();
        // A missing extra reads as 0 and goes through the same lookup, and a value with no page
        // stops start-up with an exception instead of showing an empty screen.
        int pageValue = data.getIntExtra(BUNDLE_KEY_PAGE, 0);
        DetailPage page = DetailPage.getPageByValue(pageValue);
        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:" + pageValue);
        }
        setActionBarTitle(page.getTitle());

        // Only the toolbar panel's visibility is changed in init. The emoji and voice panels keep
        // what the layout gives them until showPanel runs.
        mToolbarPanel = findViewById(R.id.ui_detail_toolbar);
        mEmojiPanel = findViewById(R.id.emoji_container);
        mVoicePanel = findViewById(R.id.ui_detail_voice);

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

        // The commit below is asynchronous, so the helper fragments handed to the page have no
        // views yet when it gets them. ToolbarFragment keeps settings made before its view exists.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment, FRAGMENT_TAG);
        if (fragment instanceof ToolbarFragmentControl) {
            ToolbarFragment toolbar = new ToolbarFragment();
            trans.replace(R.id.ui_detail_toolbar, toolbar);
            ((ToolbarFragmentControl) fragment).setToolBarFragment(toolbar);
            mToolbarPanel.setVisibility(View.VISIBLE);
        }
        if (fragment instanceof ToolbarEmojiFragmentControl) {
            mEmojiFragment = new EmojiFragment();
            trans.replace(R.id.emoji_container, mEmojiFragment);
            ((ToolbarEmojiFragmentControl) fragment).setEmojiFragment(mEmojiFragment);
        }
        if (fragment instanceof ToolbarVoiceFragmentControl) {
            ToolbarVoiceFragment voice = new ToolbarVoiceFragment();
            trans.replace(R.id.ui_detail_voice, voice);
            ((ToolbarVoiceFragmentControl) fragment).setVoiceFragment(voice);
        }
        trans.commit();
    }

    @Override
    public void toggleToolbarEmoji() {
        // With the emoji panel open, this shows the action bar. In any other state it opens the
        // emoji panel and hides the other two.
        showPanel(mEmojiPanel.getVisibility() == View.VISIBLE ? mToolbarPanel : mEmojiPanel);
    }

    @Override
    public void toggleToolbarVoice() {
        showPanel(mVoicePanel.getVisibility() == View.VISIBLE ? mToolbarPanel : mVoicePanel);
    }

    /**
     * Shows one of the bottom panels and hides the other two (and the keyboard with the emoji
     * input).
     */
    private void showPanel(View panel) {
        mToolbarPanel.setVisibility(panel == mToolbarPanel ? View.VISIBLE : View.GONE);
        mEmojiPanel.setVisibility(panel == mEmojiPanel ? View.VISIBLE : View.GONE);
        mVoicePanel.setVisibility(panel == mVoicePanel ? View.VISIBLE : View.GONE);
        // The keyboard is hidden on every switch away from the emoji input, including a switch to
        // the voice panel.
        if (panel != mEmojiPanel && mEmojiFragment != null) {
            mEmojiFragment.hideKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        // An open emoji or voice input closes back to the action bar first.
        if (mEmojiPanel.getVisibility() == View.VISIBLE || mVoicePanel.getVisibility() == View.VISIBLE) {
            // The emoji fragment is asked first, even when only the voice panel is open. If it
            // handles the press, the panels stay as they are.
            if (mEmojiFragment == null || !mEmojiFragment.onBackPressed()) {
                showPanel(mToolbarPanel);
            }
            return;
        }
        // A cleared reference, or a page that is not a BaseFragment, falls through to the default
        // back handling.
        Fragment fragment = mFragment != null ? mFragment.get() : null;
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
