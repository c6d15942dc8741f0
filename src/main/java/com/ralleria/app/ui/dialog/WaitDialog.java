/*
 * Shows a wait indicator with one line of text, set at construction and changeable through
 * setMessage. Touches outside the window do not close it.
 */
package com.ralleria.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ralleria.app.R;

/**
 * 等待对话框：进度圈加一行提示文字。
 */
public class WaitDialog extends Dialog {

    private final TextView mMessage;

    public WaitDialog(Context context, String message) {
        super(context, R.style.ui_dialog_wait);
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_dialog_wait);
        mMessage = (TextView) findViewById(R.id.ui_wait_message);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
