/*
 * Shows and removes a single ongoing notification, always posted under id 0, that opens
 * MainActivity when tapped. Because show and close both use id 0, a second show replaces the first
 * one rather than adding another, and close removes whichever one is showing.
 */
package com.torlatro.movil.destructaviruspro.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torlatro.movil.destructaviruspro.MainActivity;
import com.torlatro.movil.destructaviruspro.R;

public class AntivirusNotification {

    public static void show(Context context, String title, String text){
        // setOngoing keeps the notification from being swiped away, so only close removes it.
        NotificationCompat.Builder mBuilder =
                new android.support.v7.app.NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_stat_antivirus_1)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setOngoing(true)
                        .setShowWhen(false);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, the pending intent created by each call
        // updates the earlier one instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, mBuilder.build());
    }

    public static void close(Context context){
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(0);
    }
}
