/*
 * Runs a service that posts a reminder notification, with text depending on whether the lock was
 * initialized. A start request, in the foreground on Android O and later, reaches onCreate.
 * onCreate posts a short-lived foreground notice, registers a screen on/off receiver, and shows
 * the reminder at once if the boot receiver's pending flag is set. While the service runs, each
 * screen-on repeats the reminder if more than 72 hours have passed since the time
 * showNoticeNotification last stored. Reminder clicks and dismissals go to NotificationReceiver,
 * which can stop the service.
 */
package com.dorvevio.applock.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.receiver.NotificationReceiver;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.NoOpTracker;
import com.dorvevio.applock.utils.PrefsUtils;

public class AppLockNoticeService extends Service {

    /**
     * Registered once in onCreate and unregistered in onDestroy; null means no registration yet.
     */
    private BroadcastReceiver screenReceiver = null;

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // 72 * 60 * 60 * 1000 = 259,200,000 ms, three days; with no stored time the
                // default 0 makes the first screen-on qualify.
                if ((System.currentTimeMillis() - PrefsUtils.getLong2(PrefKeys.LAST_NOTICE_TIME, 0)) > 72 * 60 * 60 * 1000) {
                    showNoticeNotification();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            }
        }
    }

    public static void startNoticeService(Context context) {
        // A service started with startForegroundService must call startForeground shortly after,
        // which onCreate does through startForegroundNotice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, AppLockNoticeService.class);
            context.startForegroundService(intent);
        } else {
            context.startService(new Intent(context, AppLockNoticeService.class));
        }
        // Resets the dismissal count that NotificationReceiver keeps, so three new dismissals are
        // needed before it stops the service again.
        PrefsUtils.putInt(PrefKeys.NOTICE_CANCEL_COUNT, 0);
    }

    public static void stopNoticeService(Context context) {

        Intent intent = new Intent(context, AppLockNoticeService.class);
        intent.setAction("stopAppLockNoticeService");
        context.stopService(intent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenReceiver();
            registerReceiver(screenReceiver, filter);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground is required after a foreground start on O and later; a failure here is
        // logged as an analytics event instead of aborting creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundNotice();
            } catch (Exception e) {
                FirebaseLogUtils.logEvent2("startForeground AppLockNoticeService");
            }
        }

        registerScreenReceiver();

        // The flag is cleared before showing, so one boot request yields one immediate reminder
        // even if the service is created again.
        if (PrefsUtils.getBoolean2(PrefKeys.SHOW_NOTICE_PENDING, false)) {
            PrefsUtils.putBoolean(PrefKeys.SHOW_NOTICE_PENDING, false);
            showNoticeNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate through registerScreenReceiver.
        unregisterReceiver(screenReceiver);

        NoOpTracker.onEventWithValue("AppLockNoticeService", "AppLockNoticeService结束");
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("stopAppLockNoticeService")) {
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
    }

    private void startForegroundNotice() {
        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Low-importance channel for the foreground notice, separate from the reminder's
        // high-importance channel.
        NotificationChannel mChannel = new NotificationChannel("my_channel_01", "Lock", NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("Lock");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mManager.createNotificationChannel(mChannel);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("App Lock")
                .setContentText("Protecting your privacy")
                .setSmallIcon(R.drawable.apps_locked)
                .setChannelId("my_channel_01")
                .setAutoCancel(true)
                .setAutoCancel(true)
                .build();

        // Id 1220 keeps this notice apart from the reminder's 142; 200 ms later the same id is
        // cancelled through the manager.
        this.startForeground(1220, notification);
        Handler handler = new Handler();
        handler.postDelayed(() -> mManager.cancel(1220), 200);
    }

    public void showNoticeNotification() {
        // The reminder's channel id; creating a channel that already exists leaves it in place, so
        // this runs on every call.
        String CHANNEL_ONE_ID = "com.dorvevio.applock";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    "Channel One", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }

        // Both PendingIntents use request code 0 and FLAG_ONE_SHOT; their different actions keep
        // them distinct, and each can fire once.
        Intent clickIntent = new Intent(this, NotificationReceiver.class);
        clickIntent.setAction("notification_clicked");
        // 142 is the id passed to notify below, so NotificationReceiver cancels this exact
        // notification.
        clickIntent.putExtra("type", 142);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent deleteIntent = new Intent(this, NotificationReceiver.class);
        deleteIntent.setAction("notification_cancelled");
        deleteIntent.putExtra("type", 142);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT);

        //创建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_locker));
        //设置通知的无边样式图标。
        builder.setSmallIcon(R.drawable.icon_statusbar);
        //设置通知栏展开的标题。
        builder.setContentTitle(this.getString(R.string.my_app_name));
        builder.setContentIntent(clickPendingIntent);
        builder.setDeleteIntent(deletePendingIntent);

        // The text and sub-text depend on whether the lock has been initialized.
        if (PrefsUtils.getBoolean2(PrefKeys.LOCK_INITIALIZED, false)) {
            builder.setContentText(this.getString(R.string.applock_service_off));
            builder.setSubText(this.getString(R.string.notice_click));
        } else {
            builder.setContentText(this.getString(R.string.applock_to_init));
            builder.setSubText(this.getString(R.string.notice_click_toInit));
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(142, builder.build());
        }

        // Stored after posting; ScreenReceiver compares against it to keep reminders at least 72
        // hours apart.
        PrefsUtils.putLong(PrefKeys.LAST_NOTICE_TIME, System.currentTimeMillis());
    }
}
