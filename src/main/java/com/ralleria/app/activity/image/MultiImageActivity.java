/*
 * Full-screen pager over a list of image paths taken from the intent, opening at a given index,
 * with the action bar title following the page on screen. When launched as editable, a delete menu
 * item removes the current image after confirmation by rebuilding the adapter over the shortened
 * list; removing the last one closes the screen. mPicPaths and mCurrent are the shared state: the
 * page listener, deleteImage and onBackPressed read or update them. On back, an editable session
 * returns the remaining paths with RESULT_OK under BUNDLE_KEY_PATHS.
 */
package com.ralleria.app.activity.image;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.selvivio.customwidget.view.HackyViewPager;
import com.ralleria.app.R;
import com.ralleria.app.activity.image.adapter.MultiImageFragmentAdapter;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.utils.UIHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

/**
 * 多张照片展示
 */
public class MultiImageActivity extends BaseActivity {

    private PageIndicator mIndicator;
	private HackyViewPager mPager;
    /**
     * Paths to show; deleteImage removes from this same list, and onBackPressed returns it.
     */
    private ArrayList<String> mPicPaths;
    /**
     * Index of the page on screen, updated by the page listener and used by deleteImage to pick
     * which path to remove.
     */
    private int mCurrent;
    private MultiImageFragmentAdapter mAdapter;
    private boolean mEditable;

    public final static String BUNDLE_KEY_PATHS = "BUNDLE_KEY_PATHS";
    public final static String BUNDLE_KEY_CURRENT = "BUNDLE_KEY_CURRENT";
    public final static String BUNDLE_KEY_EDITABLE = "BUNDLE_KEY_EDITABLE";

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getBackButtonIcon() {
        return R.drawable.actionbar_close_icon;
    }

    @Override
	protected int getLayoutId() {
		return R.layout.v2_activity_multimage;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
        if(getIntent() == null) {
            finish();
        } else {
            mEditable = getIntent().getBooleanExtra(BUNDLE_KEY_EDITABLE, false);
            mCurrent = getIntent().getIntExtra(BUNDLE_KEY_CURRENT, 0);
            mPicPaths = getIntent().getStringArrayListExtra(BUNDLE_KEY_PATHS);
            // A missing or empty list closes the screen and returns before any view is set up.
            if (mPicPaths == null ||
                    mPicPaths.size() <=0) {
                finish();
                return;
            }
            // An index past the end falls back to the first page, so index 5 with 3 paths opens
            // page 0.
            if(mCurrent > mPicPaths.size() - 1) {
                mCurrent = 0;
            }
        }
        mAdapter = new MultiImageFragmentAdapter(getSupportFragmentManager(), this, mPicPaths);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
        // Registered on the indicator because setViewPager makes the indicator the pager's
        // listener, and it passes page changes on to this one.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                setActionBarTitle(mAdapter.getPageTitle(mCurrent).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set explicitly because no page-selected event fires when the pager opens on page 0.
        setActionBarTitle(mAdapter.getPageTitle(mCurrent).toString());
        mIndicator.setCurrentItem(mCurrent);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.form_delete_menu, menu);
        // The delete item is shown only in editable mode.
        menu.findItem(R.id.main_menu_delete).setVisible(mEditable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.main_menu_delete:
                // Deletion runs only after the user confirms in the dialog.
                UIHelper.showSureDialog(this, "", "确定删除图片吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteImage();
                    }
                });
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    private void deleteImage() {
        mPicPaths.remove(mCurrent);
        if (mPicPaths.size() > 0) {
            // A new adapter is built over the shortened list instead of updating the old one.
            mAdapter = new MultiImageFragmentAdapter(getSupportFragmentManager(), this, mPicPaths);
            mPager.setAdapter(mAdapter);
            // Moves to the previous page, or stays at 0 when the first was deleted: removing index
            // 2 of 4 shows index 1, and removing index 0 shows the new index 0.
            mCurrent = mCurrent - 1 >= 0 ? mCurrent - 1 : 0;
            setActionBarTitle(mAdapter.getPageTitle(mCurrent).toString());
            mIndicator.setCurrentItem(mCurrent);
        } else {
            // With no images left the screen closes through onBackPressed, which in editable mode
            // returns the now empty list.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Only editable sessions report back; a read-only viewer leaves the result unset.
        if(mEditable) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(BUNDLE_KEY_PATHS, mPicPaths);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
