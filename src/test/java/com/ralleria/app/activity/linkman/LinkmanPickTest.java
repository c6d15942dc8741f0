/*
 * Checks the linkman multiple-pick list reached from a new reservation started on 赵经理's detail.
 * Twelve more linkmen are added to client 1001 on the server, so the list is grouped under pinyin
 * index letters with a header above each letter's first row. The test jumps with the index bar,
 * keeps 赵经理 ticked, adds 钱工, and feeds the picker's result back to the form, which must then show
 * both names joined by a semicolon.
 */
package com.ralleria.app.activity.linkman;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.linkman.fragment.LinkmanMultiplePickListFragment;
import com.ralleria.app.activity.reservation.fragment.ReservationInputFragment;
import com.ralleria.app.ui.IndexBar.IndexBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The linkman multiple-pick list, opened from a new reservation's linkman row. */
public class LinkmanPickTest extends AppHarness {

    /**
     * Twelve names spread over several initials; with the client's existing linkmen the picker
     * needs at least 14 rows.
     */
    private static final String[] MORE = {"安娜", "艾伦", "鲍勃", "陈晨", "邓迪", "范芳", "高歌", "何慧", "金杰", "柯可", "刘磊", "马明"};

    @Test
    public void linkmenPickedUnderTheirIndexLettersGoBackToTheReservationForm() throws Exception {
        Activity input = reservationFormFromLinkman();
        // meanwhile the client's other linkmen are entered on another device
        for (String name : MORE) createLinkman("1001", name);
        // The form starts from 赵经理's detail, so the linkman row is prefilled with that linkman
        // once loaded.
        assertTrue(waitFor(() -> "赵经理".equals(read(input, R.id.input_reservation_linkman)), 10000));

        input.findViewById(R.id.input_reservation_linkman).performClick();
        // The request is peeked before next() takes it, because receiveResult later needs the
        // original intent.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity picker = next(input);
        assertTrue(LinkmanInputTest.taggedFragment(picker) instanceof LinkmanMultiplePickListFragment);
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.pick_listview);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() >= 14 && rows.getChildCount() > 0, 10000));
        // the client's linkmen by the pinyin of their names, a header above the first of each letter
        assertEquals("艾伦", name(rows.getChildAt(0)));
        // A header shows as top decoration: 艾伦 opens the first letter, 安娜 shares it with no
        // header, and the third row starts a new letter.
        assertTrue(rows.getLayoutManager().getTopDecorationHeight(rows.getChildAt(0)) > 0);
        assertEquals("安娜", name(rows.getChildAt(1)));
        assertEquals(0, rows.getLayoutManager().getTopDecorationHeight(rows.getChildAt(1)));
        assertTrue(rows.getLayoutManager().getTopDecorationHeight(rows.getChildAt(2)) > 0);
        // 赵经理 sorts late, so it is not among the rows laid out before scrolling.
        assertNull(row(rows, "赵经理"));

        // the index bar jumps to Z: the linkman already on the form is there, ticked
        touch((IndexBar) picker.findViewById(R.id.index_bar), 26);
        // Section 26 is the last of the bar's 27 slots; the preview text shows which letter was
        // hit.
        assertEquals("Z", ((TextView) picker.findViewById(R.id.previewText)).getText().toString());
        assertTrue(waitFor(() -> row(rows, "赵经理") != null, 5000));
        // The linkman already on the form comes back ticked in the picker.
        assertTrue(((CheckBox) row(rows, "赵经理").findViewById(R.id.linkman_listitem_checked)).isChecked());
        // Section 17 is expected to bring 钱工's letter into view.
        touch((IndexBar) picker.findViewById(R.id.index_bar), 17);
        assertTrue(waitFor(() -> row(rows, "钱工") != null, 5000));
        row(rows, "钱工").performClick();
        assertTrue(((CheckBox) row(rows, "钱工").findViewById(R.id.linkman_listitem_checked)).isChecked());

        shadowOf(picker).clickMenuItem(R.id.main_menu_sure);
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results between activities, so the picker's code and intent
        // are handed to the form by hand.
        shadowOf(input).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Both picked names reach the form, joined by a semicolon in this order.
        assertEquals("钱工;赵经理", read(input, R.id.input_reservation_linkman));
    }

    // ---------------------------------------------------------------- helpers

    /** Drawer → linkman list → 赵经理's detail → its add menu → new reservation. */
    private static Activity reservationFormFromLinkman() {
        Activity detail = LinkmanListTest.openLinkman(LinkmanListTest.openList(), "赵经理");
        shadowOf(detail).clickMenuItem(R.id.main_menu_new);
        ListPopupWindow menu = ReflectionHelpers.getField(LinkmanInputTest.taggedFragment(detail), "mAddMenuWindow");
        menu.performItemClick(0);
        Activity input = next(detail);
        assertTrue(LinkmanInputTest.taggedFragment(input) instanceof ReservationInputFragment);
        return input;
    }

    /** A finger put down on the index bar's letter of this section, then lifted. */
    private static void touch(IndexBar bar, int section) {
        // The bar is split into 27 equal slots and the touch falls at the middle of one; on a 540
        // px bar, section 26 gives y = 540 × 26.5 / 27 = 530.
        float y = bar.getHeight() * (section + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; the assertions need just the jump and the preview text, not a
        // lift.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        waitFor(() -> true, 0);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.linkman_listitem_name)).getText().toString();
    }

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) if (name.equals(name(rows.getChildAt(i)))) return rows.getChildAt(i);
        return null;
    }

    /** Adds a linkman to a client on the server, as user admin on another device. */
    private static void createLinkman(String clientId, String name) {
        // Each call creates one linkman through the same server session that the app is logged in
        // with.
        post("linkman!create.action", "clientId=" + clientId + "&linkman.name=" + name);
    }
}
