package com.selvivio.customwidget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.selvivio.customwidget.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The current item sits in the middle between two lines; the items above
 * and below fade out. A drag or a fling turns the wheel, which then settles on the nearest item; a
 * tap on an item turns it to that item. With cyclic set, the first item follows the last.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    /** Time between two animation steps, one frame. */
    private static final int FRAME_DELAY = 16;
    /** No animation runs. */
    private static final int MODE_NONE = 0;
    /** A fling runs; the wheel settles after it. */
    private static final int MODE_FLING = 1;
    /** The wheel turns to rest on an item. */
    private static final int MODE_JUSTIFY = 2;
    /** setCurrentItem(index, true) slides the items; the current item has already changed. */
    private static final int MODE_SLIDE = 3;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;
    private int mItemHeight;
    /** How far, in pixels, the items are moved down from their resting place. */
    private int mOffset;
    /** A scroll started by the user runs (drag, fling or settling). */
    private boolean mScrolling;
    private int mMode = MODE_NONE;
    private int mLastScrollY;
    private float mLastTouchY;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /** Parent for the adapter's item views; it is never attached, only gives them layout params. */
    private final FrameLayout mItemParent;
    /** Item views by drawing slot, handed back to the adapter for reuse. */
    private final List<View> mItemViews = new ArrayList<View>();
    private final Paint mLinePaint = new Paint();
    private final GradientDrawable mTopShadow;
    private final GradientDrawable mBottomShadow;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItems();
        }

        @Override
        public void onInvalidated() {
            invalidateItems();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean running = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                if (mMode == MODE_SLIDE) {
                    mOffset += delta;
                    invalidate();
                } else {
                    doScroll(delta);
                }
            }
            if (running && !mScroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (mMode == MODE_FLING) {
                justify();
            } else {
                if (mMode == MODE_SLIDE) {
                    mOffset = 0;
                }
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int h = getItemHeight();
                float fromCenter = e.getY() - getHeight() / 2f;
                int items = Math.round(fromCenter / h);
                if (!mCyclic) {
                    items = Math.max(-mCurrentItem, Math.min(getItemsCount() - 1 - mCurrentItem, items));
                }
                if (items == 0) {
                    return false;
                }
                startScrolling();
                startAnimation(MODE_JUSTIFY, -items * h - mOffset);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int h = getItemHeight();
                int n = getItemsCount();
                int max = mCyclic ? Integer.MAX_VALUE / 2 : mCurrentItem * h + h / 2;
                int min = mCyclic ? -Integer.MAX_VALUE / 2 : -(n - 1 - mCurrentItem) * h - h / 2;
                startScrolling();
                mMode = MODE_FLING;
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
                postDelayed(mScrollStep, FRAME_DELAY);
                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
        mScroller = new Scroller(context);
        mItemParent = new FrameLayout(context);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(Math.max(1f, density));
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xF0FFFFFF, 0x00FFFFFF});
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xF0FFFFFF, 0x00FFFFFF});
    }

    /**
     * Sets the items. The current index stays, cut to the last item when the new adapter has
     * fewer.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mItemViews.clear();
        invalidateItems();
    }

    private void invalidateItems() {
        int n = getItemsCount();
        if (mCurrentItem >= n) {
            mCurrentItem = Math.max(0, n - 1);
        }
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item and tells the changing listeners. An index outside the items is
     * wrapped on a cyclic wheel and ignored otherwise. With animated, the items slide to the new
     * place; getCurrentItem() returns the new index at once all the same.
     */
    public void setCurrentItem(int index, boolean animated) {
        int n = getItemsCount();
        if (n == 0) {
            return;
        }
        if (index < 0 || index >= n) {
            if (!mCyclic) {
                return;
            }
            index = ((index % n) + n) % n;
        }
        int old = mCurrentItem;
        if (index == old) {
            return;
        }
        mCurrentItem = index;
        if (animated && mItemHeight > 0 && mMode == MODE_NONE && !mScrolling) {
            int distance = index - old;
            if (mCyclic) {
                if (distance > n / 2) {
                    distance -= n;
                } else if (distance < -n / 2) {
                    distance += n;
                }
            }
            // The old item stays in the middle for now, and the items slide from there.
            mOffset = distance * mItemHeight;
            startAnimation(MODE_SLIDE, -mOffset);
        }
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * The height of one item, from the first item's view; a fallback when it has none.
     */
    private int getItemHeight() {
        if (mItemHeight <= 0) {
            View view = getItemsCount() > 0 ? mAdapter.getItem(0, null, mItemParent) : null;
            if (view != null) {
                measureItem(view, getContentWidth(), -1);
                mItemHeight = view.getMeasuredHeight();
            }
            if (mItemHeight <= 0) {
                mItemHeight = getHeight() > 0 ? getHeight() / mVisibleItems
                        : (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return mItemHeight;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Measures an item view; a width or height of 0 or less lets the view choose (within its
     * layout params).
     */
    private void measureItem(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && getItemsCount() > 0) {
            View view = mAdapter.getItem(mCurrentItem, null, mItemParent);
            if (view != null) {
                measureItem(view, -1, -1);
                width += view.getMeasuredWidth();
            }
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item views are measured for the width.
        mItemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = getItemsCount();
        int h = getItemHeight();
        int width = getContentWidth();
        int centerTop = (getHeight() - h) / 2;
        if (n > 0 && width > 0) {
            int half = getHeight() / h / 2 + 2;
            for (int k = -half; k <= half; k++) {
                int index = mCurrentItem + k;
                View view;
                int slot = k + half;
                while (mItemViews.size() <= slot) {
                    mItemViews.add(null);
                }
                if (mCyclic) {
                    view = mAdapter.getItem(((index % n) + n) % n, mItemViews.get(slot), mItemParent);
                } else if (index >= 0 && index < n) {
                    view = mAdapter.getItem(index, mItemViews.get(slot), mItemParent);
                } else {
                    view = mAdapter.getEmptyItem(mItemViews.get(slot), mItemParent);
                }
                if (view == null) {
                    continue;
                }
                mItemViews.set(slot, view);
                measureItem(view, width, h);
                view.layout(0, 0, width, h);
                canvas.save();
                canvas.translate(getPaddingLeft(), centerTop + k * h + mOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // Fading above and below the middle, and the two lines around it.
        mTopShadow.setBounds(0, 0, getWidth(), centerTop);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, centerTop + h, getWidth(), getHeight());
        mBottomShadow.draw(canvas);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mMode == MODE_SLIDE) {
                    mOffset = 0;
                }
                stopAnimation();
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    mLastTouchY += delta;
                }
                break;
            default:
                break;
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels (down when positive). Each time the middle passes half an
     * item, the current item changes and the changing listeners hear of it. A wheel that is not
     * cyclic stops one item past either end.
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        int n = getItemsCount();
        mOffset += delta;
        int shift = Math.round((float) mOffset / h);
        if (shift != 0 && n > 0) {
            int pos = mCurrentItem - shift;
            int moved;
            if (mCyclic) {
                pos = ((pos % n) + n) % n;
                moved = shift;
            } else {
                pos = Math.max(0, Math.min(n - 1, pos));
                moved = mCurrentItem - pos;
            }
            mOffset -= moved * h;
            if (pos != mCurrentItem) {
                int old = mCurrentItem;
                mCurrentItem = pos;
                for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                    listener.onChanged(this, old, pos);
                }
            }
        }
        if (!mCyclic) {
            mOffset = Math.max(-h, Math.min(h, mOffset));
        }
        invalidate();
    }

    /**
     * Turns the wheel to rest on the item in the middle, then ends the scroll.
     */
    private void justify() {
        if (mOffset != 0) {
            startAnimation(MODE_JUSTIFY, -mOffset);
        } else {
            finishScrolling();
        }
    }

    private void startAnimation(int mode, int distance) {
        stopAnimation();
        mMode = mode;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        postDelayed(mScrollStep, FRAME_DELAY);
    }

    private void stopAnimation() {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mMode = MODE_NONE;
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        mMode = MODE_NONE;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
