/*
 * Robolectric tests that log in as admin and check a client's overview table and detail screen
 * against the server's records: the fields, the related counts, the lists those counts open, the
 * menus, the dialer confirmation and the photo grid. Screens are opened either by tapping through
 * the app or directly by client id through ClientPath. The loaded helper then blocks until the
 * detail fragment holds its record, so assertions never read a half-filled screen. Records a test
 * needs beyond the seeded ones are created through the remote APIs first, and the test waits for
 * their callback before any screen is opened.
 */
package com.ralleria.app.activity.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.client.fragment.ClientDetailFragment;
import com.ralleria.app.activity.client.fragment.ClientTableFragment;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.image.MultiImageActivity;
import com.ralleria.app.activity.linkman.fragment.LinkmanDetailFragment;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.api.remote.LinkmanApi;
import com.ralleria.app.model.entity.Linkman;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.empty.EmptyLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client table and detail: the client's fields, its related counts and the records behind them. */
public class ClientDetailTest extends AppHarness {

    @Test
    public void theClientListOpensTheTableWithItsCountsAndTheDetailWithItsFields() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_client).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // The row index from rowNames is used as a child index, so this relies on all three rows
        // being laid out as children. A missing name gives -1, getChildAt returns null and the
        // click throws.
        assertTrue(waitFor(() -> rowNames(rows).size() == 3, 10000));
        rows.getChildAt(rowNames(rows).indexOf("北京华远科技有限公司 华远科技")).performClick();

        Activity table = loaded(next(list));
        assertEquals("北京华远科技有限公司", text(table, R.id.table_client_name));
        // The remark puts category and industry in brackets, then the address. This assertion pins
        // that format and the single spaces between the parts.
        assertEquals("[重点客户] [信息技术] 中关村大街1号", text(table, R.id.table_client_remark));
        // The ids and the expected strings are paired by position. Client 1001 has two linkmen and
        // one reservation, negotiation and business, but no contract or proceeds plan.
        int[] counts = {R.id.table_linkman_count, R.id.table_reservation_count, R.id.table_negotiation_count,
                R.id.table_business_count, R.id.table_contract_count, R.id.table_proceedsplan_count};
        String[] expected = {"2", "1", "1", "1", "0", "0"};
        for (int i = 0; i < counts.length; i++) assertEquals(expected[i], text(table, counts[i]));

        table.findViewById(R.id.table_client).performClick();
        Activity detail = loaded(next(table));
        assertTrue(fragment(detail) instanceof ClientDetailFragment);
        assertEquals("北京华远科技有限公司", text(detail, R.id.tv_title));
        // readRaw does not trim, so any padding added by the read widget would fail these
        // comparisons.
        assertEquals("KH1001", readRaw(detail, R.id.read_client_no));
        assertEquals("华远科技", readRaw(detail, R.id.read_client_nickname));
        assertEquals("重点客户", readRaw(detail, R.id.read_client_category));
        assertEquals("信息技术", readRaw(detail, R.id.read_client_industry));
        assertEquals("010-88880001", readRaw(detail, R.id.read_client_tel));
        // Province, city and county are joined by single spaces.
        assertEquals("北京 北京 海淀区", readRaw(detail, R.id.read_client_area));
        assertEquals("100080", readRaw(detail, R.id.read_client_post));
    }

    @Test
    public void eachRelatedRowOpensItsListWithOnlyThisClientsRecords() {
        Activity main = loginToMain("admin", "admin123");
        Activity table = table(main, "1001");
        // related keeps only the text before the first space of each row, and the expected lists
        // follow the order in which the opened list shows its rows.
        assertEquals(names("钱工", "赵经理"), related(table, R.id.table_linkman));
        assertEquals(names("拜访华远科技"), related(table, R.id.table_reservation));
        assertEquals(names("需求沟通"), related(table, R.id.table_negotiation));
        assertEquals(names("华远服务器采购"), related(table, R.id.table_business));
        // rows with nothing behind them open nothing
        table.findViewById(R.id.table_contract).performClick();
        // The contract count is 0 for this client, so the tap must not start any activity.
        assertNull(shadowOf(table).getNextStartedActivity());

        // Client 1003 is the one seeded with a contract and two proceeds plans. The plans are
        // listed with the second instalment first.
        table = table(main, "1003");
        assertEquals(names("恒信设备维护合同"), related(table, R.id.table_contract));
        assertEquals(names("第二期款", "第一期款"), related(table, R.id.table_proceedsplan));
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the list below the counts
    public void theFollowUpListShowsTheClientsNewRecordsAndOpensThem() {
        Activity main = loginToMain("admin", "admin123");
        Linkman linkman = new Linkman();
        linkman.setClientId("1001");
        linkman.setName("孙助理");
        // A one-element array lets the lambda read a flag that the done callback can set. The wait
        // polls it for up to 10000 ms.
        final boolean[] saved = new boolean[1];
        LinkmanApi.createLinkman(linkman, done(saved));
        // The linkman must exist before the table opens, so that both the count and the follow-up
        // list include it.
        assertTrue(waitFor(() -> saved[0], 10000));

        Activity table = table(main, "1001");
        RecyclerView followUps = (RecyclerView) table.findViewById(R.id.table_recyclerview);
        // The follow-up list fills independently of the record that loaded waits for, so it needs
        // its own wait.
        assertTrue(waitFor(() -> followUps.getChildCount() > 0, 10000));
        // Two seeded linkmen plus the one just created gives 3.
        assertEquals("3", text(table, R.id.table_linkman_count));
        // the row names the new record once
        assertEquals("新建了：孙助理", text(followUps.getChildAt(0), R.id.resume_listitem_title));
        // Tapping a follow-up row opens the record it names, checked here by the fragment type of
        // the detail page.
        followUps.getChildAt(0).performClick();
        Activity opened = loaded(next(table));
        assertTrue(fragment(opened) instanceof LinkmanDetailFragment);
    }

    @Test
    public void aClientThatDoesNotExistShowsTheErrorStateOnBothScreens() {
        Activity main = loginToMain("admin", "admin123");
        // Id 9999 is not seeded. Each screen is started from main and taken with next right away,
        // so table and detail are not mixed up.
        ClientPath.showClientTable(main, "9999", null);
        Activity table = next(main);
        ClientPath.showClientDetail(main, "9999", null);
        Activity detail = next(main);
        for (final Activity screen : new Activity[] {table, detail}) {
            final EmptyLayout error = (EmptyLayout) screen.findViewById(R.id.error_layout);
            // loaded cannot be used here because entity never arrives. Instead the test waits
            // until the error layout reports state 1.
            assertTrue(waitFor(() -> error.getErrorState() == 1, 10000));
            assertEquals(View.VISIBLE, error.getVisibility());
            // The failure keeps the screen open rather than finishing it.
            assertFalse(screen.isFinishing());
        }
        assertEquals("", text(table, R.id.table_client_name));
        assertEquals("", text(detail, R.id.tv_title));
        // nothing loaded, so the header and the call row open nothing
        table.findViewById(R.id.table_client).performClick();
        detail.findViewById(R.id.read_client_tel).performClick();
        assertNull(shadowOf(table).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    @Test
    public void theTelephoneRowAsksFirstAndThenOpensTheDialer() {
        Activity detail = detail(loginToMain("admin", "admin123"), "1001");
        detail.findViewById(R.id.read_client_tel).performClick();
        // The first tap only shows a confirmation dialog; nothing is started until the positive
        // button is pressed.
        assertNull(shadowOf(detail).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void theMenusOpenTheClientsFormAndANewLinkmanForTheClient() {
        Activity main = loginToMain("admin", "admin123");
        Activity detail = detail(main, "1001");
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        // form checks that InputActivity was started with the client page code and returns its
        // argument bundle, whose key id names the client being edited.
        Bundle args = form(detail, InputPage.CLIENT_INPUT);
        assertEquals("1001", args.getString("BUNDLE_KEY_DISPLAY_KEYID"));

        Activity table = table(main, "1001");
        shadowOf(table).clickMenuItem(R.id.main_menu_new);
        // The popup is read by reflection from the fragment's private field mAddMenuWindow, so
        // renaming that field breaks this test.
        ListPopupWindow menu = ReflectionHelpers.getField(fragment(table), "mAddMenuWindow");
        assertTrue(menu.isShowing());
        // Item 0 of the add menu is the new linkman. The form must receive the client id so that
        // the linkman is attached to this client.
        menu.performItemClick(0);
        args = form(table, InputPage.LINKMAN_INPUT);
        assertEquals("1001", args.getString("BUNDLE_KEY_DISPLAY_CLIENTID"));
        assertFalse(menu.isShowing());
    }

    @Test
    public void theClientsPhotosShowInTheGridAndOpenTheViewer() throws Exception {
        Activity main = loginToMain("admin", "admin123");
        // A few bytes are written so that the temporary file is not empty.
        File photo = File.createTempFile("client", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        final boolean[] saved = new boolean[1];
        // The photo is uploaded and confirmed before the detail opens, so the grid's first load
        // already includes it.
        ClientApi.uploadClientPhoto("1001", photo, done(saved));
        assertTrue(waitFor(() -> saved[0], 10000));

        Activity detail = detail(main, "1001");
        final GridView grid = (GridView) detail.findViewById(R.id.read_client_photo);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        String url = (String) grid.getAdapter().getItem(0);
        // The URL doubles as the assertion message, so a failure prints it.
        assertTrue(url, url.contains("keyId="));
        // A fresh item view is built for position 0 so that the grid's click listener gets a real
        // view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(MultiImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the grid's URL as the first entry of its path list.
        assertEquals(url, viewer.getStringArrayListExtra("BUNDLE_KEY_PATHS").get(0));
    }

    // ---------------------------------------------------------------- helpers

    private static Activity table(Activity from, String clientId) {
        // The null third argument is passed as is. next then returns the activity that this call
        // started from the given screen.
        ClientPath.showClientTable(from, clientId, null);
        return loaded(next(from));
    }

    private static Activity detail(Activity from, String clientId) {
        ClientPath.showClientDetail(from, clientId, null);
        return loaded(next(from));
    }

    /** Waits until the detail page's record has arrived and been shown. */
    private static Activity loaded(final Activity screen) {
        assertTrue(screen instanceof DetailActivity);
        // Both conditions must hold within 10000 ms: the fragment's private entity field is set,
        // read by reflection, and the error layout reports state 4.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(fragment(screen), "entity") != null
                && ((EmptyLayout) screen.findViewById(R.id.error_layout)).getErrorState() == 4, 10000));
        return screen;
    }

    /** Taps a related row of the table and returns the first words of the rows of the list it opens. */
    private static List<String> related(Activity table, int row) {
        table.findViewById(row).performClick();
        Activity list = next(table);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // The result of the wait is not asserted. An empty list yields an empty result, and the
        // caller's equality check fails instead.
        waitFor(() -> !rowNames(rows).isEmpty(), 10000);
        List<String> first = new ArrayList<>();
        // split(" ")[0] returns the whole text when a row has no space.
        for (String name : rowNames(rows)) first.add(name.split(" ")[0]);
        return first;
    }

    private static List<String> names(String... names) {
        // List equality compares elements in order, so the expected names must follow the order of
        // the opened list.
        List<String> list = new ArrayList<>();
        for (String name : names) list.add(name);
        return list;
    }

    private static Bundle form(Activity from, InputPage page) {
        // The intent must be the next started activity of the given screen. A missing page extra
        // reads as 0 and fails the page check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page.getValue(), intent.getIntExtra("BUNDLE_KEY_PAGE", 0));
        return intent.getBundleExtra("BUNDLE_KEY_ARGS");
    }

    private static String text(View view, int id) {
        // The cast fails for any view with this id that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the row's R.id.widget_read_text as shown, untrimmed. */
    private static String readRaw(Activity screen, int id) {
        return ((TextView) screen.findViewById(id).findViewById(R.id.widget_read_text)).getText().toString();
    }
}
