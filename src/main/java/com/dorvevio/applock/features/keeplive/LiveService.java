/*
 * Service that, once started, listens for screen on and off broadcasts and drives KeepLiveManager.
 * Screen off starts the keep-alive activity, and screen on finishes the registered one. On API 26
 * and later, onCreate promotes the service to foreground with a low-importance notification, which
 * a service started through startForegroundService must do. START_REDELIVER_INTENT asks the system
 * to recreate the service and redeliver its last intent if the process is killed.
 */
package com.dorvevio.applock.features.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.utils.FirebaseLogUtils;

public class LiveService extends Service {

    /**
     * Starts LiveService. From API 26 on, a background start must use startForegroundService, and a
     * failure there is only printed. Older versions use a plain startService.
     */
    public static void startLiveService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent liveService = new Intent(context, LiveService.class);
                context.startForegroundService(liveService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent liveService = new Intent(context, LiveService.class);
            context.startService(liveService);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // A failure to go foreground is recorded as an analytics event instead of crashing
                // the service.
                startForegroundNotification();
            } catch (Exception e) {
                FirebaseLogUtils.logEvent2("startForeground LiveService");

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final KeepLiveManager keepLiveManager = KeepLiveManager.getInstance();


        // setListener below registers the screen receiver on the application context right away,
        // so screen events start flowing from this call.
        ScreenBroadcastListener listener = new ScreenBroadcastListener(this);
        listener.setListener(new ScreenBroadcastListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                keepLiveManager.finishActivity();
            }

            @Override
            public void onScreenOff() {
                keepLiveManager.startKeepLive();
            }
        });


        // START_REDELIVER_INTENT makes the system restart the service and hand back the last
        // intent after the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called only on API 26 and later, where NotificationChannel exists. Creating a channel whose
     * id already exists does not add a second channel.
     */
    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        String channelName = "Lock";

        NotificationChannel mChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("Lock");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);

        mChannel.enableVibration(true);

        // 设置震动模式
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // The channel has to exist before the notification refers to its id through setChannelId.
        manager.createNotificationChannel(mChannel);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("App Lock") // 任务的标题
                .setContentText("Protecting your privacy") // 任务的描述
                .setSmallIcon(R.drawable.apps_locked) // 应用的图标
                .setChannelId(channelId)
                .setAutoCancel(true)
                .build();
        // 1643 is the notification id; startForeground shows the notification and marks the
        // service as foreground.
        startForeground(1643, notification);
    }


}
