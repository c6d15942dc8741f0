/*
 * Checks the nearby-client map opened from the main screen's drawer, with the device placed at a
 * fixed fix before each test. The first test adds a client about 2 km away through the server,
 * then checks what the default radius and the 3000 m menu item show: the list rows, the result
 * count and the map markers. It then taps a marker and follows its info window's two buttons. The
 * second test removes the fix and checks that a toast is shown and that neither the list nor the
 * map is filled. Markers are read from the map's overlay list by reflection, and taps are sent as
 * raw touch events.
 */
package com.ralleria.app.activity.map;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby clients from the drawer: the server's clients around the device's fix, on the map and in the list. */
public class MapNearbyClientTest extends AppHarness {

    /**
     * Runs before each test, so every test starts with this fix unless the test itself clears it.
     */
    @Before
    public void setUpDevice() {
        // The fix sits about 560 m south of 北京华远, so that client falls inside the 1 km radius the
        // screen starts with.
        locateAt("39.985", "116.31", "北京市海淀区中关村大街5号");
    }

    @Test
    public void theClientsWithinTheRadiusShowAsMarkersAndInTheListWithTheirInfoWindowAndRoute() throws Exception {
        // about 2.1 km east of the fix, saved with its coordinates as the client form does
        createClient("海淀新客户", "39.985", "116.335");
        // The map screen is only reached through the main screen's drawer, so the test logs in
        // first.
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_nearbyclient).performClick();
        // next(main) gives the activity that the drawer click started.
        Activity map = next(main);
        assertTrue(map instanceof MapNearbyClientActivity);
        RecyclerView list = (RecyclerView) map.findViewById(R.id.m_listview);
        // within 1 km: only 北京华远 (about 560 m north); the new client and those in other cities are left out
        assertTrue(waitFor(() -> rowNames(list).size() > 0, 10000));
        assertEquals("[北京华远科技有限公司 华远科技]", rowNames(list).toString());
        assertEquals("共找到1个结果", ((TextView) map.findViewById(R.id.m_view_count)).getText().toString());
        // There is one marker for each listed client, so the marker count must match the single
        // row.
        assertEquals(1, markers(map).size());

        // At 3000 m the new client, about 2.1 km away, joins the results; the other cities'
        // clients stay out.
        shadowOf(map).clickMenuItem(R.id.distance_menu_3000);
        // The test waits for the count to reach exactly 2, because the list can still hold the old
        // single row for a moment after the menu click.
        assertTrue(waitFor(() -> rowNames(list).size() == 2, 10000));
        assertEquals("[北京华远科技有限公司 华远科技, 海淀新客户]", rowNames(list).toString());
        assertEquals(2, markers(map).size());

        // a tap on the first marker opens its client's info window
        tap(map, markers(map).get(0).getPosition());
        TextView title = (TextView) map.findViewById(R.id.text_item_name);
        // The info window's title is the client name followed by its distance in metres in
        // full-width brackets.
        assertEquals("北京华远科技有限公司（556米）", title.getText().toString());
        map.findViewById(R.id.btn_route).performClick();
        // The route button hands off to another map app; under the test runner no such app is
        // installed, so the failure toast is the expected result.
        assertEquals("操作失败，请确保手机中安装了最新版百度地图", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.btn_info).performClick();
        // The info button opens that client's table screen, which loads its name asynchronously.
        Activity table = next(map);
        assertTrue(waitFor(() -> "北京华远科技有限公司".equals(((TextView) table.findViewById(R.id.table_client_name)).getText().toString()), 10000));
    }

    @Test
    public void withoutAFixTheUserIsToldAndNoClientIsAskedFor() {
        // Clearing both location properties leaves the device with no fix, which undoes
        // setUpDevice for this test only.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_nearbyclient).performClick();
        Activity map = next(main);
        // The toast can come after the screen starts, so the test polls for it up to 5 s.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未设置定位"));
        // The condition never holds, so this call only lets 500 ms pass; a client request started
        // by mistake would have time to fill the list before the empty checks.
        waitFor(() -> false, 500);
        assertEquals(0, ((RecyclerView) map.findViewById(R.id.m_listview)).getAdapter().getItemCount());
        assertEquals(0, markers(map).size());
    }

    /**
     * Keeps only the Marker overlays from the map's private overlay list, in the order that list
     * holds them, so other overlay kinds are not counted.
     */
    private static List<Marker> markers(Activity map) {
        // The overlays are not read through a public accessor; the private field mOverlays is read
        // by reflection.
        List<Overlay> all = ReflectionHelpers.getField(mapView(map).getMap(), "mOverlays");
        List<Marker> out = new ArrayList<>();
        for (Overlay o : all) if (o instanceof Marker) out.add((Marker) o);
        return out;
    }

    private static MapView mapView(Activity map) {
        View host = map.findViewById(R.id.m_view_map);
        // The map view must be the first child of the m_view_map container; otherwise the cast
        // fails.
        return (MapView) ((android.view.ViewGroup) host).getChildAt(0);
    }

    /** A finger down and up on the map at the point. */
    private static void tap(Activity map, LatLng point) {
        MapView view = mapView(map);
        // The map view's own toScreen method, called by reflection, turns the marker's coordinates
        // into view pixels, so the tap lands where the marker is drawn.
        float[] at = ReflectionHelpers.callInstanceMethod(view, "toScreen", ClassParameter.from(LatLng.class, point));
        long t = SystemClock.uptimeMillis();
        // Both events use the same down time. The point is moved 2 px up from the projected y, and
        // the up comes 50 ms after the down, so the gesture is read as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1] - 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1] - 2, 0));
    }

    /** Adds a client on the server through its HTTP API, as user admin. */
    private static void createClient(String name, String latitude, String longitude) {
        // Coordinates are sent as bd09ll, the same coordinate type the map uses, so the stored
        // client lands where the distance checks expect.
        post("client!create.action", "client.name=" + name + "&coordType=bd09ll&latitude=" + latitude + "&longitude=" + longitude);
    }
}
