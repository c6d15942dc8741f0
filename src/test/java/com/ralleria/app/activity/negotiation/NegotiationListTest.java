/*
 * Checks the negotiation list opened from the drawer against three seeded records. It checks their
 * default order, a reorder from the order popup, a keyword search and its clearing, and a filter
 * by negotiation way from the filter popup. Each expectation is compared against the adapter's
 * data rather than the laid-out rows. expect polls that data until it matches, then asserts, so a
 * mismatch is reported with both lists.
 */
package com.ralleria.app.activity.negotiation;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.negotiation.activity.NegotiationListActivity;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.biz.view.NegotiationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The negotiation list opened from the main screen's drawer: order, keyword search, filter menu. */
public class NegotiationListTest extends AppHarness {

    /**
     * Each entry is a subject and a client name joined by a space, the same form that names builds
     * from a row.
     */
    private static final String BJ = "需求沟通 北京华远科技有限公司", SH = "报价跟进 上海明达贸易公司", GZ = "方案演示 广州恒信制造厂";

    @Test
    public void theDrawerListIsSearchedFilteredAndReordered() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_negotiation).performClick();
        Activity list = next(main);
        assertTrue(list instanceof NegotiationListActivity);
        // first order of the order menu: by start time, latest first
        expect(list, SH, GZ, BJ);

        list.findViewById(R.id.search_order).performClick();
        // After picking creation-time order, GZ moves ahead of SH.
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按创建时间排序");
        expect(list, GZ, SH, BJ);

        ((EditText) list.findViewById(R.id.search_editer)).setText("报价");
        list.findViewById(R.id.search_search).performClick();
        // The keyword 报价 matches only SH's subject.
        expect(list, SH);
        ((EditText) list.findViewById(R.id.search_editer)).setText("");
        list.findViewById(R.id.search_search).performClick();
        // Clearing the keyword brings back all three, still in the creation-time order chosen
        // above.
        expect(list, GZ, SH, BJ);

        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The way filter opens a dictionary dialog that loads its choices, so the test waits up to
        // 10 s for a showing list.
        menu.findViewById(R.id.filter_negotiation_way).performClick();
        assertTrue(waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && listIn(d.getWindow().getDecorView()) != null;
        }, 10000));
        pick(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "上门拜访");
        // The filter applies only once the popup's confirm button is clicked.
        menu.findViewById(R.id.filter_negotiation_sure).performClick();
        // Only BJ has the way 上门拜访.
        expect(list, BJ);
    }

    // ------------------------------------------------------------------ helpers

    private static void expect(Activity list, String... names) {
        // The wait's result is ignored; on timeout the assertion below fails and shows the list it
        // got.
        waitFor(shows(list, names), 10000);
        assertEquals(Arrays.asList(names), names(list));
    }

    private static Callable<Boolean> shows(final Activity list, final String... names) {
        return () -> names(list).equals(Arrays.asList(names));
    }

    /** Subject and client of the list's rows, those below the screen included. */
    private static List<String> names(Activity list) {
        // Reads the adapter's data, so rows scrolled out of view are counted too.
        RecycleBaseAdapter<?> rows = (RecycleBaseAdapter<?>) ((RecyclerView) list.findViewById(R.id.m_rv_list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getDataSize(); i++) {
            NegotiationView row = (NegotiationView) rows.getItem(i);
            out.add(row.name + " " + row.clientName);
        }
        return out;
    }
}
