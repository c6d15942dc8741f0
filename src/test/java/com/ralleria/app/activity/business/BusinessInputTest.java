/*
 * Exercises the business form from end to end. The form is reached from the quick menu through a
 * negotiation, filled with dictionary picks, a date and product demands, and saved through a
 * confirm dialog, after which the detail shows the server's values. Each static helper moves one
 * step by clicking a view, takes the activity started next, and waits for its data; the helpers
 * are shared with the other tests in the package. Screens started for a result are closed in the
 * test, and their result code and intent are passed to the parent through receiveResult.
 * ShadowDialog.reset comes before each click that should open a dialog, so getLatestDialog sees
 * only the new one.
 */
package com.ralleria.app.activity.business;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.ui.dialog.CommonDialog;

import org.junit.Test;

import java.util.List;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new business from the quick menu (a negotiation's client), with a product demand; its form's checks; its edit from the detail. */
@Config(qualifiers = "h800dp") // room for every row
public class BusinessInputTest extends AppHarness {

    @Test
    public void aNewBusinessWithAProductOpensItsDetail() {
        Activity input = newBusinessForm(loginToMain("admin", "admin123"));
        // The client comes from the negotiation picked in newBusinessForm.
        assertEquals("北京华远科技有限公司", read(input, R.id.input_business_client));
        field(input, R.id.input_business_name, "华远软件升级");
        // dict picks by list position, so these numbers depend on the order of the dictionary
        // entries the server returns. Position 2 of the step list is the step text checked on the
        // detail below.
        dict(input, R.id.input_business_step, 2);
        dict(input, R.id.input_business_possibility, 0);
        date(input, R.id.input_business_predate);
        assertFalse(read(input, R.id.input_business_predate).isEmpty());
        Activity demand = addProduct(input, "管理软件");
        // The product's own price is copied into the demand form. Three units at 8000 give the
        // 24,000 total.
        assertEquals("8000.0", field(demand, R.id.input_demand_price));
        field(demand, R.id.input_demand_totalnum, "3");
        assertEquals("￥24,000.00", read(demand, R.id.input_demand_totalprice));
        saveDemand(input, demand);
        // Handing the demand back sets the business amount to the demand's total and fills in the
        // product cost. 24,000 minus the cost of 6,000 matches the gross margin of 18,000 on the
        // detail.
        assertEquals("24000.0", field(input, R.id.input_business_money));
        assertEquals("6000.0", read(input, R.id.input_business_productcost));

        Activity detail = save(input);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "华远软件升级".equals(read(detail, R.id.read_business_name)), 10000));
        assertEquals("北京华远科技有限公司", read(detail, R.id.read_business_client));
        assertEquals("方案报价", read(detail, R.id.read_business_step));
        assertEquals("￥24,000.00", read(detail, R.id.read_business_money));
        assertEquals("￥18,000.00", read(detail, R.id.read_business_grossmargin));
        // One row is shown for each saved demand.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.read_business_demand)).getChildCount());
    }

    @Test
    public void aPriceBelowTheProductsAsksTheServerAndGoesToAnApprover() {
        Activity input = newBusinessForm(loginToMain("admin", "admin123"));
        field(input, R.id.input_business_name, "华远软件优惠");
        dict(input, R.id.input_business_step, 0);
        dict(input, R.id.input_business_possibility, 0);
        date(input, R.id.input_business_predate);
        Activity demand = addProduct(input, "管理软件");
        // 7000 is below the product's price of 8000 seen in the first test. This is what makes the
        // server ask for a reason and an approver.
        field(demand, R.id.input_demand_price, "7000");
        saveDemand(input, demand);

        // the server finds the price changed: a reason is asked, then an approver picked
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputAlertDialog, 10000));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("老客户优惠");
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The intent is peeked rather than taken, so it stays queued for next(input). The request
        // kept here carries the request code used to hand back the picked approver.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity users = next(input);
        RecyclerView rows = (RecyclerView) users.findViewById(R.id.pick_listview);
        // The user list loads asynchronously, and userRow returns null until the row is laid out.
        assertTrue(waitFor(() -> userRow(rows, "张三") != null, 10000));
        userRow(rows, "张三").performClick();
        assertTrue(users.isFinishing());
        shadowOf(input).receiveResult(request.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        // Once the approver is handed back, the confirm dialog's positive button completes the
        // save and the form finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));
        Activity detail = next(input);
        assertTrue(waitFor(() -> "华远软件优惠".equals(read(detail, R.id.read_business_name)), 10000));
        // locked until 张三 answers
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        assertEquals("商机已锁定，不能修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingABusinessFromItsDetailShowsTheChange() {
        // Edits a business that already has two demands. Saving the edit starts no new screen, so
        // save returns null and the still-open detail is expected to refresh.
        Activity detail = detail(loginToMain("admin", "admin123"), "华远服务器采购");
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        assertTrue(waitFor(() -> "华远服务器采购".equals(field(input, R.id.input_business_name)), 10000));
        assertEquals("48000.0", field(input, R.id.input_business_money));
        field(input, R.id.input_business_name, "华远服务器二期");
        assertEquals(null, save(input));
        assertTrue(waitFor(() -> "华远服务器二期".equals(read(detail, R.id.read_business_name)), 10000));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.read_business_demand)).getChildCount());
    }

    @Test
    public void aProductRowReopensItsDemandToChangeTheCountOrRemoveIt() {
        Activity detail = detail(loginToMain("admin", "admin123"), "华远服务器采购");
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        // Waits until the loaded amount of 48,000 shows before the demand rows are read.
        assertTrue(waitFor(() -> "48000.0".equals(field(input, R.id.input_business_money)), 10000));
        Activity server = demandRow(input, "服务器");
        assertEquals("2.0", field(server, R.id.input_demand_totalnum));
        field(server, R.id.input_demand_totalnum, "3");
        saveDemand(input, server);
        // Raising the server count from 2 to 3 adds one unit of 20,000, so 48,000 becomes 68,000.
        // Two servers are 40,000, which leaves 8,000 for the software.
        assertEquals("68000.0", field(input, R.id.input_business_money));

        Activity software = demandRow(input, "管理软件");
        // The delete button ends the demand form with a result that removes the row once it is
        // handed back.
        software.findViewById(R.id.btn_delete).performClick();
        assertTrue(software.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
        shadowOf(input).receiveResult(request.intent, shadowOf(software).getResultCode(), shadowOf(software).getResultIntent());
        // Removing the software's 8,000 leaves 60,000 and a single row.
        assertEquals("60000.0", field(input, R.id.input_business_money));
        assertEquals(1, ((ViewGroup) input.findViewById(R.id.input_business_demand)).getChildCount());
    }

    /** Taps the business form's product row of this product: its demand form opens with the row's values. */
    private static Activity demandRow(Activity input, String product) {
        // Rows are matched by a title that starts with the product name. The demand form must show
        // its delete button, which is visible only when an existing demand is reopened.
        ViewGroup rows = (ViewGroup) input.findViewById(R.id.input_business_demand);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = (android.widget.TextView) rows.getChildAt(i).findViewById(R.id.table_title);
            if (title != null && title.getText().toString().startsWith(product)) rows.getChildAt(i).performClick();
        }
        Activity demand = next(input);
        assertEquals(View.VISIBLE, demand.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(product, read(demand, R.id.input_demand_product_name));
        return demand;
    }

    @Test
    public void theFormStopsAtEachMissingFieldAndPostsNothing() {
        Activity input = newBusinessForm(loginToMain("admin", "admin123"));
        // Each pass fills one more required field and expects the next message, so the array's
        // order is the order in which the form checks its fields. The date is never set, so the
        // last pass still stops. No dialog after any click means the save never reached its
        // confirm step.
        String[] told = {"业务名称不能为空！", "业务阶段不能为空！", "可能性不能为空！", "可签时间不能为空！"};
        for (int i = 0; i < told.length; i++) {
            if (i == 1) field(input, R.id.input_business_name, "华远软件升级");
            if (i == 2) dict(input, R.id.input_business_step, 0);
            if (i == 3) dict(input, R.id.input_business_possibility, 0);
            ShadowDialog.reset();
            input.findViewById(R.id.btn_save).performClick();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        assertFalse(input.isFinishing());
    }

    @Test
    public void aServerRefusalIsShownAndTheFormStays() throws Exception {
        Activity input = newBusinessForm(loginToMain("admin", "admin123"));
        field(input, R.id.input_business_name, "华远软件升级");
        dict(input, R.id.input_business_step, 0);
        dict(input, R.id.input_business_possibility, 0);
        date(input, R.id.input_business_predate);
        // the password is changed on another device, so this device's log-in no longer holds
        post("users!updatePassword.action", "oldPassword=admin123&newPassword=admin456");
        input.findViewById(R.id.btn_save).performClick();
        // The refusal shows the login prompt as a toast.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(input.isFinishing());
        // The typed values survive the refusal.
        assertEquals("华远软件升级", field(input, R.id.input_business_name));
    }

    @Test
    public void theDemandFormStopsAnEmptyCount() {
        Activity input = newBusinessForm(loginToMain("admin", "admin123"));
        Activity demand = addProduct(input, "服务器");
        // a price and a count begun with the decimal point count as 0 while typed, and such a count is stopped
        field(demand, R.id.input_demand_price, ".");
        field(demand, R.id.input_demand_totalnum, ".");
        // Both fields count as 0 while they hold only a decimal point, so 0 × 0 gives the zero
        // total.
        assertEquals("￥0.00", read(demand, R.id.input_demand_totalprice));
        demand.findViewById(R.id.btn_save).performClick();
        assertEquals("件数不能为空！", ShadowToast.getTextOfLatestToast());
        // An empty count is stopped the same way, before any confirm dialog opens.
        field(demand, R.id.input_demand_totalnum, "");
        ShadowDialog.reset();
        demand.findViewById(R.id.btn_save).performClick();
        assertEquals("件数不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(demand.isFinishing());
    }

    /** Drawer → business list → the business's table → its detail. */
    static Activity detail(Activity main, String name) {
        Activity table = table(main, name);
        // The table's business row opens the detail, which is returned only once it shows this
        // name.
        table.findViewById(R.id.table_business).performClick();
        Activity detail = next(table);
        assertTrue(waitFor(() -> name.equals(read(detail, R.id.read_business_name)), 10000));
        return detail;
    }

    /** Drawer → business list → the business's table. */
    static Activity table(Activity main, String name) {
        main.findViewById(R.id.main_menu_business).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // A row's text is the name, a space and then the client. Matching the name plus a space
        // avoids a business whose name only begins with this one.
        assertTrue(waitFor(() -> BusinessListTest.names(rows).stream().anyMatch(n -> n.startsWith(name + " ")), 10000));
        List<String> names = BusinessListTest.names(rows);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(name + " ")) rows.getChildAt(i).performClick();
        }
        Activity table = next(list);
        assertTrue(waitFor(() -> name.equals(((android.widget.TextView) table.findViewById(R.id.table_business_name)).getText().toString()), 10000));
        return table;
    }

    /**
     * Returns null while no laid-out row has this name, so callers can poll for it.
     */
    private static View userRow(RecyclerView rows, String user) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) rows.getChildAt(i).findViewById(R.id.user_listitem_name);
            if (name != null && user.equals(name.getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    /** Save in the demand form, confirm, and hand its answer back to the business form. */
    static void saveDemand(Activity input, Activity demand) {
        // The confirm dialog after the demand form's save finishes that form. Its result then goes
        // to the business form, which adds or updates the demand row and recomputes the amount.
        ShadowDialog.reset();
        demand.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(demand.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
        shadowOf(input).receiveResult(request.intent, shadowOf(demand).getResultCode(), shadowOf(demand).getResultIntent());
    }

    /** Save, confirm once the server has answered whether the price needs approval; returns the screen opened next, if any. */
    static Activity save(Activity input) {
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        // The confirm dialog appears only after the server has answered, so the wait is for a
        // dialog that has a positive button.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));
        // peekNextStartedActivity leaves the intent queued for next(input). Null means the form
        // finished without starting a screen.
        return shadowOf(input).peekNextStartedActivity() == null ? null : next(input);
    }

    // ---------------------------------------------------------------- screens

    /** Quick menu → business → the negotiation list → the negotiation 需求沟通 → the form for its client. */
    static Activity newBusinessForm(Activity main) {
        // The quick menu opens as a dialog, and its business option opens the negotiation list.
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_business).performClick();
        Activity negotiations = next(main);
        RecyclerView rows = (RecyclerView) negotiations.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> BusinessListTest.names(rows).stream().anyMatch(n -> n.startsWith("需求沟通")), 10000));
        List<String> names = BusinessListTest.names(rows);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith("需求沟通")) rows.getChildAt(i).performClick();
        }
        Activity input = next(negotiations);
        assertTrue(input instanceof InputActivity);
        // Picking a negotiation closes the list and opens the form for that negotiation's client.
        assertTrue(negotiations.isFinishing());
        assertTrue(waitFor(() -> !read(input, R.id.input_business_client).isEmpty(), 10000));
        // Reset so later dialog checks do not find the quick menu.
        ShadowDialog.reset();
        return input;
    }

    /** Add product → the product list → the product → the demand form for it. */
    static Activity addProduct(Activity input, String product) {
        input.findViewById(R.id.btn_add_product).performClick();
        // The intent is peeked, so next(input) can still take it. The request code is used below
        // to hand back the picked product.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity products = next(input);
        RecyclerView rows = (RecyclerView) products.findViewById(R.id.recycleView);
        // The product list loads asynchronously, so it needs at least one row before it is
        // scanned.
        assertTrue(waitFor(() -> rows.getChildCount() > 0, 10000));
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) rows.getChildAt(i).findViewById(R.id.product_listitem_name);
            if (name != null && product.equals(name.getText().toString())) rows.getChildAt(i).performClick();
        }
        assertTrue(products.isFinishing());
        // Passing the picked product back makes the business form open the demand form for it.
        shadowOf(input).receiveResult(request.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        Activity demand = next(input);
        assertTrue(waitFor(() -> !read(demand, R.id.input_demand_product_name).isEmpty(), 10000));
        return demand;
    }

    /** Opens the dictionary dialog of a field and picks its entry at this position. */
    static void dict(Activity input, int field, int position) {
        ShadowDialog.reset();
        input.findViewById(field).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Passes the position as both the position and the id, with a null view. This runs the
        // dialog's item listener without a real tap.
        choices.performItemClick(null, position, position);
    }

    /** Opens the date dialog of a field and takes the date it starts on. */
    static void date(Activity input, int field) {
        ShadowDialog.reset();
        input.findViewById(field).performClick();
        // Confirming without touching the picker keeps the date it opened on.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
    }
}
