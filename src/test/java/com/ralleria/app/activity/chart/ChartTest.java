package com.ralleria.app.activity.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.MainTab;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.model.entity.Client;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics tab: the evaluation, the seven charts computed from the server's records, the year arrows and a bar's marker. */
public class ChartTest extends AppHarness {

    @Test
    public void theStatisticsTabShowsTheScoresAndEachChartItsFigures() {
        Activity main = loginToMain("admin", "admin123");
        Client client = new Client();
        client.setName("本月新客户");
        final boolean[] saved = new boolean[1];
        ClientApi.createClient(client, done(saved));
        assertTrue(waitFor(() -> saved[0], 10000));

        Activity tab = statistics(main);
        assertTrue(waitFor(() -> text(tab, R.id.tv_evaluate_month_sumscore).equals("得分：1.0"), 10000));
        assertEquals("月度排名：1", text(tab, R.id.tv_evaluate_month_sortno));

        // the year charts: company-wide totals of 2024, reached with the year arrow
        int[] buttons = {R.id.btn_chart_one, R.id.btn_chart_two, R.id.btn_chart_five, R.id.btn_chart_six, R.id.btn_chart_seven};
        String[] totals = {"合计：3", "合计：3", "合计：1", "合计：30,000", "合计：15,000"};
        for (int i = 0; i < buttons.length; i++) {
            Activity chart = lastYears(chart(main, buttons[i]));
            assertEquals(totals[i], text(chart, R.id.chart_calendar_value));
        }
        // the business charts: money of the open business per stage and per possibility
        assertEquals("[初步接洽, 需求确认, 方案报价, 谈判审核] [48000.0@1, 16000.0@2]", bars(chart(main, R.id.btn_chart_three)));
        Activity possibility = chart(main, R.id.btn_chart_four);
        assertEquals("[高, 中, 低] [48000.0@0, 16000.0@1]", bars(possibility));

        // touching a bar shows its value in the marker
        BarChart bar = (BarChart) possibility.findViewById(R.id.chart_bar);
        draw(bar);
        assertTrue(tapFirstBar(bar));
        draw(bar);
        MarkerView marker = ReflectionHelpers.getField(bar, "mMarkerView");
        assertEquals("48,000", ((TextView) marker.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aPlainUserHasNoMenusAndSeesHerOwnFigures() {
        Activity chart = lastYears(chart(statistics(loginToMain("lisi", "123456")), R.id.btn_chart_one));
        assertEquals(View.GONE, chart.findViewById(R.id.chart_menu_view).getVisibility());
        assertEquals("合计：1", text(chart, R.id.chart_calendar_value));
    }

    @Test
    public void aDepartmentHeadSeesHisDepartmentAndTheUserMenuNarrowsItToOnePerson() {
        // a department head starts on his department, and the user menu narrows it to one person
        Activity head = lastYears(chart(statistics(loginToMain("zhangsan", "123456")), R.id.btn_chart_one));
        assertEquals(View.VISIBLE, head.findViewById(R.id.chart_menu_view).getVisibility());
        assertEquals("合计：3", text(head, R.id.chart_calendar_value));
        Spinner users = (Spinner) head.findViewById(R.id.chart_menu_user);
        assertEquals("[所有人员, 张三, 李四]", items(users));
        users.setSelection(1);
        assertTrue(waitFor(() -> text(head, R.id.chart_calendar_value).equals("合计：2"), 10000));
    }

    // ---------------------------------------------------------------- helpers

    private static Activity statistics(Activity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainTab.CHART.getIdx());
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_chart_one) != null, 10000));
        return main;
    }

    private static Activity chart(Activity main, int button) {
        main.findViewById(button).performClick();
        Activity chart = next(main);
        assertTrue(waitFor(() -> ReflectionHelpers.getField(chart.findViewById(R.id.chart_bar), "mData") != null, 10000));
        // the role, the departments and the spinner's first selection may each ask again: wait until every answer is in
        settle();
        return chart;
    }

    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i).toString());
        return items.toString();
    }

    private static Activity lastYears(Activity chart) {
        // one year at a time: each answer is awaited before the next year is asked for
        for (int y = Calendar.getInstance().get(Calendar.YEAR) - 1; y >= 2024; y--) {
            chart.findViewById(R.id.chart_calendar_arrow_pre).performClick();
            String title = y + "年度";
            assertTrue(title, waitFor(() -> text(chart, R.id.chart_calendar_title).equals(title), 10000));
        }
        return chart;
    }

    /** The x labels and the bars of the first data set, "value@x". */
    private static String bars(Activity chart) {
        BarData data = ReflectionHelpers.getField(chart.findViewById(R.id.chart_bar), "mData");
        List<String> bars = new ArrayList<>();
        for (BarEntry e : data.getEntries(0)) bars.add(e.getVal() + "@" + e.getXIndex());
        return data.getXVals() + " " + bars;
    }

    /** A frame of the screen: the view draws itself as the device would. */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Touches the chart from left to right near its foot until a bar is selected. */
    private static boolean tapFirstBar(BarChart bar) {
        for (int x = 0; x < bar.getWidth(); x += 4) {
            long t = SystemClock.uptimeMillis();
            float y = bar.getHeight() * 0.75f;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            if (ReflectionHelpers.getField(bar, "mHighlight") != null) return true;
        }
        return false;
    }
}
