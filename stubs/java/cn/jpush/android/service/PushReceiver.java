// Stand-in for the JPush SDK's own receiver cn.jpush.android.service.PushReceiver (not served by any registry).
// Here the push network is a broadcast of ACTION_PUSH carrying the message (title, alert, msg id, extras). As the
// SDK does with a notification push, it shows the notification and hands the message to the app's receiver as
// JPushInterface.ACTION_NOTIFICATION_RECEIVED; tapping the notification hands it on as ACTION_NOTIFICATION_OPENED.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class PushReceiver extends BroadcastReceiver {

    /** A notification push as it arrives from the push network. */
    public static final String ACTION_PUSH = "cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY";

    private static final String CHANNEL = "jpush";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }
        Bundle message = new Bundle(intent.getExtras());
        String msgId = message.getString(JPushInterface.EXTRA_MSG_ID, "");
        int id = msgId.hashCode();
        message.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);

        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName()).putExtras(message);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = message.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title == null ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
                .setContentText(message.getString(JPushInterface.EXTRA_ALERT))
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(id, builder.build());

        context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName()).putExtras(message));
    }
}
