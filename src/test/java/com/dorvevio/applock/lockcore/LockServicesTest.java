/*
 * Robolectric tests that drive the app's background parts through their real entry points and then
 * read back what happened. The entry points are application start, system broadcasts (boot,
 * package added and removed, screen off and on), notification actions and the lock overlay. The
 * results are read from started and stopped services, posted notifications, started activities and
 * stored preferences. Each test first writes preferences that select the branch the code under
 * test takes. It then reads the shadow queues in the order the app fills them. The app field and
 * helpers such as startLockService, idle and bringToFront are inherited from LockCoreTestBase.
 */
package com.dorvevio.applock.lockcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.DefaultToSelectActivity;
import com.dorvevio.applock.features.applock.activity.UserInstallAppActivity;
import com.dorvevio.applock.features.keeplive.KeepLiveActivity;
import com.dorvevio.applock.features.keeplive.LiveService;
import com.dorvevio.applock.receiver.NotificationReceiver;
import com.dorvevio.applock.receiver.UserInstallAppReceiver;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The lock service's start, the reminder notice, install prompts, keep-alive, notification actions and daily figures. */
@RunWith(RobolectricTestRunner.class)
public class LockServicesTest extends LockCoreTestBase {

    @Test
    public void appStartRunsTheLockServiceWithItsNotificationOnceTheGuideIsDone() {
        PrefsUtils.putBoolean(PrefKeys.GUIDE_FINISHED, true);
        // The started-service queue is emptied first so the next reads see only what this onCreate
        // call starts, and not the application start the runner already performed.
        shadowOf(app).clearStartedServices();
        ((LockerApplication) app).onCreate();
        // the lock service for the finished guide, then the keep-alive service
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startLockService();
        // startLockService leaves the created service in the inherited service holder; its last
        // foreground notification must carry the title App Lock.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("App Lock", shadowOf(n).getContentTitle().toString());
        // The static stop helper must issue a stopService for the lock service, which shows up on
        // the application's stopped-service queue.
        AppLockService.stopService(app);
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootShowsTheSetUpNoticeATapOpensTheGuideAndThreeDismissalsStopIt() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets work posted by the boot receiver run before the queues are
        // read.
        idle(10);
        Intent started = shadowOf(app).getNextStartedService();
        // the app's start has already started the keep-alive service
        while (!AppLockNoticeService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Building the service from the captured intent runs its creation, which must post the
        // set-up notice that is then fetched under id 142.
        Robolectric.buildService(AppLockNoticeService.class, started).create();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(142);
        assertEquals(app.getString(R.string.applock_to_init), shadowOf(n).getContentText().toString());
        // Sending the content intent stands in for the user's tap: the notice must be removed and
        // the guide's first screen started.
        n.contentIntent.send();
        idle(10);
        assertNull(shadowOf(nm).getNotification(142));
        assertEquals(DefaultToSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Three cancel broadcasts to NotificationReceiver must stop the notice service. The stored
        // cancel count must then read 0; the -1 default shows that the key is written and not
        // merely absent.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction("notification_cancelled"));
            idle(10);
        }
        assertEquals(AppLockNoticeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, PrefsUtils.getInt2(PrefKeys.NOTICE_CANCEL_COUNT, -1));
    }

    @Test
    public void newAppOpensTheLockPromptOrIsQueuedAndAnUninstalledAppLeavesTheLists() {
        PrefsUtils.putBoolean(PrefKeys.LOCK_INITIALIZED, true);
        PrefsUtils.putBoolean("OPEN_INSTALLED_NOTIFY", true);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.c");
        // The long idle runs main-looper work delayed by up to 2100 ms, so the prompt is started
        // before the queue is read.
        idle(2100);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInstallAppActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.c", prompt.getStringExtra("pkg"));

        // With the install prompt switched off, the added package is queued instead. It is
        // appended to the semicolon-separated list with a trailing ';': ";comxwhatsapp;" becomes
        // ";comxwhatsapp;com.whatsapp;". An entry that differs by one character does not count as
        // already queued.
        PrefsUtils.putBoolean("OPEN_INSTALLED_NOTIFY", false);
        PrefsUtils.putString(PrefKeys.PENDING_RECOMMENDED_APPS, ";comxwhatsapp;");
        install("com.whatsapp", "WhatsApp");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.whatsapp");
        assertEquals(";comxwhatsapp;com.whatsapp;", PrefsUtils.getString2(PrefKeys.PENDING_RECOMMENDED_APPS, ""));

        PrefsUtils.putString(PrefKeys.LOCKED_APPS, ";com.a;com.whatsapp;");
        // The package is removed from the package manager before the broadcast, so the receiver
        // sees it as gone.
        shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        // Only the exact entry leaves each list: ";com.a;com.whatsapp;" becomes ";com.a;" and
        // ";comxwhatsapp;com.whatsapp;" becomes ";comxwhatsapp;".
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.whatsapp");
        assertEquals(";com.a;", PrefsUtils.getString2(PrefKeys.LOCKED_APPS, ""));
        assertEquals(";comxwhatsapp;", PrefsUtils.getString2(PrefKeys.PENDING_RECOMMENDED_APPS, ""));
    }

    @Test
    public void queuedRecommendedAppGetsTheLockThisAppCardOnceAndLockLocksIt() throws Exception {
        setUpPinLock("1234", ";com.a;");
        PrefsUtils.putString(PrefKeys.PENDING_RECOMMENDED_APPS, ";com.c;");
        startLockService();
        // A queued app brought to the front gets the lock-this-app card, not the PIN screen, while
        // com.a is the only locked app.
        bringToFront("com.c");
        View card = lockScreen();
        assertTrue(textOf(card, R.id.tv_app_name).contains("App C"));
        ImageView close = card.findViewById(R.id.iv_not_lock);
        assertEquals(app.getString(R.string.lockinput_close), close.getContentDescription());
        assertNotNull(close.getDrawable());
        // Pressing the card's lock button must close every overlay window and add com.c to
        // LOCKED_APPS.
        card.findViewById(R.id.bt_ok_lock).performClick();
        idle(10);
        assertTrue(windows().isEmpty());
        assertTrue(PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "").contains("com.c;"));
        // Leaving for another app and coming back must now show the ordinary lock screen, so the
        // card appears only once per queued app.
        bringToFront("com.b");
        bringToFront("com.c");
        assertEquals("App C", textOf(lockScreen(), R.id.txt_app_name));
    }

    @Test
    public void screenOffStartsTheOnePixelActivityAndScreenOnFinishesIt() {
        // Creating and starting the keep-alive service is what makes it react to the screen
        // broadcasts that follow.
        Robolectric.buildService(LiveService.class).create().startCommand(0, 1);
        sendBroadcast(Intent.ACTION_SCREEN_OFF);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), started.getComponent().getClassName());
        KeepLiveActivity activity = Robolectric.buildActivity(KeepLiveActivity.class, started).setup().get();
        // The keep-alive activity's window must be 1 pixel wide.
        assertEquals(1, activity.getWindow().getAttributes().width);
        sendBroadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNotificationTapOpensTheStorePage() {
        // The update-click action must open a store page whose data ends with id= and this app's
        // package name.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction("online_notice_update_app_click"));
        idle(10);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void screenOffWritesTodaysFigures() {
        setUpPinLock("1234", ";com.a;");
        // A launcher entry for a gallery package is registered so the figures written at screen
        // off have an album app to record.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.gallery.photo";
        gallery.activityInfo.name = "Main";
        gallery.nonLocalizedLabel = new SpannableString("Gallery");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), gallery);
        startLockService();
        sendBroadcast(Intent.ACTION_SCREEN_OFF);
        // The stored day is Calendar.DATE, the day of the month (for example 7 on the 7th), not a
        // timestamp.
        assertEquals(Calendar.getInstance().get(Calendar.DATE), PrefsUtils.getInt2(PrefKeys.STATS_DAY, -1));
        // Album packages are stored in the same semicolon-terminated form as the other package
        // lists.
        assertEquals("com.gallery.photo;", PrefsUtils.getString2("PKGNAME_ALBUM", ""));
    }

    private void packageBroadcast(String action, String pkg) {
        // Robolectric keeps only the actions of a manifest receiver's filter, not its package: scheme,
        // so the system's broadcast is addressed to the manifest receiver here
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).setClass(app, UserInstallAppReceiver.class));
        idle(10);
    }
}
