package com.ralleria.app.activity.common.view.adapter;

import android.content.Context;

import com.selvivio.customwidget.wheelview.adapter.AbstractWheelTextAdapter;
import com.ralleria.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day wheel: from the given first day, startDay days back, through today and daysCount days on,
 * each shown as "yyyy-MM-dd" so the picked text can be parsed back as a date.
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {

    private final Calendar firstDay;
    private final int itemsCount;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * @param daysCount days after today on the wheel
     * @param startDay index of today on the wheel (the first day is that many days back); the
     *                 wheel's current item is set by the caller
     */
    public DayArrayAdapter(Context context, Calendar firstDay, int daysCount, int startDay) {
        super(context, R.layout.wheel_text_layout, 0);
        setItemTextResource(R.id.address_name);
        this.firstDay = (Calendar) firstDay.clone();
        this.itemsCount = startDay + 1 + daysCount;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= itemsCount) {
            return null;
        }
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_YEAR, index);
        return format.format(day.getTime());
    }

    @Override
    public int getItemsCount() {
        return itemsCount;
    }
}
