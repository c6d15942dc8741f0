package com.ralleria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.activity.SplashActivity;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.common.fragment.BaseViewPagerFragment;
import com.ralleria.app.api.ApiHttpClient;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.server.StubServer;
import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.location.manager.MainLocationManager;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the replacement server, started once in this
 * JVM on a free port and put back to its seed data before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    private static StubServer server;

    /** Each screen launched, with the controller that drives its life cycle. */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.url", server.url());
        }
        server.reset();
    }

    @After
    public void forgetScreens() {
        screens.clear();
    }

    @After
    public void clearLocation() {
        for (String p : new String[] {"location.latitude", "location.longitude", "location.address"}) System.clearProperty(p);
    }

    /** Puts the device at this place (the location stand-in's settings), read by a fresh location client: an earlier test's application keeps one in a static. */
    protected static void locateAt(String latitude, String longitude, String address) {
        ReflectionHelpers.setStaticField(MainLocationManager.class, "mBaiduLocationManager", null);
        MainLocationManager.getInstance().initBaiduLocation();
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.address", address);
    }

    /** The server the app talks to in this JVM. */
    protected static StubServer server() {
        return server;
    }

    /** Lets the main looper run (the server answers on other threads) until the condition holds. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until every request has been answered and the answers handled. */
    protected static void settle() {
        final int[] quiet = new int[1];
        assertTrue(waitFor(() -> {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
            boolean answered = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = answered ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        }, 10000));
    }

    /** Posts a form to the server as admin, as another device would; asserts the server took it and returns its answer. */
    protected static JsonObject post(String action, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "/us/app/" + action
                    + "?u=admin&digest=0192023a7bbd73250516f069df18b500").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                assertEquals(answer.toString(), 1, answer.getAsJsonObject("result").get("errorCode").getAsInt());
                return answer;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The user leaves this screen: it finishes and is destroyed, as the device does once it is gone. */
    protected static void leave(Activity screen) {
        screen.finish();
        screens.remove(screen).pause().stop().destroy();
    }

    /** Waits for the activity that {@code from} starts and creates it as the device would. */
    protected static Activity next(final Activity from) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        }, 10000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher to the login screen, where the name and password are typed and sent. */
    protected static Activity typeLogin(String username, String password) {
        Activity login = next(launch(SplashActivity.class, null));
        assertEquals("UserLoginActivity", login.getClass().getSimpleName());
        ((EditText) login.findViewById(R.id.et_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the screens and returns the main screen. */
    protected static Activity loginToMain(String username, String password) {
        return next(typeLogin(username, password));
    }

    /** Drawer → client list → the first client's table, once it shows the client's name. */
    protected static Activity firstClientTable(Activity main) {
        main.findViewById(R.id.main_menu_client).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.m_rv_list);
        waitFor(() -> rows.getChildCount() > 0, 10000);
        rows.getChildAt(0).performClick();
        Activity table = next(list);
        waitFor(() -> ((TextView) table.findViewById(R.id.table_client_name)).length() > 0, 10000);
        return table;
    }

    /** From the main screen's quick options, opens the one with this id and returns the form it starts. */
    protected static Activity quickOption(Activity main, int option) {
        main.findViewById(R.id.quick_option_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        Activity input = next(main);
        assertTrue(input instanceof InputActivity);
        ShadowDialog.reset();
        return input;
    }

    /** Taps the row that opens the member picker, ticks the members with these names there, confirms, and hands the picks back. */
    protected static void pickMembers(Activity from, View row, String... names) {
        row.performClick();
        Intent request = shadowOf(from).peekNextStartedActivity();
        Activity picker = next(from);
        RecyclerView users = (RecyclerView) picker.findViewById(R.id.pick_listview);
        assertTrue(waitFor(() -> users.getChildCount() >= 3, 10000));
        for (int i = 0; i < users.getChildCount(); i++) {
            TextView name = (TextView) users.getChildAt(i).findViewById(R.id.user_listitem_name);
            if (name != null && Arrays.asList(names).contains(name.getText().toString())) users.getChildAt(i).performClick();
        }
        shadowOf(picker).clickMenuItem(R.id.main_menu_sure);
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The fragment a DetailActivity shows (tag FLAG_TAG). */
    protected static Fragment fragment(Activity screen) {
        return ((DetailActivity) screen).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
    }

    /** The list of the pager's tab i, or null while that tab has no view. */
    protected static RecyclerView page(BaseViewPagerFragment<?> pager, int i) {
        Fragment f = pager.getPagerAdapter().getItemAt(i);
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recycleView);
    }

    /** The text of the TextView with this id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text typed in the InputView with this id. */
    protected static String field(Activity a, int id) {
        return ((InputView) a.findViewById(id)).getmEtTextText();
    }

    /** Types this text into the InputView with this id. */
    protected static void field(Activity a, int id, String value) {
        ((InputView) a.findViewById(id)).setTextValue(value);
    }

    /** The trimmed text the ReadView with this id shows. */
    protected static String read(Activity a, int id) {
        return ((ReadView) a.findViewById(id)).getmTvTextText();
    }

    /** The first view of this class in the tree whose text (if textStart is not null) starts with textStart. */
    protected static <T extends View> T find(View v, Class<T> cls, String textStart) {
        if (cls.isInstance(v) && (textStart == null || ((TextView) v).getText().toString().startsWith(textStart))) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls, textStart);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first ListView in the tree. */
    protected static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the item of a menu or dialog list whose row shows this text. */
    protected static void pick(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView label = row instanceof TextView ? (TextView) row : null;
            for (int j = 0; label == null && row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++)
                if (((ViewGroup) row).getChildAt(j) instanceof TextView) label = (TextView) ((ViewGroup) row).getChildAt(j);
            if (label != null && text.equals(label.getText().toString())) {
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The names (R.id.text_listitem_name) of the rows the list shows now. */
    protected static List<String> rowNames(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.text_listitem_name);
            if (name != null) out.add(((TextView) name).getText().toString());
        }
        return out;
    }

    /** How many records the list's adapter holds, those below the screen included. */
    protected static int count(RecyclerView rows) {
        return ((RecycleBaseAdapter<?>) rows.getAdapter()).getDataSize();
    }

    /** Save is chosen in the form's menu: the form shows this message and asks nothing. */
    protected static void assertRefused(Activity input, String message) {
        ShadowDialog.reset();
        shadowOf(input).clickMenuItem(R.id.main_menu_save);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    /** A handler that sets flag[0] when the server answers errorCode 1. */
    protected static AsyncHttpResponseHandler done(final boolean[] flag) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                flag[0] = new String(body).contains("\"errorCode\":1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }
        };
    }

    /** Waits for a shown view (a text view showing this text, a view with this id or of this class) and returns the clickable view holding it. */
    protected static View waitForView(final Activity activity, final Object what) {
        final View[] found = new View[1];
        waitFor(() -> {
            layout(activity);
            found[0] = find(activity.getWindow().getDecorView(), what);
            return found[0] != null;
        }, 10000);
        if (found[0] == null) {
            Start.print(activity);
        }
        assertNotNull("not shown: " + what, found[0]);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Measures and lays out the screen at 1080 x 1920, so that isShown and positions hold. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The first shown view that is of this class, has this id, or is a text view showing this text. */
    protected static View find(View view, Object what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : what instanceof Integer ? view.getId() == (Integer) what
                : view instanceof TextView && ((TextView) view).getText().toString().contains((String) what)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a child of the RecyclerView) holding this view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The activity class an intent starts. */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
