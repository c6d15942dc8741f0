/*
 * Checks the start-up flow against the app's server through the shared harness. The splash sends
 * the user to login when nobody is signed in, and a correct login lands on the main screen's first
 * tab with the profile in the drawer. A wrong password leaves the login screen in place, and a
 * saved account skips login after a fresh AppContext is created over the same base context.
 */
package com.ralleria.app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralleria.app.AppContext;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.user.UserLoginActivity;
import com.ralleria.app.activity.workspace.fragment.CalendarFragment;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.utils.AccountManagerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, log in, main screen. */
public class StartTest extends AppHarness {

    @Test
    public void splashOpensTheLoginScreenWhenNobodyIsLoggedIn() {
        Activity splash = launch(SplashActivity.class, null);
        Activity login = next(splash);
        assertTrue(login instanceof UserLoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginOpensTheMainScreenWithTheUserInTheDrawer() {
        Activity main = loginToMain("admin", "admin123");
        assertTrue(main instanceof MainActivity);
        // The tab tag is the tab's localized title, so it is compared with the string resource,
        // which is also the fragment's tag.
        String firstTab = main.getString(MainTab.WORKSPACE.getResName());
        assertEquals(firstTab, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(firstTab) instanceof CalendarFragment);
        TextView myName = (TextView) main.findViewById(R.id.main_menu_myinfo).findViewById(R.id.table_layout_left_text);
        assertEquals("王总", myName.getText().toString());
        assertEquals("admin", AppContext.instance().getToken().username);
        // The logged-in user's id is kept as a string.
        assertEquals("2", AppContext.instance().getLoginUid());
        // far from expiry the account check warns of nothing
        assertNull(AccountManagerTest.warning());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheLoginScreenStays() {
        final Activity login = typeLogin("admin", "wrong");
        // The refusal toast arrives after an asynchronous request, so the test polls for up to ten
        // seconds before reading it.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 10000));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Nothing started and the screen not finishing together show that the login screen stayed.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(AppContext.instance().isLogin());
    }

    @Test
    public void aSavedAccountOpensTheMainScreenOnTheNextStart() {
        loginToMain("zhangsan", "123456");
        // a new process: a fresh application that only has what the last one saved
        Application app = RuntimeEnvironment.getApplication();
        // Application.attach is not public, so it is called by reflection to give the new
        // AppContext a base context before onCreate, in the order the framework uses.
        AppContext restarted = new AppContext();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        // Nobody is logged in right after onCreate, so the main screen reached next comes from
        // what was saved, not from the first login's in-memory state.
        assertFalse(AppContext.instance().isLogin());

        Activity main = next(launch(SplashActivity.class, null));
        assertTrue(main instanceof MainActivity);
        assertEquals("zhangsan", AppContext.instance().getToken().username);
        // The user's profile is cached in memory under this key once the saved account is
        // restored.
        assertEquals("张三", ((User) AppContext.instance().getMemCache("temp_user_my")).getName());
    }
}
