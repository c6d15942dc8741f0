package com.ralleria.app.base.v3;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralleria.app.R;
import com.ralleria.app.ui.dialog.DialogControl;
import com.ralleria.app.ui.dialog.WaitDialog;

/**
 * Fragment 基类。等待对话框由宿主 Activity（{@link DialogControl}）显示。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_TIMESTAMP = "BaseFragment_timestamp";

    /**
     * Load state: 0 idle, 1 refreshing, 2 loading more.
     */
    protected int mState = 0;

    /**
     * Form timestamp: marks this form instance and goes back with its submit, so a repeated
     * submit of the same form can be recognised. Set on first creation and kept across
     * re-creation.
     */
    protected String timestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timestamp = savedInstanceState != null ? savedInstanceState.getString(KEY_TIMESTAMP) : null;
        if (timestamp == null) {
            timestamp = String.valueOf(System.currentTimeMillis());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TIMESTAMP, timestamp);
    }

    /**
     * 宿主 Activity 收到返回键时先询问当前 Fragment
     *
     * @return true 表示已处理，Activity 不再关闭
     */
    public boolean onBackPressed() {
        return false;
    }

    protected int[] getViewLocation(View v) {
        return BaseActivity.viewLocation(v);
    }

    protected WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    protected WaitDialog showWaitDialog(int resid) {
        Activity activity = getActivity();
        if (activity instanceof DialogControl) {
            return ((DialogControl) activity).showWaitDialog(resid);
        }
        return null;
    }

    protected void hideWaitDialog() {
        Activity activity = getActivity();
        if (activity instanceof DialogControl) {
            ((DialogControl) activity).hideWaitDialog();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
