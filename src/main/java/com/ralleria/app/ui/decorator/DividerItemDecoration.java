/*
 * Draws a divider after each visible RecyclerView child and reserves matching space below or to
 * the right of every item. The constructor reads the theme's listDivider once, and size picks its
 * intrinsic height or width by orientation. getItemOffsets makes room of that size, and onDraw
 * paints into that room, spanning the parent minus its padding.
 */
package com.ralleria.app.ui.decorator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：在每一项之后画主题的 listDivider（没有时画 1px 浅灰线）。
 * orientation 取 LinearLayoutManager.VERTICAL（横线）或 HORIZONTAL（竖线）。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        // Recycling right after reading returns the TypedArray to the pool; the drawable already
        // taken from it stays usable.
        a.recycle();
        mDivider = divider != null ? divider : new ColorDrawable(Color.LTGRAY);
        mOrientation = orientation;
    }

    private int size() {
        boolean vertical = mOrientation == LinearLayoutManager.VERTICAL;
        int size = vertical ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A ColorDrawable reports no intrinsic size (-1), so the light-gray fallback gets 1px
        // instead of vanishing.
        return size > 0 ? size : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean vertical = mOrientation == LinearLayoutManager.VERTICAL;
        int start = vertical ? parent.getPaddingLeft() : parent.getPaddingTop();
        int end = vertical ? parent.getWidth() - parent.getPaddingRight() : parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // Adding translationY keeps the divider attached to a child while it animates;
                // adding the bottom margin places the divider past the child's own spacing.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(start, top, end, top + size());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, start, left + size(), end);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Every item, including the last, gets this bottom gap, which matches onDraw drawing
            // after every child.
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }
}
