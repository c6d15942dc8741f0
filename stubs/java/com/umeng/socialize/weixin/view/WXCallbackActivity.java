// Stand-in for the Umeng socialize SDK's WXCallbackActivity (not served by any registry):
// the Activity base of the app's wxapi/WXEntryActivity, which receives WeChat's callbacks.
// No WeChat client exists here, so there is no callback to hand on: the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
