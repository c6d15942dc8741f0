package com.ralleria.app.activity.map;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.InputActivity;
import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.location.manager.MainLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a place on the map for the client form: search with suggestions, the list of places, the map's centre. */
public class MapLocPickTest extends AppHarness {

    private static final String HOME = "广东省深圳市南山区科苑路15号";

    @Before
    public void setUpDevice() {
        // a fresh process: the location client kept in a static by an earlier test's application is dropped
        ReflectionHelpers.setStaticField(MainLocationManager.class, "mBaiduLocationManager", null);
        MainLocationManager.getInstance().initBaiduLocation();
        System.setProperty("location.latitude", "22.54");
        System.setProperty("location.longitude", "113.95");
        System.setProperty("location.address", HOME);
    }

    @After
    public void clearSettings() {
        for (String p : new String[] {"location.latitude", "location.longitude", "location.address"}) System.clearProperty(p);
    }

    @Test
    public void aPlaceFoundBySearchAndChosenInTheListFillsTheClientForm() {
        Activity input = newClientForm(loginToMain("admin", "admin123"));
        input.findViewById(R.id.input_client_location).performClick();
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity map = next(input);
        TextView label = (TextView) map.findViewById(R.id.m_tv_location);
        assertTrue(waitFor(() -> HOME.equals(label.getText().toString()), 5000));

        // typing offers the places whose name holds the text; a tap on one takes it as the query
        MenuItem searchItem = shadowOf(map).getOptionsMenu().findItem(R.id.main_menu_searchview);
        MenuItemCompat.expandActionView(searchItem);
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.setQuery("科苑路", false);
        assertTrue(waitFor(() -> search.getSuggestionsAdapter().getCount() == 1, 5000));
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(HOME, search.getQuery().toString());
        shadowOf(map).clickMenuItem(R.id.main_menu_search);

        RecyclerView places = (RecyclerView) map.findViewById(R.id.m_listview);
        assertTrue(waitFor(() -> places.getChildCount() > 0 && places.getChildAt(0).findViewById(android.R.id.text1) != null, 5000));
        places.getChildAt(0).performClick();
        assertTrue(waitFor(() -> HOME.equals(label.getText().toString()), 5000));
        shadowOf(map).clickMenuItem(R.id.main_menu_sure);
        assertTrue(map.isFinishing());
        shadowOf(input).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("广东省 深圳市 南山区", ((ReadView) input.findViewById(R.id.input_client_area)).getmTvTextText());
        assertEquals(HOME, ((InputView) input.findViewById(R.id.input_client_address)).getmEtTextText());
    }

    private static Activity newClientForm(Activity main) {
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_client).performClick();
        Activity input = next(main);
        assertTrue(input instanceof InputActivity);
        return input;
    }
}
