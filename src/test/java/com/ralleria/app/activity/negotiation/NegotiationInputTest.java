/*
 * Exercises the negotiation input form, reached from a client's table for a new record and from a
 * negotiation's detail for an edit. Before each test the device is placed at an address, which the
 * form's place button later fills in. The first test fills every field through the form's own
 * pickers: a dictionary dialog, the time wheel, and the contact and user picker screens. It then
 * saves, confirms and checks the detail. Other tests check the form's refusals in the order they
 * fire, an edit shown in the detail, and a server refusal after the password is changed elsewhere.
 * The screen helpers chain drawer, list, detail and edit, and each waits for the data it needs.
 */
package com.ralleria.app.activity.negotiation;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.base.v2.RecycleBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The negotiation form: a new one from a client's table, its checks, and the edit from its detail. */
public class NegotiationInputTest extends AppHarness {

    @Before
    public void setUpDevice() {
        // The address given here is the text the place field's locate button is expected to fill
        // in.
        locateAt("39.98", "116.31", "北京市海淀区中关村大街1号");
    }

    @Test
    public void aNewNegotiationForAClientIsSavedAndOpensInItsDetail() {
        Activity input = newForm(loginToMain("admin", "admin123"));
        // A form opened from a client's table comes with that client already filled in.
        assertEquals("北京华远科技有限公司", read(input, R.id.input_negotiation_client));
        field(input, R.id.input_negotiation_subject, "现场演示");
        pickDict(input, R.id.input_negotiation_way, "上门拜访");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Clicking the start field opens the time picker and sets the field at once to the current
        // minute.
        input.findViewById(R.id.input_negotiation_starttime).performClick();
        String start = read(input, R.id.input_negotiation_starttime);
        // The value must have the yyyy-MM-dd HH:mm form and today's date; the time is not checked,
        // since it follows the clock.
        assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") && start.startsWith(today));
        // Dismissing the picker keeps the value it already set.
        ShadowDialog.getLatestDialog().dismiss();
        // the end: the day wheel dragged a few days on from the start
        input.findViewById(R.id.input_negotiation_endtime).performClick();
        View day = ShadowDialog.getLatestDialog().findViewById(R.id.day);
        long t = SystemClock.uptimeMillis();
        // The drag on the day wheel goes down at y 400, moves up 80 px four times, 200 ms apart,
        // and lifts at y 80. The upward drag moves the wheel to later days.
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int i = 1; i <= 4; i++) day.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, 10, 400 - 80 * i, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 80, 0));
        // Any time today sorts below today + " 24", since hours stop at 23. A greater string
        // therefore means a later date, and yyyy-MM-dd strings compare in date order, even across
        // a month end.
        assertTrue(waitFor(() -> read(input, R.id.input_negotiation_endtime).compareTo(today + " 24") > 0, 5000));
        String end = read(input, R.id.input_negotiation_endtime);
        ShadowDialog.getLatestDialog().dismiss();
        // The place row's right image is the locate button, which fills the place with the fix's
        // address.
        input.findViewById(R.id.input_negotiation_place).findViewById(R.id.widget_input_right_image).performClick();
        assertTrue(waitFor(() -> !field(input, R.id.input_negotiation_place).isEmpty(), 5000));
        assertEquals("北京市海淀区中关村大街1号", field(input, R.id.input_negotiation_place));
        field(input, R.id.input_negotiation_content, "演示服务器");
        // The contact picker's rows are matched on the start of their name label.
        pickRows(input, R.id.input_negotiation_linkman, R.id.linkman_listitem_name, "赵经理");
        pickRows(input, R.id.input_negotiation_visitman, R.id.user_listitem_name, "王总");
        assertEquals("赵经理", read(input, R.id.input_negotiation_linkman));

        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        // The confirm dialog may show only after the form's checks run, so the test waits for a
        // dialog that has a positive button.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 5000));
        // Saving a new negotiation finishes the form and starts its detail.
        Activity detail = next(input);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "现场演示".equals(read(detail, R.id.read_negotiation_subject)), 5000));
        assertEquals("上门拜访", read(detail, R.id.read_negotiation_way));
        assertEquals("北京市海淀区中关村大街1号", read(detail, R.id.read_negotiation_place));
        // The detail shows times with seconds, so both form values gain ":00".
        assertEquals(start + ":00", read(detail, R.id.read_negotiation_starttime));
        assertEquals(end + ":00", read(detail, R.id.read_negotiation_endtime));
        assertEquals("王总", read(detail, R.id.read_negotiation_visitman));
    }

    @Test
    public void theFormStopsAnEmptySubjectStartOrWayAndAnEndNotAfterTheStart() {
        Activity input = newForm(loginToMain("admin", "admin123"));
        // With nothing filled in, the subject is the first check to fail.
        assertStopped(input, "洽谈主题不能为空！");
        field(input, R.id.input_negotiation_subject, "现场演示");
        assertStopped(input, "开始时间不能为空！");
        // Opening and dismissing the start picker is enough to give the start a value.
        input.findViewById(R.id.input_negotiation_starttime).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // the end picker opens at the start time: taken as it is, the end is not after the start
        input.findViewById(R.id.input_negotiation_endtime).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(read(input, R.id.input_negotiation_starttime), read(input, R.id.input_negotiation_endtime));
        assertStopped(input, "结束时间不能早于开始时间！");
        input.findViewById(R.id.input_negotiation_endtime).performClick();
        // The picker's negative button clears the end, so the end check passes and the way check
        // is reached.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_negative).performClick();
        assertEquals("", read(input, R.id.input_negotiation_endtime));
        assertStopped(input, "洽谈方式不能为空！");
    }

    @Test
    public void editingANegotiationFromItsDetailShowsTheChange() {
        Activity detail = detail(loginToMain("admin", "admin123"));
        Activity input = editForm(detail);
        // A negotiation with several contacts shows their names joined by semicolons.
        assertEquals("赵经理;钱工", read(input, R.id.input_negotiation_linkman));
        field(input, R.id.input_negotiation_subject, "需求确认");
        field(input, R.id.input_negotiation_place, "华远科技三楼");
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 5000));
        assertTrue(waitFor(() -> "需求确认".equals(read(detail, R.id.read_negotiation_subject)), 5000));
        assertEquals("华远科技三楼", read(detail, R.id.read_negotiation_place));
        // The way field is not edited, so the detail must still show the stored value.
        assertEquals("上门拜访", read(detail, R.id.read_negotiation_way));
    }

    @Test
    public void aServerRefusalIsShownAndTheFormStays() {
        Activity input = editForm(detail(loginToMain("admin", "admin123")));
        field(input, R.id.input_negotiation_subject, "需求确认");
        // the password is changed on another device, so this device's log-in no longer holds
        post("users!updatePassword.action", "oldPassword=admin123&newPassword=admin456");
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The server's refusal comes back as a toast after the confirm.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // On a refused save the form stays open with the user's edits kept.
        assertFalse(input.isFinishing());
        assertEquals("需求确认", field(input, R.id.input_negotiation_subject));
    }

    // ---------------------------------------------------------------- screens

    /** Drawer → negotiation list → search 需求 → its detail. */
    private static Activity detail(Activity main) {
        main.findViewById(R.id.main_menu_negotiation).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // The list first loads all three seeded negotiations; the test waits for them so the
        // search below starts from a loaded list.
        assertTrue(waitFor(() -> ((RecycleBaseAdapter<?>) rows.getAdapter()).getDataSize() == 3, 5000));
        ((EditText) list.findViewById(R.id.search_editer)).setText("需求");
        list.findViewById(R.id.search_search).performClick();
        // The test waits both for one matching record and for a laid-out child, so getChildAt(0)
        // is not null when clicked.
        assertTrue(waitFor(() -> ((RecycleBaseAdapter<?>) rows.getAdapter()).getDataSize() == 1 && rows.getChildCount() > 0, 5000));
        rows.getChildAt(0).performClick();
        Activity detail = next(list);
        assertTrue(waitFor(() -> "需求沟通".equals(read(detail, R.id.read_negotiation_subject)), 5000));
        return detail;
    }

    private static Activity editForm(Activity detail) {
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        // The edit form fills its fields after loading the record, so the test waits for the
        // subject before returning.
        assertTrue(waitFor(() -> "需求沟通".equals(field(input, R.id.input_negotiation_subject)), 5000));
        return input;
    }

    /** Drawer → client list → 北京华远科技 → its table → add menu → new negotiation. */
    private static Activity newForm(Activity main) {
        Activity table = firstClientTable(main);
        shadowOf(table).clickMenuItem(R.id.main_menu_new);
        // The add menu is a popup window with a list; position 2 is the new-negotiation entry.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 2, 2);
        Activity input = next(table);
        assertTrue(input instanceof InputActivity);
        // The result of this wait is not asserted; the caller checks the client field itself.
        waitFor(() -> !read(input, R.id.input_negotiation_client).isEmpty(), 5000);
        return input;
    }

    private static void pickDict(Activity input, int field, String name) {
        // Resetting makes the wait below see only the dialog this click opens.
        ShadowDialog.reset();
        input.findViewById(field).performClick();
        assertTrue(waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && listIn(d.getWindow().getDecorView()) != null;
        }, 5000));
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Choices are matched by their toString containing the name, and the first match is
            // picked.
            if (choices.getAdapter().getItem(i).toString().contains(name)) {
                choices.performItemClick(null, i, i);
                break;
            }
        }
        // The field must end up with exactly the picked name.
        assertEquals(name, read(input, field));
    }

    /** A picker list opened by the field: tap the rows with these names, confirm, back in the form. */
    private static void pickRows(Activity input, int field, int nameId, String... names) {
        input.findViewById(field).performClick();
        // The request is peeked before next consumes it, so its intent can be passed back with the
        // result later.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity picker = next(input);
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.pick_listview);
        assertTrue(waitFor(() -> rows.getChildCount() > 0, 5000));
        for (String name : names) {
            // Every laid-out row whose label starts with a given name is clicked. A row is clicked
            // once for each name it matches, and rows that are not laid out are never reached.
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView label = (TextView) rows.getChildAt(i).findViewById(nameId);
                if (label != null && label.getText().toString().startsWith(name)) rows.getChildAt(i).performClick();
            }
        }
        shadowOf(picker).clickMenuItem(R.id.main_menu_sure);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the form by hand, with the request's
        // intent, so the form's result handler runs as it would on a device.
        shadowOf(input).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Save: the form shows this and stays, and no confirmation is asked. */
    private static void assertStopped(Activity input, String message) {
        // The reset means that any dialog found afterwards was opened by this save.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refused save opens no confirm dialog, or leaves none showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(input.isFinishing());
    }
}
