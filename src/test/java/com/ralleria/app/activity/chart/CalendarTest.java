/*
 * Tests the calendar tab of the main screen under Robolectric. june2024 turns the month view back
 * to the test's month. tapDay turns a day number into a touch point in the month grid. marked
 * reads the view's private set of marked days. Each test taps days and compares the marked days
 * and the day's event rows, settling between steps so every server answer is in. The checks cover
 * the all/about-me switch, the refresh menu item, and the detail fragment and key id each kind of
 * event opens.
 */
package com.ralleria.app.activity.chart;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.announcement.fragment.AnnouncementDetailFragment;
import com.ralleria.app.activity.linkman.fragment.LinkmanDetailFragment;
import com.ralleria.app.activity.memorandum.fragment.MemorandumDetailFragment;
import com.ralleria.app.activity.negotiation.fragment.NegotiationDetailFragment;
import com.ralleria.app.activity.reservation.fragment.ReservationDetailFragment;
import com.ralleria.app.api.remote.MemorandumApi;
import com.ralleria.app.model.entity.Memorandum;
import com.selvivio.customwidget.calendarview.CalendarView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar tab: a month's marked days, a day's events, all or about me, refresh, another month, an event's detail. */
public class CalendarTest extends AppHarness {

    @Test
    @Config(qualifiers = "h800dp") // room for the day's list below the month
    public void theCalendarMarksTheMonthsDaysListsADaysEventsAndOpensThem() {
        Activity main = loginToMain("zhangsan", "123456");
        // another month loads its events
        CalendarView calendar = june2024(main);
        RecyclerView events = (RecyclerView) main.findViewById(R.id.fragment_recycleview);
        // Four days are marked while all events are shown.
        assertEquals("[2024-06-10, 2024-06-18, 2024-06-20, 2024-06-28]", marked(calendar));

        tapDay(calendar, 10);
        settle();
        // Tapping selects the day, and the list below shows that day's events in order.
        assertEquals("2024-06-10", calendar.getSelectedDate());
        assertEquals("[拜访华远科技, 需求沟通]", names(events));

        // about me: the announcement of another user drops out
        main.findViewById(R.id.m_btn_aboutme).performClick();
        // The about-me switch reloads the month, leaving three marked days.
        settle();
        assertEquals("[2024-06-10, 2024-06-18, 2024-06-20]", marked(calendar));

        // a memo saved elsewhere shows after the refresh item
        Memorandum memo = new Memorandum();
        memo.setPerTime("2024-06-25 15:00:00");
        memo.setContent("回访恒信");
        final boolean[] saved = new boolean[1];
        // done(saved) sets the flag when the create call answers, so the wait below ends only
        // after the server has the memo.
        MemorandumApi.createMemorandum(memo, done(saved));
        assertTrue(waitFor(() -> saved[0], 10000));
        // The new memo is not marked yet: the calendar keeps the month it loaded until asked to
        // refresh.
        assertEquals("[2024-06-10, 2024-06-18, 2024-06-20]", marked(calendar));
        shadowOf(main).clickMenuItem(R.id.main_menu_refresh);
        settle();
        assertEquals("[2024-06-10, 2024-06-18, 2024-06-20, 2024-06-25]", marked(calendar));

        // the visit opens its detail
        events.getChildAt(0).performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof DetailActivity);
        // DetailActivity holds its page under the tag FLAG_TAG, which shows which detail opened.
        assertTrue(((DetailActivity) detail).getSupportFragmentManager().findFragmentByTag("FLAG_TAG") instanceof ReservationDetailFragment);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void eachKindOfEventOpensItsOwnDetail() {
        Activity main = loginToMain("zhangsan", "123456");
        CalendarView calendar = june2024(main);
        RecyclerView events = (RecyclerView) main.findViewById(R.id.fragment_recycleview);
        // Parallel arrays: entry i gives the day to tap, the row in that day's list, the detail
        // fragment expected and the key id it must receive.
        int[] days = {10, 10, 18, 20, 28};
        int[] rows = {0, 1, 0, 0, 0};
        Class<?>[] pages = {ReservationDetailFragment.class, NegotiationDetailFragment.class, LinkmanDetailFragment.class,
                MemorandumDetailFragment.class, AnnouncementDetailFragment.class};
        String[] ids = {"7001", "8001", "2001", "8501", "8601"};
        for (int i = 0; i < days.length; i++) {
            tapDay(calendar, days[i]);
            settle();
            events.getChildAt(rows[i]).performClick();
            Activity detail = next(main);
            Fragment page = ((DetailActivity) detail).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
            assertEquals(pages[i], page.getClass());
            assertEquals(ids[i], page.getArguments().getString("BUNDLE_KEY_DISPLAY_KEYID"));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Turns the calendar back month by month to June 2024, each month's days loaded before the next turn. */
    private static CalendarView june2024(Activity main) {
        // The first settle lets the current month load before any turn.
        CalendarView calendar = (CalendarView) main.findViewById(R.id.fragment_mfcalendar);
        settle();
        Calendar now = Calendar.getInstance();
        // n is the number of months from the test's month to now; for example, two years and three
        // months later n = 2*12 + 3 = 27 taps near the top-left corner, each turning back one
        // month.
        for (int n = (now.get(Calendar.YEAR) - 2024) * 12 + now.get(Calendar.MONTH) - Calendar.JUNE; n > 0; n--) {
            tap(calendar, 10, 10);
            settle();
        }
        return calendar;
    }

    /**
     * A press and a release at one point, 50 ms apart, make a tap.
     */
    private static void tap(CalendarView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a day of the month shown: weeks start on Sunday below the 44dp header and the 28dp week days. */
    private static void tapDay(CalendarView view, int day) {
        // The shown month is taken from the selected date's first two fields, year and month.
        String[] shown = view.getSelectedDate().split("-");
        Calendar first = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set next count.
        first.clear();
        first.set(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]) - 1, 1);
        // cell is the day's zero-based position from the first Sunday cell: for a month whose
        // first day is a Wednesday, DAY_OF_WEEK 4, day 10 gives 4 - 1 + 10 - 1 = 12, so column 12
        // % 7 = 5 and week row 12 / 7 = 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float density = view.getResources().getDisplayMetrics().density;
        // x is the middle of the column; y is the middle of the week row below the header and
        // weekday strip, scaled from dp to pixels.
        tap(view, view.getWidth() / 7f * (cell % 7 + 0.5f), (44 + 28 + 44 * (cell / 7 + 0.5f)) * density);
    }

    /**
     * The marked days are copied into a TreeSet so the string is sorted and stable.
     */
    private static String marked(CalendarView view) {
        Set<String> events = ReflectionHelpers.getField(view, "mEvents");
        return new TreeSet<>(events).toString();
    }

    /**
     * Lists the event rows' names using rowNames from the harness.
     */
    private static String names(RecyclerView rows) {
        return rowNames(rows).toString();
    }
}
