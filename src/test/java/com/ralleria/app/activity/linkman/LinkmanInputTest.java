/*
 * Drives the linkman form end to end: a new linkman reached from a client's table, an edit started
 * from a linkman's detail, client-side checks that stop a save, and a server refusal after the
 * password changes elsewhere. Tests move between screens with the shared helpers, then confirm
 * results on screen or by posting straight to the server's linkman actions. save() presses save
 * and confirms the dialog. assertSaveRefused() expects a toast and no dialog. loaded() waits until
 * a detail screen holds its record.
 */
package com.ralleria.app.activity.linkman;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.linkman.fragment.LinkmanDetailFragment;
import com.ralleria.app.activity.linkman.fragment.LinkmanInputFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.biz.view.LinkmanView;
import com.ralleria.app.ui.empty.EmptyLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The linkman form: a new linkman from a client's table, the edit from a linkman's detail, and the form's checks. */
public class LinkmanInputTest extends AppHarness {

    @Test
    public void aNewLinkmanForAClientShowsInItsDetailAndInTheList() {
        Activity main = loginToMain("admin", "admin123");
        Activity input = newLinkmanForm(main, "上海明达贸易公司 明达");
        // Opening the form from a client's table fills the client field with that client, taken
        // from the row title's first part.
        assertEquals("上海明达贸易公司", read(input, R.id.input_linkman_client));
        field(input, R.id.input_linkman_name, "周秘书");
        field(input, R.id.input_linkman_duty, "秘书");
        field(input, R.id.input_linkman_mobile, "13912345678");
        // The decision field opens a dialog list; clicking position 0 is expected to set it to 是.
        input.findViewById(R.id.input_linkman_ifhasdecision).performClick();
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choices.performItemClick(null, 0, 0);
        assertEquals("是", read(input, R.id.input_linkman_ifhasdecision));
        // A new linkman's save opens its detail, so save() returns an activity here, which must
        // hold a LinkmanDetailFragment.
        Activity detail = loaded(save(input));
        assertTrue(taggedFragment(detail) instanceof LinkmanDetailFragment);
        assertEquals("周秘书", read(detail, R.id.read_linkman_name));
        assertEquals("上海明达贸易公司", read(detail, R.id.read_linkman_client));
        assertEquals("13912345678", read(detail, R.id.read_linkman_mobile));
        assertEquals("是", read(detail, R.id.read_linkman_ifhasdecision));

        main.findViewById(R.id.main_menu_linkman).performClick();
        Activity list = next(main);
        RecycleBaseAdapter<?> rows = (RecycleBaseAdapter<?>) ((RecyclerView) list.findViewById(R.id.m_rv_list)).getAdapter();
        // The seed holds 4 linkmen, as theFormStopsAnEmptyName… checks, so 5 rows means the new
        // one is listed, and it is expected last, at index 4.
        assertTrue(waitFor(() -> rows.getDataSize() == 5, 10000));
        assertEquals("周秘书", ((LinkmanView) rows.getItem(4)).name);
    }

    @Test
    public void editingALinkmanFromItsDetailShowsTheChange() {
        Activity list = LinkmanListTest.openList();
        Activity detail = LinkmanListTest.openLinkman(list, "赵经理");
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        // The edit form fills its fields after loading, so the name is polled before other fields
        // are read.
        assertTrue(waitFor(() -> "赵经理".equals(field(input, R.id.input_linkman_name)), 10000));
        assertEquals("采购经理", field(input, R.id.input_linkman_duty));
        field(input, R.id.input_linkman_duty, "采购总监");
        // An edit finishes the form without starting another screen, so save() returns null and
        // the existing detail must refresh itself.
        assertNull(save(input));
        assertTrue(waitFor(() -> "采购总监".equals(read(detail, R.id.read_linkman_duty)), 10000));
        assertEquals("赵经理", read(detail, R.id.read_linkman_name));
        // Fields that were not touched, such as the birthday, must survive the edit unchanged.
        assertEquals("1980-06-18", read(detail, R.id.read_linkman_birthday));
    }

    // ---------------------------------------------------------------- the form's checks, the server's refusal

    @Test
    public void theFormStopsAnEmptyNameAndMalformedMobilesAndPostsNothing() {
        Activity input = newLinkmanForm(loginToMain("admin", "admin123"), "上海明达贸易公司 明达");
        // The checks run in order: an empty name is reported first, before any mobile is looked
        // at.
        assertSaveRefused(input, "联系人名称不能为空！");
        field(input, R.id.input_linkman_name, "周秘书");
        // Ten digits is one short, so the mobile check fails.
        field(input, R.id.input_linkman_mobile, "1391234567");
        assertSaveRefused(input, "请输入正确格式的手机号！");
        field(input, R.id.input_linkman_mobile, "13912345678");
        // Once the main mobile is valid, the second mobile field is checked too, and a
        // landline-style value is refused with the same message.
        field(input, R.id.input_linkman_mobileback, "021-66660002");
        assertSaveRefused(input, "请输入正确格式的手机号！");
        // After three refused saves the server still holds the seed's 4 linkmen, so nothing was
        // posted.
        assertEquals(4, linkmanCount());
    }

    @Test
    public void aLinkmanWithoutAClientIsStoppedWhenEdited() {
        Activity list = LinkmanListTest.openList();
        Activity detail = LinkmanListTest.openLinkman(list, "吴先生");
        // 吴先生 has no client, so its detail shows an empty client row and its edit form cannot pass
        // the client check.
        assertEquals("", read(detail, R.id.read_linkman_client));
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        assertTrue(waitFor(() -> "吴先生".equals(field(input, R.id.input_linkman_name)), 10000));
        field(input, R.id.input_linkman_duty, "销售顾问");
        assertSaveRefused(input, "客户信息不能为空！");
        // The server still holds the old duty for id 2004, so the refused edit did not reach it.
        assertEquals("顾问", detailOf("2004").get("duty").getAsString());
    }

    @Test
    public void aServerRefusalIsShownAndTheFormStays() {
        Activity input = newLinkmanForm(loginToMain("admin", "admin123"), "上海明达贸易公司 明达");
        field(input, R.id.input_linkman_name, "周秘书");
        // the password is changed on another device, so this device's log-in no longer holds
        post("users!updatePassword.action", "oldPassword=admin123&newPassword=admin456");
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        // Here the client-side checks pass, so a confirm dialog appears and its positive button
        // sends the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the refusal the form is neither finished nor replaced, and the typed name is kept.
        assertFalse(input.isFinishing());
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals("周秘书", field(input, R.id.input_linkman_name));
    }

    /** Save is pressed: the form shows this message, asks nothing and stays. */
    private static void assertSaveRefused(Activity input, String message) {
        // The dialog record is cleared first, so a null latest dialog afterwards proves the press
        // raised none.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(input.isFinishing());
    }

    // ---------------------------------------------------------------- screens

    /** Drawer → client list → the client's table → its add menu → new linkman. */
    private static Activity newLinkmanForm(Activity main, String client) {
        main.findViewById(R.id.main_menu_client).performClick();
        Activity clients = next(main);
        RecyclerView rows = (RecyclerView) clients.findViewById(R.id.m_rv_list);
        assertTrue(waitFor(() -> row(rows, client) != null, 10000));
        row(rows, client).performClick();
        Activity table = loaded(next(clients));
        shadowOf(table).clickMenuItem(R.id.main_menu_new);
        // The add menu is read from the table fragment's private field by name, so renaming that
        // field breaks this helper.
        ListPopupWindow menu = ReflectionHelpers.getField(taggedFragment(table), "mAddMenuWindow");
        // Item 0 of the client table's add menu is expected to open the new-linkman form.
        menu.performItemClick(0);
        Activity input = next(table);
        assertTrue(input instanceof InputActivity);
        assertTrue(taggedFragment(input) instanceof LinkmanInputFragment);
        // The client field is filled after the form opens, so the helper returns only once it is
        // non-empty.
        assertTrue(waitFor(() -> !read(input, R.id.input_linkman_client).isEmpty(), 10000));
        return input;
    }

    private static View row(RecyclerView rows, String title) {
        // Only rows that are laid out now are searched; a row scrolled out of view returns null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (name != null && title.equals(name.getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    /** Save, confirm; returns the screen the form opens next, or null. */
    private static Activity save(Activity input) {
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // Both a create and an edit finish the form, so waiting on isFinishing covers both before
        // the next screen is checked.
        assertTrue(waitFor(input::isFinishing, 10000));
        // Peek, not get, so that next() can still take the started intent.
        return shadowOf(input).peekNextStartedActivity() == null ? null : next(input);
    }

    /** Waits until the detail page's record has arrived and been shown. */
    static Activity loaded(Activity screen) {
        assertTrue(screen instanceof DetailActivity);
        // Ready means the fragment's private entity field is set and the page's EmptyLayout
        // reports state 4. The helper returns only once both hold.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(taggedFragment(screen), "entity") != null
                && ((EmptyLayout) screen.findViewById(R.id.error_layout)).getErrorState() == 4, 10000));
        return screen;
    }

    static Fragment taggedFragment(Activity screen) {
        // Both detail and input screens are found through the fragment added under the tag
        // FLAG_TAG.
        return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
    }

    // ---------------------------------------------------------------- the server

    private static int linkmanCount() {
        // A page size of 20 is enough here, because only totalCount is read from the response.
        return post("linkman!getList.action", "pageIndex=1&pageSize=20").getAsJsonObject("data").get("totalCount").getAsInt();
    }

    private static JsonObject detailOf(String id) {
        return post("linkman!getDetail.action", "keyId=" + id).getAsJsonObject("data");
    }
}
