/*
 * Runs as a started, unbound service that moves into the foreground with one low-importance
 * notification. The notification's icon and title come from AudioVolumeManager, and tapping it
 * reopens the activity class named by the "ClassName" extra. On Android O and later, a channel is
 * created first because the builder there takes a channel id. onDestroy removes the notification.
 */
package com.zalnotra.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.util.AudioVolumeManager;

/**
 * Keeps the process in the foreground while a classroom is in the background; its notification
 * leads back to the classroom named by the "ClassName" extra.
 */
public class MonitorService extends Service {
    private static final String CHANNEL_ID = "classroom_monitor";
    /**
     * Each start reuses this id, so the notification is replaced rather than stacked.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; null means no client can bind.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not fail, so this can run on
            // every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(AudioVolumeManager.getInstance().getTitleRes()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(AudioVolumeManager.getInstance().getIconRes())
                .setContentTitle(getString(AudioVolumeManager.getInstance().getTitleRes()));
        // REORDER_TO_FRONT brings an existing instance of the activity forward. NEW_TASK is needed
        // because the launch comes from outside an activity.
        Intent back = new Intent().setClassName(this, intent.getStringExtra("ClassName"))
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, back, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        startForeground(NOTIFICATION_ID, builder.build());
        // With START_NOT_STICKY the system does not restart the service after the process is
        // killed, so a null intent never reaches the getStringExtra call above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
