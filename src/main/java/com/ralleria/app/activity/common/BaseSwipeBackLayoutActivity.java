/*
 * Moves each screen's whole window content into a draggable frame during onCreate, after
 * super.onCreate. A ViewDragHelper captures the content only for touches that start at the left
 * edge and keeps it between 0 and the width. On release it settles the content fully right or back
 * to 0, and reaching the full width finishes the activity with no transition. computeScroll drives
 * the settle frame by frame, and drawChild dims the strip left uncovered. The optional reveal
 * animation runs once, on the first pre-draw, and is skipped when the activity is recreated from
 * saved state.
 */
package com.ralleria.app.activity.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.ralleria.app.base.v3.BaseActivity;

/**
 * 可右滑关闭的 Activity 基类：从左边缘向右拖动整个界面，超过三分之一宽度（或快速甩动）即关闭。
 * <br/>Started with the int[] extra BUNDLE_REVEAL_START_LOCATION (screen x, y of the view that was
 * tapped), the screen grows out of that point when first shown.
 */
public abstract class BaseSwipeBackLayoutActivity extends BaseActivity {

    private static final String BUNDLE_REVEAL_START_LOCATION = "BUNDLE_REVEAL_START_LOCATION";

    /**
     * The layout reads this on every touch, so a change takes effect from the next event.
     */
    private boolean mSwipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SwipeBackLayout(this).attach();
        int[] location = getIntent() != null ? getIntent().getIntArrayExtra(BUNDLE_REVEAL_START_LOCATION) : null;
        // Skipped when restoring from saved state so a rotation does not replay the reveal, and an
        // array without exactly two entries is ignored.
        if (savedInstanceState == null && location != null && location.length == 2) {
            startReveal(location);
        }
    }

    /**
     * Turns the swipe-to-close gesture on or off (it is on by default).
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    private void startReveal(final int[] location) {
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the animation starts only once, on the first
                // frame after layout.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] origin = new int[2];
                content.getLocationOnScreen(origin);
                AnimationSet reveal = new AnimationSet(true);
                // The pivot is the tapped point measured from the content's own origin. A tap at
                // screen (500, 800) over content at (0, 75) grows from (500, 725).
                reveal.addAnimation(new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                        location[0] - origin[0], location[1] - origin[1]));
                reveal.addAnimation(new AlphaAnimation(0f, 1f));
                reveal.setDuration(300);
                reveal.setInterpolator(new DecelerateInterpolator());
                content.startAnimation(reveal);
                return true;
            }
        });
    }

    /**
     * Holds the window's whole view tree and lets it be dragged off to the right.
     */
    private class SwipeBackLayout extends FrameLayout {

        private final ViewDragHelper mDragHelper;
        private View mContent;

        SwipeBackLayout(Context context) {
            super(context);
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Captures only the wrapped content, and only when the pointer went down on
                    // the tracked left edge.
                    return child == mContent && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    // A non-zero range lets the helper treat horizontal moves past the slop as
                    // drags.
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // Any rightward fling closes the screen; otherwise position decides. On a
                    // 900-pixel-wide layout, a release at 301 with no velocity goes to 900, while
                    // a release at 300 goes back to 0.
                    int left = xvel > 0 || child.getLeft() > getWidth() / 3 ? getWidth() : 0;
                    mDragHelper.settleCapturedViewAt(left, 0);
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    invalidate();
                    // The isFinishing check stops later callbacks at full width from calling
                    // finish again.
                    if (left >= getWidth() && !isFinishing()) {
                        finish();
                        // No exit animation, since the screen is already off to the right.
                        overridePendingTransition(0, 0);
                    }
                }
            });
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        void attach() {
            ViewGroup decor = (ViewGroup) BaseSwipeBackLayoutActivity.this.getWindow().getDecorView();
            // The decor's first child holds the whole window tree; it is moved inside this layout,
            // and this layout takes its place in the decor.
            mContent = decor.getChildAt(0);
            if (mContent == null) {
                return;
            }
            decor.removeView(mContent);
            addView(mContent);
            decor.addView(this);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mSwipeBackEnable && mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mSwipeBackEnable) {
                return super.onTouchEvent(ev);
            }
            mDragHelper.processTouchEvent(ev);
            // Every event is consumed while enabled so the helper sees the full gesture.
            return true;
        }

        @Override
        public void computeScroll() {
            // Advances the settle one step per frame, and invalidate schedules the next step until
            // the content comes to rest.
            if (mDragHelper.continueSettling(true)) {
                invalidate();
            }
        }

        /**
         * Dims the uncovered strip left of the dragged screen, fading as it moves away.
         */
        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean result = super.drawChild(canvas, child, drawingTime);
            if (child == mContent && child.getLeft() > 0 && getWidth() > 0) {
                // Alpha runs from 0x99 at left 0 down to 0 at full width; halfway across it is 76,
                // or 0x4C.
                int alpha = (int) (0x99 * (1f - child.getLeft() / (float) getWidth()));
                canvas.save();
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
                // Shifting the alpha into the top byte gives black at that transparency.
                canvas.drawColor(alpha << 24);
                canvas.restore();
            }
            return result;
        }
    }
}
