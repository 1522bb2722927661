/*
 * Shared set-up for the lock-core tests. Before each test it clears process-wide singletons and
 * installs three labelled fake apps. Tests then store a PIN lock, start AppLockService, move an
 * app to the front with usage events, and work the overlay windows through the helpers. The timing
 * helpers mix real sleeps, for the service's timer thread, with idling the main looper, which runs
 * the work that timer posts. The service is destroyed after each test if one was started.
 */
package com.dorvevio.applock.lockcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvevio.applock.LockerKeyStore;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.view.AppLockNumberButton;
import com.dorvevio.applock.features.keeplive.KeepLiveManager;
import com.dorvevio.applock.lockscreen.LockOverlayManager;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.DesUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up for the lock-core tests: installed apps, a stored PIN lock, the service and its windows. */
public abstract class LockCoreTestBase {
    protected Application app;
    /**
     * Null until startLockService, which is why stopService checks it before destroying.
     */
    protected ServiceController<AppLockService> service;

    @Before
    public void resetSingletons() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // process-wide singletons outlive one test's Application
        Field f = LockOverlayManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        KeepLiveManager.instance = null;
        // A static flag, reset so that a pause left by one test does not carry into the next.
        AppLockService.paused = false;
        install("com.a", "App A");
        install("com.b", "App B");
        install("com.c", "App C");
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    protected void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    /** The guide's result: a 4-digit PIN lock (type 0) in number theme 0 over the given apps. */
    protected void setUpPinLock(String pin, String lockedList) {
        // The PIN is stored encrypted, in the same form encrypt produces.
        PrefsUtils.putString(PrefKeys.PASSWORD, encrypt(pin));
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 0);
        PrefsUtils.putInt(PrefKeys.THEME_ID, 0);
        PrefsUtils.putString(PrefKeys.LOCKED_APPS, lockedList);
        // Photos are off by default, so tests that want them must set the flag after this call.
        PrefsUtils.putBoolean(PrefKeys.TAKE_PHOTO_ENABLED, false);
    }

    protected static String encrypt(String pin) {
        // Spaces and line breaks are removed from DesUtils' result before it is used as the stored
        // value.
        return DesUtils.encrypt(LockerKeyStore.getApiValue("PASSWORD_KEY"), pin).replace(" ", "").replace("\n", "");
    }

    protected void startLockService() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
    }

    /** A usage event moves pkg to the front; the service's 200 ms poll picks it up. */
    protected void bringToFront(String pkg) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = Shadow.extract(usm);
        // the service reads the events of the last minute on the real clock
        shadow.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        poll();
    }

    /** Lets the poll timer (a real thread, first tick after 600 ms, then every 200 ms) post a check, then runs it. */
    protected void poll() throws InterruptedException {
        // 900 ms covers the first tick at 600 ms and at least one later 200 ms tick.
        Thread.sleep(900);
        idle(10);
    }

    protected void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void sendBroadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle(10);
    }

    /** The windows the app has added over other apps (lock screen, recommended card). */
    protected List<View> windows() {
        // The service's window manager; its shadow records every view added through it.
        WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return shadow.getViews();
    }

    protected View lockScreen() {
        List<View> views = windows();
        // The most recently added window, or null when no window is present.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the number keys of the lock pad, then lets the pad's 400 ms unlock delay pass. */
    protected void enterPin(View root, String pin) {
        // The keys are collected once; each digit then taps the first key whose value matches it.
        List<AppLockNumberButton> keys = find(root, AppLockNumberButton.class, new ArrayList<>());
        for (char c : pin.toCharArray()) {
            for (AppLockNumberButton key : keys) {
                // A digit that no key has is skipped without failing.
                if (String.valueOf(c).equals(key.getValue())) {
                    key.performClick();
                    break;
                }
            }
        }
        // 1000 ms covers the 400 ms unlock delay.
        idle(1000);
    }

    protected static <T> List<T> find(View v, Class<T> type, List<T> out) {
        // A match is added and not searched further, so nested matches inside it are not
        // collected.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
