/*
 * UI tests for the new-reservation form, run through Robolectric. newReservationForm logs in,
 * takes the quick option and picks a client, then waits until the server has filled the form's
 * client. The save test fills the form and confirms the save, then checks the detail screen and
 * the row the server stored. The checks test presses save again and again, clearing one gap at a
 * time, so the order of its expected toasts mirrors the order in which the form checks its fields.
 * A third path starts from a linkman who has no client, and the form refuses it for the missing
 * client.
 */
package com.ralleria.app.activity.reservation;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new reservation for a client, from the quick-option dialog, and the form's own checks. */
public class ReservationInputTest extends ReservationHarness {

    /**
     * Saves a reservation through the form, then checks it twice: on the detail screen and in the
     * server's own list.
     */
    @Test
    public void aNewReservationForAClientIsSavedAndItsDetailOpens() throws Exception {
        Activity input = newReservationForm("广州恒信制造厂");
        assertEquals("广州恒信制造厂", read(input, R.id.input_reservation_client));
        // The start is prefilled, and its text is kept so it can be compared with the server's
        // perTime, which is this text with ":00" appended.
        String start = read(input, R.id.input_reservation_pretime);
        assertFalse(start.isEmpty());
        ((InputView) input.findViewById(R.id.input_reservation_subject)).setTextValue("恒信需求调研");
        pickWay(input, "电话沟通");
        // the end: one day after the start, on the time picker's day wheel
        input.findViewById(R.id.input_reservation_endtime).performClick();
        // Moving the day wheel one item gives the next day only if the picker opened on today's
        // date, which the check below relies on.
        tapBelowTheMiddle((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.day));
        // 86400000 ms is 24 hours, formatted in the default time zone. A run at 23:30 therefore
        // expects the calendar day after the run's date.
        String nextDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        // The field updates only after the wheel settles, so this polls instead of reading at
        // once.
        assertTrue(waitFor(() -> read(input, R.id.input_reservation_endtime).startsWith(nextDay), 5000));
        // Dismissing keeps the chosen time, while the negative button clears it, as the checks
        // test shows.
        ShadowDialog.getLatestDialog().dismiss();
        pickMembers(input, input.findViewById(R.id.input_reservation_visitman), "张三", "李四");
        // Picked as 张三 then 李四, the field lists 李四 first. The server's ids "4;3" below follow the
        // same order.
        assertEquals("李四;张三", read(input, R.id.input_reservation_visitman));

        input.findViewById(R.id.btn_save).performClick();
        // Save first asks for confirmation, and only the positive button sends the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The form finishes once the save is done, and the screen it opened next is the detail.
        assertTrue(waitFor(input::isFinishing, 10000));
        Activity detail = next(input);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "恒信需求调研".equals(read(detail, R.id.read_reservation_subject)), 10000));
        assertEquals("广州恒信制造厂", read(detail, R.id.read_reservation_client));
        assertEquals("电话沟通", read(detail, R.id.read_reservation_way));
        assertEquals("李四;张三", read(detail, R.id.read_reservation_visitman));
        assertEquals("正常", read(detail, R.id.read_reservation_formstate));

        // The server list is searched by name with this test's subject, and its first row is taken
        // as the saved reservation.
        JsonObject saved = call("reservation!getList.action", "pageIndex=1&pageSize=20&pageProperty=name&pageKeyword=恒信需求调研")
                .getAsJsonArray("dataRows").get(0).getAsJsonObject();
        assertEquals(start + ":00", saved.get("perTime").getAsString());
        assertEquals(read(detail, R.id.read_reservation_endtime), saved.get("endTime").getAsString());
        // The end is checked to be on the next day against the server as well, not only on screen.
        assertTrue(saved.get("endTime").getAsString().startsWith(nextDay));
        assertEquals("4;3", saved.get("visitmanIds").getAsString());
        assertEquals("1003", saved.get("clientId").getAsString());
    }

    /**
     * Each save below must be refused with the next check's toast, so the order of steps follows
     * the order in which the form checks its fields.
     */
    @Test
    public void theFormStopsAnEmptySubjectTimeWayOrParticipantsAndAnEndNotAfterTheStart() {
        Activity input = newReservationForm("广州恒信制造厂");
        // Only the client is filled, so the subject is the first gap the form reports.
        refused(input, "洽谈主题不能为空！");
        ((InputView) input.findViewById(R.id.input_reservation_subject)).setTextValue("恒信需求调研");

        input.findViewById(R.id.input_reservation_pretime).performClick();
        // The negative button of the time picker clears the prefilled start.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_negative).performClick();
        refused(input, "时间不能为空！");
        input.findViewById(R.id.input_reservation_pretime).performClick();
        // Reopening the picker and dismissing it leaves a time in the field, as the next assertion
        // shows.
        ShadowDialog.getLatestDialog().dismiss();

        // the end picker opens at the start time: an end equal to the start is refused
        input.findViewById(R.id.input_reservation_endtime).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // The end picker was dismissed without a change, so the end now equals the start.
        assertEquals(read(input, R.id.input_reservation_pretime), read(input, R.id.input_reservation_endtime));
        // An equal end is refused, so the end must be strictly after the start.
        refused(input, "结束时间不能早于开始时间！");
        input.findViewById(R.id.input_reservation_endtime).performClick();
        // Clearing the end with the negative button lets the next save get past the time checks,
        // so an empty end is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_negative).performClick();

        refused(input, "洽谈方式不能为空！");
        pickWay(input, "上门拜访");
        refused(input, "参与人员不能为空！");
        // The server still has its three reservations, so no refused save reached it.
        assertEquals(3, call("reservation!getList.action", "pageIndex=1&pageSize=20").get("totalCount").getAsInt());
    }

    @Test
    public void aReservationForALinkmanWithoutAClientIsStopped() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_linkman).performClick();
        Activity linkmen = next(main);
        // Waiting for more than one row makes sure the full list has loaded before the search.
        // Otherwise the filtered check below could pass on a half-loaded list.
        assertTrue(waitFor(() -> titles(linkmen, R.id.m_rv_list).size() > 1, 10000));
        ((EditText) linkmen.findViewById(R.id.search_editer)).setText("吴先生");
        linkmen.findViewById(R.id.search_search).performClick();
        RecyclerView rows = (RecyclerView) linkmen.findViewById(R.id.m_rv_list);
        // The search has applied only once 赵经理 is gone and 吴先生 is shown.
        assertTrue(waitFor(() -> find(rows, TextView.class, "赵经理") == null && find(rows, TextView.class, "吴先生") != null, 10000));
        for (int i = 0; i < rows.getChildCount(); i++)
            if (find(rows.getChildAt(i), TextView.class, "吴先生") != null) rows.getChildAt(i).performClick();
        Activity detail = next(linkmen);
        assertTrue(waitFor(() -> find(detail.getWindow().getDecorView(), TextView.class, "吴先生") != null, 10000));
        shadowOf(detail).clickMenuItem(R.id.main_menu_new);
        ListView add = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, null);
        // The first item of the new-item popup opens the reservation form from this linkman's
        // detail.
        add.performItemClick(null, 0, 0);
        Activity input = next(detail);
        assertTrue(input instanceof InputActivity);
        // the form is filled from the linkman, who has no client
        assertTrue(waitFor(() -> "吴先生".equals(read(input, R.id.input_reservation_linkman)), 10000));
        // The linkman has no client, so the client field stays empty while the linkman is filled.
        assertEquals("", read(input, R.id.input_reservation_client));
        ((InputView) input.findViewById(R.id.input_reservation_subject)).setTextValue("吴先生面谈");
        // The subject is given, so the missing client is the check that stops the save.
        refused(input, "客户信息不能为空！");
    }

    // ------------------------------------------------------------------ screens

    /** Quick option "new reservation" → the client list → this client → the form, once filled from the server. */
    static Activity newReservationForm(String client) {
        // Each call logs in again and leaves the new form as the current screen.
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_reservation).performClick();
        Activity clients = next(main);
        RecyclerView rows = (RecyclerView) clients.findViewById(R.id.recycleView);
        // The client list loads from the server, so this waits until the client's text appears
        // among the attached rows.
        assertTrue(waitFor(() -> find(rows, TextView.class, client) != null, 10000));
        for (int i = 0; i < rows.getChildCount(); i++)
            if (find(rows.getChildAt(i), TextView.class, client) != null) rows.getChildAt(i).performClick();
        Activity input = next(clients);
        assertTrue(input instanceof InputActivity);
        // The client field is filled after the form opens, so callers get the form only after that
        // has happened.
        assertTrue(waitFor(() -> !read(input, R.id.input_reservation_client).isEmpty(), 10000));
        return input;
    }

    /**
     * Resets the dialog and toast shadows, so the latest toast and dialog come from this save. It
     * then asserts the toast text, that no confirm dialog opened, and that the form stays open.
     */
    private static void refused(Activity input, String toast) {
        ShadowDialog.reset();
        ShadowToast.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertFalse(input.isFinishing());
    }

    /**
     * The reset keeps an older dialog from passing the wait. The wait lasts until a CommonDialog
     * is showing, then the way is picked from its list and the field must show it.
     */
    private static void pickWay(Activity input, String way) {
        ShadowDialog.reset();
        input.findViewById(R.id.input_reservation_way).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        pickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null), way);
        assertEquals(way, read(input, R.id.input_reservation_way));
    }

    /** A tap one item below the wheel's middle turns it to the next item. */
    private static void tapBelowTheMiddle(WheelView wheel) {
        // The point is 45 dp below the centre, converted to pixels with the screen density; a 200
        // px wheel at density 2 gives y = 100 + 90 = 190.
        float y = wheel.getHeight() / 2f + 45 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
