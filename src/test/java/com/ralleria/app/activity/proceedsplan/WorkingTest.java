/*
 * Checks the main screen's working tab and the lists behind the quick option's proceeds entries.
 * The working tab's pager has four lists: open business, contract balances, invoices to issue and
 * incomes due. Each list is awaited against its expected names. The working search opens on a
 * chosen tab and narrows that tab by client. The quick option's items 2 and 3 open the plan lists
 * to invoice and to receive, and a tapped row opens the matching form, identified by its fragment
 * class.
 */
package com.ralleria.app.activity.proceedsplan;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanInvoiceFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanUnfinishInputFragment;
import com.ralleria.app.activity.working.fragment.WorkingViewPagerFragment;
import com.ralleria.app.path.MainPath;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.ralleria.app.activity.proceedsplan.ProceedsPlanListTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's working tab, its search, and the quick option's lists of plans to invoice and to receive. */
public class WorkingTest extends AppHarness {

    @Test
    public void theWorkingTabListsOpenBusinessContractBalancesInvoicesToIssueAndIncomesDue() {
        // The cast is needed to reach the support fragment manager that holds the working tab's
        // fragment.
        FragmentActivity main = (FragmentActivity) loginToMain("admin", "admin123");
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Robolectric's tab host keeps no indicator views: select the tab as a tap on "待办工作" does
        tabs.setCurrentTab(1);
        // The tab's fragment is added under the tab name's string as its tag, and only after the
        // tab switch is processed, so the test polls for it.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_name_working)) != null, 10000));
        WorkingViewPagerFragment pager = (WorkingViewPagerFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_name_working));
        // In page order, the lists hold open business, contracts with a balance, plans to invoice,
        // and plans to receive.
        List<?>[] expected = {Arrays.asList("明达管理软件", "华远服务器采购"), Arrays.asList("明达软件维保合同", "恒信设备维护合同", "明达培训服务合同"),
                Arrays.asList("第二期款"), Arrays.asList("首付款", "培训费")};
        for (int i = 0; i < expected.length; i++) {
            final int tab = i;
            pager.getViewPager().setCurrentItem(tab);
            // The message names the failing page, since the four checks run in one loop.
            assertTrue("tab " + tab, waitFor(() -> names(page(pager, tab)).equals(expected[tab]), 10000));
        }
    }

    @Test
    public void theWorkingSearchOpensOnTheNamedTabAndFindsByClient() {
        Activity main = loginToMain("admin", "admin123");
        // The second argument, 1, selects which tab the search screen opens on.
        MainPath.showWorkingSearchList(main, 1, null);
        Activity search = next(main);
        assertTrue(search instanceof SimpleBackActivity);
        BaseViewPagerFragment<?> pager = (BaseViewPagerFragment<?>) ((SimpleBackActivity) search).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
        assertEquals(1, pager.getCurrentItem());
        // Page 1 lists three contracts before any search.
        assertTrue(waitFor(() -> names(page(pager, 1)).size() == 3, 10000));
        View tab = pager.getCurrentFragment().getView();
        ((EditText) tab.findViewById(R.id.search_editer)).setText("恒信");
        tab.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> names(page(pager, 1)).equals(Arrays.asList("恒信设备维护合同")), 10000));
    }

    @Test
    public void theQuickOptionsPlanListsOpenTheInvoiceAndTheReceiptForms() {
        Activity main = loginToMain("admin", "admin123");
        // Quick-option item 2 opens the list of plans to invoice.
        Activity list = quickList(main, 2);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList("第二期款")), 10000));
        rows.getChildAt(0).performClick();
        // A plan from the invoice list opens the invoice form, named by its fragment class.
        assertEquals(ProceedsPlanInvoiceFragment.class, form(next(list)));

        // Quick-option item 3 opens the list of plans to receive.
        list = quickList(main, 3);
        RecyclerView due = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> names(due).equals(Arrays.asList("首付款", "培训费")), 10000));
        // Row 1 is the training fee, which already holds a partial receipt, so it opens the
        // unfinished-receipt form.
        due.getChildAt(1).performClick();
        assertEquals(ProceedsPlanUnfinishInputFragment.class, form(next(list)));
        // The plan list finishes once a plan is chosen, so leaving the form does not return to it.
        assertTrue(list.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity quickList(Activity main, int item) {
        // The reset makes the two quick-option dialogs the latest ones in turn. The item is
        // clicked the same way as in `ProceedsPlanInputTest.quickOption`, but the list screen
        // itself is returned, with no contract picked.
        ShadowDialog.reset();
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_proceedsplan).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView items = listIn(options.getWindow().getDecorView());
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        Activity list = next(main);
        assertTrue(list instanceof SimpleBackActivity);
        return list;
    }

    /**
     * The form's fragment is added under the `FLAG_TAG` tag. Its class tells which form opened,
     * since every form uses the same `InputActivity`.
     */
    private static Class<?> form(Activity input) {
        assertTrue(input instanceof InputActivity);
        return ((InputActivity) input).getSupportFragmentManager().findFragmentByTag("FLAG_TAG").getClass();
    }
}
