/*
 * Helpers shared by the reservation tests: they open the reservation list from the drawer, read
 * row titles and texts, click rows and list items, and post straight to the server. Row text is
 * read in one of two ways. The reading helpers bind every adapter position into a fresh view
 * holder, so rows below the screen are included. clickRow only searches the children that are
 * already laid out, so its row must be on screen.
 */
package com.ralleria.app.activity.reservation;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.reservation.activity.ReservationListActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Screens and server calls the reservation tests share. */
public abstract class ReservationHarness extends AppHarness {

    /**
     * Row titles of the three reservations the tests expect, each a subject, a space, then a
     * client name; the list tests compare orders of these.
     */
    static final String HY = "拜访华远科技 北京华远科技有限公司", MD = "明达软件演示 上海明达贸易公司", HX = "恒信合同回访 广州恒信制造厂";

    /** Log-in → drawer "预约" → the reservation list, once it shows rows. */
    static Activity drawerList() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_reservation).performClick();
        Activity list = next(main);
        assertTrue(list instanceof ReservationListActivity);
        // The list fills from the server after the screen opens, so this waits up to 10000 ms for
        // a first row; without the wait, callers could read an empty adapter.
        assertTrue(waitFor(() -> !titles(list, R.id.m_rv_list).isEmpty(), 10000));
        return list;
    }

    /** The titles of a list's rows, those below the screen included, as its adapter binds them. */
    static List<String> titles(Activity a, int listId) {
        // If the id is missing, the null view passes through, and rows returns an empty list for
        // it.
        return titles((RecyclerView) a.findViewById(listId));
    }

    static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) out.add(((TextView) row.findViewById(R.id.text_listitem_name)).getText().toString());
        return out;
    }

    /** The state and time line of the row with this title. */
    static String rowContent(Activity a, int listId, String title) {
        // Returns the content text of the first row whose name matches, or null when no row has
        // this title.
        for (View row : rows((RecyclerView) a.findViewById(listId)))
            if (title.equals(((TextView) row.findViewById(R.id.text_listitem_name)).getText().toString()))
                return ((TextView) row.findViewById(R.id.text_listitem_content)).getText().toString();
        return null;
    }

    /**
     * Raw Adapter and ViewHolder types are used because the adapter's generic type is not known
     * here, which is why the warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<View> rows(RecyclerView rv) {
        List<View> out = new ArrayList<>();
        // A null view or a null adapter gives an empty list rather than an error.
        RecyclerView.Adapter adapter = rv == null ? null : rv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a new holder of its own view type and is bound to it. Reading the
            // data this way does not depend on scrolling or layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Holders whose view has no name field are skipped, so those view types never reach
            // titles or rowContent.
            if (holder.itemView.findViewById(R.id.text_listitem_name) != null) out.add(holder.itemView);
        }
        return out;
    }

    static void clickRow(Activity a, int listId, String title) {
        RecyclerView rv = (RecyclerView) a.findViewById(listId);
        // Only attached children are searched, so a row below the screen is not found and the call
        // throws. The first matching row is clicked.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = (TextView) rv.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (name != null && title.equals(name.getText().toString())) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the item of a menu or dialog list whose row shows this text. */
    static void pickRow(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = lv.getAdapter().getView(i, null, lv);
            // The row may be a bare TextView or a layout that holds a TextView with this text.
            TextView label = row instanceof TextView ? (TextView) row : find(row, TextView.class, text);
            if (label != null && text.equals(label.getText().toString())) {
                // The position is also passed as the item id.
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Posts to the server as admin, as another device would; returns the answer's data. */
    static JsonObject call(String action, String form) {
        JsonElement data = post(action, form).get("data");
        // Returns null when the answer's data is an array or a plain value rather than an object.
        return data.isJsonObject() ? data.getAsJsonObject() : null;
    }
}
