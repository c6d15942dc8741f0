/*
 * Exercises the team member list and the multiple member pick through real screens against the
 * server. The list test walks drawer → list → one member's info, stars and unstars that member,
 * and watches the still-open list reorder. The pick test opens a memorandum form and calls pick
 * twice; each time the picker must reflect the earlier choice and hand back the widened one. names
 * reads only the rows the RecyclerView has laid out, so every comparison of names is wrapped in
 * waitFor until the list settles.
 */
package com.ralleria.app.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.user.adapter.UserAdapter;
import com.ralleria.app.ui.IndexBar.IndexBar;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralleria.app.activity.user.ProfileTest.right;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Team members from the drawer: the indexed list with its starred group, a member's info and its star; the multiple pick of a form. */
public class MemberTest extends AppHarness {

    @Test
    public void theTeamListOpensAMemberWhoseStarMovesThemIntoTheStarredGroup() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.main_menu_member).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.pick_listview);
        // Three members in the server's order, with no starred group yet.
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList("李四", "王总", "张三")), 5000));

        // the index bar: the letter under the finger shows in the preview
        IndexBar bar = (IndexBar) list.findViewById(R.id.index_bar);
        // The touch lands in the middle of slot index 24 of 28 equal slots; for a bar 280 pixels
        // tall that is y = 245. The preview there must read W.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * (2 + 22 + 0.5f) / 28);
        TextView preview = (TextView) list.findViewById(R.id.previewText);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("W", preview.getText().toString());
        // Lifting the finger hides the preview again; the y of the up event plays no part in that.
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(View.GONE, preview.getVisibility());

        // The second row, 王总, opens that member's info screen.
        rows.getChildAt(1).performClick();
        Activity info = next(list);
        assertTrue(waitFor(() -> "王总".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()), 5000));
        assertEquals("总经办", right(info, R.id.user_info_department));
        assertEquals("13800000001", right(info, R.id.user_info_mobile));
        assertEquals("admin@example.com", right(info, R.id.user_info_email));
        Button star = (Button) info.findViewById(R.id.btn_start);
        assertEquals("设为星标", star.getText().toString());
        star.performClick();
        assertTrue(waitFor(() -> "取消星标".equals(star.getText().toString()), 5000));
        // the list hears of it: the starred member comes first, in the group "*"
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList("王总", "李四", "张三")), 5000));
        // After the star, the first item's group header is "*" and section 0 begins at position 0,
        // so the index's first section points at the starred member.
        assertEquals("*", ((UserAdapter) rows.getAdapter()).getItem(0).getGroupHeader());
        assertEquals(0, ((UserAdapter) rows.getAdapter()).getPositionForSection(0));

        // A second tap undoes the star, and the list returns to its first order.
        star.performClick();
        assertTrue(waitFor(() -> "设为星标".equals(star.getText().toString()), 5000));
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList("李四", "王总", "张三")), 5000));
    }

    @Test
    public void theMultiplePickShowsWhoIsPickedAlreadyAndHandsBackTheWholeChoice() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.quick_option_iv).performClick();
        // The quick option dialog's memorandum entry opens the form the picks are made on.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_memorandum).performClick();
        Activity input = next(main);
        pick(input, "李四");
        assertEquals("李四", ((ReadView) input.findViewById(R.id.input_memorandum_visitman)).getmTvTextText());
        pick(input, "王总");
        // Picks accumulate, joined with ";", in the order they were made.
        assertEquals("李四;王总", ((ReadView) input.findViewById(R.id.input_memorandum_visitman)).getmTvTextText());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the form's member pick, checks that the earlier choice is checked, taps one more member and confirms. */
    private static void pick(Activity input, String name) {
        // The field's text, split on ";", is the choice the picker must show checked. When the
        // text is empty the split gives one empty name, so no row may be checked.
        String before = ((ReadView) input.findViewById(R.id.input_memorandum_visitman)).getmTvTextText();
        input.findViewById(R.id.input_memorandum_visitman).performClick();
        // Peeking keeps the request intent, so the picker's result can be delivered back to the
        // form afterwards.
        Intent request = shadowOf(input).peekNextStartedActivityForResult().intent;
        Activity picker = next(input);
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.pick_listview);
        // Waits until all three members are shown before any checkbox is checked.
        assertTrue(waitFor(() -> names(rows).size() == 3, 5000));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String shown = ((TextView) row.findViewById(R.id.user_listitem_name)).getText().toString();
            // The row's name is the failure message, so a failure says which member's checkbox was
            // wrong.
            assertEquals(shown, Arrays.asList(before.split(";")).contains(shown), ((android.widget.CheckBox) row.findViewById(R.id.user_listitem_checked)).isChecked());
            if (shown.equals(name)) row.performClick();
        }
        // The confirm menu item sets the picker's result, and receiveResult passes it to the
        // form's activity.
        shadowOf(picker).clickMenuItem(R.id.main_menu_sure);
        shadowOf(input).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Only children currently laid out are read, and a child without a name view adds nothing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.user_listitem_name);
            if (name != null) out.add(((TextView) name).getText().toString());
        }
        return out;
    }

    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single event at the view's horizontal centre and the given y. recycle returns it to
        // MotionEvent's pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
