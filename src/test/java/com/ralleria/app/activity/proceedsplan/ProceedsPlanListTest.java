/*
 * Checks the proceeds-plan lists: the one opened from the main screen's drawer and the tabbed one
 * that splits plans by state. The drawer list is put through its order menu, date and state
 * filters, a reset, and two search keys. Row names come from `names`, which reads the adapter's
 * data rather than the views on screen. The other proceeds-plan tests reuse `names` to compare any
 * list with an expected order. Each change in the list is awaited with a ten-second poll, since
 * every list reloads from the server.
 */
package com.ralleria.app.activity.proceedsplan;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.proceedsplan.activity.ProceedsPlanListActivity;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanViewPagerFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.base.NameEntity;
import com.ralleria.app.path.ProceedsPlanPath;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The proceeds-plan list from the drawer (order, filter, search) and the tabbed lists. */
public class ProceedsPlanListTest extends AppHarness {

    /**
     * These are the four seeded plans' names, used to state each expected order.
     */
    private static final String P1 = "第一期款", P2 = "第二期款", SF = "首付款", PX = "培训费";

    @Test
    public void theDrawerListOrdersFiltersAndSearches() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_proceedsplan).performClick();
        Activity list = next(main);
        assertTrue(list instanceof ProceedsPlanListActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // first order of the order menu: by the expected date, latest first
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(P2, SF, P1, PX)), 10000));

        // The order button opens a popup window. Its list is taken from the application's latest
        // popup.
        list.findViewById(R.id.search_order).performClick();
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按修改时间排序");
        // Sorting by modification time moves the down payment first and the training fee last.
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(SF, P1, P2, PX)), 10000));

        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) menu.findViewById(R.id.filter_proceedsplan_predate_start)).setText("2024-06-01");
        ((TextView) menu.findViewById(R.id.filter_proceedsplan_predate_end)).setText("2024-12-31");
        // The date range from 2024-06-01 to 2024-12-31 drops only the training fee.
        menu.findViewById(R.id.filter_proceedsplan_sure).performClick();
        // the end day is kept: 第二期款 is due on 2024-12-31
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(SF, P1, P2)), 10000));
        // Reopening the filter reuses the same popup content view, so the dates set earlier stay
        // in place and the state filter narrows them further.
        list.findViewById(R.id.search_filter).performClick();
        menu.findViewById(R.id.filter_proceedsplan_planstate).performClick();
        ListView states = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The state choices open in a dialog list. The invoiced state leaves only the down
        // payment.
        pick(states, "已开票");
        menu.findViewById(R.id.filter_proceedsplan_sure).performClick();
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(SF)), 10000));
        list.findViewById(R.id.search_filter).performClick();
        // A reset clears both the dates and the state, so all four plans come back.
        menu.findViewById(R.id.filter_proceedsplan_reset).performClick();
        menu.findViewById(R.id.filter_proceedsplan_sure).performClick();
        assertTrue(waitFor(() -> names(rows).size() == 4, 10000));

        ((EditText) list.findViewById(R.id.search_editer)).setText("首付");
        // The default search key matches the plan's name, so "首付" finds only the down payment.
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(SF)), 10000));
        ((EditText) list.findViewById(R.id.search_editer)).setText("培训");
        list.findViewById(R.id.search_key).performClick();
        // Switching the search key through its popup makes the same field search another column.
        // "培训" then finds the training fee.
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按成交名称搜索");
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(PX)), 10000));
    }

    @Test
    public void theTabsListThePlansOfTheirStateAndSearchByClient() {
        Activity main = loginToMain("admin", "admin123");
        // This opens the tabbed list of plans, hosted in a `SimpleBackActivity` under the
        // `FLAG_TAG` fragment tag.
        ProceedsPlanPath.showProceedsplanTabList(main, null);
        Activity tabs = next(main);
        assertTrue(tabs instanceof SimpleBackActivity);
        ProceedsPlanViewPagerFragment pager = (ProceedsPlanViewPagerFragment) ((SimpleBackActivity) tabs).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
        ViewPager vp = pager.getViewPager();
        // Each tab, in order, holds one seeded plan. Tab i must show exactly `expected[i]`.
        String[] expected = {P2, SF, PX, P1};
        for (int i = 0; i < expected.length; i++) {
            final int tab = i;
            // Paging loads each tab's list only after it is selected, so the check polls that
            // tab's own list.
            vp.setCurrentItem(tab);
            assertTrue(waitFor(() -> names(page(pager, tab)).equals(Arrays.asList(expected[tab])), 10000));
        }
        // the tabs search by the client's name: none of the received plans is 明达's
        View tab = pager.getCurrentFragment().getView();
        ((EditText) tab.findViewById(R.id.search_editer)).setText("明达");
        // After the loop the last tab, index 3, is current, so the search runs there and
        // `page(pager, 3)` checks that same tab.
        tab.findViewById(R.id.search_search).performClick();
        // An empty result must also put the tab's empty layout into error state 3.
        assertTrue(waitFor(() -> names(page(pager, 3)).isEmpty() && ((com.ralleria.app.ui.empty.EmptyLayout) tab.findViewById(R.id.error_layout)).getErrorState() == 3, 10000));
        ((EditText) tab.findViewById(R.id.search_editer)).setText("恒信");
        tab.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> names(page(pager, 3)).equals(Arrays.asList(P1)), 10000));
    }

    /** The names of the list's rows, those below the screen included. */
    static List<String> names(RecyclerView rv) {
        // The result holds every row the adapter holds, whether laid out or not. A null list or
        // adapter gives an empty result, so a poll can keep calling this before the list exists.
        List<String> out = new ArrayList<>();
        if (rv == null || rv.getAdapter() == null) return out;
        // The cast assumes every list checked here uses `RecycleBaseAdapter`. Any other adapter
        // throws `ClassCastException`.
        RecycleBaseAdapter<?> rows = (RecycleBaseAdapter<?>) rv.getAdapter();
        for (int i = 0; i < rows.getDataSize(); i++) {
            Object row = rows.getItem(i);
            // `NameEntity` rows give their `name` field. Any other row type is asked for
            // `getName()` by reflection and must return a String.
            out.add(row instanceof NameEntity ? ((NameEntity) row).name : (String) ReflectionHelpers.callInstanceMethod(row, "getName"));
        }
        return out;
    }
}
