package com.ralleria.app.ui.IndexBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of section letters beside a list. Touching or dragging over it reports the
 * section under the finger; lifting the finger reports a null section so the host can hide its
 * preview.
 */
public class IndexBar extends View {

    /**
     * Receives the touch position (y in this view), the section index into the array given to
     * setSections, and that section's text. The text is null when the touch ends.
     */
    public interface IIndexBarFilter {
        void filterList(float sideIndex, int position, String str);
    }

    private String[] mSections = new String[0];
    private IIndexBarFilter mFilter;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private boolean mPressed;
    private int mCurrent = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSections(String[] sections) {
        mSections = sections != null ? sections : new String[0];
        invalidate();
    }

    public void setIndexBarFilter(IIndexBarFilter filter) {
        mFilter = filter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPressed) {
            canvas.drawColor(0x22000000);
        }
        int count = mSections.length;
        if (count == 0) {
            return;
        }
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        // The letters shrink to fit a short bar but never grow past 12sp.
        mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.9f));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float baseline = (cell - mPaint.descent() - mPaint.ascent()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setFakeBoldText(i == mCurrent);
            canvas.drawText(mSections[i], x, getPaddingTop() + cell * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mPressed = true;
                int position = sectionAt(y);
                // Moving within one letter reports nothing new.
                if (position != mCurrent && position >= 0) {
                    mCurrent = position;
                    if (mFilter != null) {
                        mFilter.filterList(y, position, mSections[position]);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                if (mFilter != null) {
                    mFilter.filterList(y, mCurrent, null);
                }
                mCurrent = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Touches above or below the bar are clamped to the first or last section. -1 only when there
     * are no sections.
     */
    private int sectionAt(float y) {
        int count = mSections.length;
        if (count == 0) {
            return -1;
        }
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        int index = cell > 0 ? (int) ((y - getPaddingTop()) / cell) : 0;
        return Math.max(0, Math.min(count - 1, index));
    }
}
