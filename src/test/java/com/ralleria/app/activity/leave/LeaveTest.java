/*
 * Checks the leave request screens: filling and saving a new request with an approver picked from
 * the member list, its detail and list rows, approval from the request in the detail's comments,
 * and editing an existing request. It also checks the form's field checks in the order the form
 * makes them. Fields are filled through field, the local three-argument read that writes a
 * ReadView, or ReadView.setTextValue with a value object. Saving always passes through a
 * confirmation dialog. The account that logs in decides whether the user is the request's
 * approver.
 */
package com.ralleria.app.activity.leave;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.LeavePath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leave: a new request to an approver, its detail and the list; the approver's approval; the form's checks. */
public class LeaveTest extends AppHarness {

    @Test
    public void aNewRequestOpensItsDetailAndShowsInTheList() {
        Activity main = loginToMain("admin", "admin123");
        Activity input = quickOption(main, R.id.ly_quickoption_leave);
        input.findViewById(R.id.input_leave_category).performClick();
        // The category dialog is awaited until it shows before item 2 is picked; the field then
        // reads "年假".
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        assertEquals("年假", read(input, R.id.input_leave_category));
        field(input, R.id.input_leave_content, "回老家探亲");
        // With three arguments, read is the setter at the end of this class. The two-argument read
        // used in the checks reads a field back.
        read(input, R.id.input_leave_starttime, "2099-05-06 09:00");
        read(input, R.id.input_leave_endtime, "2099-05-07 18:00");
        field(input, R.id.input_leave_daynum, "1.5");

        // the approver is picked from the member list
        input.findViewById(R.id.input_leave_approver).performClick();
        // The request is peeked before next so its intent can carry the picker's result back into
        // the form by hand.
        Intent request = shadowOf(input).peekNextStartedActivityForResult().intent;
        Activity picker = next(input);
        RecyclerView users = (RecyclerView) picker.findViewById(R.id.pick_listview);
        // The member list loads on its own, and its first row must show the expected approver
        // before it is clicked.
        assertTrue(waitFor(() -> users.getChildCount() > 0 && name(users.getChildAt(0), R.id.user_listitem_name).equals("张三"), 5000));
        users.getChildAt(0).performClick();
        shadowOf(input).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("张三", read(input, R.id.input_leave_approver));

        Activity detail = save(input);
        assertTrue(waitFor(() -> "回老家探亲".equals(read(detail, R.id.read_leave_content)), 5000));
        assertEquals("年假", read(detail, R.id.read_leave_category));
        // The detail shows the times with ":00" seconds added.
        assertEquals("2099-05-06 09:00:00", read(detail, R.id.read_leave_starttime));
        assertEquals("2099-05-07 18:00:00", read(detail, R.id.read_leave_endtime));
        assertEquals("1.5", read(detail, R.id.read_leave_daynum));
        assertEquals("审批中 → 张三", read(detail, R.id.read_leave_formstate));

        main.findViewById(R.id.main_menu_leave).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // The list shows two rows, the new request first. Its content joins start and end with " -
        // ", and its remark gives the state in brackets followed by the approver.
        assertTrue(waitFor(() -> count(rows) == 2, 5000));
        assertEquals("2099-05-06 09:00:00 - 2099-05-07 18:00:00", name(rows.getChildAt(0), R.id.text_listitem_content));
        assertEquals("[审批中] → 张三", name(rows.getChildAt(0), R.id.text_listitem_remark));
    }

    @Test
    public void theApproverAgreesFromTheRequestInTheDetailsComments() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_leave).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> count(rows) == 1, 5000));
        rows.getChildAt(0).performClick();
        Activity detail = next(list);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "审批中 → 王总".equals(read(detail, R.id.read_leave_formstate)), 5000));

        detail.findViewById(R.id.ui_toolbar_view_comment).performClick();
        Activity comments = next(detail);
        RecyclerView requests = (RecyclerView) comments.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> count(requests) == 1, 5000));
        // The reply button on the request's comment asks for confirmation. Confirming closes the
        // comments, and the detail then shows "已批准".
        requests.getChildAt(0).findViewById(R.id.comment_listitem_reply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(comments::isFinishing, 5000));
        assertTrue(waitFor(() -> "已批准".equals(read(detail, R.id.read_leave_formstate)), 5000));
    }

    @Test
    public void anEditedRequestKeepsItsApproverAndIsSavedThoughTheFormIsLeftAtOnce() {
        Activity main = loginToMain("lisi", "123456");
        // Opens the form for the existing request 8801 directly through LeavePath. The approver
        // showing in the form means the stored request has loaded.
        LeavePath.showLeaveInputActivity(main, 1, "8801", null);
        Activity input = next(main);
        assertTrue(waitFor(() -> "王总".equals(read(input, R.id.input_leave_approver)), 5000));
        field(input, R.id.input_leave_content, "家中有事，改到周二");
        ShadowDialog.reset();
        shadowOf(input).clickMenuItem(R.id.main_menu_save);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The form is left right after confirming, before the save's answer comes back, so the
        // save must not depend on the form staying open.
        leave(input);
        assertTrue(waitFor(() -> "请假申请已提交".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server's copy is checked: the new content, and approverId still "2", so the edit
        // kept the approver.
        JsonObject leave = post("leave!getDetail.action", "keyId=8801").getAsJsonObject("data");
        assertEquals("家中有事，改到周二", leave.get("content").getAsString());
        assertEquals("2", leave.get("approverId").getAsString());
    }

    // ---------------------------------------------------------------- the form's checks

    @Test
    public void theFormStopsEachMissingFieldAnEndBeforeTheStartAndBadDays() {
        // Each assertRefused call expects the given message for the form as filled so far. Fields
        // are filled one at a time, in the order the form checks them.
        Activity input = quickOption(loginToMain("admin", "admin123"), R.id.ly_quickoption_leave);
        assertRefused(input, "请假类别不能为空！");
        ((ReadView) input.findViewById(R.id.input_leave_category)).setTextValue("事假", new DictEntry("201", "事假"));
        assertRefused(input, "请假事由不能为空！");
        field(input, R.id.input_leave_content, "家中有事");
        assertRefused(input, "开始时间不能为空！");
        read(input, R.id.input_leave_starttime, "2099-05-06 09:00");
        assertRefused(input, "结束时间不能为空！");
        // An end at 08:00 before the 09:00 start is refused even on the same day.
        read(input, R.id.input_leave_endtime, "2099-05-06 08:00");
        assertRefused(input, "结束时间不能早于开始时间！");
        read(input, R.id.input_leave_endtime, "2099-05-06 18:00");
        assertRefused(input, "请假天数不能为空！");
        // Days are checked first for being above zero, then for being a multiple of 0.5: "0" fails
        // the first check, "1.2" the second, and "1" passes both.
        field(input, R.id.input_leave_daynum, "0");
        assertRefused(input, "请假天数应大于零！");
        field(input, R.id.input_leave_daynum, "1.2");
        assertRefused(input, "请假天数应为 0.5 的倍数！");
        field(input, R.id.input_leave_daynum, "1");
        assertRefused(input, "审批人不能为空！");
        // The approver is set directly with a UserView of id 3, without the picker.
        UserView approver = new UserView();
        approver.setId("3");
        ((ReadView) input.findViewById(R.id.input_leave_approver)).setTextValue("张三", approver);
        shadowOf(input).clickMenuItem(R.id.main_menu_save);
        // With every field valid, saving shows the confirmation dialog instead of a refusal.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyTheNamedApproverMayApprove() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.main_menu_leave).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> count(rows) == 1, 5000));
        rows.getChildAt(0).performClick();
        Activity detail = next(list);
        assertTrue(waitFor(() -> !read(detail, R.id.read_leave_formstate).isEmpty(), 5000));
        detail.findViewById(R.id.ui_toolbar_view_comment).performClick();
        Activity comments = next(detail);
        RecyclerView requests = (RecyclerView) comments.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> count(requests) == 1, 5000));
        ShadowDialog.reset();
        // This user is not the request's approver, so the reply gives a toast, opens no
        // confirmation dialog, and leaves the comments open.
        requests.getChildAt(0).findViewById(R.id.comment_listitem_reply).performClick();
        assertEquals("您没有权限进行审批操作！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertFalse(comments.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Save, confirm; returns the screen the form opens next. */
    private static Activity save(Activity input) {
        // Reset first so the dialog whose button is pressed is the one this save opens.
        ShadowDialog.reset();
        shadowOf(input).clickMenuItem(R.id.main_menu_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The form must finish within 5000 ms, and the screen it started next is returned.
        assertTrue(waitFor(input::isFinishing, 5000));
        return next(input);
    }

    private static String name(View row, int id) {
        // Reads the text of a TextView inside a list row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fills a ReadView field by setting its text directly.
     */
    private static void read(Activity a, int id, String value) {
        ((ReadView) a.findViewById(id)).setTextValue(value);
    }
}
