/*
 * Drives the memorandum screens as two seeded users, zhangsan and admin. A memo is created through
 * the quick-option form, checked in its detail, reopened in the edit form and found in the list;
 * an existing memo is edited and then deleted from its detail. The form's refusals are also
 * checked. The shared save helper confirms the save dialog and returns whatever screen the form
 * starts next. The open helper finds a row by its content and opens its detail. The read(activity,
 * id, value) overload sets a ReadView's text directly, so pickers are skipped wherever the test
 * only needs a value.
 */
package com.ralleria.app.activity.memorandum;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Memorandums: a new one from the quick menu, its detail and the list; an edit; the delete; the form's checks. */
public class MemorandumTest extends AppHarness {

    @Test
    public void aNewMemorandumOpensItsDetailAndShowsInTheList() {
        Activity main = loginToMain("zhangsan", "123456");
        // Minute precision matches how the form shows its start time, so the form's value can be
        // compared to the clock.
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String before = minutes.format(new Date());
        Activity input = quickOption(main, R.id.ly_quickoption_memorandum);
        // the form starts at the time it was opened
        assertTrue(waitFor(() -> !read(input, R.id.input_memorandum_pretime).isEmpty(), 5000));
        String start = read(input, R.id.input_memorandum_pretime);
        // Either minute is accepted, because the clock can pass a minute boundary while the form
        // opens. For example, if before is taken at 10:59:59.9 and the form fills at 11:00:00.1,
        // the value is 11:00, which equals the second format call.
        assertTrue(start, start.equals(before) || start.equals(minutes.format(new Date())));
        field(input, R.id.input_memorandum_content, "给赵经理回电话");
        // The end is set straight on the ReadView, so the time picker dialog is never opened.
        read(input, R.id.input_memorandum_endtime, "2099-01-01 10:00");
        input.findViewById(R.id.input_memorandum_noticetype).performClick();
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 of the notice-type choices is the entry shown as 提醒, as the next assertion
        // confirms.
        choices.performItemClick(null, 1, 1);
        assertEquals("提醒", read(input, R.id.input_memorandum_noticetype));
        // the people it concerns come from the member picker
        pickMembers(input, input.findViewById(R.id.input_memorandum_visitman), "李四", "张三");

        // made public with the row's switch
        View open = input.findViewById(R.id.input_memorandum_ifpublic).findViewById(R.id.widget_read_toggle);
        // The public switch is only shown on this row for a new memo, so it must be visible before
        // the test clicks it.
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();

        // Saving a new memo finishes the form and starts its detail, so save returns a non-null
        // screen here.
        Activity detail = save(input);
        assertTrue(waitFor(() -> "给赵经理回电话".equals(read(detail, R.id.read_memorandum_content)), 5000));
        // The detail shows times with seconds, so the form's minute value gains ":00".
        assertEquals(start + ":00", read(detail, R.id.read_memorandum_pretime));
        assertEquals("2099-01-01 10:00:00", read(detail, R.id.read_memorandum_endtime));
        String people = ";" + read(detail, R.id.read_memorandum_visitman) + ";";
        // The names are wrapped in semicolons and the length is checked. ";张三;李四;" is 7
        // characters, so both names in either order, and nothing else, pass the check.
        assertTrue(people, people.length() == 7 && people.contains(";张三;") && people.contains(";李四;"));
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity edit = next(detail);
        assertTrue(waitFor(() -> "给赵经理回电话".equals(field(edit, R.id.input_memorandum_content)), 5000));
        // The edit form must reload the public flag that was set on creation, so its switch is
        // still checked.
        assertTrue(((ReadView) edit.findViewById(R.id.input_memorandum_ifpublic)).getToggleButton().isChecked());

        main.findViewById(R.id.main_menu_memorandum).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // zhangsan's own memos and lisi's public one
        assertTrue(waitFor(() -> count(rows) == 3, 5000));
        assertEquals("给赵经理回电话", name(rows, 0));
        assertEquals("部门团建报名", name(rows, 1));
        assertEquals("整理客户报价单", name(rows, 2));
    }

    @Test
    public void theCreatorEditsAndThenDeletesAMemorandumFromItsDetail() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.main_menu_memorandum).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // open fails the test if the row's content never appears in the detail, so a missing seed
        // memo stops here.
        Activity detail = open(list, "整理客户报价单");
        assertEquals("张三", read(detail, R.id.read_memorandum_visitman));

        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        assertTrue(waitFor(() -> "整理客户报价单".equals(field(input, R.id.input_memorandum_content)), 5000));
        // The seeded memo's notice type is loaded into the edit form as 告知.
        assertEquals("告知", read(input, R.id.input_memorandum_noticetype));
        field(input, R.id.input_memorandum_content, "整理并发送客户报价单");
        // Saving an edit finishes the form without starting a new screen, so save returns null.
        // The detail that opened the form must then refresh itself.
        assertNull(save(input));
        assertTrue(waitFor(() -> "整理并发送客户报价单".equals(read(detail, R.id.read_memorandum_content)), 5000));
        // The start time, which was not touched, comes back unchanged after the edit.
        assertEquals("2024-06-20 09:00:00", read(detail, R.id.read_memorandum_pretime));

        // The creator sees the delete button on their own memo.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_delete).getVisibility());
        detail.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // After the confirm, the detail closes itself once the server has deleted the memo.
        assertTrue(waitFor(detail::isFinishing, 5000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The list behind the detail reloads, leaving only lisi's public memo.
        assertTrue(waitFor(() -> count(rows) == 1, 5000));
        assertEquals("部门团建报名", name(rows, 0));
    }

    // ---------------------------------------------------------------- the form's checks

    @Test
    public void theFormStopsAnEmptyTimeAnEmptyContentAndAnEndBeforeTheStart() {
        // Each refusal is checked on the same form, so each step must undo the previous one.
        // Content is filled first so that only the empty time fails.
        Activity input = quickOption(loginToMain("zhangsan", "123456"), R.id.ly_quickoption_memorandum);
        assertTrue(waitFor(() -> !read(input, R.id.input_memorandum_pretime).isEmpty(), 5000));
        field(input, R.id.input_memorandum_content, "给赵经理回电话");
        read(input, R.id.input_memorandum_pretime, "");
        assertRefused(input, "时间不能为空！");

        // With the time restored, an end 30 minutes before the start is the only fault left.
        read(input, R.id.input_memorandum_pretime, "2099-01-01 10:00");
        read(input, R.id.input_memorandum_endtime, "2099-01-01 09:30");
        assertRefused(input, "结束时间不能早于开始时间！");

        // The end is cleared so that it cannot fail the next check; an empty end is allowed.
        read(input, R.id.input_memorandum_endtime, "");
        field(input, R.id.input_memorandum_content, "");
        assertRefused(input, "内容不能为空！");
    }

    @Test
    public void othersSeeOnlyPublicMemorandumsAndNoDeleteButton() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_memorandum).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // zhangsan's memo is not public
        Activity detail = open(list, "部门团建报名");
        // admin sees only the one public memo, since zhangsan's own memo is private.
        assertEquals(1, count(rows));
        // Someone who is not the creator gets no delete button; it is GONE, so it takes no space.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for the list's only row with this content and opens its detail. */
    private static Activity open(Activity list, String content) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> count(rows) > 0, 5000));
        // The loop stops at the last row, so if no row matches it clicks the last one, and the
        // content wait below then fails. Only laid-out children are searched, so the row must be
        // on screen.
        int i = 0;
        while (i < count(rows) - 1 && !content.equals(name(rows, i))) i++;
        rows.getChildAt(i).performClick();
        Activity detail = next(list);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> content.equals(read(detail, R.id.read_memorandum_content)), 5000));
        return detail;
    }

    /** Save, confirm; returns the screen the form opens next, or null. */
    private static Activity save(Activity input) {
        // Resetting first makes getLatestDialog return the confirm dialog opened by this save, not
        // one left over from earlier steps.
        ShadowDialog.reset();
        shadowOf(input).clickMenuItem(R.id.main_menu_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 5000));
        // Peeking does not consume the started intent, so next(input) can still pick it up when a
        // screen was started.
        return shadowOf(input).peekNextStartedActivity() == null ? null : next(input);
    }

    private static String name(RecyclerView rows, int i) {
        // Reads the laid-out child view, not the adapter data, so i must be a row that is on
        // screen.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.text_listitem_name)).getText().toString();
    }

    /**
     * Sets the value directly, so the ReadView's picker never opens; this is how times are entered
     * and cleared in these tests.
     */
    private static void read(Activity a, int id, String value) {
        ((ReadView) a.findViewById(id)).setTextValue(value);
    }
}
