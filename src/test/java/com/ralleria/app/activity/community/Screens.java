package com.ralleria.app.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.Start;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
