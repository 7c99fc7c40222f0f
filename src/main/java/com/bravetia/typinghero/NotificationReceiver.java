/*
 * Posts the reminder notification each time the repeating alarm's broadcast arrives, and a tap on
 * it opens MenuActivity. The menu intent is wrapped in a PendingIntent, a channel is created first
 * on Android 8.0 and later, and the notification is posted under one fixed id.
 */
package com.bravetia.typinghero;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** The 12-hour reminder that Util.setRepeatAlarm schedules; tapping it opens the menu. */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";
    /**
     * One fixed id, so each new reminder replaces the one still showing instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent menuIntent = new Intent(context, MenuActivity.class);
        // Lets the menu tell a launch from the reminder apart from a direct launch.
        menuIntent.putExtra("source", "notification");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating the same id again keeps a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminderChannel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.reminderTitle))
                .setContentText(context.getString(R.string.reminderText))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
