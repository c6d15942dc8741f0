/*
 * Shows one web page in an embedded WebView, with a bottom bar for back, forward and reload; the
 * title and URL come from the launching intent's extras. init reads the extras, sets up the view
 * and makes this activity the click listener for the three buttons. The nested client keeps links
 * on the starting URL's host inside the view, hands every other link to ACTION_VIEW, and after
 * each page load updates which history buttons are visible. The system back key walks the page
 * history before it closes the screen, and analytics page events are sent on resume and pause.
 */
package com.ralleria.app.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralleria.app.R;
import com.ralleria.app.activity.common.BaseSwipeBackLayoutActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示网页
 */

public class WebViewActivity extends BaseSwipeBackLayoutActivity {

    /**
     * Callers put the title and URL under these keys; init reads them with getStringExtra, so a
     * missing extra yields null.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

    private static final String TAG = "WebViewActivity";

    /**
     * The same name goes to onPageStart and onPageEnd so the analytics events pair up.
     */
    private static final String WEB_SCREEN = "WebScreen";

    private WebView mContent;
    private View mBottom;
    private ImageView mRefresh;
    private ImageView mBack;
    private ImageView mForward;
    private String title;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.v3_activity_webview;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Both title and URL come from this intent, so a null intent stops the screen at once with
        // an exception.
        Intent extras = getIntent();
        if (extras == null) {
            throw new RuntimeException("you must provide a page info to display");
        }
        title = extras.getStringExtra(BUNDLE_KEY_TITLE);
        url = extras.getStringExtra(BUNDLE_KEY_URL);

        setActionBarTitle(title);
        mContent = (WebView) findViewById(R.id.webview_content);
        mContent.setVerticalScrollBarEnabled(false);
        mContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mContent.getSettings().setDefaultFontSize(16);
        mContent.loadUrl(url);
        // The client routes link clicks through shouldOverrideUrlLoading and page completion to
        // the bottom-bar update.
        mContent.setWebViewClient(new MyWebViewClient());
        mContent.getSettings().setJavaScriptEnabled(true);
        mBottom = findViewById(R.id.webview_bottom);
        mRefresh = (ImageView) findViewById(R.id.webview_refresh);
        mBack = (ImageView) findViewById(R.id.webview_back);
        mForward = (ImageView) findViewById(R.id.webview_forward);
        // All three buttons share this activity's onClick, which dispatches on the view id.
        mRefresh.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mForward.setOnClickListener(this);
    }

    /**
     * Runs after each page finishes; INVISIBLE keeps each button's space in the layout, so the bar
     * does not shift as history changes.
     */
    private void initBottomBar() {
        mBack.setVisibility(mContent.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        mForward.setVisibility(mContent.canGoForward() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_back:
                // The checks repeat what initBottomBar showed, so a tap on a button that is out of
                // date does nothing.
                if (mContent.canGoBack()) {
                    mContent.goBack();
                }
                break;
            case R.id.webview_forward:
                if (mContent.canGoForward()) {
                    mContent.goForward();
                }
                break;
            case R.id.webview_refresh:
                mContent.reload();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key steps back through page history and closes the activity only when no
        // earlier page remains.
        if (mContent.canGoBack()) {
            mContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //使用WebViewClient监听, 点击链接事件
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            // links without a host (e.g. tel:, mailto:) have a null host
            String host = Uri.parse(url).getHost();
            // The hosts are compared with String.equals, so a subdomain of the start host counts
            // as a different host, and if the starting URL has no host, every link goes outside.
            if (host != null && host.equals(Uri.parse(WebViewActivity.this.url).getHost())) {
                result = false;
            } else {
                Intent intent_open_link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));//跳转到系统浏览器
                startActivity(intent_open_link);
                result = true;
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Called per finished page, so the buttons reflect the history as it stands after the
            // latest load.
            initBottomBar();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(WEB_SCREEN);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WEB_SCREEN);
        MobclickAgent.onPause(this);
    }

}
