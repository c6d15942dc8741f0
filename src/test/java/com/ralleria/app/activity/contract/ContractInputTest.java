/*
 * Exercises the contract form against the server. form() opens a new contract for a business, the
 * helpers fill the name, the date rows and the state from its dictionary dialog, and save()
 * confirms and returns the screen opened next. One test checks that the new contract's detail
 * shows the typed values next to what the business supplies. One checks the form's refusals, in
 * the order they fire. One edits a seeded contract from its detail and checks that the detail
 * shows the change.
 */
package com.ralleria.app.activity.contract;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.common.view.DatePickDialog;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contract form: a new contract for a business, its own checks, and the edit from the detail. */
public class ContractInputTest extends AppHarness {

    @Test
    public void aNewContractForABusinessTakesItsProductsAndShowsInItsDetail() {
        Activity main = loginToMain("admin", "admin123");
        // Business 4002 supplies the client, the business itself, the sales area and the products.
        Activity input = form(main, "4002");
        field(input, R.id.input_contract_name, "明达软件采购合同");
        // the date dialog starts on today and writes it into the row
        ShadowDialog.reset();
        input.findViewById(R.id.input_contract_signtime).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickDialog);
        // Confirming without moving the picker keeps its start date, today.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // Built the way the detail shows dates, yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((ReadView) input.findViewById(R.id.input_contract_signtime)).getmTvTextText());
        state(input, "未收款");
        date(input, R.id.input_contract_starttime, "2024-09-05");
        date(input, R.id.input_contract_endtime, "2025-09-04");
        Activity detail = save(input);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "明达软件采购合同".equals(read(detail, R.id.read_contract_name)), 10000));
        // Client, business and area are not typed; they come from the business the form was opened
        // for.
        assertEquals("上海明达贸易公司", read(detail, R.id.read_contract_client));
        assertEquals("明达管理软件", read(detail, R.id.read_contract_business));
        assertEquals("上海区", read(detail, R.id.read_contract_salesarea));
        assertEquals("未收款", read(detail, R.id.read_contract_proceedsstate));
        assertEquals(today, read(detail, R.id.read_contract_signtime));
        assertEquals("2024-09-05", read(detail, R.id.read_contract_starttime));
        // Money and product cost come from the business's products and are shown as yuan with
        // thousands separators and two decimals.
        assertEquals("￥16,000.00", read(detail, R.id.read_contract_money));
        assertEquals("￥4,000.00", read(detail, R.id.read_contract_productcost));
        // One product row, the one product of the business.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.read_contract_contractdetailslist)).getChildCount());
    }

    @Test
    public void theFormStopsAMissingBusinessNameDateStateStartOrEndAndAnEndBeforeTheStart() {
        Activity main = loginToMain("admin", "admin123");
        // Opened without a business, the first check to fail is the business check, even with a
        // name typed.
        Activity input = form(main, "");
        field(input, R.id.input_contract_name, "明达软件采购合同");
        expectRefusal(input, "业务信息不能为空！");

        // A fresh form for business 4002; each step fills the field just refused, so the next
        // message is the next check's.
        input = form(main, "4002");
        expectRefusal(input, "成交名称不能为空！");
        field(input, R.id.input_contract_name, "明达软件采购合同");
        expectRefusal(input, "签约时间不能为空！");
        date(input, R.id.input_contract_signtime, "2024-09-01");
        expectRefusal(input, "合同进行状态不能为空！");
        state(input, "未收款");
        expectRefusal(input, "开始时间不能为空！");
        date(input, R.id.input_contract_starttime, "2024-09-05");
        expectRefusal(input, "结束时间不能为空！");
        // One day before the start date, so only the order check can fail.
        date(input, R.id.input_contract_endtime, "2024-09-04");
        expectRefusal(input, "结束时间不能早于开始时间！");
    }

    @Test
    public void editingASeededContractFromTheDetailSavesAndTheDetailShowsTheChange() {
        Activity main = loginToMain("admin", "admin123");
        // Opens the detail of seeded contract 5001; the last argument is left null.
        ContractPath.showContractDetail(main, "5001", null);
        Activity detail = next(main);
        assertTrue(waitFor(() -> "恒信设备维护合同".equals(read(detail, R.id.read_contract_name)), 10000));
        assertEquals("HT5001", read(detail, R.id.read_contract_no));
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        // The edit form loads the contract from the server, so the test waits for its name to
        // arrive.
        assertTrue(waitFor(() -> "恒信设备维护合同".equals(field(input, R.id.input_contract_name)), 10000));
        assertEquals("部分收款", ((ReadView) input.findViewById(R.id.input_contract_proceedsstate)).getmTvTextText());
        field(input, R.id.input_contract_name, "恒信设备维护合同（续）");
        date(input, R.id.input_contract_endtime, "2025-12-31");
        // Saving an edit opens no new screen: the form finishes back onto the detail.
        assertNull(save(input));
        // The detail reloads after the edit, so its name is polled.
        assertTrue(waitFor(() -> "恒信设备维护合同（续）".equals(read(detail, R.id.read_contract_name)), 10000));
        assertEquals("2025-12-31", read(detail, R.id.read_contract_endtime));
        // Fields not touched by the edit keep their values.
        assertEquals("部分收款", read(detail, R.id.read_contract_proceedsstate));
        assertEquals("恒信设备维护", read(detail, R.id.read_contract_business));
    }

    // ---------------------------------------------------------------- helpers

    static Activity form(Activity from, String businessId) {
        // Starts the form for the business id; an empty id opens it without a business.
        ContractPath.showContractInputNew(from, businessId);
        Activity input = next(from);
        assertTrue(input instanceof InputActivity);
        return input;
    }

    /**
     * Expects a click on save to be refused with this toast, with no confirmation dialog and the
     * form left open.
     */
    private static void expectRefusal(Activity input, String message) {
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(input.isFinishing());
    }

    /** Save, confirm; returns the screen the form opens next, or null. */
    static Activity save(Activity input) {
        // Cleared so that the dialog clicked next is the save confirmation.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The form finishes only after the server accepts the contract.
        assertTrue(waitFor(input::isFinishing, 10000));
        // A new contract opens its detail next; an edit opens nothing, giving null.
        return shadowOf(input).peekNextStartedActivity() == null ? null : next(input);
    }

    /** Picks a state from the dictionary dialog the state row opens. */
    private static void state(Activity input, String name) {
        // Cleared so that the wait below can only be met by the state row's dialog.
        ShadowDialog.reset();
        input.findViewById(R.id.input_contract_proceedsstate).performClick();
        // The dialog's choices come from the server, so the test waits until it shows.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Choices are matched by their string form; if none matches, nothing is clicked and
            // the assertion below fails.
            if (name.equals(String.valueOf(choices.getAdapter().getItem(i)))) {
                choices.performItemClick(null, i, i);
                break;
            }
        }
        // The picked name must be written back into the state row.
        assertEquals(name, ((ReadView) input.findViewById(R.id.input_contract_proceedsstate)).getmTvTextText());
    }

    /** A date as the date dialog writes it into the row. */
    private static void date(Activity input, int id, String value) {
        ((ReadView) input.findViewById(id)).getmTvText().setText(value);
    }
}
