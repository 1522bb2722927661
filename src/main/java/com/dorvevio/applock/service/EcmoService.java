/*
 * Enters the foreground with a minimal notification built by reflection and then stops itself at
 * once, removing that notification when it is destroyed. If startForeground throws, Android O and
 * later fall back to a channel notification. Its static startEcmo launches AppLockService, not
 * this class.
 */
package com.dorvevio.applock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.NoOpTracker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class EcmoService extends Service {

	/**
	 * Same as AppLockService.startService: startForegroundService from Android O on, plain
	 * startService before.
	 */
	public static void startEcmo(Context c) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			c.startForegroundService(new Intent(c, AppLockService.class));
		} else {
			c.startService(new Intent(c, AppLockService.class));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the system service and builds through this instance but calls startForeground on
	 * service; the only caller passes this same instance, so both are the same.
	 */
	private void createForegroundNotification(Service service) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = "my_channel_01";
		String channelName = "Lock";
		// IMPORTANCE_LOW here, while AppLockService creates the same channel id with
		// IMPORTANCE_NONE.
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
		mChannel.setDescription(channelName);
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.RED);
		mChannel.enableVibration(true);
		mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		mNotificationManager.createNotificationChannel(mChannel);
		Notification notification = new Notification.Builder(this)
				.setContentTitle("App Lock")
				.setContentText("Protecting your privacy")
				.setSmallIcon(R.drawable.apps_locked)
				.setChannelId(channelId)
				.setAutoCancel(true)
				.build();
		service.startForeground(1221, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NoOpTracker.onEventWithValue("EcmoService", "EcmoService   onCreate");
		// Enters the foreground first, then stopSelf asks the system to destroy the service.
		showNotification(this);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NoOpTracker.onEventWithValue("EcmoService", "EcmoService   onDestroy");
		// true removes the notification posted with id 1226 or 1221.
		stopForeground(true);
	}

	@SuppressWarnings("deprecation")
	public void showNotification(Service service) {
		NoOpTracker.onEventWithValue("EcmoService", "EcmoService   startEcmoServiceNotification");
		if (service == null) return;
		try {
			Resources lResources = service.getResources();
			// getDrawable throws for a missing resource, and the empty outer catch takes that
			// case, so nothing is shown.
			Drawable lDrawable = lResources.getDrawable(R.drawable.icon_locker);
			if (lDrawable == null) return;
			Notification lNotification = createNotification(service, R.drawable.add_app);
			if (lNotification != null) {
				try {
					// Id 1226; the channel fallback runs only on Android O and later.
					service.startForeground(1226, lNotification);
				} catch (Exception exc) {
					FirebaseLogUtils.logEvent2("startForeground EcmoService");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						createForegroundNotification(service);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds a notification through reflection and returns null on any failure. Its flags are
	 * FLAG_AUTO_CANCEL alone.
	 */
	public static Notification createNotification(Context context, int icon) {
		// Same reflective chain as AppLockService.createNotification, so the two produce the same
		// notification.
		try {
			Object builder;
			Notification notification = null;
			Class notificationClass = Class.forName("android.app.Notification$Builder");
			Constructor constructor = notificationClass.getDeclaredConstructor(Context.class);
			constructor.setAccessible(true);
			builder = constructor.newInstance(context);
			Method setSmallIcon = notificationClass.getDeclaredMethod("setSmallIcon", Integer.TYPE);
			notificationClass.getDeclaredMethod("setTicker", CharSequence.class);
			Method setAutoCancel = notificationClass.getDeclaredMethod("setAutoCancel", Boolean.TYPE);
			Method build = notificationClass.getDeclaredMethod("getNotification");
			Method setPriority = notificationClass.getDeclaredMethod("setPriority", Integer.TYPE);
			Method setWhen = notificationClass.getDeclaredMethod("setWhen", Long.TYPE);
			setSmallIcon.invoke(builder, icon);
			setAutoCancel.invoke(builder, true);
			setPriority.invoke(builder, Notification.PRIORITY_MIN);
			setWhen.invoke(builder, 0L);
			notification = (Notification) build.invoke(builder);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			return notification;
		} catch (Exception e) {
			return null;
		}
	}
}
