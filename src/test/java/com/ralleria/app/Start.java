/*
 * Drives the app under Robolectric from its splash activity. start() builds each screen, waits,
 * prints its view tree, and then builds whatever activity that screen started, for at most five
 * screens. When a screen starts nothing on its own and the login properties are set, typeLogin
 * fills the form and clicks the button, and the loop waits again for a new activity. follow turns
 * each started Intent into a live activity, and the two print methods walk the window's views
 * depth first. main runs the test through JUnit so the class can be launched as a program.
 */
package com.ralleria.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a device, played by Robolectric: starts the launcher activity as a device
 * would, follows each activity the app starts, and prints every screen (the activity, then its
 * visible views with their ids and texts). Given -Duser and -Dpassword it types them into the
 * login screen and presses its button, as a person would.
 * Run: mvn -q test-compile exec:java@start -Dapi.url=http://127.0.0.1:8080 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * runClasses attaches no listener, so failures would go unreported unless printed here. The
     * exit code of 0 or 1 lets a calling script tell whether the run passed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of five screens stops an app that keeps starting activities from looping
        // forever. The loop also ends as soon as a screen starts nothing.
        for (int screens = 0; activity != null && screens < 5; screens++) {
            settle(3000);
            print(activity);
            // getNextStartedActivity removes the intent from the shadow's queue, so each started
            // activity is followed only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Login is only tried when the screen started nothing by itself. The longer second
            // wait gives the login request time to answer before the queue is checked again.
            if (next == null && typeLogin(activity)) {
                settle(5000);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The next screen is built fresh from the intent. The previous activity is left as it
            // is and is not destroyed.
            activity = next == null ? null : follow(next);
        }
    }

    /**
     * Loads the intent's explicit component class and runs it through setup, which creates, starts
     * and resumes it, with that same intent so its extras reach the new activity. A class that
     * cannot be loaded becomes an unchecked exception and fails the test.
     */
    private static Activity follow(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run while the app's requests are answered on their own threads. */
    private static void settle(long millis) {
        // The condition never holds, so the wait is bounded only by the given time.
        AppHarness.waitFor(() -> false, millis);
    }

    /**
     * Returns false without touching the screen when either property is missing or the screen has
     * no login button. That is how every non-login screen is skipped. Both edit fields are
     * expected whenever the button exists.
     */
    private static boolean typeLogin(Activity activity) {
        String user = System.getProperty("user"), password = System.getProperty("password");
        View button = activity.findViewById(R.id.btn_login);
        if (user == null || password == null || button == null) {
            return false;
        }
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        button.performClick();
        // Button extends TextView, so the cast reads the button's label.
        System.out.println("(typed the user name and password, pressed " + ((TextView) button).getText() + ")");
        return true;
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), 1);
    }

    /**
     * Writes one line per visible view, indented two spaces for each level, then recurses into a
     * group's children. An invisible or gone view is skipped together with its whole subtree.
     */
    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        // Text wins over hint. Text is shown in quotes, an empty field shows its hint in brackets,
        // and a view with neither adds nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append(" \"").append(text.getText()).append('"');
            } else if (text.getHint() != null) {
                line.append(" [").append(text.getHint()).append(']');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
