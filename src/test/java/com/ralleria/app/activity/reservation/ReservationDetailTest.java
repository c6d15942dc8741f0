/*
 * Exercises a reservation's detail screen: editing it, cancelling it, finishing it through a
 * negotiation, and the refusals once it is finished or cancelled. After each action the test
 * checks the detail, the list it came from, and the server's copy read with `call`. The more menu
 * is reached through the application's latest popup window, and rows are opened by exact title. A
 * final test changes the password from outside the app, so the server refuses the cancel and the
 * detail must stay as it was.
 */
package com.ralleria.app.activity.reservation;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.customwidget.tableview.InputView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reservation's detail: edit it, cancel it; the detail and the list show the change. */
public class ReservationDetailTest extends ReservationHarness {

    @Test
    public void anEditFromTheDetailIsSavedAndTheDetailShowsIt() {
        // The list is searched by client first, so the reservation opened next is the only row.
        Activity list = drawerList();
        ((EditText) list.findViewById(R.id.search_editer)).setText("华远");
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).size() == 1, 10000));
        // `open` matches the row title exactly and waits until the detail's state row has text.
        Activity detail = open(list, R.id.m_rv_list, HY);
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        assertTrue(input instanceof InputActivity);
        assertTrue(waitFor(() -> "拜访华远科技".equals(((InputView) input.findViewById(R.id.input_reservation_subject)).getmEtTextText()), 10000));
        // The edit form is prefilled from the saved reservation, the visitor included.
        assertEquals("张三", read(input, R.id.input_reservation_visitman));
        ((InputView) input.findViewById(R.id.input_reservation_subject)).setTextValue("拜访华远科技（改期）");
        input.findViewById(R.id.btn_save).performClick();
        // The confirmation's text is not checked here. Only its positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));
        // An edit only finishes the form. No new screen starts, and the detail still open
        // refreshes itself.
        assertNull(shadowOf(input).getNextStartedActivity());

        assertTrue(waitFor(() -> "拜访华远科技（改期）".equals(read(detail, R.id.read_reservation_subject)), 10000));
        // The planned time is unchanged, since only the subject was edited.
        assertEquals("2024-06-10 10:00:00", read(detail, R.id.read_reservation_pretime));
        JsonObject saved = call("reservation!getDetail.action", "keyId=7001");
        assertEquals("拜访华远科技（改期）", saved.get("subject").getAsString());
        // Fields not touched by the edit, the way and the linked contacts, keep their saved values
        // on the server.
        assertEquals("151", saved.get("wayId").getAsString());
        assertEquals("2001", saved.get("linkmanIds").getAsString());
    }

    @Test
    public void aCancelFromTheDetailShowsInTheClientsListAndTheDetailThenRefusesAnEdit() {
        Activity main = loginToMain("admin", "admin123");
        // The client's table shows a count of reservations. Its row opens the client's reservation
        // list.
        Activity table = firstClientTable(main);
        waitFor(() -> "1".equals(((TextView) table.findViewById(R.id.table_reservation_count)).getText().toString()), 10000);
        table.findViewById(R.id.table_reservation).performClick();
        Activity list = next(table);
        assertTrue(waitFor(() -> titles(list, R.id.recycleView).size() == 1, 10000));
        // Each row's content begins with the reservation's state in brackets.
        assertTrue(rowContent(list, R.id.recycleView, HY).startsWith("[正常]"));

        Activity detail = open(list, R.id.recycleView, HY);
        // Cancelling asks for a reason in a `CommonDialog` before sending.
        more(detail, "取消");
        CommonDialog reason = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_content)).setText("客户出差");
        reason.findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(detail::isFinishing, 10000));
        // A successful cancel finishes the detail with a success toast.
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // The client's list picks up the new state without being reopened.
        assertTrue(waitFor(() -> rowContent(list, R.id.recycleView, HY).startsWith("[取消]"), 10000));
        JsonObject saved = call("reservation!getDetail.action", "keyId=7001");
        // On the server the form state becomes "cancel" and the reason text is saved as entered.
        assertEquals("cancel", saved.get("formState").getAsString());
        assertEquals("客户出差", saved.get("reasonText").getAsString());

        Activity again = open(list, R.id.recycleView, HY);
        assertEquals("已取消", read(again, R.id.read_reservation_formstate));
        shadowOf(again).clickMenuItem(R.id.main_menu_edit);
        // A cancelled reservation refuses editing with a toast naming its state, and starts no
        // edit form.
        assertEquals("当前状态为【已取消】，不能修改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void finishingAReservationWithANegotiationMarksItFinished() {
        // a new negotiation is saved with the device's place
        locateAt("39.98", "116.31", "北京市朝阳区建国路88号");
        // The drawer list is searched by client so that the reservation is the only row.
        Activity list = drawerList();
        ((EditText) list.findViewById(R.id.search_editer)).setText("华远");
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).size() == 1, 10000));
        Activity detail = open(list, R.id.m_rv_list, HY);
        // Finishing the reservation opens a negotiation form, prefilled with the reservation's
        // client.
        more(detail, "完成预约");
        Activity input = next(detail);
        assertTrue(input instanceof InputActivity);
        assertTrue(waitFor(() -> "北京华远科技有限公司".equals(read(input, R.id.input_negotiation_client)), 10000));
        field(input, R.id.input_negotiation_subject, "服务器需求沟通");
        field(input, R.id.input_negotiation_place, "华远科技会议室");
        field(input, R.id.input_negotiation_content, "确认服务器配置");
        input.findViewById(R.id.input_negotiation_starttime).performClick();
        // The start-time dialog is opened and dismissed without a pick.
        ShadowDialog.getLatestDialog().dismiss();
        input.findViewById(R.id.input_negotiation_way).performClick();
        // The way dialog fills its list asynchronously, so the test waits until the dialog is
        // showing with a list.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null, 10000));
        pick(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "上门拜访");
        // The reset makes the dialog awaited next the save confirmation, not the way dialog.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));

        // Searching again reloads the drawer list so it shows the new state.
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> rowContent(list, R.id.m_rv_list, HY).startsWith("[完成]"), 10000));
        Activity again = open(list, R.id.m_rv_list, HY);
        assertEquals("已完成", read(again, R.id.read_reservation_formstate));
        more(again, "完成预约");
        // A finished reservation refuses a second finish with a toast naming its state.
        assertEquals("当前状态为【已完成】，不能进行此操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedReservationCannotBeCancelled() {
        // The reservation with the `MD` title is already finished in the seeded data.
        Activity detail = open(drawerList(), R.id.m_rv_list, MD);
        assertEquals("已完成", read(detail, R.id.read_reservation_formstate));
        // The reset lets the null check below prove no reason dialog was opened.
        ShadowDialog.reset();
        more(detail, "取消");
        assertEquals("当前状态为【已完成】，不能进行此操作", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCancelTheServerRefusesIsShownAndTheDetailStays() {
        Activity list = drawerList();
        ((EditText) list.findViewById(R.id.search_editer)).setText("华远");
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).size() == 1, 10000));
        Activity detail = open(list, R.id.m_rv_list, HY);
        // the password is changed on another device, so this device's log-in no longer holds
        call("users!updatePassword.action", "oldPassword=admin123&newPassword=admin456");
        // The cancel is sent under the old log-in, which the server no longer accepts.
        more(detail, "取消");
        // The positive button is pressed with no reason entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The server's refusal shows as the log-in prompt toast.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the refusal the detail stays open and its state row still reads normal.
        assertFalse(detail.isFinishing());
        assertEquals("正常", read(detail, R.id.read_reservation_formstate));
    }

    /** Opens the detail's more menu and taps this item. */
    private static void more(Activity detail, String item) {
        // The more menu is a popup window. Its first `ListView` is taken from the application's
        // latest popup, and the row with this text is picked.
        shadowOf(detail).clickMenuItem(R.id.main_menu_more);
        pickRow(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, null), item);
    }

    /** Taps the row with this title and returns its detail, once loaded. */
    private static Activity open(Activity list, int listId, String title) {
        // Only rows laid out on screen are searched, and every row whose title equals the given
        // one exactly is tapped.
        RecyclerView rv = (RecyclerView) list.findViewById(listId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = (TextView) rv.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (name != null && title.equals(name.getText().toString())) rv.getChildAt(i).performClick();
        }
        Activity detail = next(list);
        assertTrue(detail instanceof DetailActivity);
        // The detail is ready once its state row shows any text.
        assertTrue(waitFor(() -> !read(detail, R.id.read_reservation_formstate).isEmpty(), 10000));
        return detail;
    }
}
