/*
 * Checks the linkman list reached from the main screen's drawer against the server's seed of four
 * linkmen, covering the default order, keyword search and clearing it, the order menu and the
 * saler filter. openList, openLinkman and names are package-level helpers that the other linkman
 * tests use to reach a linkman's detail.
 */
package com.ralleria.app.activity.linkman;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.linkman.activity.LinkmanListActivity;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The linkman list opened from the main screen's drawer: the server's linkmen, keyword search, filter menu, order menu. */
@Config(qualifiers = "h800dp") // room for every linkman of the seed
public class LinkmanListTest extends AppHarness {

    /**
     * Row titles join name and client with a space; 吴先生 has no client, so its title is the name
     * alone.
     */
    private static final String ZHAO = "赵经理 北京华远科技有限公司", QIAN = "钱工 北京华远科技有限公司", SUN = "孙总 上海明达贸易公司", WU = "吴先生";

    @Test
    public void theDrawerOpensTheListOfTheServersLinkmenSearchedFilteredAndOrdered() {
        Activity list = openList();
        // first order of the order menu: by name (pinyin initials)
        assertEquals(Arrays.asList(QIAN, SUN, WU, ZHAO), names(list));

        ((EditText) list.findViewById(R.id.search_editer)).setText("孙");
        list.findViewById(R.id.search_search).performClick();
        // Search is applied only when the search button is pressed; setting the text alone does
        // not filter.
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList(SUN)), 10000));
        ((EditText) list.findViewById(R.id.search_editer)).setText("");
        list.findViewById(R.id.search_search).performClick();
        // An empty keyword brings back all four rows.
        assertTrue(waitFor(() -> names(list).size() == 4, 10000));

        list.findViewById(R.id.search_order).performClick();
        PopupWindow orders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick(listIn(orders.getContentView()), "按创建时间排序");
        // By creation time the order becomes SUN, QIAN, ZHAO, WU, which differs from the name
        // order, so the menu choice took effect.
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList(SUN, QIAN, ZHAO, WU)), 10000));

        // filter: the salers picked in the member picker
        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pickMembers(list, menu.findViewById(R.id.filter_linkman_saler), "李四");
        // The saler row of the filter menu shows the member picked, and the list changes only
        // after the sure button.
        assertEquals("李四", ((ReadView) menu.findViewById(R.id.filter_linkman_saler)).getmTvTextText());
        menu.findViewById(R.id.filter_linkman_sure).performClick();
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList(SUN)), 10000));
    }

    // ------------------------------------------------------------------ helpers

    static Activity openList() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_linkman).performClick();
        Activity list = next(main);
        assertTrue(list instanceof LinkmanListActivity);
        assertTrue(waitFor(() -> !names(list).isEmpty(), 10000));
        return list;
    }

    /** Searches the list for this name and opens the linkman's detail. */
    static Activity openLinkman(Activity list, String name) {
        ((EditText) list.findViewById(R.id.search_editer)).setText(name);
        list.findViewById(R.id.search_search).performClick();
        // startsWith is needed because titles add the client after the name; exactly one row is
        // required, so the name must be unique in the seed.
        assertTrue(waitFor(() -> names(list).size() == 1 && names(list).get(0).startsWith(name), 10000));
        ((RecyclerView) list.findViewById(R.id.m_rv_list)).getChildAt(0).performClick();
        // Tapping the single row opens the detail, which is returned only after its record has
        // loaded.
        return LinkmanInputTest.loaded(next(list));
    }

    /** The titles (name and client) of the rows the list shows now. */
    static List<String> names(Activity list) {
        return rowNames((RecyclerView) list.findViewById(R.id.m_rv_list));
    }
}
