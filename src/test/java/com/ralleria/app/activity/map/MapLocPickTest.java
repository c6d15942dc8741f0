/*
 * Checks the map place picker opened from a new client's location row, with the device placed at a
 * fixed spot before each test. One test searches, takes the one suggestion, picks the first result
 * and confirms. The other drags the map onto a known place, then onto an unknown one, and expects
 * the last address and point to be kept. openMap stores the form, the map screen and the result
 * request in fields, which label, choose and drag then read.
 */
package com.ralleria.app.activity.map;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.InputActivity;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.location.bean.MyLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a place on the map for the client form: search with suggestions, the list of places, moving the map. */
public class MapLocPickTest extends AppHarness {

    /**
     * HERE is where the device is placed; HUAYUAN is the address the server returns for the client
     * 北京华远科技有限公司.
     */
    private static final String HERE = "北京市海淀区中关村大街5号", HUAYUAN = "北京北京海淀区中关村大街1号";

    private Activity input, map;
    /**
     * Kept from openMap so that choose() can pass the map's result back to the form.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUpDevice() {
        locateAt("39.985", "116.31", HERE);
    }

    @Test
    public void aPlaceFoundBySearchAndChosenInTheListFillsTheClientForm() {
        openMap();
        // typing offers the known places whose name holds the text (here a client of the server); a tap takes one as the query
        MenuItem searchItem = shadowOf(map).getOptionsMenu().findItem(R.id.main_menu_searchview);
        MenuItemCompat.expandActionView(searchItem);
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.setQuery("华远", false);
        // Only one known place has 华远 in its name, so exactly one suggestion is expected.
        assertTrue(waitFor(() -> search.getSuggestionsAdapter().getCount() == 1, 5000));
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        // The suggestion listener is called directly, with null views and position 0, which puts
        // the suggestion's name into the query.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("北京华远科技有限公司", search.getQuery().toString());
        // The query runs only when the search item is clicked; the suggestion alone does not
        // search.
        shadowOf(map).clickMenuItem(R.id.main_menu_search);

        RecyclerView places = (RecyclerView) map.findViewById(R.id.m_listview);
        // Rows are awaited until they carry text1; text2 holds the place's address.
        assertTrue(waitFor(() -> places.getChildCount() > 0 && places.getChildAt(0).findViewById(android.R.id.text1) != null, 5000));
        assertEquals(HUAYUAN, ((TextView) places.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        places.getChildAt(0).performClick();
        assertTrue(waitFor(() -> HUAYUAN.equals(label()), 5000));
        MyLocation picked = choose();
        // The coordinates come back from the picked place, 39.98, and not from the device's
        // located 39.985.
        assertEquals(39.98, picked.getmLatitude(), 1e-9);
        assertEquals(116.31, picked.getmLongitude(), 1e-9);
        // Choosing also fills the client form's area row from the place, besides its location row.
        assertEquals("北京 北京 海淀区", ((ReadView) input.findViewById(R.id.input_client_area)).getmTvTextText());
        assertEquals(HUAYUAN, ((ReadView) input.findViewById(R.id.input_client_location)).getmTvTextText());
    }

    @Test
    public void movingTheMapToAKnownPlaceTakesItsAddressAndToNoneKeepsTheLastOne() {
        openMap();
        drag(new LatLng(39.9801, 116.3101));
        // A drag to a point near the known place is turned into that place's address.
        assertTrue(waitFor(() -> HUAYUAN.equals(label()), 5000));
        // nothing known there: the user is told and the last place found stays chosen
        drag(new LatLng(39.95, 116.40));
        assertTrue(waitFor(() -> "坐标转化地址失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A failed lookup leaves the label and the chosen place as they were, and the point kept
        // is the earlier drag's 39.9801.
        assertEquals(HUAYUAN, label());
        assertEquals(39.9801, choose().getmLatitude(), 1e-9);
        assertEquals(HUAYUAN, ((ReadView) input.findViewById(R.id.input_client_location)).getmTvTextText());
    }

    /** Quick menu → new client → its location row → the map, at the device's place. */
    private void openMap() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_client).performClick();
        input = next(main);
        assertTrue(input instanceof InputActivity);
        input.findViewById(R.id.input_client_location).performClick();
        // Peeked before next() consumes the started intent, because the intent is needed later for
        // receiveResult.
        request = shadowOf(input).peekNextStartedActivityForResult();
        map = next(input);
        // The map opens at the device's location, so its label first reads HERE.
        assertTrue(waitFor(() -> HERE.equals(label()), 5000));
    }

    private String label() {
        return ((TextView) map.findViewById(R.id.m_tv_location)).getText().toString();
    }

    /** The confirm item: the place goes back to the form. */
    private MyLocation choose() {
        shadowOf(map).clickMenuItem(R.id.main_menu_sure);
        assertTrue(map.isFinishing());
        shadowOf(input).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The chosen place travels back in the result intent under BUNDLE_KEY_RESULT.
        return shadowOf(map).getResultIntent().getParcelableExtra("BUNDLE_KEY_RESULT");
    }

    /** A finger drags the map until the point is at its centre. */
    private void drag(LatLng point) {
        // The MapView is the first child of the map container.
        MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.m_view_map)).getChildAt(0);
        // toScreen is called by reflection and gives the point's screen x and y on the map view.
        float[] at = ReflectionHelpers.callInstanceMethod(view, "toScreen", ClassParameter.from(LatLng.class, point));
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The finger moves from the centre to its mirror across the point. With cx 200 and the
        // point at x 260, it moves to 140, shifting the map by −60, so the point lands on the
        // centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 2 * cx - at[0], 2 * cy - at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 2 * cx - at[0], 2 * cy - at[1], 0));
    }
}
