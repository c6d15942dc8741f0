/*
 * Takes single plans through their states from the detail screen and checks the state and rows the
 * detail shows after each step. The more menu opens an invoice form (item 0) and a receipt form
 * (item 1), or asks for a reason when an invoice is left unissued (item 2). Each form's refusals
 * are checked in turn with `expectRefusal` before a valid save. A final test posts a comment and
 * runs the app's background service by hand. The helpers open a detail by plan id, wait until it
 * is loaded, and press more-menu items.
 */
package com.ralleria.app.activity.proceedsplan;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.service.ServerTaskService;
import com.ralleria.app.ui.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.ralleria.app.activity.proceedsplan.ProceedsPlanInputTest.date;
import static com.ralleria.app.activity.proceedsplan.ProceedsPlanInputTest.expectRefusal;
import static com.ralleria.app.activity.proceedsplan.ProceedsPlanInputTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plan's invoice, its receipt in full or in part, and the detail showing each new state. */
public class ProceedsPlanStateTest extends AppHarness {

    @Test
    public void anInvoiceEnteredForAPlanShowsInItsDetail() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_proceedsplan).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // The drawer list loads from the server, so the test waits until more than one row is laid
        // out before tapping the first.
        assertTrue(waitFor(() -> rows.getChildCount() > 1, 10000));
        rows.getChildAt(0).performClick(); // 第二期款, the latest expected
        Activity detail = loaded(next(list), "第二期款");
        assertEquals("计划", read(detail, R.id.read_proceedsplan_planstatet));
        // The invoice section stays hidden while the plan has no invoice.
        assertEquals(View.GONE, detail.findViewById(R.id.read_proceedsplan_invoice).getVisibility());

        // Menu item 0 opens the invoice form.
        Activity input = menu(detail, 0);
        expectRefusal(input, "开票时间不能为空！");
        date(input, R.id.input_proceedsplan_invoicedate, "2024-12-20");
        // `save` returns null because the invoice form only finishes and the detail stays open to
        // refresh.
        assertNull(save(input, "确定提交吗？"));
        assertTrue(waitFor(() -> "已开票".equals(read(detail, R.id.read_proceedsplan_planstatet)), 10000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.read_proceedsplan_invoice).getVisibility());
        assertEquals("2024-12-20", read(detail, R.id.read_proceedsplan_invoicedate));
        // The invoice amount shown is ¥15,000.00, with no amount entered in the form.
        assertEquals("￥15,000.00", read(detail, R.id.read_proceedsplan_invoicemoney));
    }

    @Test
    public void anInvoicedPlanReceivedInFullIsFinishedAndTheFormStopsBadReceipts() {
        // Plan 6003, the down payment, is already invoiced.
        Activity detail = detail(loginToMain("admin", "admin123"), "6003", "首付款");
        Activity input = menu(detail, 1);
        // The receipt form loads the plan asynchronously. Waiting for its name keeps the loaded
        // data from overwriting the fields filled next.
        assertTrue(waitFor(() -> "首付款".equals(field(input, R.id.input_proceedsplan_name)), 10000));
        expectRefusal(input, "收款时间不能为空！");
        date(input, R.id.input_proceedsplan_realdate, "2099-01-01");
        // A receipt date later than today is refused, so 2099-01-01 fails while 2024-09-20 passes.
        expectRefusal(input, "收款时间不能超过当天！");
        date(input, R.id.input_proceedsplan_realdate, "2024-09-20");
        expectRefusal(input, "收款金额不能为空！");
        field(input, R.id.input_proceedsplan_realmoney, "0");
        // Zero is refused as a receipt amount; the amount must be above zero.
        expectRefusal(input, "收款金额应大于零！");
        field(input, R.id.input_proceedsplan_realmoney, "5000");
        // For an invoiced plan, an amount above the expected one is refused with a message
        // pointing to cancelling the invoice. 5000 fails and 3000 passes.
        expectRefusal(input, "收款金额不能大于预计金额，请取消开票后修改预计金额！");
        field(input, R.id.input_proceedsplan_realmoney, "3000");
        assertNull(save(input, "确定提交吗？"));
        // A full receipt moves the plan to the received state, and the detail refreshes with the
        // date and amount.
        assertTrue(waitFor(() -> "已收款".equals(read(detail, R.id.read_proceedsplan_planstatet)), 10000));
        assertEquals("2024-09-20", read(detail, R.id.read_proceedsplan_realdate));
        assertEquals("￥3,000.00", read(detail, R.id.read_proceedsplan_realmoney));
    }

    @Test
    public void anInvoiceLeftUnissuedMakesThePlanUnfinished() {
        Activity main = loginToMain("admin", "admin123");
        Activity detail = detail(main, "6003", "首付款");
        ShadowDialog.reset();
        // Item 2 opens no form. It asks for a reason in a `CommonDialog`, which the reset makes
        // the latest dialog.
        menuItem(detail, 2);
        CommonDialog reason = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_content)).setText("客户不要发票");
        reason.findViewById(R.id.ui_dialog_positive).performClick();
        // The detail finishes after the reason is sent. The plan is opened again to read its new
        // state.
        assertTrue(waitFor(detail::isFinishing, 10000));
        Activity again = detail(main, "6003", "首付款");
        assertEquals("待收款", read(again, R.id.read_proceedsplan_planstatet));
    }

    @Test
    public void anUnfinishedPlanTakesTheRestAndTheFormStopsLessThanBeforeOrMoreThanExpected() {
        // Plan 6004, the training fee, is unfinished: an earlier partial receipt of 4000 is on
        // record.
        Activity detail = detail(loginToMain("admin", "admin123"), "6004", "培训费");
        assertEquals("待收款", read(detail, R.id.read_proceedsplan_planstatet));
        Activity input = menu(detail, 1);
        // The form is prefilled with the earlier receipt as the double's text, "4000.0". The wait
        // also keeps that load from overwriting later edits.
        assertTrue(waitFor(() -> "4000.0".equals(field(input, R.id.input_proceedsplan_realmoney)), 10000));
        field(input, R.id.input_proceedsplan_realmoney, "3000");
        // A receipt below the earlier 4000 is refused, and the message quotes the earlier amount
        // formatted.
        expectRefusal(input, "收款金额不能小于之前填写的收款金额【￥4,000】！");
        field(input, R.id.input_proceedsplan_realmoney, "10000");
        // For an uninvoiced plan, an amount above the expected one is refused with a message to
        // change the expected amount first.
        expectRefusal(input, "收款金额不能大于预计金额，请先修改预计金额！");
        field(input, R.id.input_proceedsplan_premoney, "3000");
        field(input, R.id.input_proceedsplan_realmoney, "4000");
        // On this form the expected amount can be edited too, but not below the 4000 already
        // received.
        expectRefusal(input, "预计金额不能小于之前填写的收款金额【￥4,000】！");
        field(input, R.id.input_proceedsplan_premoney, "9000");
        // With the expected amount raised to 9000, a 9000 receipt covers it in full and the save
        // goes through.
        field(input, R.id.input_proceedsplan_realmoney, "9000");
        date(input, R.id.input_proceedsplan_realdate, "2024-05-10");
        assertNull(save(input, "确定提交吗？"));
        assertTrue(waitFor(() -> "已收款".equals(read(detail, R.id.read_proceedsplan_planstatet)), 10000));
        assertEquals("￥9,000.00", read(detail, R.id.read_proceedsplan_realmoney));
    }

    @Test
    public void aCommentWrittenOnThePlansDetailShowsInItsCommentList() {
        Activity detail = detail(loginToMain("admin", "admin123"), "6002", "第二期款");
        // The toolbar label holds the comment count, zero before any comment is written.
        assertEquals("评论(0)", ((TextView) detail.findViewById(R.id.ui_toolbar_view_comment)).getText().toString());
        detail.findViewById(R.id.ui_toolbar_write_comment).performClick();
        ((EditText) detail.findViewById(R.id.emoji_et_input)).setText("月底前开票");
        detail.findViewById(R.id.emoji_btn_send).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> app.peekNextStartedService() != null, 10000));
        // Robolectric only records started services, so the test builds `ServerTaskService` from
        // the recorded intent and runs one start command to send the comment.
        Robolectric.buildService(ServerTaskService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // Sending a comment opens the comment list, which must show the new text.
        Activity comments = next(detail);
        assertTrue(waitFor(() -> ProceedsPlanInputTest.shows(comments.getWindow().getDecorView(), "月底前开票"), 10000));
        // Back on the detail, the toolbar count rises to one.
        assertEquals("评论(1)", ((TextView) detail.findViewById(R.id.ui_toolbar_view_comment)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity detail(Activity from, String id, String name) {
        // The detail is opened straight from the plan id, with no list in between.
        ProceedsPlanPath.showProceedsPlanDetail(from, id, null);
        return loaded(next(from), name);
    }

    /**
     * The detail must be a `DetailActivity`, and is ready once its name row shows the given plan
     * name.
     */
    private static Activity loaded(Activity detail, String name) {
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> name.equals(read(detail, R.id.read_proceedsplan_name)), 10000));
        return detail;
    }

    /**
     * Positions count from 0: invoice, receipt, then unissued invoice.
     */
    private static void menuItem(Activity detail, int item) {
        shadowOf(detail).clickMenuItem(R.id.main_menu_more);
        Object fragment = ((DetailActivity) detail).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
        // The more menu is a `ListPopupWindow` held in the detail fragment's private
        // `mMoreMenuWindow` field, so it is read by reflection to click an item by position.
        ListPopupWindow menu = ReflectionHelpers.getField(fragment, "mMoreMenuWindow");
        assertTrue(menu.isShowing());
        menu.performItemClick(item);
    }

    /** The more menu's item, and the form it opens. */
    private static Activity menu(Activity detail, int item) {
        // Only items that open a form can go through here, since the next started screen must be
        // an `InputActivity`.
        menuItem(detail, item);
        Activity input = next(detail);
        assertTrue(input instanceof InputActivity);
        return input;
    }
}
