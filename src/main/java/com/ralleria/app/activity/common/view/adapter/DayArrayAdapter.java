package com.ralleria.app.activity.common.view.adapter;

import android.content.Context;

import com.selvivio.customwidget.wheelview.adapter.AbstractWheelTextAdapter;
import com.ralleria.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day wheel: daysCount consecutive days from the given first day, each shown as "yyyy-MM-dd" so
 * the picked text can be parsed back as a date.
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {

    private final Calendar firstDay;
    private final int daysCount;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * @param startDay index of today on the wheel (the first day is that many days back); the
     *                 wheel's current item is set by the caller
     */
    public DayArrayAdapter(Context context, Calendar firstDay, int daysCount, int startDay) {
        super(context, R.layout.wheel_text_layout, 0);
        setItemTextResource(R.id.address_name);
        this.firstDay = (Calendar) firstDay.clone();
        this.daysCount = daysCount;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= daysCount) {
            return null;
        }
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_YEAR, index);
        return format.format(day.getTime());
    }

    @Override
    public int getItemsCount() {
        return daysCount;
    }
}
