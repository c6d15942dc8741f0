/*
 * Reads the handle and content ids and the folded height once, then looks up both children when
 * inflation ends, throwing when an id or a view is missing. The handle's click flips mExpanded
 * through setExpanded. setExpanded reshapes the content with applyContentHeight before it tells
 * the listener, so the listener sees the new visibility or height already applied. Folding works
 * one of two ways, chosen by mCollapsedHeight: by visibility, or by setting a fixed height.
 */
package com.selvivio.customwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvivio.customwidget.R;

/**
 * Vertical panel with a handle and a content child, named by the panel_handle and panel_content
 * attributes. A click on the handle folds the content in or out. Folded, the content is gone, or
 * cut to panel_collapsedHeight when that is above 0. The panel starts folded.
 */
public class ExpandablePanel extends LinearLayout {
    private final int mHandleId;
    private final int mContentId;
    private final int mCollapsedHeight;
    private View mHandle;
    private View mContent;
    private boolean mExpanded;
    private OnExpandListener mListener;

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.expandablePanel);
        try {
            mHandleId = a.getResourceId(R.styleable.expandablePanel_panel_handle, 0);
            mContentId = a.getResourceId(R.styleable.expandablePanel_panel_content, 0);
            // Defaults to 0, which makes applyContentHeight fold by visibility instead of by
            // height.
            mCollapsedHeight = a.getDimensionPixelSize(R.styleable.expandablePanel_panel_collapsedHeight, 0);
        } finally {
            a.recycle();
        }
        // 0 is never a valid resource id, so 0 here means the attribute was left out.
        if (mHandleId == 0 || mContentId == 0) {
            throw new IllegalArgumentException("ExpandablePanel needs the panel_handle and panel_content attributes");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        // findViewById searches the whole subtree, so the handle and the content may sit deeper
        // than direct children.
        mContent = findViewById(mContentId);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("ExpandablePanel: the handle or content child is missing");
        }
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!mExpanded);
            }
        });
        // mExpanded starts false, so this folds the content at once, and no listener is called.
        applyContentHeight();
    }

    /**
     * Folds the content in. Nothing happens, and no listener is called, when it is folded already.
     */
    public void closePanel() {
        if (mExpanded) {
            setExpanded(false);
        }
    }

    /**
     * The listener is called even when the state does not change; only closePanel guards against
     * that.
     */
    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        applyContentHeight();
        if (mListener != null) {
            if (expanded) {
                mListener.onExpand(mHandle, mContent);
            } else {
                mListener.onCollapse(mHandle, mContent);
            }
        }
    }

    private void applyContentHeight() {
        if (mCollapsedHeight <= 0) {
            // In this mode the layout params are left as they are.
            mContent.setVisibility(mExpanded ? VISIBLE : GONE);
        } else {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // With a panel_collapsedHeight of 48dp, for example, the folded content is laid out
            // 48dp tall, and expanded it wraps its content again.
            lp.height = mExpanded ? ViewGroup.LayoutParams.WRAP_CONTENT : mCollapsedHeight;
            // Setting the params back requests a new layout; changing lp.height alone would not.
            mContent.setLayoutParams(lp);
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }
}
