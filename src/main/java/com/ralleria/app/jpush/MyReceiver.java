/*
 * Receives JPush broadcasts and acts on each by its action. Registration, received notifications,
 * rich push callbacks and connection changes are only logged, and custom messages go to
 * processCustomMessage. An opened notification is reported to JPush as read, and then
 * processNotificationMessage starts a screen. That method picks MainActivity or SplashActivity by
 * login state and reads the JSON extra: it marks the message read on the server through readActive
 * and, for msgType 201 or 301, targets a detail page or a web view. UpdateResponseHandler receives
 * the readActive result.
 */
package com.ralleria.app.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.ralleria.app.AppContext;
import com.ralleria.app.activity.MainActivity;
import com.ralleria.app.activity.SplashActivity;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.more.WebViewActivity;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.path.model.DetailPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = MyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every broadcast has all of its extras logged before dispatch; printBundle iterates the
        // bundle's keys, so the bundle must be non-null here.
        Logger.t(TAG).d("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.t(TAG).d("[MyReceiver] JPush用户注册成功 ");
            Logger.t(TAG).d("[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.t(TAG).d("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.t(TAG).d("[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Logger.t(TAG).d("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.t(TAG).d("[MyReceiver] 用户点击打开了通知");
            // 极光上报推送信息已读
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            // Runs only after the open has been reported, so the report is sent even if building
            // the screen intent fails.
            processNotificationMessage(context, bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.t(TAG).d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Read from the intent itself, defaulting to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger.t(TAG).w("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Logger.t(TAG).d("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void processNotificationMessage(Context context, Bundle bundle) {
        Intent intent;
        // 如果已经登录，跳到主界面，否则跳到启动页
        boolean isLogin = AppContext.instance().isLogin();
        if(isLogin) {
            intent = new Intent(context, MainActivity.class);
        }else {
            intent = new Intent(context, SplashActivity.class);
        }
        String jMsgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        String msgExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // A parse error or a missing field stops the routing at that point, but the intent
            // built so far is still started below.
            JSONObject json = new JSONObject(msgExtra);
            if (json.length() > 0) {
                if (json.has("msgId")) {
                    // The msgId inside the JSON extra, not the JPush message id, is what
                    // readActive sends.
                    String msgId = json.getString("msgId");
                    readActive(context, msgId);
                }
                if (json.has("msgType")) {
                    int msgType = json.getInt("msgType");
                    switch (msgType) {
                        case 201:
                            // Both fields are read before the intent is swapped, so if either is
                            // missing the Main or Splash intent stays in place. msgContent is the
                            // record key handed to the target in args.
                            String msgKey = json.getString("msgKey");
                            String msgContent = json.getString("msgContent");
                            if(isLogin) {
                                intent = new Intent(context, DetailActivity.class);
                            }
                            Bundle args = new Bundle();
                            args.putString("BUNDLE_KEY_DISPLAY_KEYID", msgContent);
                            intent.putExtra("BUNDLE_KEY_ARGS", args);
                            // Each matching key sets BUNDLE_KEY_PAGE from its DetailPage value and
                            // breaks out of the switch; e.g. "Client" gives CLIENT_TABLE. An
                            // unknown msgKey reaches the final break with args attached but no
                            // page set.
                            if ("Client".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.CLIENT_TABLE.getValue());
                                break;
                            }
                            if ("Linkman".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.LINKMAN_READ.getValue());
                                break;
                            }
                            if ("Reservation".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.RESERVATION_READ.getValue());
                                break;
                            }
                            if ("Negotiation".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.NEGOTIATION_READ.getValue());
                                break;
                            }
                            if ("Business".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.BUSINESS_TABLE.getValue());
                                break;
                            }
                            if ("Contract".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.CONTRACT_TABLE.getValue());
                                break;
                            }
                            if ("ProceedsPlan".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.PROCEEDSPLAN_READ.getValue());
                                break;
                            }
                            if ("Community".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.COMMUNITY.getValue());
                                break;
                            }
                            if ("Announcement".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.ANNOUNCEMENT_READ.getValue());
                                break;
                            }
                            if ("Memorandum".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.MEMORANDUM_READ.getValue());
                                break;
                            }
                            if ("Signin".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.SIGNIN_READ.getValue());
                                break;
                            }
                            if ("Leave".equals(msgKey)) {
                                intent.putExtra("BUNDLE_KEY_PAGE", DetailPage.LEAVE_READ.getValue());
                                break;
                            }
                            break;
                        case 301:
                            // For type 301, msgKey is the page title and msgContent the URL to
                            // load.
                            String title = json.getString("msgKey");
                            String url = json.getString("msgContent");
                            if(isLogin) {
                                intent = new Intent(context, WebViewActivity.class);
                            }
                            intent.putExtra("BUNDLE_KEY_TITLE", title);
                            intent.putExtra("BUNDLE_KEY_URL", url);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.t(TAG).e(e, "Json解析异常");
        }
        // NEW_TASK is required because the activity is started from a receiver's non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification id and connection-change keys hold an int and a boolean, so they are
        // read with typed getters; every other key is read with getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

    private void readActive(Context context, String keyId) {
        // The handler is built with the app's main looper, taken from the context.
        OtherApi.readActive(keyId, new UpdateResponseHandler(context.getMainLooper()));
    }

    /**
     * Callback for readActive. A Result that is not OK is passed to onFailure with code 100 and
     * the server's error message, and onFailure does nothing.
     */
    class UpdateResponseHandler extends OperationResponseHandler {
        public UpdateResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String response, Object[] args) throws Exception {
            // The raw response text is parsed into a Result only to check its OK status.
            Result res = Result.parse(response);
            if (!res.OK()) {
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg, Object[] args) {}
    }
}
