// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): BarChart,
// a plain View that draws its BarData as bars over the x labels, with value labels, a left value
// axis, a legend and an optional marker at the tapped bar. No zoom or drag.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws each data set's bars side by side in equal x slots, scaled against a top rounded up from
 * the largest value plus the left axis's top space. onDraw stores the plot rectangle, and the tap
 * handling reads it later to find the tapped bar.
 */
public class BarChart extends View {

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private String mDescription = "";
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = true;
    private boolean mPinchZoom;
    private MarkerView mMarkerView;
    private OnChartValueSelectedListener mListener;
    private Highlight mHighlight;
    private float mPhaseY = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    // Filled by onDraw, read by the touch handling.
    private final RectF mContent = new RectF();
    private float mYTop = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Kept for the callers; this chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mListener = l;
    }

    /** Grows the bars from the x axis to their full height within the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseY = 0f;
        animator.start();
    }

    private float dp(float v) {
        return v * mDensity;
    }

    private int slotCount() {
        int count = mData.getXVals().size();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            for (BarEntry e : mData.getEntries(s)) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return Math.max(count, 1);
    }

    /** Left edge and width of the bar of data set s at x index x. */
    private float[] barSpan(int s, int x) {
        float slot = mContent.width() / slotCount();
        float space = slot * mData.getBarSpace();
        float barWidth = (slot - space) / Math.max(1, mData.getDataSetCount());
        return new float[]{mContent.left + slot * x + space / 2f + barWidth * s, barWidth};
    }

    private float yPos(float value) {
        // Negative values are clamped to zero here, so they draw no bar and the value axis always
        // starts at zero, whereas MPAndroidChart draws negative bars downward from the zero line.
        return mContent.bottom - Math.max(0f, value) / mYTop * mContent.height() * mPhaseY;
    }

    /** Step of the left-axis labels: an even split when forced, else a round 1, 2 or 5 times 10^k. */
    private float labelStep(float top, int count) {
        float raw = top / (count - 1);
        if (mAxisLeft.isForceLabelsEnabled() || raw <= 0f) {
            return raw <= 0f ? 1f : raw;
        }
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
        return (float) Math.max(1d, nice * mag);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(dp(12f));
        mPaint.setTypeface(null);
        if (mData == null || mData.getDataSetCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        int labelCount = mAxisLeft.getLabelCount();
        float top = mData.getYMax() * (1f + mAxisLeft.getSpaceTop() / 100f);
        float step = labelStep(top, labelCount);
        mYTop = step * (labelCount - 1);
        while (mYTop < top) {
            mYTop += step;
        }

        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        mPaint.setTypeface(mAxisLeft.getTypeface());
        float yLabelWidth = 0f;
        for (float v = 0; v <= mYTop + step / 2f; v += step) {
            yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(mAxisLeft.getValueFormatter().getFormattedValue(v)));
        }
        float textHeight = mPaint.getFontSpacing();
        boolean legendBelow = mLegend.isEnabled() && mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_LEFT;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContent.set(getPaddingLeft() + dp(8) + (mAxisLeft.isEnabled() ? yLabelWidth + dp(6) : 0),
                getPaddingTop() + dp(8) + (mXAxis.isEnabled() && !xBottom ? textHeight : 0) + textHeight,
                getWidth() - getPaddingRight() - dp(8) - (mAxisRight.isEnabled() ? yLabelWidth + dp(6) : 0),
                getHeight() - getPaddingBottom() - dp(8) - (mXAxis.isEnabled() && xBottom ? textHeight : 0)
                        - (legendBelow ? textHeight + dp(6) : 0) - (mDescription.length() > 0 ? textHeight : 0));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        mPaint.setStrokeWidth(dp(1));
        // value axes: labels, horizontal grid lines, axis lines
        YAxis[] axes = {mAxisLeft, mAxisRight};
        for (int a = 0; a < 2; a++) {
            YAxis axis = axes[a];
            if (!axis.isEnabled()) {
                continue;
            }
            mPaint.setTextSize(dp(axis.getTextSize()));
            mPaint.setTypeface(axis.getTypeface());
            mPaint.setTextAlign(a == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = a == 0 ? mContent.left - dp(6) : mContent.right + dp(6);
            for (float v = 0; v <= mYTop + step / 2f; v += step) {
                float y = mContent.bottom - v / mYTop * mContent.height();
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, y + textHeight / 3f, mPaint);
                if (axis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                }
            }
            if (axis.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                float ax = a == 0 ? mContent.left : mContent.right;
                canvas.drawLine(ax, mContent.top, ax, mContent.bottom, mPaint);
            }
        }

        // bars and their values
        int slots = slotCount();
        float slot = mContent.width() / slots;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(null);
        mPaint.setTextSize(dp(9f));
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            for (BarEntry e : mData.getEntries(s)) {
                float[] span = barSpan(s, e.getXIndex());
                if (mDrawBarShadow) {
                    mPaint.setColor(mData.getBarShadowColor(s));
                    canvas.drawRect(span[0], mContent.top, span[0] + span[1], mContent.bottom, mPaint);
                }
                float y = yPos(e.getVal());
                boolean selected = mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getXIndex() == e.getXIndex();
                mPaint.setColor(selected ? Color.BLACK : mData.getColor(s));
                mPaint.setAlpha(selected ? 120 : 255);
                canvas.drawRect(span[0], y, span[0] + span[1], mContent.bottom, mPaint);
                mPaint.setAlpha(255);
                mPaint.setColor(mDrawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                String text = mData.getValueFormatter().getFormattedValue(e.getVal());
                canvas.drawText(text, span[0] + span[1] / 2f, mDrawValueAboveBar ? y - dp(4) : y + dp(12), mPaint);
            }
        }

        // x labels; a label is skipped when it would crowd the last one drawn
        if (mXAxis.isEnabled()) {
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTypeface(mXAxis.getTypeface());
            mPaint.setColor(Color.DKGRAY);
            List<String> labels = mData.getXVals();
            float widest = 0f;
            for (String l : labels) {
                widest = Math.max(widest, mPaint.measureText(l));
            }
            float need = widest + mXAxis.getSpaceBetweenLabels() * mPaint.measureText("h");
            int every = Math.max(1, (int) Math.ceil(need / slot));
            float y = xBottom ? mContent.bottom + textHeight : mContent.top - dp(4);
            for (int i = 0; i < labels.size(); i += every) {
                canvas.drawText(labels.get(i), mContent.left + slot * i + slot / 2f, y, mPaint);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(mContent.left + slot * i, mContent.top, mContent.left + slot * i, mContent.bottom, mPaint);
                    mPaint.setColor(Color.DKGRAY);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                float ay = xBottom ? mContent.bottom : mContent.top;
                canvas.drawLine(mContent.left, ay, mContent.right, ay, mPaint);
            }
        }

        drawLegend(canvas);
        if (mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - dp(6), mPaint);
        }
        if (mMarkerView != null && mHighlight != null) {
            float[] span = barSpan(mHighlight.getDataSetIndex(), mHighlight.getXIndex());
            BarEntry e = entryAt(mHighlight.getDataSetIndex(), mHighlight.getXIndex());
            if (e != null) {
                mMarkerView.refreshContent(e, mHighlight);
                mMarkerView.draw(canvas, span[0] + span[1] / 2f, yPos(e.getVal()));
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float line = mPaint.getFontSpacing() + dp(mLegend.getYEntrySpace());
        // Only RIGHT_OF_CHART_INSIDE is placed inside the plot; every other position is drawn
        // along the bottom, and only BELOW_CHART_LEFT has room reserved for it in onDraw, whereas
        // MPAndroidChart lays out each legend position on its own.
        boolean inside = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_INSIDE;
        float x = inside ? 0 : mContent.left;
        float y = inside ? mContent.top + dp(mLegend.getYOffset()) + line
                : getHeight() - getPaddingBottom() - dp(8) - (mDescription.length() > 0 ? mPaint.getFontSpacing() : 0);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            String label = mData.getLabel(s) == null ? "" : mData.getLabel(s);
            float w = box + dp(4) + mPaint.measureText(label);
            if (inside) {
                x = mContent.right - dp(6) - w;
            }
            mPaint.setColor(mData.getColor(s));
            canvas.drawRect(x, y - box, x + box, y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(label, x + box + dp(4), y, mPaint);
            if (inside) {
                y += line;
            } else {
                x += w + dp(12);
            }
        }
    }

    private BarEntry entryAt(int dataSet, int xIndex) {
        if (mData == null || dataSet < 0 || dataSet >= mData.getDataSetCount()) {
            return null;
        }
        for (BarEntry e : mData.getEntries(dataSet)) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.getDataSetCount() == 0 || mContent.width() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight hit = null;
            float x = event.getX();
            if (x >= mContent.left && x < mContent.right && event.getY() >= mContent.top && event.getY() <= mContent.bottom) {
                float slot = mContent.width() / slotCount();
                int xIndex = (int) ((x - mContent.left) / slot);
                for (int s = 0; s < mData.getDataSetCount() && hit == null; s++) {
                    float[] span = barSpan(s, xIndex);
                    if (x >= span[0] && x <= span[0] + span[1] && entryAt(s, xIndex) != null) {
                        hit = new Highlight(xIndex, s);
                    }
                }
            }
            // A second tap on the selected bar clears the selection.
            if (hit != null && mHighlight != null && hit.getXIndex() == mHighlight.getXIndex()
                    && hit.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                hit = null;
            }
            mHighlight = hit;
            if (mListener != null) {
                if (hit != null) {
                    mListener.onValueSelected(entryAt(hit.getDataSetIndex(), hit.getXIndex()), hit.getDataSetIndex(), hit);
                } else {
                    mListener.onNothingSelected();
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
