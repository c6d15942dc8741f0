/*
 * Checks the single-pick list that links a negotiation to a business. The test opens a business's
 * table from the drawer and checks that its negotiation count starts at 0. It then chooses the
 * first entry of the table's add menu, picks the only offered negotiation and confirms, and waits
 * for the count to read 1. The picker's result is handed back to the table by hand, with the
 * request peeked before the picker starts. row finds a laid-out list row by the start of its name
 * and serves as the wait condition.
 */
package com.ralleria.app.activity.negotiation;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-pick list of negotiations, opened by a business's table to link one of its client's negotiations. */
public class NegotiationPickTest extends AppHarness {

    @Test
    public void aNegotiationPickedInTheListIsLinkedToTheBusinessThatAsked() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_business).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // The business list loads asynchronously, so the test waits until the row exists.
        assertTrue(waitFor(() -> row(rows, "明达管理软件") != null, 10000));
        row(rows, "明达管理软件").performClick();
        Activity table = next(list);
        // the count reads "0" before the business has arrived: wait for its name
        assertTrue(waitFor(() -> ((TextView) table.findViewById(R.id.table_business_name)).length() > 0, 10000));
        assertEquals("0", ((TextView) table.findViewById(R.id.table_negotiation_count)).getText().toString());

        shadowOf(table).clickMenuItem(R.id.main_menu_new);
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // A real row view for position 0 is built and passed, because the first entry of the add
        // menu is the one that opens the negotiation picker.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // The request is peeked before next consumes it, so the result can be sent back with its
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(table).peekNextStartedActivityForResult();
        Activity picker = next(table);
        ListView choices = (ListView) picker.findViewById(R.id.pick_listview);
        // only the negotiations of the business's client that no business holds yet
        assertTrue(waitFor(() -> choices.getAdapter().getCount() > 0, 10000));
        // Exactly one negotiation is offered: the business's client has only one that is not yet
        // linked to a business.
        assertEquals(1, choices.getAdapter().getCount());
        // The row view comes from the adapter rather than the laid-out children, so the check does
        // not depend on layout.
        View only = choices.getAdapter().getView(0, null, choices);
        assertEquals("报价跟进 上海明达贸易公司", ((TextView) only.findViewById(R.id.text_listitem_name)).getText().toString());
        // Clicking the row both picks it and finishes the picker, so no confirm menu is needed.
        only.performClick();
        assertTrue(picker.isFinishing());

        // Resetting makes getLatestDialog return the confirm dialog raised by the result.
        ShadowDialog.reset();
        shadowOf(table).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The count updates only after the link is saved on the server, so the test waits for "1".
        assertTrue(waitFor(() -> "1".equals(((TextView) table.findViewById(R.id.table_negotiation_count)).getText().toString()), 10000));
    }

    private static View row(RecyclerView rows, String name) {
        // Only laid-out children are searched, and the first label starting with the name wins;
        // null means no match yet.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (label != null && label.getText().toString().startsWith(name)) return rows.getChildAt(i);
        }
        return null;
    }
}
