package com.ralleria.app.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Toolbar navigation icon that morphs between a burger (three bars) and a back arrow.
 * <br/>The BURGER_ARROW offset runs 0..2: 0 burger, 1 arrow, 2 burger again; the icon turns half a
 * circle per unit, so opening and closing the drawer keep turning the same way.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    /** Icon box in dp; the lines below are given in this box. */
    private static final float BOX = 24f;
    /** {x1, y1, x2, y2} of the top, middle and bottom line: burger, then arrow (pointing right). */
    private static final float[][] BURGER = {{3, 6, 21, 6}, {3, 12, 21, 12}, {3, 18, 21, 18}};
    private static final float[][] ARROW = {{12, 4, 20, 12}, {4, 12, 20, 12}, {12, 20, 20, 12}};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTouchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mSize;

    private float mOffset;
    private boolean mNeverDrawTouch;
    private boolean mPressed;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mSize = Math.round(BOX * mDensity);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(stroke.dp * mDensity);
        mTouchPaint.setColor(color);
        mTouchPaint.setAlpha(0x33);
    }

    /**
     * @param value 0 shows the first icon of the animation, 1 the second, 2 the first again
     */
    public void setTransformationOffset(AnimationState state, float value) {
        mOffset = Math.max(0f, Math.min(2f, value));
        invalidateSelf();
    }

    public void setIconState(IconState state) {
        mOffset = state == IconState.ARROW ? 1f : 0f;
        invalidateSelf();
    }

    /**
     * When true no pressed highlight is ever drawn behind the icon.
     */
    public void setNeverDrawTouch(boolean neverDrawTouch) {
        mNeverDrawTouch = neverDrawTouch;
        if (neverDrawTouch && mPressed) {
            mPressed = false;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float scale = mDensity;
        float left = b.exactCenterX() - mSize / 2f;
        float top = b.exactCenterY() - mSize / 2f;
        if (mPressed && !mNeverDrawTouch) {
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), mSize * 0.75f, mTouchPaint);
        }
        // progress towards the arrow: 0..1..0 over offset 0..1..2; rotation keeps growing
        float t = mOffset <= 1f ? mOffset : 2f - mOffset;
        canvas.save();
        canvas.rotate(180f * mOffset, b.exactCenterX(), b.exactCenterY());
        for (int i = 0; i < BURGER.length; i++) {
            float[] from = BURGER[i];
            float[] to = ARROW[i];
            canvas.drawLine(left + lerp(from[0], to[0], t) * scale, top + lerp(from[1], to[1], t) * scale,
                    left + lerp(from[2], to[2], t) * scale, top + lerp(from[3], to[3], t) * scale, mPaint);
        }
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public boolean isStateful() {
        return !mNeverDrawTouch;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        if (pressed != mPressed && !mNeverDrawTouch) {
            mPressed = pressed;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
