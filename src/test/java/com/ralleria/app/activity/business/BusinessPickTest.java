/*
 * Checks picking a business for a negotiation. A further business is created through the server
 * before login, so the pick list holds two entries and one of them is already linked. The
 * negotiation's new menu opens the pick list for a result: the linked entry is refused with a
 * toast and the other is handed back. The negotiation then opens the business form with the picked
 * business, and the form is saved through the form tests' helper. Private fields of the
 * negotiation's fragment are read by reflection to reach its menu popup and to wait for its data.
 */
package com.ralleria.app.activity.business;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import static com.ralleria.app.activity.business.BusinessInputTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-pick list of a client's business, opened from a negotiation: the picked business goes back to the negotiation's screen. */
@Config(qualifiers = "h800dp") // room for every row
public class BusinessPickTest extends AppHarness {

    @Test
    public void aBusinessPickedForANegotiationIsHandedBackAndSavedWithIt() throws Exception {
        // The name is URL-encoded because it goes into a form-encoded body.
        post("business!create.action", "clientId=1001&business.name=" + URLEncoder.encode("华远运维服务", "UTF-8")
                + "&stepId=161&possibilityId=192&business.preDate=2024-10-01");
        Activity negotiation = negotiationDetail(table(loginToMain("admin", "admin123"), "华远服务器采购"));
        shadowOf(negotiation).clickMenuItem(R.id.main_menu_new);
        // The add menu is a ListPopupWindow held in a private field. performItemClick gets a row
        // view made from the adapter, and item 1 is the entry that opens the pick list.
        ListView menu = ((ListPopupWindow) ReflectionHelpers.getField(fragment(negotiation), "mAddMenuWindow")).getListView();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // The intent is peeked so next(negotiation) can still take it. The request is kept to hand
        // back the pick.
        ShadowActivity.IntentForResult request = shadowOf(negotiation).peekNextStartedActivityForResult();
        Activity pick = next(negotiation);
        ListView rows = (ListView) pick.findViewById(R.id.pick_listview);
        // Exactly two entries: the table's business and the one created above.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000));

        // the negotiation's own business is ticked and refused, the other one is handed back
        row(rows, "华远服务器采购").performClick();
        assertEquals("业务已关联！", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        // Picking the unlinked business finishes the pick list with a result.
        row(rows, "华远运维服务").performClick();
        assertTrue(pick.isFinishing());
        shadowOf(negotiation).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        // Once the result is handed back, the negotiation screen opens the business form filled
        // with the picked business.
        Activity input = next(negotiation);
        assertTrue(input instanceof InputActivity);
        assertTrue(waitFor(() -> "华远运维服务".equals(field(input, R.id.input_business_name)), 10000));
        Activity detail = BusinessInputTest.save(input);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "华远运维服务".equals(read(detail, R.id.read_business_name)), 10000));
    }

    /** The business table's negotiation row → the list of its negotiations → the first one's detail. */
    private static Activity negotiationDetail(Activity table) {
        table.findViewById(R.id.table_negotiation).performClick();
        Activity list = next(table);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> rows.getChildCount() > 0, 10000));
        // Opens the first negotiation in the list.
        rows.getChildAt(0).performClick();
        Activity detail = next(list);
        // the negotiation and the business it already has
        assertTrue(waitFor(() -> ReflectionHelpers.getField(fragment(detail), "entity") != null
                && ReflectionHelpers.getField(fragment(detail), "businessList") != null, 10000));
        return detail;
    }

    /**
     * Matches rows by a label that starts with the name, and fails the test when no laid-out row
     * matches instead of returning null.
     */
    private static android.view.View row(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (label.getText().toString().startsWith(name)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
