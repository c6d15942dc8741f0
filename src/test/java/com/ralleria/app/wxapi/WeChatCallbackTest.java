package com.ralleria.app.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.ralleria.app.activity.community.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** WeChat calls the app back at wxapi.WXEntryActivity, which hands the callback on and closes. */
public class WeChatCallbackTest extends Screens {

    @Test
    public void theCallbackScreenStartsAndFinishes() {
        loginToMain("zhangsan", "123456");
        Intent callback = new Intent().setComponent(new ComponentName("com.ralleria.app", "com.ralleria.app.wxapi.WXEntryActivity"));
        // WeChat reaches it from outside the app: the manifest registers and exports it
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0));
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0).activityInfo.exported);
        Activity entry = launch(classOf(callback), callback);
        assertTrue(entry.isFinishing());
    }
}
