/*
 * Drives the client list against the server's data: each test signs in as admin, opens the list
 * from the main screen's client entry and waits for rows. It then works the search bar, the filter
 * popup or the order popup and polls until the rows match. Rows are read through rowNames, popup
 * choices through listIn and pick, and every wait is bounded by waitFor's timeout. The expected
 * rows rest on three seeded clients, whose row texts are held in the constants.
 */
package com.ralleria.app.activity.client;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.client.activity.ClientListActivity;
import com.ralleria.app.utils.TDevice;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client list opened from the main screen's drawer: paging, keyword search, filter menu, order menu. */
public class ClientListTest extends AppHarness {

    /**
     * Row texts of the three seeded clients as a row shows them: full name, a space, then short
     * name.
     */
    private static final String BJ = "北京华远科技有限公司 华远科技", SH = "上海明达贸易公司 明达", GZ = "广州恒信制造厂 恒信";

    @Test
    public void theDrawerOpensTheListOfTheServersClients() {
        // openList already waits for the first rows, so the order can be read straight away.
        Activity list = openList();
        // first order of the order menu: by name (pinyin initials)
        assertEquals(Arrays.asList(BJ, GZ, SH), names(list));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() throws Exception {
        // The extra clients fill exactly one page beyond the three seeded ones, so the list needs
        // a second page to end.
        int pageSize = TDevice.getPageSize();
        // %02d keeps the created names sorting in number order, e.g. 客户00 before 客户01, at least up
        // to 99.
        for (int i = 0; i < pageSize; i++) createClient(String.format("客户%02d", i));
        final Activity list = openList();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // The adapter counts one row more than the clients it shows, the footer row read by
        // footer(), so the first load must hold exactly one page.
        assertEquals(pageSize, rv.getAdapter().getItemCount() - 1);
        scrollToEnd(list);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The complete list is the three seeded clients, the created ones and the footer:
                // with a page size of 20 that is 3 + 20 + 1 = 24 items.
                return rv.getAdapter().getItemCount() == 3 + pageSize + 1;
            }
        }, 10000));
        scrollToEnd(list);
        List<String> shown = names(list);
        // By pinyin initials (B, G, K, S) the 上海 client sorts after every created 客户 name, so it
        // arrives with the second page and ends the list.
        assertEquals(SH, shown.get(shown.size() - 1));
        assertEquals(list.getString(R.string.ui_footer_no_more), footer(list));
        // at the end, scrolling asks for nothing more
        scrollToEnd(list);
        // never() cannot succeed, so this only gives the list time to ask for a third page; the
        // count below shows that none arrived.
        waitFor(never(), 500);
        assertEquals(3 + pageSize + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void aKeywordSearchShowsOnlyTheMatchingClients() {
        // The search runs on the keyword typed into the bar once its search button is clicked.
        final Activity list = openList();
        ((EditText) list.findViewById(R.id.search_editer)).setText("明达");
        list.findViewById(R.id.search_search).performClick();
        // Only the 明达 client matches, so the rows must become exactly that one.
        assertTrue(waitFor(shows(list, SH), 10000));
    }

    @Test
    public void anotherSearchKeyFromTheKeyMenuSearchesTheTypedText() {
        final Activity list = openList();
        ((EditText) list.findViewById(R.id.search_editer)).setText("世纪大道");
        // The key button opens a popup of search keys; choosing one searches the text already
        // typed under that key.
        list.findViewById(R.id.search_key).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick(listIn(menu.getContentView()), "按客户地址搜索");
        // The address entered matches only the 上海 client, going by the expected rows.
        assertTrue(waitFor(shows(list, SH), 10000));
    }

    @Test
    public void aCategoryChosenInTheFilterMenuFiltersTheList() {
        final Activity list = openList();
        // The filter popup stays open while its category row opens a dictionary dialog on top of
        // it.
        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.filter_client_category).performClick();
        // The dialog's list arrives from the server, so the test waits until the dialog is showing
        // and holds a list before picking.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && listIn(d.getWindow().getDecorView()) != null;
            }
        }, 10000));
        Dialog dict = ShadowDialog.getLatestDialog();
        pick(listIn(dict.getWindow().getDecorView()), "普通客户");
        // Nothing is filtered until the popup's confirm button is clicked.
        menu.findViewById(R.id.filter_client_sure).performClick();
        assertTrue(waitFor(shows(list, SH), 10000));
    }

    @Test
    public void salersPickedFromTheFilterMenuFilterTheList() {
        final Activity list = openList();
        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // pickMembers chooses the two members through the saler row's picker; the row then shows
        // them joined by a comma.
        pickMembers(list, menu.findViewById(R.id.filter_client_saler), "李四", "王总");
        assertEquals("李四,王总", ((ReadView) menu.findViewById(R.id.filter_client_saler)).getmTvTextText());
        menu.findViewById(R.id.filter_client_sure).performClick();
        assertTrue(waitFor(shows(list, SH), 10000));
    }

    @Test
    public void anOrderChosenInTheOrderMenuReordersTheList() {
        Activity list = openList();
        list.findViewById(R.id.search_order).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Ordering by creation time puts the seeded clients in the order 广州, 上海, 北京.
        pick(listIn(menu.getContentView()), "按创建时间排序");
        assertTrue(waitFor(shows(list, GZ, SH, BJ), 10000));
    }

    // ------------------------------------------------------------------ helpers

    private static Activity openList() {
        // Signs in, opens the client list from the main screen and returns it once at least one
        // row is shown; fails if another screen opens or no row appears within 10 s.
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_client).performClick();
        final Activity list = next(main);
        assertTrue(list instanceof ClientListActivity);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !names(list).isEmpty();
            }
        }, 10000));
        return list;
    }

    /**
     * Condition for waitFor: true only when the rows match the given names exactly, in order and
     * count.
     */
    private static Callable<Boolean> shows(final Activity list, final String... names) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return names(list).equals(Arrays.asList(names));
            }
        };
    }

    /**
     * Condition that is never met, so waitFor with it serves as a fixed pause.
     */
    private static Callable<Boolean> never() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        };
    }

    private static void scrollToEnd(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.m_rv_list);
        // Scrolls far past any list length so that the last row comes into view.
        rv.scrollBy(0, 100000);
        // Leaves time for the list to react to reaching its end.
        waitFor(never(), 300);
    }

    /** The names in the rows the list shows now. */
    private static List<String> names(Activity list) {
        return rowNames((RecyclerView) list.findViewById(R.id.m_rv_list));
    }

    /** The note of the footer row when the list shows it. */
    private static String footer(Activity list) {
        // Only the last child can be the footer; an empty list has none.
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.m_rv_list);
        View last = rv.getChildCount() == 0 ? null : rv.getChildAt(rv.getChildCount() - 1);
        // Client rows hold the name view and the footer row does not, which is how the two are
        // told apart; a client row as the last child gives null.
        if (last == null || last.findViewById(R.id.text_listitem_name) != null) return null;
        ViewGroup row = (ViewGroup) last;
        // The footer's note is the text view in its last child.
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    /** Adds a client on the server through its HTTP API, as user admin. */
    private static void createClient(String name) {
        // The name is appended to the form body unencoded.
        post("client!create.action", "client.name=" + name);
    }
}
