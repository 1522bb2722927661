/*
 * Covers the settings tab inside MainActivity, the standalone set-up screen, and the prompt shown
 * when a new app is installed. setUp grants both permissions and keeps the Application, whose
 * shadow records the services started and stopped and the broadcasts sent. The services helper
 * drains those records, so each test first throws away whatever was started at launch and then
 * checks only the effect of one click. Most tests click a layout row, then read back the stored
 * flag, the service change, or the screen that was started.
 */
package com.dorvevio.applock.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AccessTipActivity;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockSetUpActivity;
import com.dorvevio.applock.features.applock.activity.AppLockSettingLockActivity;
import com.dorvevio.applock.features.applock.activity.UserInstallAppActivity;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.ui.CustomToast;
import com.dorvevio.applock.ui.switchbutton.SwitchButton;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings tab, the set-up screen and the install prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Application whose shadow collects the service starts, service stops and broadcasts for
     * every test.
     */
    private Application app;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LockerApplication.initialized = true;
        MainTestApps.grant(true, true);
        app = (Application) MainTestApps.context();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The services started (or stopped) since the last call, in order. */
    private List<String> services(boolean stopped) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null) {
            names.add(started(intent).replace("com.dorvevio.applock.service.", ""));
        }
        return names;
    }

    @Test
    public void settingsTabStoresEachSwitchAndTurnsTheLockOff() {
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        PrefsUtils.putBoolean(PrefKeys.PASSWORD_SET, true);
        // Style 0 is the one the tab labels "Number password".
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Number password", ((TextView) activity.findViewById(R.id.tv_password_type)).getText().toString());
        // no fingerprint hardware here, so no fingerprint row
        assertEquals(View.GONE, activity.findViewById(R.id.rl_open_finger_unlock).getVisibility());
        // Drains the services started and stopped while the activity was set up, so the next
        // checks see only what the switch does.
        services(false);
        services(true);

        // Switching the lock off clears LOCK_ENABLED, stops the lock service and starts the notice
        // service.
        activity.findViewById(R.id.switch_layout).performClick();
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_view)).isChecked());
        assertFalse(PrefsUtils.getBoolean(PrefKeys.LOCK_ENABLED, true));
        assertEquals(Arrays.asList("AppLockService"), services(true));
        assertEquals(Arrays.asList("AppLockNoticeService"), services(false));

        activity.findViewById(R.id.vibration_layout).performClick();
        activity.findViewById(R.id.rl_random_keyboard).performClick();
        activity.findViewById(R.id.rl_show_line).performClick();
        // The vibration setting is read through a literal key rather than a PrefKeys constant.
        // Each click flips its setting from its default: vibration and the random keyboard turn
        // on, and the line display turns off.
        assertTrue(PrefsUtils.getBoolean("ClickPasswordVibrate", false));
        assertTrue(PrefsUtils.getBoolean(PrefKeys.RANDOM_KEYBOARD, false));
        assertFalse(PrefsUtils.getBoolean(PrefKeys.SHOW_LINE, true));

        // Change password is started for a result.
        activity.findViewById(R.id.update_password_layout).performClick();
        assertEquals(AppLockPasswordDetailsActivity.class.getName(),
                started(shadowOf(activity).getNextStartedActivityForResult().intent));
        // The settings-changed broadcast is expected once the activity has been paused and
        // stopped.
        controller.pause().stop();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> PrefKeys.SETTINGS_CHANGED_ACTION.equals(i.getAction())));
    }

    @Test
    public void setUpScreenSwitchesBothServicesAndOpensItsRows() {
        ActivityController<AppLockSetUpActivity> controller = Robolectric.buildActivity(AppLockSetUpActivity.class).setup();
        Activity activity = controller.get();
        services(false);
        services(true);
        // The first click turns the locker off and stops both services, lock service first. The
        // second click turns it back on and starts both again in the same order.
        activity.findViewById(R.id.switch_layout).performClick();
        assertFalse(PrefsUtils.getBoolean(PrefKeys.LOCKER_ENABLED, true));
        assertEquals(Arrays.asList("AppLockService", "AppLockNoticeService"), services(true));

        activity.findViewById(R.id.switch_layout).performClick();
        assertTrue(PrefsUtils.getBoolean(PrefKeys.LOCKER_ENABLED, false));
        assertEquals(Arrays.asList("AppLockService", "AppLockNoticeService"), services(false));
        // the special permission rows are only for Xiaomi and Meizu
        assertEquals(View.GONE, activity.findViewById(R.id.special_total_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_open_finger_unlock).getVisibility());
        activity.findViewById(R.id.app_lock_mode_layout).performClick();
        assertEquals(AppLockSettingLockActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        // rate us: without the store app the page opens in a browser, and the hint follows
        activity.findViewById(R.id.best_reputation).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getLatestToast() instanceof CustomToast);
    }

    @Test
    public void onXiaomiTheSetUpScreenOpensThePopupWindowPermissionAndItsTip() {
        // The brand set here makes the special-permission rows visible, and the popup-window row
        // starts that brand's permission editor activity.
        ShadowBuild.setBrand("Xiaomi");
        Activity activity = Robolectric.buildActivity(AppLockSetUpActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.special_total_layout).getVisibility());
        activity.findViewById(R.id.special_open_window_layout).performClick();
        assertEquals("com.miui.permcenter.permissions.PermissionsEditorActivity",
                started(shadowOf(activity).getNextStartedActivity()));
        // The tip starts after 500 ms. Its intent is passed to a new AccessTipActivity, which
        // shows the window section and finishes when the confirm button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity tip = Robolectric.buildActivity(AccessTipActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertTrue(tip.findViewById(R.id.open_window_layout).isShown());
        tip.findViewById(R.id.btn_open_window_confirm).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void withoutAPasswordTheTabHidesChangePassword() {
        // PASSWORD_SET is never set in this test, so the change-password row is hidden.
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.update_password_layout).getVisibility());
    }

    @Test
    public void installPromptLocksTheNewAppOrRecordsTheRefusal() {
        // "gone.app" is not installed. "x.com.whatsapp" is a separate entry whose name only
        // contains the prompted package, while the prompted package already has its own exact
        // entry in the refused list.
        MainTestApps.install("com.c.gamma", "Gamma");
        MainTestApps.install("com.whatsapp", "WhatsApp");
        PrefsUtils.putString(PrefKeys.LOCKED_APPS, ";com.c.gamma;gone.app;");
        PrefsUtils.putString(PrefKeys.INSTALL_UNLOCKED_APPS, ";x.com.whatsapp;com.whatsapp;");
        Intent intent = new Intent(app, UserInstallAppActivity.class).putExtra("pkg", "com.whatsapp");

        Activity prompt = Robolectric.buildActivity(UserInstallAppActivity.class, intent).setup().get();
        assertEquals("Lock the new app WhatsApp?", ((TextView) prompt.findViewById(R.id.txt_title)).getText().toString());
        // Refusing leaves the refused list exactly as it was, because the package is already in
        // it, and leaves the locked list untouched, then finishes the prompt.
        prompt.findViewById(R.id.txt_cacel).performClick();
        assertEquals(";x.com.whatsapp;com.whatsapp;", PrefsUtils.getString(PrefKeys.INSTALL_UNLOCKED_APPS, ""));
        assertEquals(";com.c.gamma;gone.app;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));
        assertTrue(prompt.isFinishing());

        prompt = Robolectric.buildActivity(UserInstallAppActivity.class, intent).setup().get();
        // Accepting appends the new package to the locked list and drops "gone.app", the entry
        // that is not installed. It also records the package as install-locked and sends
        // SelectAppForLockDone so the lock reloads its list.
        prompt.findViewById(R.id.txt_ok).performClick();
        assertEquals(";com.c.gamma;com.whatsapp;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));
        assertEquals(";com.whatsapp;", PrefsUtils.getString(PrefKeys.INSTALL_LOCKED_APPS, ""));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "SelectAppForLockDone".equals(i.getAction())));
    }
}
