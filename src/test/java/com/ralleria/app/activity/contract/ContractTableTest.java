/*
 * Exercises a contract's table screen: opening it from the list or by id, changing its proceeds
 * state through the dictionary dialog, a change the server refuses, the more menu's operations,
 * comments, and a business table's history leading to a contract. Tests act through clicks and
 * reflection on the fragments' private fields, then wait with waitFor for the asynchronous loads.
 * The table helper opens a contract by id and returns once its data has loaded. operate runs one
 * more-menu item through its reason dialog.
 */
package com.ralleria.app.activity.contract;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.contract.activity.ContractListActivity;
import com.ralleria.app.model.base.NameEntity;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.activity.contract.fragment.ContractDetailFragment;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.customwidget.tableview.ReadView;

import com.ralleria.app.service.ServerTaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contract table from the list, its state row and menu, and the detail showing the new state. */
public class ContractTableTest extends AppHarness {

    @Test
    public void theTablesStateRowChangesTheProceedsStateAndTheDetailShowsIt() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_contract).performClick();
        Activity list = next(main);
        assertTrue(list instanceof ContractListActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // More than one laid-out child means the list has loaded before item 0 is read from the
        // adapter.
        assertTrue(waitFor(() -> rows.getChildCount() > 1, 10000));
        RecycleBaseAdapter<?> adapter = (RecycleBaseAdapter<?>) rows.getAdapter();
        assertEquals("恒信设备维护合同", ((NameEntity) adapter.getItem(0)).name);
        rows.getChildAt(0).performClick(); // the latest signed
        Activity table = next(list);
        // The table loads on its own, so its name is awaited before the other fields are read
        // directly. Id 5001, used by the other tests, opens a contract showing this same remark.
        assertTrue(waitFor(() -> "恒信设备维护合同".equals(text(table, R.id.table_contract_name)), 10000));
        assertEquals("广州恒信制造厂", text(table, R.id.table_contract_client));
        assertEquals("[部分收款] 未回款金额：￥15,000.00", text(table, R.id.table_contract_remark));
        assertEquals("2", text(table, R.id.table_proceedsplan_count));

        // Clearing the latest dialog lets the instanceof check pass only for the dialog this click
        // opens.
        ShadowDialog.reset();
        table.findViewById(R.id.table_contract_proceedsstate).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 10000));
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choices.performItemClick(null, 2, 2); // 已收清
        // Only the bracketed state in the remark changes; the unpaid amount stays 15,000.00.
        assertTrue(waitFor(() -> "[已收清] 未回款金额：￥15,000.00".equals(text(table, R.id.table_contract_remark)), 10000));
        assertEquals("已收清", ((ReadView) table.findViewById(R.id.table_contract_proceedsstate)).getmTvTextText());

        // The detail opened from the table must show the new state too, not only the table's own
        // row.
        table.findViewById(R.id.table_contract).performClick();
        Activity detail = next(table);
        assertTrue(waitFor(() -> "已收清".equals(read(detail, R.id.read_contract_proceedsstate)), 10000));
    }

    @Test
    public void aStateChangeTheServerRefusesIsShownAndTheTableKeepsItsState() {
        Activity table = table(loginToMain("admin", "admin123"), "5001");
        ShadowDialog.reset();
        table.findViewById(R.id.table_contract_proceedsstate).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 10000));
        // meanwhile the password is changed on another device, so this device's log-in no longer holds
        post("users!updatePassword.action", "oldPassword=admin123&newPassword=admin456");
        // The password changes after the dialog opens and before a choice is made, so only the
        // state change meets the refused log-in.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        // The refusal shows as a toast, and both the remark and the open table stay as they were.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("[部分收款] 未回款金额：￥15,000.00", text(table, R.id.table_contract_remark));
        assertFalse(table.isFinishing());
    }

    @Test
    public void discontinuingAndCancellingFromTheMenuChangeTheStateAndCloseTheTable() {
        Activity main = loginToMain("admin", "admin123");
        Activity table = table(main, "5001");
        // Item 0 and then item 1 of the more menu each take a reason and close the table, so the
        // table is opened afresh by id each time.
        operate(table, 0, "客户资金紧张");
        assertTrue(waitFor(table::isFinishing, 10000));
        // paused: the detail still lets the contract be edited, and the table offers the menu again
        table = table(main, "5001");
        operate(table, 1, "客户取消");
        assertTrue(waitFor(table::isFinishing, 10000));

        table = table(main, "5001");
        // cancelled: the state row no longer opens the dictionary, the menu and the detail's edit refuse
        ShadowDialog.reset();
        table.findViewById(R.id.table_contract_proceedsstate).performClick();
        // Dialogs were reset just before, so a null latest dialog means the click opened none.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(table).clickMenuItem(R.id.main_menu_more);
        // The menu is a ListPopupWindow held in the fragment's mListMenuWindow field. It is read
        // by reflection because the click only shows it.
        ListPopupWindow menu = ReflectionHelpers.getField(fragment(table), "mListMenuWindow");
        menu.performItemClick(0);
        assertEquals("当前状态为【部分收款】，不能进行此操作", ShadowToast.getTextOfLatestToast());
        table.findViewById(R.id.table_contract).performClick();
        Activity detail = next(table);
        // A non-empty name shows the detail has loaded before its edit item is tried.
        assertTrue(waitFor(() -> !read(detail, R.id.read_contract_name).isEmpty(), 10000));
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        assertEquals("当前状态为【部分收款】，不能修改", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the edit form never opened.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aCommentWrittenOnTheTableShowsInTheContractsCommentList() {
        Activity table = table(loginToMain("admin", "admin123"), "5001");
        // The toolbar shows the comment count: 0 before the send and 1 after.
        assertEquals("评论(0)", text(table, R.id.ui_toolbar_view_comment));
        table.findViewById(R.id.ui_toolbar_write_comment).performClick();
        ((EditText) table.findViewById(R.id.emoji_et_input)).setText("请催收第二期款");
        table.findViewById(R.id.emoji_btn_send).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Sending starts ServerTaskService. Robolectric only records started services, so the test
        // builds the service from that intent and runs one command to deliver the comment.
        assertTrue(waitFor(() -> app.peekNextStartedService() != null, 10000));
        Robolectric.buildService(ServerTaskService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The screen the table starts after the send is searched for the comment's text.
        Activity comments = next(table);
        assertTrue(waitFor(() -> shows(comments.getWindow().getDecorView(), "请催收第二期款"), 10000));
        assertEquals("评论(1)", text(table, R.id.ui_toolbar_view_comment));
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the history below the table's rows
    public void aBusinesssTableListsTheContractMadeForItAndOpensIt() {
        // The contract is created for business 4002 directly on the server. Its new id comes back
        // in result.errorMessage and is later compared with the detail's keyId.
        String id = post("contract!create.action", "businessId=4002&contract.name=明达软件合同&contract.signTime=2024-09-01"
                + "&proceedsStateId=196&contract.startTime=2024-09-05&contract.endTime=2025-09-04").getAsJsonObject("result").get("errorMessage").getAsString();
        Activity main = loginToMain("admin", "admin123");
        BusinessPath.showBusinessTable(main, "4002", null);
        Activity business = next(main);
        RecyclerView history = (RecyclerView) business.findViewById(R.id.table_recyclerview);
        // The first history row must report the creation of that contract before it is clicked.
        assertTrue(waitFor(() -> history.getChildCount() > 0 && shows(history.getChildAt(0), "新建了：明达软件合同"), 10000));
        history.getChildAt(0).performClick();
        Activity detail = next(business);
        assertTrue(fragment(detail) instanceof ContractDetailFragment);
        assertTrue(waitFor(() -> "明达软件合同".equals(read(detail, R.id.read_contract_name)), 10000));
        // keyId, read by reflection from the detail fragment, shows the row opened the contract
        // just created.
        assertEquals(id, ReflectionHelpers.getField(fragment(detail), "keyId"));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean shows(View v, String text) {
        // Depth-first search: a TextView matches on a substring of its text, a ViewGroup matches
        // when any child does, and any other view never matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        // The instanceof test in the loop condition keeps the casts from running on leaf views,
        // for which the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }


    /**
     * Opens the contract's table by id and waits until the fragment's private entity field is set,
     * so callers can act on loaded data straight away.
     */
    private static Activity table(Activity from, String id) {
        ContractPath.showContractTable(from, id, null);
        Activity table = next(from);
        assertTrue(table instanceof DetailActivity);
        assertTrue(waitFor(() -> ReflectionHelpers.getField(fragment(table), "entity") != null, 10000));
        return table;
    }

    /** The more menu's item, its reason dialog filled and confirmed. */
    private static void operate(Activity table, int item, String reason) {
        // Reset first so the dialog read after the click is the reason dialog this item opens.
        ShadowDialog.reset();
        shadowOf(table).clickMenuItem(R.id.main_menu_more);
        ListPopupWindow menu = ReflectionHelpers.getField(fragment(table), "mListMenuWindow");
        // The more menu must be showing before an item is picked from it.
        assertTrue(menu.isShowing());
        menu.performItemClick(item);
        // The cast fails if the picked item opened no CommonDialog.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(reason);
        // Filling et_content and pressing the positive button sends the operation with its reason.
        dialog.findViewById(R.id.ui_dialog_positive).performClick();
    }
}
