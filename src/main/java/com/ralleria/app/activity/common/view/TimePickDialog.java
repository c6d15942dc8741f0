/*
 * Shows a bottom-anchored dialog with three wheels (day, hour, minute) and reports the picked time
 * as "day hour:min" text to a listener. The start-day offset, day count and preset date must be
 * set through the setters before the dialog is first shown, because onCreate builds the wheel
 * adapters from them. A preset string is read as a date, a space, then hour:minute. If it cannot
 * be parsed, the wheels fall back to the first day and the current time. The listener fires once
 * after setup and again each time any wheel stops scrolling.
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

import com.selvivio.customwidget.wheelview.OnWheelScrollListener;
import com.selvivio.customwidget.wheelview.WheelView;
import com.selvivio.customwidget.wheelview.adapter.NumericWheelAdapter;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.view.adapter.DayArrayAdapter;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickDialog extends CommonDialog {

    /**
     * Minute step. The minute wheel index is minute / 5, so 37 minutes selects item 7.
     */
    private static final int mindiff = 5;

    private NumericWheelAdapter hourAdapter;

    private NumericWheelAdapter minAdapter;

    private DayArrayAdapter dayArrayAdapter;

    private WheelView mWvDay;

    private WheelView mWvHour;

    private WheelView mWvMin;

    private OnDateChangeListener onDateChangeListener;

    /**
     * Passed to DayArrayAdapter as the number of day items.
     */
    private int daysCount;

    /**
     * Subtracted from today's day of month to form the base calendar, and used as the default day
     * item when no preset date is given.
     */
    private int startDay;

    /**
     * Optional preset such as "yyyy-MM-dd HH:mm". Only the date before the space and the two
     * fields around the colon are read.
     */
    private String mDate;

    private TimePickDialog(Context context, boolean flag,
                          DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    @SuppressLint("InflateParams")
    private TimePickDialog(Context context, int themeResId) {
        // Inflates the layout and finds the wheels. Their adapters are attached later, in
        // initView.
        super(context, themeResId);
        View timepickerview = getLayoutInflater().inflate(R.layout.v2_dialog_time_pick, null);
        mWvDay = (WheelView) timepickerview.findViewById(R.id.day);
        mWvHour = (WheelView) timepickerview.findViewById(R.id.hour);
        mWvMin = (WheelView) timepickerview.findViewById(R.id.min);
        setContent(timepickerview, 0);
    }

    public TimePickDialog(Context context) {
        this(context, R.style.dialog_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the bottom and stretches it to the full display width.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        initView();

    }

    private void initView() {

        // Calendar is lenient by default, so a negative day rolls back into the previous month.
        // For example, the 2nd minus 3 days becomes the last days of the month before.
        Calendar nowCal = Calendar.getInstance(Locale.CHINA);
        nowCal.set(Calendar.DAY_OF_MONTH, nowCal.get(Calendar.DAY_OF_MONTH)
                - startDay);
        int cday = startDay;
        int chour = nowCal.get(Calendar.HOUR_OF_DAY);
        int cmin = nowCal.get(Calendar.MINUTE) / mindiff;
        if (StringUtils.isNotEmpty(mDate)) {
            try {
                Date cddate = DateUtil.stringToDate(mDate.split(" ")[0],
                        "yyyy-MM-dd");
                Date sysdate = DateUtil.stringToDate(
                        DateUtil.dateToString(nowCal.getTime(), "yyyy-MM-dd"),
                        "yyyy-MM-dd");
                String ctime = mDate.split(" ")[1];
                String chourt = ctime.split(":")[0];
                String cmint = ctime.split(":")[1];
                // Day item is DateUtil.DateDiff between the preset date and the shifted base date,
                // both cut to yyyy-MM-dd. A result of zero or below selects the first item.
                cday = (int) DateUtil.DateDiff(cddate, sysdate);
                if (cday <= 0) {
                    cday = 0;
                }
                chour = Integer.parseInt(chourt);
                cmin = Integer.parseInt(cmint) / mindiff;
            } catch (Exception ignored) {
                cday = 0;
                chour = nowCal.get(Calendar.HOUR_OF_DAY);
                cmin = nowCal.get(Calendar.MINUTE) / mindiff;
            }
        }

        // One listener is shared by all three wheels and reacts only when scrolling finishes, not
        // on each step.
        OnWheelScrollListener n_wheelListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateDate();
            }
        };

        dayArrayAdapter = new DayArrayAdapter(getContext(), nowCal, daysCount,
                startDay);
        mWvDay.setViewAdapter(dayArrayAdapter);
        mWvDay.setCurrentItem(cday);
        mWvDay.addScrollingListener(n_wheelListener);

        // Hours run 00 to 23 and wrap around.
        hourAdapter = new NumericWheelAdapter(getContext(),
                R.layout.wheel_text_layout, 0, 23, "%02d");
        hourAdapter.setItemTextResource(R.id.address_name);
        mWvHour.setViewAdapter(hourAdapter);
        mWvHour.setCyclic(true);
        mWvHour.setCurrentItem(chour);
        mWvHour.addScrollingListener(n_wheelListener);

        // Twelve minute items (0 to 11), matching the index minute / mindiff.
        minAdapter = new NumericWheelAdapter(getContext(),
                R.layout.wheel_text_layout, 0, 11, 5, "%02d");
        minAdapter.setItemTextResource(R.id.address_name);
        mWvMin.setViewAdapter(minAdapter);
        mWvMin.setCyclic(true);
        mWvMin.setCurrentItem(cmin);
        mWvMin.addScrollingListener(n_wheelListener);

        // Reports the starting value, so the listener receives a time even if the user never
        // scrolls.
        updateDate();
    }

    /**
     * Joins the displayed text of each wheel's current item, giving for example "<day text>
     * 09:35".
     */
    private void updateDate() {
        CharSequence day = dayArrayAdapter.getItemText(mWvDay
                .getCurrentItem());
        CharSequence hour = hourAdapter.getItemText(mWvHour
                .getCurrentItem());
        CharSequence min = minAdapter.getItemText(mWvMin
                .getCurrentItem());

        if (onDateChangeListener != null) {
            onDateChangeListener.onDateChange(day + " " + hour + ":" + min);
        }
    }

    /**
     * Set this before the dialog is shown, or the initial report from initView is lost.
     */
    public void setOnDateChangeListener(OnDateChangeListener lis) {
        onDateChangeListener = lis;
    }

    public void setMDate(String date) {
        this.mDate = date;
    }

    public int getDaysCount() {
        return daysCount;
    }

    public void setDaysCount(int daysCount) {
        this.daysCount = daysCount;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public interface OnDateChangeListener {
        void onDateChange(String time);
    }

}
