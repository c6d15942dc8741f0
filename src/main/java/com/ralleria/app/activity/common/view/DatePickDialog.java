/*
 * Shows a bottom-anchored, full-width dialog with three wheels (year, month, day) and reports the
 * chosen date as a "yyyy-MM-dd" string. Callers set the year range, the starting date and the
 * listener before the dialog is first shown, because onCreate reads them once through initView.
 * While the year or month wheel moves, the day wheel is rebuilt to fit that month's length. When
 * any wheel stops scrolling, the three wheel positions are turned back into a date and passed to
 * the listener.
 */
package com.ralleria.app.activity.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.selvivio.customwidget.wheelview.OnWheelChangedListener;
import com.selvivio.customwidget.wheelview.OnWheelScrollListener;
import com.selvivio.customwidget.wheelview.WheelView;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.view.adapter.DateArrayAdapter;
import com.ralleria.app.activity.common.view.adapter.DateNumericAdapter;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickDialog extends CommonDialog {

    /**
     * Twelve month labels whose index matches Calendar's zero-based month value, so wheel item 0
     * is January.
     */
    public final static String[] monthsItem = new String[]{"01月", "02月", "03月", "04月", "05月", "06月",
            "07月", "08月", "09月", "10月", "11月", "12月"};

    private WheelView mWvYear;
    private WheelView mWvMonth;
    private WheelView mWvDay;

    private OnDateChangeListener onDateChangeListener;
    /**
     * Optional starting date in "yyyy-MM-dd" form; when it is empty or unparsable, initView starts
     * on today.
     */
    private String mDate;

    /**
     * How many years before and after the current year the year wheel spans; both stay 0 unless
     * set, which leaves only the current year.
     */
    private int yearBefore;
    private int yearAfter;

    private DatePickDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("InflateParams")
    private DatePickDialog(Context context, int theme) {
        super(context, theme);

        // The wheels are looked up here, so they exist before onCreate wires their adapters and
        // listeners.
        View view = getLayoutInflater().inflate(R.layout.v2_dialog_date_pick, null);

        mWvYear = (WheelView) view.findViewById(R.id.year);
        mWvMonth = (WheelView) view.findViewById(R.id.month);
        mWvDay = (WheelView) view.findViewById(R.id.day);

        setContent(view, 0);
    }

    /**
     * Public entry point that always applies the dialog_bottom theme.
     */
    public DatePickDialog(Context context) {
        this(context, R.style.dialog_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the bottom and stretches it to the display width.
        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);

        // Runs on first show, so the setters called before show() decide the range and starting
        // date.
        initView();
    }

    private void initView() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        final int curYear = calendar.get(Calendar.YEAR);
        final int curMonth = calendar.get(Calendar.MONTH);

        int tempYear = calendar.get(Calendar.YEAR);
        int tempMonth = calendar.get(Calendar.MONTH);
        int tempDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Splits mDate on "-"; a missing part or a non-number throws, and the catch restores
        // today's values.
        if (StringUtils.isNotEmpty(mDate)) {
            try {
                String yearTemp = mDate.split("-")[0];
                String monthTemp = mDate.split("-")[1];
                String dayTemp = mDate.split("-")[2];
                tempYear = Integer.parseInt(yearTemp);
                // Calendar months are zero-based, so "03" becomes 2.
                tempMonth = Integer.parseInt(monthTemp) - 1;
                tempDay = Integer.parseInt(dayTemp);
            } catch (Exception e) {
                tempYear = calendar.get(Calendar.YEAR);
                tempMonth = calendar.get(Calendar.MONTH);
                tempDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        // Fires on every step of the year or month wheel, so the day count follows while the user
        // is still scrolling.
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                updateDaysCount(getContext(), mWvYear, mWvMonth, mWvDay, curYear - yearBefore);
            }
        };

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The argument is the year shown at wheel item 0, not the number of years before.
                updateDate(curYear - yearBefore);
            }
        };

        // year
        mWvYear.setViewAdapter(new DateNumericAdapter(getContext(), curYear
                - yearBefore, curYear + yearAfter, yearBefore, "%d年"));
        // set current item
        mWvYear.setCurrentItem(tempYear - (curYear - yearBefore));

        // The year item is an offset from the first year: with yearBefore 5 and a current year Y,
        // the first item is Y-5, and a stored year of Y-2 lands on item 3.
        mWvYear.addChangingListener(changedListener);
        mWvYear.addScrollingListener(scrollListener);

        // month
        mWvMonth.setViewAdapter(new DateArrayAdapter(getContext(), monthsItem, curMonth));
        // The month wheel uses the month value directly as its item index.
        mWvMonth.setCurrentItem(tempMonth);

        mWvMonth.addChangingListener(changedListener);

        mWvMonth.addScrollingListener(scrollListener);

        // Cyclic, so scrolling past December wraps to January.
        mWvMonth.setCyclic(true);

        // day

        updateDaysCount(getContext(), mWvYear, mWvMonth, mWvDay, curYear - yearBefore);
        // Set only after updateDaysCount has installed the day adapter; day 15 becomes item 14.
        mWvDay.setCurrentItem(tempDay - 1);
        mWvDay.addScrollingListener(scrollListener);

        // Reports the starting date once, but only if the listener was already set.
        updateDate(curYear - yearBefore);
    }

    /**
     * Rebuilds the day wheel for the selected year and month; yearStart is the year at year-wheel
     * item 0.
     */
    private static void updateDaysCount(Context context, WheelView mWvYear,
                                        WheelView mWvMonth, WheelView mWvDay, int yearStart) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DATE);
        // Day is reset to 1 before year and month change so that, for example, today being the
        // 31st does not roll a switch to February over into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // year wheel item 0 corresponds to yearStart
        calendar.set(Calendar.YEAR,
                yearStart + mWvYear.getCurrentItem());
        calendar.set(Calendar.MONTH, mWvMonth.getCurrentItem());
        // Number of days in the chosen month, such as 29 for February in a leap year.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mWvDay.setViewAdapter(new DateNumericAdapter(context, 1, maxDays,
                today - 1, "%02d日"));
        // Keeps the chosen day inside the new month: day 31 followed by a switch to April gives
        // min(30, 31) = 30, so item 29.
        int curDay = Math.min(maxDays, mWvDay.getCurrentItem() + 1);
        mWvDay.setCurrentItem(curDay - 1, true);

    }


    /**
     * The parameter is the year at item 0; adding the year item gives the real year, and the day
     * item plus 1 gives the day of the month.
     */
    private void updateDate(int yearBefore) {
        if (onDateChangeListener != null) {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(mWvYear.getCurrentItem() + yearBefore, mWvMonth.getCurrentItem(), mWvDay.getCurrentItem() + 1);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            onDateChangeListener.onDateChange(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Must be set before show() to receive the initial date.
     */
    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
     * Read only in initView, so changes after the first show have no effect.
     */
    public void setYearBefore(int yearBefore) {
        this.yearBefore = yearBefore;
    }

    public void setYearAfter(int yearAfter) {
        this.yearAfter = yearAfter;
    }

    /**
     * Expected as "yyyy-MM-dd"; read only when the dialog is first created.
     */
    public void setMDate(String mDate) {
        this.mDate = mDate;
    }

    /**
     * Receives the selected date as a "yyyy-MM-dd" string.
     */
    public interface OnDateChangeListener {
        void onDateChange(String date);
    }
}
