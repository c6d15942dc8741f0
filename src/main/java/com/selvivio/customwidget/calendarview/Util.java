package com.selvivio.customwidget.calendarview;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date strings of the calendar, "yyyy-MM-dd".
 */
public final class Util {

    private Util() {
    }

    /**
     * Today, in the device's time zone.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * month is 0-based, as in java.util.Calendar.
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }
}
