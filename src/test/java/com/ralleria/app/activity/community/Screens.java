package com.ralleria.app.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.Start;
import com.ralleria.app.activity.active.adapter.ActiveTabPagerAdapter;
import com.ralleria.app.ui.widget.CacheFragmentStatePagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Finding what a screen shows: texts, views by id or class, list rows. */
public abstract class Screens extends AppHarness {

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

    /** Whether a text view shows this text now. */
    protected static boolean shows(Activity activity, String text) {
        layout(activity);
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Opens the main screen's feed tab and returns its pager. */
    protected static ViewPager feed(Activity main) {
        // what tapping the fourth tab of the bottom bar does (Robolectric's TabHost makes no tab views to tap)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        final ViewPager[] pager = new ViewPager[1];
        assertTrue(waitFor(() -> (pager[0] = feedPager(main.getWindow().getDecorView())) != null, 10000));
        return pager[0];
    }

    protected static ViewPager feedPager(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof ActiveTabPagerAdapter) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = feedPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Shows the feed's tab and waits for the row showing this text (or holding a view with this id). */
    protected static View row(ViewPager pager, int tab, Object what) {
        pager.setCurrentItem(tab, false);
        final View[] found = new View[1];
        waitFor(() -> {
            View page = ((CacheFragmentStatePagerAdapter) pager.getAdapter()).getItemAt(tab).getView();
            if (page == null) return false;
            Activity activity = (Activity) pager.getContext();
            layout(activity);
            View cell = find(page.findViewById(R.id.recycleView), what);
            found[0] = cell == null ? null : rowOf(cell);
            return found[0] != null;
        }, 10000);
        assertNotNull("no row with " + what, found[0]);
        return found[0];
    }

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

    /** The texts of the text views with this id in the rows of a list. */
    protected static List<String> column(RecyclerView rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View cell = rows.getChildAt(i).findViewById(id);
            if (cell instanceof TextView && cell.isShown()) texts.add(((TextView) cell).getText().toString());
        }
        return texts;
    }

    /** The list row (a child of the RecyclerView) holding this view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in, opens the drawer's client list, the client's table and from there its detail. */
    protected static Activity clientDetail(String user, String password, String client) {
        Activity main = loginToMain(user, password);
        main.findViewById(R.id.main_menu_client).performClick();
        Activity list = next(main);
        waitForView(list, client).performClick();
        Activity table = next(list);
        waitForView(table, client);
        table.findViewById(R.id.table_client).performClick();
        return next(table);
    }

    /**
     * A colleague's own app sending a form to the server (multipart; a value that is a byte[] goes as a file):
     * what the signed-in user then sees was done by someone else.
     */
    protected static String asUser(String user, String password, String action, Object... keysAndValues) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "/us/app/" + action).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Object[] all = new Object[keysAndValues.length + 4];
            System.arraycopy(new Object[] {"u", user, "digest", hex.toString()}, 0, all, 0, 4);
            System.arraycopy(keysAndValues, 0, all, 4, keysAndValues.length);
            for (int i = 0; i < all.length; i += 2) {
                boolean file = all[i + 1] instanceof byte[];
                body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"" + (file ? "; filename=\"upload\"" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(file ? (byte[]) all[i + 1] : String.valueOf(all[i + 1]).getBytes(StandardCharsets.UTF_8));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toByteArray());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            String text = new String(answer.toByteArray(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("\"errorCode\":1"));
            return text;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
