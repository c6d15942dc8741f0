/*
 * UI tests of the reservation lists, run against a server that holds three reservations. Each test
 * opens a list from the drawer, the tabbed path or a client's table. It then searches, filters,
 * reorders or switches tabs, and waits until the row titles equal an expected list. The titles are
 * read through the adapter, so the expected lists cover rows below the screen too.
 */
package com.ralleria.app.activity.reservation;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.activity.IPagerFragment;
import com.ralleria.app.path.ReservationPath;
import com.selvivio.customwidget.tableview.ReadView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reservation list from the drawer (search, filter, order), the tabbed lists and a client's reservations. */
public class ReservationListTest extends ReservationHarness {

    /**
     * With no search or filter, the rows come in this order: HX, MD, HY.
     */
    @Test
    public void theDrawerOpensTheServersReservationsLatestVisitFirst() {
        Activity list = drawerList();
        assertEquals(Arrays.asList(HX, MD, HY), titles(list, R.id.m_rv_list));
        // A row's content is the state in brackets, then the reservation time.
        assertEquals("[完成] 预约时间：2024-07-05 14:00:00", rowContent(list, R.id.m_rv_list, MD));
    }

    @Test
    public void aSearchByClientNameShowsOnlyThatClientsReservations() {
        Activity list = drawerList();
        ((EditText) list.findViewById(R.id.search_editer)).setText("明达");
        // The search key button opens a popup of search fields, and the typed text is searched by
        // the field picked from it.
        list.findViewById(R.id.search_key).performClick();
        pickRow(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按客户名称搜索");
        // The search goes to the server, so this polls until only MD's row is left.
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).equals(Collections.singletonList(MD)), 10000));
    }

    @Test
    public void aStateChosenInTheFilterMenuFiltersTheList() {
        Activity list = drawerList();
        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The state field of the filter menu opens a dialog of states. The pick takes effect only
        // after the menu's sure button.
        menu.findViewById(R.id.filter_reservation_formstate).performClick();
        Dialog states = ShadowDialog.getLatestDialog();
        pickRow(listIn(states.getWindow().getDecorView()), "取消");
        menu.findViewById(R.id.filter_reservation_sure).performClick();
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).equals(Collections.singletonList(HX)), 10000));
    }

    @Test
    public void aParticipantPickedInTheFilterMenuFiltersTheList() {
        Activity list = drawerList();
        list.findViewById(R.id.search_filter).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The member picker is started from the list activity but fills the filter menu's
        // participant field.
        pickMembers(list, menu.findViewById(R.id.filter_reservation_visitman), "李四");
        assertEquals("李四", ((ReadView) menu.findViewById(R.id.filter_reservation_visitman)).getmTvTextText());
        menu.findViewById(R.id.filter_reservation_sure).performClick();
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).equals(Collections.singletonList(MD)), 10000));
    }

    @Test
    public void anOrderChosenInTheOrderMenuReordersTheList() {
        Activity list = drawerList();
        list.findViewById(R.id.search_order).performClick();
        pickRow(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), "按创建时间排序");
        // Ordered by creation time, the rows read MD, HX, HY instead of the default HX, MD, HY.
        assertTrue(waitFor(() -> titles(list, R.id.m_rv_list).equals(Arrays.asList(MD, HX, HY)), 10000));
    }

    @Test
    public void eachTabOfTheTabbedListShowsTheReservationsInItsState() {
        Activity main = loginToMain("admin", "admin123");
        // no screen of the app opens the tabbed list (the drawer opens the filter list): it is opened
        // from the main screen through the app's own path to it
        ReservationPath.showReservationTabList(main, null);
        Activity tabs = next(main);
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.ui_pager);
        IPagerFragment host = null;
        // The last IPagerFragment among the fragments is used. If there is none, host stays null
        // and the wait below fails with an exception.
        for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments())
            if (f instanceof IPagerFragment) host = (IPagerFragment) f;
        String[] expected = {HY, MD, HX};
        for (int i = 0; i < expected.length; i++) {
            // Passing false switches the page without the scroll animation. Tab i must show only
            // the i-th expected reservation.
            pager.setCurrentItem(i, false);
            final int tab = i;
            final IPagerFragment h = host;
            // Each tab's fragment loads on its own, so the wait reads the current fragment's list
            // each time it polls.
            assertTrue("tab " + i, waitFor(() -> titles((RecyclerView) h.getCurrentFragment().getView().findViewById(R.id.recycleView)).equals(Collections.singletonList(expected[tab])), 10000));
        }
        // The third page's title must be 已取消, matching the state of HX shown there.
        assertEquals("已取消", pager.getAdapter().getPageTitle(2).toString());
    }

    @Test
    public void aClientsTableOpensItsReservations() {
        Activity main = loginToMain("admin", "admin123");
        Activity table = firstClientTable(main);
        TextView count = (TextView) table.findViewById(R.id.table_reservation_count);
        // The client table fills its reservation count from the server, so this waits until it
        // reads 1 before opening the list.
        assertTrue(waitFor(() -> "1".equals(count.getText().toString()), 10000));
        table.findViewById(R.id.table_reservation).performClick();
        Activity list = next(table);
        assertTrue(waitFor(() -> titles(list, R.id.recycleView).equals(Collections.singletonList(HY)), 10000));
    }

    // ------------------------------------------------------------------ helpers
}
