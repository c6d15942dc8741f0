/*
 * Checks the contract list screens by driving them as a user would and comparing the names of the
 * loaded rows with an expected order. Each test logs in, opens a list from the main menu or
 * through ContractPath, and acts on its search, filter, order or tab controls. It then polls with
 * waitFor for up to 10000 ms, because each list fills only after an asynchronous load. The names
 * helper reads the adapter's data instead of the laid-out rows, so an expected list can include
 * rows that are off screen.
 */
package com.ralleria.app.activity.contract;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.contract.activity.ContractListActivity;
import com.ralleria.app.activity.contract.fragment.ContractViewPagerFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.base.NameEntity;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.ui.empty.EmptyLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contract list from the drawer (search, filter, order) and the tabbed lists. */
public class ContractListTest extends AppHarness {

    /**
     * Contract names the lists are expected to hold. The checks below show HX as the latest
     * signed, PX as the latest modified, and PX as the only one with an amount from 8000 to 10000.
     */
    private static final String HX = "恒信设备维护合同", RJ = "明达软件维保合同", PX = "明达培训服务合同";

    @Test
    public void theDrawerListSearchesFiltersAndOrders() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_contract).performClick();
        Activity list = next(main);
        assertTrue(list instanceof ContractListActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // first order of the order menu: by signing time, latest first
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(HX, RJ, PX)), 10000));

        // The order button opens a popup, and its list is found in the latest popup's content
        // view. Choosing "按修改时间排序" reverses the first order.
        list.findViewById(R.id.search_order).performClick();
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按修改时间排序");
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(PX, RJ, HX)), 10000));

        list.findViewById(R.id.search_filter).performClick();
        // The filter popup's content view is kept in menu and reused below, so the later lookups
        // rely on each click of search_filter showing these same views again.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) menu.findViewById(R.id.filter_contract_money_start)).setText("8000");
        ((EditText) menu.findViewById(R.id.filter_contract_money_end)).setText("10000");
        menu.findViewById(R.id.filter_contract_sure).performClick();
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(PX)), 10000));
        // a sign-time range of one day keeps the contract signed that day
        list.findViewById(R.id.search_filter).performClick();
        // Reset first, or the money range just applied would narrow the date filter too.
        menu.findViewById(R.id.filter_contract_reset).performClick();
        ((TextView) menu.findViewById(R.id.filter_contract_signtime_start)).setText("2024-05-25");
        ((TextView) menu.findViewById(R.id.filter_contract_signtime_end)).setText("2024-05-25");
        menu.findViewById(R.id.filter_contract_sure).performClick();
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(HX)), 10000));
        list.findViewById(R.id.search_filter).performClick();
        menu.findViewById(R.id.filter_contract_reset).performClick();
        // Confirming an empty filter brings back all three contracts in modification order, so the
        // order chosen earlier outlasts the filters.
        menu.findViewById(R.id.filter_contract_sure).performClick();
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(PX, RJ, HX)), 10000));
        ((EditText) list.findViewById(R.id.search_editer)).setText("维保");
        // Of the three names only RJ contains "维保", so the plain search must leave RJ alone.
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(RJ)), 10000));
        ((EditText) list.findViewById(R.id.search_editer)).setText("恒信");
        list.findViewById(R.id.search_key).performClick();
        // The text is set before the key is changed and nothing presses search afterwards, so
        // choosing "按客户名称搜索" must itself run the search. Without that, RJ from the last search
        // would still be listed.
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按客户名称搜索");
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList(HX)), 10000));
    }

    @Test
    public void offlineWithNothingSavedTheListShowsTheNetworkErrorAndRetries() {
        Activity main = loginToMain("admin", "admin123");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the connection can be restored, and clearing it
        // makes the app see no network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.main_menu_contract).performClick();
        Activity list = next(main);
        EmptyLayout state = (EmptyLayout) list.findViewById(R.id.m_el_empty);
        assertTrue(waitFor(() -> state.getErrorState() == 1, 10000));
        // The network is restored before the click on the empty layout, so the reload that follows
        // can succeed and fill the list.
        shadowOf(network).setActiveNetworkInfo(online);
        state.performClick();
        assertTrue(waitFor(() -> names((RecyclerView) list.findViewById(R.id.m_rv_list)).equals(Arrays.asList(HX, RJ, PX)), 10000));
    }

    @Test
    public void theTabsListTheContractsOfTheirStateAndSearchByClient() {
        Activity main = loginToMain("admin", "admin123");
        // The tab list is opened through ContractPath with null as its last argument. It is hosted
        // by a SimpleBackActivity that registers its fragment under "FLAG_TAG".
        ContractPath.showContractTabList(main, null);
        Activity tabs = next(main);
        assertTrue(tabs instanceof SimpleBackActivity);
        ContractViewPagerFragment pager = (ContractViewPagerFragment) ((SimpleBackActivity) tabs).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
        ViewPager vp = pager.getViewPager();
        // Tab i is expected to list only expected[i]. The loop visits tabs 0 to 2, so the trailing
        // null is never compared.
        String[] expected = {HX, PX, RJ, null};
        for (int i = 0; i < 3; i++) {
            final int tab = i;
            vp.setCurrentItem(tab);
            assertTrue(waitFor(() -> names(page(pager, tab)).equals(Arrays.asList(expected[tab])), 10000));
        }
        // the tabs search by the client's name: none of the paused contracts is 恒信's
        View tab = pager.getCurrentFragment().getView();
        ((EditText) tab.findViewById(R.id.search_editer)).setText("恒信");
        // After the loop the current page is tab 2, whose list held only RJ. The search box and
        // error layout used here belong to that page.
        tab.findViewById(R.id.search_search).performClick();
        EmptyLayout state = (EmptyLayout) tab.findViewById(R.id.error_layout);
        // The empty result is checked both as no rows and as error state 3 on the page's
        // error_layout. The search for "明达" below then brings RJ back.
        assertTrue(waitFor(() -> names(page(pager, 2)).isEmpty() && state.getErrorState() == 3, 10000));
        ((EditText) tab.findViewById(R.id.search_editer)).setText("明达");
        tab.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> names(page(pager, 2)).equals(Arrays.asList(RJ)), 10000));
    }

    /** The names of the list's rows, those below the screen included. */
    static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // A missing view or adapter gives an empty list, so a waitFor condition stays false until
        // the list is set up instead of failing.
        if (rv == null || rv.getAdapter() == null) return out;
        RecycleBaseAdapter<?> rows = (RecycleBaseAdapter<?>) rv.getAdapter();
        // getDataSize counts the adapter's data, which is how rows below the screen are included.
        for (int i = 0; i < rows.getDataSize(); i++) {
            Object row = rows.getItem(i);
            // NameEntity rows give their name field. Any other row is asked for getName by
            // reflection and the result is cast to String.
            out.add(row instanceof NameEntity ? ((NameEntity) row).name : (String) ReflectionHelpers.callInstanceMethod(row, "getName"));
        }
        return out;
    }
}
