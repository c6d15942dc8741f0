package com.selvivio.customwidget.calendarview;

/**
 * Callbacks of CalendarView. Dates are "yyyy-MM-dd" strings.
 */
public interface OnCalendarViewListener {
    /**
     * The user turned to another month. month is 1-based; date is the date selected in it.
     */
    void onDisplayedMonthChanged(int month, int year, String date);

    /**
     * The user selected a day.
     */
    void onDateChanged(String date);

    /**
     * The user pressed a day long.
     */
    void onDateLongClick(String date);
}
