/*
 * Sets up each screen in a fixed order: onCreate sets the layout from getLayoutId, finds the first
 * toolbar breadth first and makes it the action bar when the theme gives none, applies the back
 * button and title hooks, then calls init. One wait dialog is created lazily, reused with new
 * text, and dropped on hide. Subscriptions collect in one lazily created composite that onDestroy
 * cancels, after hiding the dialog.
 */
package com.ralleria.app.base.v3;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralleria.app.R;
import com.ralleria.app.ui.dialog.DialogControl;
import com.ralleria.app.ui.dialog.DialogHelper;
import com.ralleria.app.ui.dialog.WaitDialog;

import java.util.LinkedList;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity 基类。
 * <br/>布局由 {@link #getLayoutId()} 给出；布局中（广度优先）第一个 Toolbar 作为 ActionBar 使用，
 * 子类在 {@link #init(Bundle)} 中初始化界面。
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogControl, View.OnClickListener {

    /**
     * The layout's toolbar, or null when the layout has none.
     */
    protected Toolbar mActionBar;

    /**
     * Taken at the start of onCreate, so inflateView works from init onward.
     */
    private LayoutInflater mInflater;
    /**
     * Null until showWaitDialog runs and again after hideWaitDialog, so the next show builds a new
     * dialog.
     */
    private WaitDialog mWaitDialog;
    /**
     * Every subscription added here is cancelled in onDestroy.
     */
    private CompositeSubscription mSubscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        // With 0, content set later in init comes after initActionBar has searched, so a toolbar
        // in it is not made the action bar.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // The action bar is ready before init, so subclasses can change it there.
        initActionBar();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, while the window still exists.
        hideWaitDialog();
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
            // Nulling lets a later addSubscription start a new composite rather than add to one
            // already unsubscribed.
            mSubscriptions = null;
        }
        super.onDestroy();
    }

    private void initActionBar() {
        // The search starts at the content root, so only views from this screen's layout are
        // considered.
        mActionBar = findToolbar(findViewById(android.R.id.content));
        // A theme that already supplies a window action bar keeps it; the toolbar then stays a
        // plain view.
        if (mActionBar != null && getSupportActionBar() == null) {
            setSupportActionBar(mActionBar);
        }
        // Read back rather than using mActionBar, because a theme-supplied action bar may be the
        // one in use.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (hasBackButton()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (getBackButtonIcon() != 0) {
                actionBar.setHomeAsUpIndicator(getBackButtonIcon());
            }
        } else {
            // Set explicitly so a theme default can't show the up arrow.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        if (getActionBarTitle() != 0) {
            actionBar.setTitle(getActionBarTitle());
        }
    }

    /**
     * Breadth first, so the app bar wins over any toolbar nested deeper in the layout.
     */
    private static Toolbar findToolbar(View root) {
        // FIFO order visits the layout level by level: a toolbar one level down is found before
        // one three levels down, even if the deeper one comes first in layout order.
        LinkedList<View> queue = new LinkedList<>();
        if (root != null) {
            queue.add(root);
        }
        while (!queue.isEmpty()) {
            View v = queue.removeFirst();
            if (v instanceof Toolbar) {
                return (Toolbar) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        // Reached when root is null or the layout has no toolbar.
        return null;
    }

    /**
     * 布局资源；0 表示子类自己设置内容视图
     */
    protected abstract int getLayoutId();

    /**
     * 初始化界面，在布局和 ActionBar 准备好之后调用
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Also decides whether the home item acts as back in onOptionsItemSelected.
     */
    protected boolean hasBackButton() {
        return false;
    }

    /**
     * 返回按钮图标；0 使用默认图标
     */
    protected int getBackButtonIcon() {
        return 0;
    }

    /**
     * 标题字符串资源；0 保留默认标题
     */
    protected int getActionBarTitle() {
        return 0;
    }

    public void setActionBarTitle(int resId) {
        // A zero id leaves the title unchanged.
        if (resId != 0) {
            setActionBarTitle(getString(resId));
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home works as back only when the back button is enabled; otherwise it passes to the
        // superclass.
        if (item.getItemId() == android.R.id.home && hasBackButton()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected View inflateView(int resId) {
        // Inflated without a parent, so the root's layout params are not resolved.
        return mInflater.inflate(resId, null);
    }

    /**
     * Screen position of the middle of the view's top edge, used as the reveal origin of the
     * next screen.
     */
    public int[] getViewLocation(View v) {
        return viewLocation(v);
    }

    static int[] viewLocation(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Only x moves to the horizontal middle: a view at (100, 300) with width 80 gives (140,
        // 300).
        location[0] += v.getWidth() / 2;
        return location;
    }

    protected void addSubscription(Subscription subscription) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String content) {
        // Returns null while finishing, so callers must allow a null dialog.
        if (isFinishing()) {
            return null;
        }
        if (mWaitDialog == null) {
            mWaitDialog = DialogHelper.getWaitDialog(this, content);
        } else {
            mWaitDialog.setMessage(content);
        }
        mWaitDialog.show();
        return mWaitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (mWaitDialog != null) {
            try {
                mWaitDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already detached
            }
            // Cleared even if dismiss threw, so the next show creates a new dialog.
            mWaitDialog = null;
        }
    }
}
