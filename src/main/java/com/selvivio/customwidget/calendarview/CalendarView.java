/*
 * Draws a month grid and turns touches into date selection. Its state is the shown year, the
 * 0-based month and the selected date as a "yyyy-MM-dd" string; each path that changes them calls
 * invalidate, and onDraw rebuilds all 42 cells from firstCell. Touches go to a GestureDetector
 * whose callbacks send taps to onTap, long presses to dateAt and flings to turnMonth. dateAt and
 * onDraw use the same header, week-row and row heights, so a change to one measure moves both the
 * hit areas and the drawing. The listener hears only user gestures, never setDate or setEvents.
 */
package com.selvivio.customwidget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selvivio.customwidget.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Month calendar: a header with the month and arrows to the months before and after, the week
 * days from Sunday, and six weeks of days. Today is in the accent color, the selected day on an
 * accent circle, and days with events carry a dot. A tap on a day selects it, a long press reports
 * it, and a tap on an arrow or a sideways fling turns the month.
 */
public class CalendarView extends View {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six weeks always hold a month: at most six leading days plus 31 days makes 37 cells, under
     * 42.
     */
    private static final int ROWS = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final float mDensity;
    private final int mHeaderHeight;
    private final int mWeekHeight;
    private final int mRowHeight;
    private final int mColorText;
    private final int mColorOther;
    private final int mColorAccent;
    private final int mColorLine;
    /**
     * Keys are compared by string equality with formatDate output, so they must use the same
     * zero-padded "yyyy-MM-dd" form.
     */
    private final Set<String> mEvents = new HashSet<String>();
    /** The month shown; month 0-based. */
    private int mYear;
    private int mMonth;
    /**
     * Stored as formatted text; onDraw matches cells against it by string equality, and turnMonth
     * parses it back to recover the day.
     */
    private String mSelectedDate;
    private OnCalendarViewListener mListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // The sizes are converted from dp once; at a density of 2 the header and each row are 88
        // pixels tall.
        mHeaderHeight = (int) (44 * mDensity);
        mWeekHeight = (int) (28 * mDensity);
        mRowHeight = (int) (44 * mDensity);
        mColorText = ContextCompat.getColor(context, R.color.widget_text_title);
        mColorOther = ContextCompat.getColor(context, R.color.widget_text_other);
        mColorAccent = ContextCompat.getColor(context, R.color.widget_accent);
        mColorLine = ContextCompat.getColor(context, R.color.widget_line);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press only reports the day; it changes neither the selection nor the
                // shown month.
                int[] date = dateAt(e.getX(), e.getY());
                if (date != null && mListener != null) {
                    mListener.onDateLongClick(Util.formatDate(date[0], date[1], date[2]));
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly horizontal flings turn the month: a leftward swipe (negative velocity)
                // goes forward, a rightward one goes back. Mostly vertical flings are passed on.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    turnMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        // Starting on today fills mYear, mMonth and mSelectedDate before the first draw.
        setDate(Util.getCurrentDate());
    }

    public void setOnCalendarViewListener(OnCalendarViewListener listener) {
        mListener = listener;
    }

    /**
     * Selects a "yyyy-MM-dd" date and shows its month. No listener is called. A text that is no
     * such date is ignored.
     */
    public void setDate(String date) {
        int[] parts = parse(date);
        if (parts != null) {
            mYear = parts[0];
            mMonth = parts[1];
            mSelectedDate = Util.formatDate(parts[0], parts[1], parts[2]);
            invalidate();
        }
    }

    /**
     * The selected date, "yyyy-MM-dd".
     */
    public String getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * The days that carry an event dot: dates or date-times, of which the "yyyy-MM-dd" start
     * counts.
     */
    public void setEvents(Collection<String> dates) {
        mEvents.clear();
        if (dates != null) {
            for (String date : dates) {
                if (date != null && date.length() >= 10) {
                    mEvents.add(date.substring(0, 10));
                }
            }
        }
        invalidate();
    }

    private static int[] parse(String date) {
        if (date == null) {
            return null;
        }
        // Splitting on dashes and whitespace lets a date-time yield its date parts first, and any
        // trailing time is ignored. Unpadded fields, such as a month written as 1, parse too.
        String[] parts = date.trim().split("[-\\s]");
        if (parts.length < 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]) - 1;
            int day = Integer.parseInt(parts[2]);
            // Day 31 passes this first check for every month; the actual-maximum check below then
            // rejects it for a 30-day month, and rejects day 29 of a February outside a leap year.
            if (month < 0 || month > 11 || day < 1 || day > 31) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            // clear() drops the current time and other fields, so set(year, month, 1) gives
            // exactly the first of that month.
            calendar.clear();
            calendar.set(year, month, 1);
            if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return null;
            }
            return new int[]{year, month, day};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Turns the shown month by delta months. The selected day keeps its day of month, cut to the
     * new month's length.
     */
    private void turnMonth(int delta) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        // Adding months to the first of the month avoids rolling a long day into the following
        // month. The year carries over, so month 11 plus 1 gives month 0 of the next year.
        calendar.add(Calendar.MONTH, delta);
        int[] selected = parse(mSelectedDate);
        // A selected 31st becomes the 30th in a 30-day month and the 29th in a leap-year February;
        // with no parsable selection, the 1st is used.
        int day = Math.min(selected != null ? selected[2] : 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        showMonthOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
    }

    private void showMonthOf(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mSelectedDate = Util.formatDate(year, month, day);
        invalidate();
        if (mListener != null) {
            // The month is reported 1-based, while mMonth stays 0-based.
            mListener.onDisplayedMonthChanged(month + 1, year, mSelectedDate);
        }
    }

    private void onTap(float x, float y) {
        // Header taps act only in the outer quarters, which contain the arrows drawn half a cell
        // in from each edge. The middle, where the title is, ignores taps.
        if (y < mHeaderHeight) {
            if (x < getWidth() / 4f) {
                turnMonth(-1);
            } else if (x > getWidth() * 3 / 4f) {
                turnMonth(1);
            }
            return;
        }
        int[] date = dateAt(x, y);
        if (date == null) {
            return;
        }
        // A gray cell of a neighbouring month fires onDisplayedMonthChanged and then
        // onDateChanged. A day of the shown month fires only onDateChanged, even if it was already
        // selected.
        if (date[0] != mYear || date[1] != mMonth) {
            // A day of the month before or after: that month is shown.
            showMonthOf(date[0], date[1], date[2]);
        } else {
            mSelectedDate = Util.formatDate(date[0], date[1], date[2]);
            invalidate();
        }
        if (mListener != null) {
            mListener.onDateChanged(mSelectedDate);
        }
    }

    /**
     * The first day shown: the Sunday on or before the first of the month.
     */
    private Calendar firstCell() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on Wednesday (4)
        // steps back three days, and one starting on Sunday steps back none.
        calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return calendar;
    }

    /**
     * {year, month (0-based), day} of the cell under a point, or null off the days.
     */
    private int[] dateAt(float x, float y) {
        int top = mHeaderHeight + mWeekHeight;
        if (y < top || getWidth() <= 0) {
            return null;
        }
        // Integer division picks the cell. A point below the sixth row gives a row of 6 or more,
        // and a point past the right edge gives column 7; both are rejected.
        int row = (int) ((y - top) / mRowHeight);
        int col = (int) (x / (getWidth() / 7f));
        if (row >= ROWS || col < 0 || col > 6) {
            return null;
        }
        Calendar calendar = firstCell();
        // Adding days crosses month and year boundaries, so leading and trailing cells map to the
        // right neighbour dates, just as onDraw walks them.
        calendar.add(Calendar.DATE, row * 7 + col);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for 320dp of width and exactly the header, week row and six rows of
        // height; resolveSize lets an exact or smaller parent size win.
        int width = resolveSize((int) (320 * mDensity), widthMeasureSpec);
        int height = resolveSize(mHeaderHeight + mWeekHeight + ROWS * mRowHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float cell = width / 7f;

        // Header: arrows and the month.
        mPaint.setColor(mColorText);
        mPaint.setTextSize(17 * mDensity);
        // Ascent is negative and descent positive, so subtracting their mean from the middle
        // centers the glyphs vertically in the header.
        float headerBase = mHeaderHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
        canvas.drawText(String.format("%d年%d月", mYear, mMonth + 1), width / 2f, headerBase, mPaint);
        mPaint.setColor(mColorAccent);
        canvas.drawText("‹", cell / 2f, headerBase, mPaint);
        canvas.drawText("›", width - cell / 2f, headerBase, mPaint);

        // Week days.
        mPaint.setTextSize(12 * mDensity);
        mPaint.setColor(mColorOther);
        float weekBase = mHeaderHeight + mWeekHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cell * i + cell / 2f, weekBase, mPaint);
        }
        mPaint.setColor(mColorLine);
        canvas.drawLine(0, mHeaderHeight + mWeekHeight, width, mHeaderHeight + mWeekHeight, mPaint);

        // Days.
        String today = Util.getCurrentDate();
        Calendar calendar = firstCell();
        mPaint.setTextSize(15 * mDensity);
        // 40% of the smaller cell side keeps the circle inside the cell whatever the aspect ratio.
        float radius = Math.min(cell, mRowHeight) * 0.4f;
        for (int i = 0; i < ROWS * 7; i++) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String date = Util.formatDate(year, month, day);
            float cx = cell * (i % 7) + cell / 2f;
            float cy = mHeaderHeight + mWeekHeight + mRowHeight * (i / 7) + mRowHeight / 2f;
            boolean selected = date.equals(mSelectedDate);
            if (selected) {
                mPaint.setColor(mColorAccent);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            // Precedence is white text on the selected circle, then gray for other months, then
            // accent for today, then the normal color.
            if (selected) {
                mPaint.setColor(0xFFFFFFFF);
            } else if (month != mMonth) {
                mPaint.setColor(mColorOther);
            } else if (date.equals(today)) {
                mPaint.setColor(mColorAccent);
            } else {
                mPaint.setColor(mColorText);
            }
            canvas.drawText(String.valueOf(day), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
            if (mEvents.contains(date)) {
                // On the selected cell the paint is still white from the text, so the event dot
                // shows white over the accent circle.
                if (!selected) {
                    mPaint.setColor(mColorAccent);
                }
                canvas.drawCircle(cx, cy + radius * 0.7f, 2 * mDensity, mPaint);
            }
            // One day per cell, in the same order as dateAt's row * 7 + col offset.
            calendar.add(Calendar.DATE, 1);
        }
    }
}
