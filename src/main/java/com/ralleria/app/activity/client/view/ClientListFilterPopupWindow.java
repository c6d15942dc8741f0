/*
 * Wraps a platform popup window in an AppCompat popup built from the given context and style
 * attributes. The shorter constructors chain down to the four-argument one, and the one- and
 * two-argument forms supply R.attr.popupWindowStyle as the default style.
 */
package com.ralleria.app.activity.client.view;

import android.content.Context;
import android.support.v7.widget.AppCompatPopupWindow;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import com.ralleria.app.R;

/**
 * description: 筛选PopupWindow
 *
 */

public class ClientListFilterPopupWindow {

    private Context mContext;
    private PopupWindow mPopup;

    public ClientListFilterPopupWindow(Context context) {
        this(context, null, R.attr.popupWindowStyle);
    }

    public ClientListFilterPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.popupWindowStyle);
    }

    public ClientListFilterPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ClientListFilterPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.mContext = context;
        mPopup = new AppCompatPopupWindow(context, attrs, defStyleAttr);
        // The input method mode is set right after creation, so the popup is allowed to interact
        // with the soft keyboard once it is shown.
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

    }
}
