/*
 * Keeps a clear icon in the right compound-drawable slot in step with the field. A text watcher
 * and the focus callback both call updateClearIcon, which puts the icon in that slot or takes it
 * out. onTouchEvent treats any touch inside that slot as a touch on the icon and empties the text
 * on release.
 */
package com.selvivio.customwidget.textview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selvivio.customwidget.R;

/**
 * EditText with a clear icon at its right end. The icon shows while the field has focus and holds
 * text; a tap on it empties the field and notifies the OnTextClearListener.
 */
public class ClearableEditText extends EditText {
    private Drawable mClearDrawable;
    private OnTextClearListener mOnTextClearListener;

    public ClearableEditText(Context context) {
        super(context);
        initialise();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        // A right drawable given in XML is used as the clear icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.widget_edit_clear);
        }
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the bounds a
        // drawable already has, so they are fixed once here at the intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Run once at the end, so a right drawable from XML is taken out at once while the field
        // is unfocused or empty.
        updateClearIcon();
    }

    private void updateClearIcon() {
        // All three must hold; a disabled field holding text, for example, shows no icon.
        boolean show = isFocused() && isEnabled() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The drawables are only reset when the slot disagrees with show, so repeated calls change
        // nothing and the other three drawables are kept.
        if ((drawables[2] != null) != show) {
            setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The total right padding includes the icon and its drawable padding, so the hit band
            // runs from the icon's left edge to the plain right padding; with width 300, total
            // right padding 60 and right padding 12, x from 240 to 288 counts as the icon.
            boolean onIcon = x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight();
            if (onIcon) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // setText fires the watcher, which hides the icon because the text is now
                    // empty.
                    setText("");
                    if (mOnTextClearListener != null) {
                        mOnTextClearListener.onTextClear();
                    }
                }
                // Every event on the icon is consumed, the down included, so super.onTouchEvent
                // never sees a touch that began on the icon.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnTextClearListener(OnTextClearListener listener) {
        mOnTextClearListener = listener;
    }

    public interface OnTextClearListener {
        void onTextClear();
    }
}
