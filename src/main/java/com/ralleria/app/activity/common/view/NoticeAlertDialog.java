/*
 * Shows a dialog with a message and an optional checkbox, and lets the caller read the checkbox
 * state through getChecked.
 */
package com.ralleria.app.activity.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.ui.dialog.CommonDialog;

public class NoticeAlertDialog extends CommonDialog {

    private TextView mTvText;
    private CheckBox mCbCheck;

    private String mText;
    /**
     * Decides whether the checkbox is shown at all.
     */
    private boolean mShow;

    @SuppressLint("InflateParams")
    public NoticeAlertDialog(Context context, String text, boolean isShow) {
        super(context, 0);

        mText = text;
        mShow = isShow;
        initViews(context);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        View view = getLayoutInflater().inflate(R.layout.v3_dialog_notice_alert, null);
        setContent(view, 0);

        mTvText = (TextView) view.findViewById(R.id.dialog_text);
        mTvText.setText(mText);
        mCbCheck = (CheckBox) view.findViewById(R.id.dialog_check);
        // GONE rather than INVISIBLE, so a hidden checkbox takes up no space.
        mCbCheck.setVisibility(mShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the checkbox even when it is hidden, so the result then comes from the layout's
     * initial state.
     */
    public boolean getChecked(){
        return mCbCheck.isChecked();
    }
}
