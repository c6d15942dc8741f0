/*
 * Builds a dialog from one inflated layout whose title, content frame and button bar are filled in
 * by setters after construction. Every constructor runs initViews, so the view fields are set
 * before any setter runs. All content setters go through setContent(view, padding), which keeps
 * exactly one child in the frame. Message text and item lists are wrapped in views created on each
 * call. Both button setters go through setButton, which shows the button and the bar and sends
 * clicks either to the caller's listener or to dismiss.
 */
package com.ralleria.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.R;

/**
 * 通用对话框：可选标题，内容区（文字、条目列表或任意视图），底部取消/确定按钮。
 * <br/>按钮的监听为 null 时点击即关闭对话框；否则由监听自己决定是否关闭。
 */
public class CommonDialog extends Dialog {

    private TextView mTitle;
    private FrameLayout mContent;
    /**
     * Holds both buttons and is made visible by setButton as soon as either button is set.
     */
    private View mButtonBar;
    private Button mPositive;
    private Button mNegative;

    public CommonDialog(Context context) {
        this(context, 0);
    }

    /**
     * @param theme 0 selects the default look of this dialog
     */
    public CommonDialog(Context context, int theme) {
        // A theme of 0 falls back to R.style.ui_dialog_common, and any other value is passed
        // through unchanged.
        super(context, theme != 0 ? theme : R.style.ui_dialog_common);
        initViews();
    }

    /**
     * Uses the platform's default dialog theme rather than ui_dialog_common, since no theme is
     * passed to super.
     */
    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    private void initViews() {
        // This has to come before the content view is set, because the platform rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = getLayoutInflater().inflate(R.layout.ui_dialog_common, null);
        mTitle = (TextView) root.findViewById(R.id.ui_dialog_title);
        mContent = (FrameLayout) root.findViewById(R.id.ui_dialog_content);
        mButtonBar = root.findViewById(R.id.ui_dialog_buttons);
        mPositive = (Button) root.findViewById(R.id.ui_dialog_positive);
        mNegative = (Button) root.findViewById(R.id.ui_dialog_negative);
        super.setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
            // Null and empty titles hide the title view, so no blank strip is left at the top.
            mTitle.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String message) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(message);
        setContent(text);
    }

    public void setContent(View view) {
        // This converts 16dp to pixels, truncating the result: density 1.5 gives 24 and density 2
        // gives 32.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        setContent(view, padding);
    }

    /**
     * Replaces the content area with the view, inset by the padding in pixels on every side.
     */
    public void setContent(View view, int padding) {
        mContent.removeAllViews();
        mContent.setPadding(padding, padding, padding, padding);
        // A view can have only one parent, so it is detached first, otherwise addView would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the items as a plain list (no check marks); a tap goes to the listener.
     */
    public void setItemsWithoutChk(CharSequence[] items, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(listener);
        // Zero padding lets the list rows reach the edges of the content area.
        setContent(list, 0);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(mNegative, getContext().getString(textId), listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        mButtonBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog stays open until the listener dismisses it; without
                // one, a click just closes it.
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }
}
