package com.ralleria.app.activity.community;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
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

    /** The texts of the text views with this id in the rows of a list. */
    protected static List<String> column(RecyclerView rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View cell = rows.getChildAt(i).findViewById(id);
            if (cell instanceof TextView && cell.isShown()) texts.add(((TextView) cell).getText().toString());
        }
        return texts;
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
