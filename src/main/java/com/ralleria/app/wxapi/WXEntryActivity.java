/*
 * Entry activity for WeChat callbacks; all of its behaviour comes from WXCallbackActivity.
 */
package com.ralleria.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
