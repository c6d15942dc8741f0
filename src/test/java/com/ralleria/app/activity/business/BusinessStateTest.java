/*
 * Drives the business table screen of the logged-in app under Robolectric. The tests change a
 * business's step and possibility from the table's pickers, enter a success through the form
 * reached from the more menu, record a failure with a reason, and check the success form's field
 * messages. Each test logs in afresh and opens the same business with table(...) from
 * BusinessInputTest. It then follows each screen the app starts with next(...). Because server
 * answers arrive asynchronously, displayed text is polled with waitFor for up to ten seconds
 * rather than read once.
 */
package com.ralleria.app.activity.business;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.path.model.DetailPage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.ralleria.app.activity.business.BusinessInputTest.date;
import static com.ralleria.app.activity.business.BusinessInputTest.dict;
import static com.ralleria.app.activity.business.BusinessInputTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A business's step and possibility changed in its table, its success entered with the success form, its failure. */
@Config(qualifiers = "h800dp") // room for every row
public class BusinessStateTest extends AppHarness {

    @Test
    public void theTableChangesTheStepAndThePossibilityAndTheDetailShowsThem() {
        // The remark view shows the step and the possibility, each in brackets with a trailing
        // space, so both changes can be checked by comparing one string.
        Activity table = table(loginToMain("admin", "admin123"), "华远服务器采购");
        assertEquals("[需求确认] [高] ", remark(table));
        // Picks item 3 of the step picker; the remark is polled because it updates only after the
        // change is answered.
        dict(table, R.id.table_business_step, 3);
        assertTrue(waitFor(() -> "[谈判审核] [高] ".equals(remark(table)), 10000));
        dict(table, R.id.table_business_possibility, 2);
        assertTrue(waitFor(() -> "[谈判审核] [低] ".equals(remark(table)), 10000));
        // Opening the detail from the table shows that both changes reached the data the detail
        // loads, not only the table's own text.
        table.findViewById(R.id.table_business).performClick();
        Activity detail = next(table);
        assertTrue(waitFor(() -> "谈判审核".equals(read(detail, R.id.read_business_step)), 10000));
        assertEquals("低", read(detail, R.id.read_business_possibility));
    }

    @Test
    public void aSuccessEnteredInTheSuccessFormOpensItsContractAndLocksTheBusiness() {
        Activity table = table(loginToMain("admin", "admin123"), "华远服务器采购");
        shadowOf(table).clickMenuItem(R.id.main_menu_more);
        // The more-menu popup is a private field of the table's fragment, so it is read by
        // reflection; item 3 opens the success form.
        ListPopupWindow more = ReflectionHelpers.getField(fragment(table), "mMoreMenuWindow");
        more.performItemClick(3);
        Activity input = next(table);
        assertTrue(input instanceof InputActivity);
        // The form fills the business name asynchronously, so it is awaited before the step row is
        // read.
        assertTrue(waitFor(() -> "华远服务器采购".equals(field(input, R.id.input_business_name)), 10000));
        assertEquals("需求确认", read(input, R.id.input_business_step));
        field(input, R.id.input_business_contract_no, "HY-2026-001");
        field(input, R.id.input_business_contract_name, "华远服务器采购合同");
        date(input, R.id.input_business_contract_signdate);
        date(input, R.id.input_business_contract_startdate);
        date(input, R.id.input_business_contract_enddate);
        // save(...) from BusinessInputTest presses save and returns the activity that saving
        // starts, here the new contract's screen.
        Activity contract = BusinessInputTest.save(input);
        assertTrue(contract instanceof DetailActivity);
        // The contract screen must open on its table page; an intent without the page extra would
        // yield the default 0 and fail this check.
        assertEquals(DetailPage.CONTRACT_TABLE.getValue(), contract.getIntent().getIntExtra("BUNDLE_KEY_PAGE", 0));
        assertTrue(waitFor(() -> "华远服务器采购合同".equals(text(contract, R.id.table_contract_name)), 10000));
        contract.findViewById(R.id.table_contract).performClick();
        Activity contractDetail = next(contract);
        assertTrue(waitFor(() -> "华远服务器采购合同".equals(read(contractDetail, R.id.read_contract_name)), 10000));
        assertEquals("HY-2026-001", read(contractDetail, R.id.read_contract_no));

        // the table reloads: the business is locked, its step no longer changes
        assertTrue(waitFor(() -> !table.findViewById(R.id.table_business_step).hasOnClickListeners(), 10000));
        table.findViewById(R.id.table_business).performClick();
        Activity detail = next(table);
        assertTrue(waitFor(() -> "华远服务器采购".equals(read(detail, R.id.read_business_name)), 10000));
        // On a locked business the edit item only shows a toast and starts no activity, which the
        // two checks below confirm.
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        assertEquals("商机已锁定，不能修改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aFailureWithItsReasonClosesTheTableAndTheBusiness() throws Exception {
        Activity table = table(loginToMain("admin", "admin123"), "华远服务器采购");
        shadowOf(table).clickMenuItem(R.id.main_menu_more);
        ListView menu = ((ListPopupWindow) ReflectionHelpers.getField(fragment(table), "mMoreMenuWindow")).getListView();
        // Item 1 of the more menu is the failure entry; the click goes through the popup's
        // ListView with the row view built by its adapter.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("客户预算取消");
        // Confirming the reason dialog closes the table, so its finishing is the sign that the
        // failure was recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(table::isFinishing, 10000));
        // Reads the business straight from the server; the response is also the assertion message,
        // so a failure prints what came back.
        String business = post("business!getDetail.action", "keyId=4001").toString();
        assertTrue(business, business.contains("\"closed\":\"fail\"") && business.contains("\"reasonText\":\"客户预算取消\""));
    }

    @Test
    public void theSuccessFormStopsWithoutADealNameOrDatesOrWithTheEndBeforeTheStart() {
        Activity table = table(loginToMain("admin", "admin123"), "华远服务器采购");
        shadowOf(table).clickMenuItem(R.id.main_menu_more);
        ((ListPopupWindow) ReflectionHelpers.getField(fragment(table), "mMoreMenuWindow")).performItemClick(3);
        Activity input = next(table);
        assertTrue(waitFor(() -> "华远服务器采购".equals(field(input, R.id.input_business_name)), 10000));
        // Expected messages in order: save is pressed five times, and before each press after the
        // first, one more field is filled.
        String[] told = {"成交名称不能为空！", "签约时间不能为空！", "开始时间不能为空！", "结束时间不能为空！", "结束时间不能早于开始时间！"};
        for (int i = 0; i < told.length; i++) {
            // Fills are cumulative: at the last press name, sign date and start are set and the
            // end is one day before the start, so only the order check fails.
            if (i == 1) field(input, R.id.input_business_contract_name, "华远服务器采购合同");
            if (i == 2) dateText(input, R.id.input_business_contract_signdate, "2024-08-01");
            if (i == 3) dateText(input, R.id.input_business_contract_startdate, "2024-09-01");
            if (i == 4) dateText(input, R.id.input_business_contract_enddate, "2024-08-31");
            // Clears earlier dialogs so the null check below sees only what this press opened.
            ShadowDialog.reset();
            input.findViewById(R.id.btn_save).performClick();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // After all five refused saves the form has still started no other screen.
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    /** What the date dialog writes into a date row. */
    private static void dateText(Activity input, int id, String date) {
        ((com.selvivio.customwidget.tableview.ReadView) input.findViewById(id)).getmTvText().setText(date);
    }

    /**
     * Reads the table's remark line, holding the step and possibility.
     */
    private static String remark(Activity table) {
        return ((TextView) table.findViewById(R.id.table_business_remark)).getText().toString();
    }
}
