/*
 * Drives the proceeds-plan entry forms end to end in Robolectric against a live server, and
 * asserts on the screens that follow each save. The tests cover a single plan and a run of plans
 * entered from the main screen's quick option, an edit from a plan's detail, and each refusal the
 * forms give before saving. Each test logs in as admin first. The static helpers open a form
 * through the quick option and contract picker, press save and expect either a refusal toast or a
 * confirmation dialog, set a date row directly, and read data straight from the server. The other
 * proceeds-plan tests reuse `expectRefusal`, `save`, `date` and `shows`.
 */
package com.ralleria.app.activity.proceedsplan;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.common.view.DatePickDialog;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plans entered from the quick option (one, several at once) and edited from the detail; the forms' own checks. */
public class ProceedsPlanInputTest extends AppHarness {

    /**
     * The single-plan form opens for a chosen contract and fills in the client and the contract's
     * balance. A saved plan then opens in a detail showing the name, the contract, the planned
     * state, today's date and the amount formatted with two decimals.
     */
    @Test
    public void aNewPlanForAContractFromTheQuickOptionShowsInItsDetail() {
        Activity main = loginToMain("admin", "admin123");
        // Item 0 of the quick option's proceeds list opens the single-plan form.
        Activity input = quickOption(main, 0, "明达软件维保合同");
        assertEquals("上海明达贸易公司", read(input, R.id.input_proceedsplan_client));
        // The balance row shows the contract's remaining amount, in yuan with thousands separators
        // and no decimals.
        assertEquals("￥3,000", read(input, R.id.input_proceedsplan_balancemoney));
        field(input, R.id.input_proceedsplan_name, "尾款");
        // the date dialog starts on today and writes it into the row
        ShadowDialog.reset();
        input.findViewById(R.id.input_proceedsplan_predate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The dialog starts on today and its positive button keeps that date, so the detail must
        // show today in this same yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        field(input, R.id.input_proceedsplan_premoney, "2000");
        // Saving a new plan opens its detail instead of going back, so `save` returns that screen.
        Activity detail = save(input, "确定提交吗？");
        assertTrue(detail instanceof DetailActivity);
        // The detail loads its data after it opens, so the test polls until the name appears
        // before reading the other rows.
        assertTrue(waitFor(() -> "尾款".equals(read(detail, R.id.read_proceedsplan_name)), 10000));
        assertEquals("明达软件维保合同", read(detail, R.id.read_proceedsplan_contract));
        assertEquals("计划", read(detail, R.id.read_proceedsplan_planstatet));
        assertEquals(today, read(detail, R.id.read_proceedsplan_predate));
        assertEquals("￥2,000.00", read(detail, R.id.read_proceedsplan_premoney));
        // a new plan's detail offers the next one
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void severalPlansAtOnceShowInTheContractsPlanList() {
        Activity main = loginToMain("admin", "admin123");
        // Item 1 opens the form that creates several plans at once.
        Activity input = quickOption(main, 1, "明达软件维保合同");
        // With a start of 2024-10, a one-month period, 3 counts and day 15, the plans fall due on
        // 2024-10-15, 2024-11-15 and 2024-12-15.
        date(input, R.id.input_proceedsplan_startmonth, "2024-10");
        field(input, R.id.input_proceedsplan_permonth, "1");
        field(input, R.id.input_proceedsplan_totalcount, "3");
        field(input, R.id.input_proceedsplan_perday, "15");
        field(input, R.id.input_proceedsplan_permoney, "1000");
        Activity list = save(input, "确定提交吗？");
        assertTrue(list instanceof SimpleBackActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // The contract already has its down payment, so the three new plans are named from the
        // second period up. The list shows the latest due first.
        assertTrue(waitFor(() -> ProceedsPlanListTest.names(rows).equals(Arrays.asList("第4期", "第3期", "第2期", "首付款")), 10000));
        // The server's first row for contract 5002 is the latest plan. Its date is 2024-10 plus
        // two one-month periods, on day 15.
        JsonObject last = server("proceeds-plan!getList.action", "keyId=5002&pageIndex=1&pageSize=20").getAsJsonArray("dataRows").get(0).getAsJsonObject();
        assertEquals("2024-12-15", last.get("preDate").getAsString());
    }

    @Test
    public void anEditAboveTheContractsBalanceIsConfirmedAndRaisesTheContract() {
        Activity main = loginToMain("admin", "admin123");
        // The detail is opened straight from the plan's id, with no list in between.
        ProceedsPlanPath.showProceedsPlanDetail(main, "6002", null);
        Activity detail = next(main);
        assertTrue(waitFor(() -> "第二期款".equals(read(detail, R.id.read_proceedsplan_name)), 10000));
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        assertTrue(waitFor(() -> "第二期款".equals(field(input, R.id.input_proceedsplan_name)), 10000));
        field(input, R.id.input_proceedsplan_premoney, "16000");
        // An amount above the contract's balance changes the confirmation text. `save` returns
        // null because the edit form only finishes and hands back to the detail, which is still
        // open.
        assertNull(save(input, "回款金额超过合同余额，将追加合同金额，确定提交吗？"));
        assertTrue(waitFor(() -> "￥16,000.00".equals(read(detail, R.id.read_proceedsplan_premoney)), 10000));
        // The server raises the contract's total money to 31000. The 0.001 tolerance absorbs
        // double rounding.
        assertEquals(31000, server("contract!getDetail.action", "keyId=5001").get("money").getAsDouble(), 0.001);
    }

    @Test
    public void thePlanFormsStopAMissingNameDateOrMoneyAndBadPeriods() {
        Activity main = loginToMain("admin", "admin123");
        // An empty contract id opens the form with no contract, so the first refusal is about the
        // contract.
        ProceedsPlanPath.showProceedsPlanInputPlanNew(main, "");
        Activity input = next(main);
        expectRefusal(input, "合同信息不能为空！");
        // Each refusal leaves the form open. The fields are filled one at a time, and each new
        // message proves the field before it now passes.
        input = quickOption(main, 0, "明达软件维保合同");
        expectRefusal(input, "履约名称不能为空！");
        field(input, R.id.input_proceedsplan_name, "尾款");
        expectRefusal(input, "预计收款时间不能为空！");
        date(input, R.id.input_proceedsplan_predate, "2024-10-10");
        expectRefusal(input, "预计收款金额不能为空！");

        input = quickOption(main, 1, "明达软件维保合同");
        expectRefusal(input, "开始时间不能为空！");
        date(input, R.id.input_proceedsplan_startmonth, "2024-10");
        expectRefusal(input, "收款周期不能为空！");
        // A zero period gets its own message, separate from an empty one.
        field(input, R.id.input_proceedsplan_permonth, "0");
        expectRefusal(input, "收款周期不能小于1！");
        field(input, R.id.input_proceedsplan_permonth, "1");
        expectRefusal(input, "收款期数不能为空！");
        field(input, R.id.input_proceedsplan_totalcount, "0");
        expectRefusal(input, "收款期数不能小于1！");
        field(input, R.id.input_proceedsplan_totalcount, "3");
        expectRefusal(input, "每期收款日不能为空！");
        // 32 is refused as a day of the month, while 15 below passes.
        field(input, R.id.input_proceedsplan_perday, "32");
        expectRefusal(input, "请填写正确的收款日！");
        field(input, R.id.input_proceedsplan_perday, "15");
        expectRefusal(input, "每期收款金额不能为空！");
        // A negative amount per period is refused. The check runs only after every field above it
        // passes.
        field(input, R.id.input_proceedsplan_permoney, "-1");
        expectRefusal(input, "每期收款金额不能小于0！");
        // The plan total is still four, so none of the refused forms reached the server.
        assertEquals(4, server("proceeds-plan!getList.action", "pageIndex=1&pageSize=20").get("totalCount").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    /** Main screen's quick option → proceeds item → this entry → the contract picked from the list → the form, loaded. */
    static Activity quickOption(Activity main, int item, String contract) {
        // The reset lets the next `getLatestDialog` calls return the quick-option dialogs opened
        // here, in order.
        ShadowDialog.reset();
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_proceedsplan).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof CommonDialog);
        ListView items = listIn(options.getWindow().getDecorView());
        // `performItemClick` needs a row view, so one is built from the adapter for the same
        // position and passed with that position as both index and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // The picker's rows load asynchronously, so the test waits until a row for the contract is
        // laid out before clicking it.
        assertTrue(waitFor(() -> rowShowing(rows, contract) != null, 10000));
        rowShowing(rows, contract).performClick();
        Activity input = next(list);
        assertTrue(input instanceof InputActivity);
        // The contract picker finishes once a contract is chosen, so leaving the form goes back to
        // the main screen rather than to the picker.
        assertTrue(list.isFinishing());
        assertTrue(waitFor(() -> contract.equals(read(input, R.id.input_proceedsplan_contract)), 10000));
        return input;
    }

    /**
     * Only rows laid out on screen are searched, so a contract below the visible rows is not found
     * and null is returned. Names are matched by prefix, so extra text after the contract's name
     * still counts.
     */
    private static View rowShowing(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (t != null && t.getText().toString().startsWith(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /**
     * A refusal is a toast with exactly this text, with no confirmation dialog and the form still
     * open.
     */
    static void expectRefusal(Activity input, String message) {
        // Without the reset, a dialog from an earlier step would make the null check fail.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(input.isFinishing());
    }

    /** Save, check the confirmation's text, confirm; returns the screen the form opens next, or null. */
    static Activity save(Activity input, String question) {
        // The confirmation dialog must contain the question somewhere in its view tree. Its
        // positive button is pressed, then the test waits up to ten seconds for the form to
        // finish.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(shows(sure.getWindow().getDecorView(), question));
        sure.findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));
        // The peek leaves the queue untouched. Null means the form only finished, as when an edit
        // returns to an already open detail.
        return shadowOf(input).peekNextStartedActivity() == null ? null : next(input);
    }

    /**
     * This is a depth-first walk over the view tree. It returns true at the first TextView whose
     * whole text equals the given text, so partial matches never count.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A date as the date dialog writes it into the row. */
    static void date(Activity input, int id, String value) {
        ((ReadView) input.findViewById(id)).getmTvText().setText(value);
    }

    /** The data the server answers admin with, as another device would ask. */
    static JsonObject server(String action, String query) {
        // The URL is the `api.url` system property plus `/us/app/`, the action, the admin user
        // with a fixed digest, and then the caller's query.
        try (InputStream in = new URL(System.getProperty("api.url") + "/us/app/" + action + "?u=admin&digest=0192023a7bbd73250516f069df18b500&" + query).openStream();
             Scanner sc = new Scanner(in, "UTF-8")) {
            // The `\A` delimiter makes `next()` return the whole response body. Only the body's
            // `data` object is returned.
            return new JsonParser().parse(sc.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        } catch (Exception e) {
            // Any failure, an empty body included, is wrapped as unchecked so tests need not
            // declare I/O exceptions.
            throw new IllegalStateException(e);
        }
    }
}
