/*
 * Shows a centred overlay with a progress bar and a line of text whose look follows one of four
 * integer states set by setErrorType. The current state is kept in mErrorState, which the click
 * handler and isLoading read. The layout registers itself as its own click listener and passes
 * clicks on only in the error and no-data states. setErrorMessage can override a state's default
 * text until the next setErrorType call.
 */
package com.ralleria.app.ui.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.utils.TDevice;

/**
 * 列表/详情上方的状态层：1 网络错误，2 加载中，3 无数据，4 隐藏。
 * <br/>错误和无数据状态下点击交给 {@link #setOnLayoutClickListener} 设置的监听（通常重新加载）。
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    private static final int NETWORK_ERROR = 1;
    private static final int NETWORK_LOADING = 2;
    private static final int NODATA = 3;
    private static final int HIDE_LAYOUT = 4;

    private final ProgressBar mProgress;
    private final TextView mText;
    private OnClickListener mListener;
    private int mErrorState = NETWORK_LOADING;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.ui_view_empty, this, true);
        mProgress = (ProgressBar) findViewById(R.id.ui_empty_progress);
        mText = (TextView) findViewById(R.id.ui_empty_text);
        setOnClickListener(this);
        // The layout starts in the loading state, so the progress bar shows until a caller reports
        // a result.
        setErrorType(NETWORK_LOADING);
    }

    @Override
    public void onClick(View v) {
        // Clicks while loading or hidden are dropped, as is every click when no listener is set.
        if (mListener != null && (mErrorState == NETWORK_ERROR || mErrorState == NODATA)) {
            mListener.onClick(v);
        }
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Each type shows its own default text; {@link #setErrorMessage} may replace it afterwards.
     */
    public void setErrorType(int type) {
        mErrorState = type;
        // Only HIDE_LAYOUT hides the view; any other value, including ones not named here, leaves
        // it visible.
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        mProgress.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        // HIDE_LAYOUT and unknown values keep the previous text.
        switch (type) {
            case NETWORK_ERROR:
                mText.setText(TDevice.hasInternet() ? R.string.error_view_load_error : R.string.tip_network_error);
                break;
            case NETWORK_LOADING:
                mText.setText(R.string.loading);
                break;
            case NODATA:
                mText.setText(R.string.error_view_no_data);
                break;
        }
    }

    public int getErrorState() {
        return mErrorState;
    }

    public boolean isLoading() {
        return mErrorState == NETWORK_LOADING;
    }

    public void setErrorMessage(String message) {
        mText.setText(message);
    }

    public String getMessage() {
        return mText.getText().toString();
    }
}
