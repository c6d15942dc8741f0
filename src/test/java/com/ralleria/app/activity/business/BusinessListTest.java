/*
 * Checks the two business lists. The name lines of the rows a RecyclerView has laid out are read
 * and compared, in order, with expected name-and-client strings. shows wraps each check in a
 * Callable so it can be polled while the list reloads after a search, an order change or a filter.
 * The drawer test works the search-key, order and filter popups through the application's latest
 * popup window. The tab test switches the view pager's pages and reads the current page's list.
 */
package com.ralleria.app.activity.business;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.business.activity.BusinessListActivity;
import com.ralleria.app.activity.business.fragment.BusinessViewPagerFragment;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.path.BusinessPath;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business list from the drawer (search, filter, order) and the tabbed lists of open, won and lost business. */
@Config(qualifiers = "h1280dp") // room for every row
public class BusinessListTest extends AppHarness {

    /**
     * Each constant is a row's text: the business name, a space, then its client.
     */
    private static final String BJ = "华远服务器采购 北京华远科技有限公司", SH = "明达管理软件 上海明达贸易公司", GZ = "恒信设备扩容 广州恒信制造厂";
    // won: the business each seeded contract came from
    private static final String GZ_WON = "恒信设备维护 广州恒信制造厂", SH_WON = "明达软件维保 上海明达贸易公司", SH_WON_OLD = "明达培训服务 上海明达贸易公司";

    @Test
    public void theDrawerListSearchesFiltersAndOrders() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_business).performClick();
        Activity list = next(main);
        assertTrue(list instanceof BusinessListActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // first order of the order menu: by the date it can be signed, latest first
        assertTrue(waitFor(shows(rows, SH, BJ, GZ, GZ_WON, SH_WON, SH_WON_OLD), 10000));

        ((EditText) list.findViewById(R.id.search_editer)).setText("明达");
        list.findViewById(R.id.search_key).performClick();
        // Choosing to search by client name reloads the list, narrowed to that client's rows.
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按客户名称搜索");
        assertTrue(waitFor(shows(rows, SH, SH_WON, SH_WON_OLD), 10000));
        ((EditText) list.findViewById(R.id.search_editer)).setText("");
        list.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(shows(rows, SH, BJ, GZ, GZ_WON, SH_WON, SH_WON_OLD), 10000));

        list.findViewById(R.id.search_order).performClick();
        pick(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按创建时间排序");
        // Ordered by creation time, the three open rows change places while the three won rows
        // keep their order.
        assertTrue(waitFor(shows(rows, GZ, SH, BJ, GZ_WON, SH_WON, SH_WON_OLD), 10000));

        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.filter_business_step).performClick();
        // The step list loads before the dialog's list exists, so the wait checks for the list and
        // not just the dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null, 10000));
        pick(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "需求确认");
        menu.findViewById(R.id.filter_business_sure).performClick();
        // After the filter is confirmed, only one row is at that step.
        assertTrue(waitFor(shows(rows, BJ), 10000));
    }

    @Test
    public void theTabsListOpenWonAndLostBusinessAndSearchByClient() {
        Activity main = loginToMain("admin", "admin123");
        BusinessPath.showBusinessTabList(main, null);
        SimpleBackActivity tabs = (SimpleBackActivity) next(main);
        BusinessViewPagerFragment pager = (BusinessViewPagerFragment) tabs.getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
        // There are three pages. The checks below show index 1 is won and index 2 is lost.
        assertEquals(3, pager.getPagerAdapter().getCount());
        // rows(pager) is called inside the lambda so each poll reads the current page's list,
        // which may not exist yet.
        assertTrue(waitFor(() -> shows(rows(pager), SH, BJ).call(), 10000));
        View open = pager.getCurrentFragment().getView();
        ((EditText) open.findViewById(R.id.search_editer)).setText("华远");
        open.findViewById(R.id.search_search).performClick();
        assertTrue(waitFor(() -> shows(rows(pager), BJ).call(), 10000));

        pager.getViewPager().setCurrentItem(2);
        assertTrue(waitFor(() -> shows(rows(pager), GZ).call(), 10000));
        pager.getViewPager().setCurrentItem(1);
        assertTrue(waitFor(() -> shows(rows(pager), GZ_WON, SH_WON, SH_WON_OLD).call(), 10000));
    }

    private static RecyclerView rows(BusinessViewPagerFragment pager) {
        // Null while the current page or its view has not been created. names treats null as an
        // empty list, so a poll simply fails and retries.
        View page = pager.getCurrentFragment() == null ? null : pager.getCurrentFragment().getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recycleView);
    }

    private static Callable<Boolean> shows(final RecyclerView rows, final String... names) {
        return () -> names(rows).equals(Arrays.asList(names));
    }

    /**
     * Only children that are laid out and have a name view are read. Rows off the screen are
     * missing, so the class asks for a tall screen.
     */
    static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        if (rows == null) return out;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (name != null) out.add(((TextView) name).getText().toString());
        }
        return out;
    }
}
