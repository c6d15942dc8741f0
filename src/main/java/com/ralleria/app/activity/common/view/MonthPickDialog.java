/*
 * Shows a bottom-anchored, full-width dialog with a year wheel and a month wheel and reports the
 * choice as a "yyyy-MM" string. Like the day picker, it reads its year range, starting month and
 * listener in onCreate, so callers set them before the first show. When either wheel stops
 * scrolling, the year and month positions are combined, with the day fixed at 1, and passed to the
 * listener.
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

public class MonthPickDialog extends CommonDialog {

    /**
     * Month labels indexed by Calendar's zero-based month value.
     */
    public final static String[] monthsItem = new String[]{"01月", "02月", "03月", "04月", "05月", "06月",
            "07月", "08月", "09月", "10月", "11月", "12月"};

    private WheelView mWvYear;
    private WheelView mWvMonth;

    private OnDateChangeListener onDateChangeListener;
    /**
     * Optional starting month in "yyyy-MM" form; if it cannot be parsed, the dialog starts on the
     * current month.
     */
    private String mDate;

    /**
     * Span of years around the current year; both default to 0, giving a single year.
     */
    private int yearBefore;
    private int yearAfter;

    private MonthPickDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("InflateParams")
    private MonthPickDialog(Context context, int theme) {
        super(context, theme);

        // The wheels must exist here, before initView attaches adapters during onCreate.
        View view = getLayoutInflater().inflate(R.layout.v2_dialog_month_pick, null);

        mWvYear = (WheelView) view.findViewById(R.id.year);
        mWvMonth = (WheelView) view.findViewById(R.id.month);

        setContent(view, 0);
    }

    public MonthPickDialog(Context context) {
        this(context, R.style.dialog_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bottom gravity plus display width make the dialog a full-width bottom sheet.
        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);

        // Reads yearBefore, yearAfter, mDate and the listener, so they must be set before show().
        initView();
    }

    private void initView() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        final int curYear = calendar.get(Calendar.YEAR);
        final int curMonth = calendar.get(Calendar.MONTH);

        int tempYear = calendar.get(Calendar.YEAR);
        int tempMonth = calendar.get(Calendar.MONTH);
        if (StringUtils.isNotEmpty(mDate)) {
            try {
                String yearTemp = mDate.split("-")[0];
                // Only the first two parts are read, so a full "yyyy-MM-dd" string also works.
                String monthTemp = mDate.split("-")[1];
                tempYear = Integer.parseInt(yearTemp);
                tempMonth = Integer.parseInt(monthTemp) - 1;
            } catch (Exception e) {
                tempYear = calendar.get(Calendar.YEAR);
                tempMonth = calendar.get(Calendar.MONTH);
            }
        }

        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                updateDaysCount(getContext(), mWvYear, mWvMonth);
            }
        };

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Passes the year at item 0, which updateDate adds to the selected year item.
                updateDate(curYear - yearBefore);
            }
        };

        mWvYear.setViewAdapter(new DateNumericAdapter(getContext(), curYear
                - yearBefore, curYear + yearAfter, yearBefore, "%d年"));
        // Example: with yearBefore 3 and a current year Y, the wheel starts at Y-3, so a stored
        // year of Y-1 becomes item 2.
        mWvYear.setCurrentItem(tempYear - (curYear - yearBefore));

        mWvYear.addChangingListener(changedListener);
        mWvYear.addScrollingListener(scrollListener);

        mWvMonth.setViewAdapter(new DateArrayAdapter(getContext(), monthsItem, curMonth));
        // Zero-based month used directly as the item index, so "07" selects item 6.
        mWvMonth.setCurrentItem(tempMonth);

        mWvMonth.addChangingListener(changedListener);
        mWvMonth.addScrollingListener(scrollListener);

        // Lets the month wheel wrap from December back to January.
        mWvMonth.setCyclic(true);

        // Sends the starting month to the listener if one is already set.
        updateDate(curYear - yearBefore);
    }

    private static void updateDaysCount(Context context, WheelView mWvYear,
                                        WheelView mWvMonth) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR,
                calendar.get(Calendar.YEAR) + mWvYear.getCurrentItem());
        calendar.set(Calendar.MONTH, mWvMonth.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }


    /**
     * Builds a date from the wheels with the day fixed at 1, which is valid for every month.
     */
    private void updateDate(int yearBefore) {
        if (onDateChangeListener != null) {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(mWvYear.getCurrentItem() + yearBefore, mWvMonth.getCurrentItem(), 1);
            // Only year and month are written, so the fixed day never appears in the result.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
            onDateChangeListener.onDateChange(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Set before show() to also receive the starting month.
     */
    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    public void setYearBefore(int yearBefore) {
        this.yearBefore = yearBefore;
    }

    /**
     * Changing this after the first show does not rebuild the wheel.
     */
    public void setYearAfter(int yearAfter) {
        this.yearAfter = yearAfter;
    }

    /**
     * Accepts "yyyy-MM", or a longer string whose first two "-" parts are the year and month.
     */
    public void setMDate(String mDate) {
        this.mDate = mDate;
    }

    public interface OnDateChangeListener {
        void onDateChange(String date);
    }
}
