/*
 * Tests of the overlay lock screen that AppLockService adds when a locked package comes to the
 * front, driven through the base class helpers. The cases cover a denied overlay permission,
 * pattern versus PIN pads, and the three relock modes. They also cover the back and home keys, and
 * the reloads the service performs on broadcasts for a changed password, changed pad settings, a
 * new locked list, and the lock switched off.
 */
package com.dorvevio.applock.lockcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.view.AppLockNumberButton;
import com.dorvevio.applock.features.applock.view.AppLockNumberButtonView;
import com.dorvevio.applock.features.applock.view.AppLockPatternTotalView;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/** The lock screen drawn over locked apps by AppLockService, and the lock modes. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends LockCoreTestBase {

    /** The window manager of a device where the overlay permission is withheld while {@code denied}. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class OverlayPermission extends ShadowWindowManagerImpl {
        /**
         * Static, so the test can switch denial on and off around the service; it is left false
         * when that test ends.
         */
        static boolean denied;

        @Override
        @Implementation
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (denied) {
                // Throws the exception the platform uses when a window cannot be added; the
                // message includes the window type.
                throw new WindowManager.BadTokenException("permission denied for window type " + ((WindowManager.LayoutParams) params).type);
            }
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = OverlayPermission.class)
    public void lockedAppInFrontShowsItsLockScreenAndOnlyTheRightPinHidesIt() throws Exception {
        setUpPinLock("1234", ";com.a;com.b;");
        startLockService();
        // Denial starts only after the service is running, so it applies to the first lock screen.
        OverlayPermission.denied = true;
        bringToFront("com.b");
        // The failed add leaves no window, and the service goes on running.
        assertTrue(windows().isEmpty());
        OverlayPermission.denied = false;   // granted: the next locked app gets its lock screen
        bringToFront("com.a");
        View lock = lockScreen();
        assertEquals("App A", textOf(lock, R.id.txt_app_name));
        enterPin(lock, "9999");
        // A wrong PIN keeps the same lock view on screen.
        assertSame(lock, lockScreen());
        enterPin(lock, "1234");
        assertTrue(windows().isEmpty());
        // com.c is not in the locked list.
        bringToFront("com.c");
        assertTrue(windows().isEmpty());
        // com.b, whose first lock screen failed, is locked normally once the permission is
        // granted.
        bringToFront("com.b");
        assertEquals("App B", textOf(lockScreen(), R.id.txt_app_name));
    }

    @Test
    public void theGuidesPatternLockShowsThePatternPad() throws Exception {
        setUpPinLock("1234", ";com.a;");
        // Lock style 1 with theme 4 gives the pattern pad and no number keys.
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 1);
        PrefsUtils.putInt(PrefKeys.THEME_ID, 4);
        startLockService();
        bringToFront("com.a");
        assertEquals(1, find(lockScreen(), AppLockPatternTotalView.class, new ArrayList<>()).size());
        assertTrue(find(lockScreen(), AppLockNumberButton.class, new ArrayList<>()).isEmpty());
    }

    @Test
    public void untilScreenOffModeKeepsTheAppOpenUntilTheScreenTurnsOff() throws Exception {
        setUpPinLock("1234", ";com.a;");
        // Mode 1 keeps apps unlocked until the screen turns off.
        PrefsUtils.putInt(PrefKeys.LOCK_MODE, 1);
        startLockService();
        bringToFront("com.a");
        enterPin(lockScreen(), "1234");
        bringToFront("com.c");
        bringToFront("com.a");
        assertTrue(windows().isEmpty());
        // Screen off ends the unlocked period; screen on follows, as on a device.
        sendBroadcast(Intent.ACTION_SCREEN_OFF);
        sendBroadcast(Intent.ACTION_SCREEN_ON);
        bringToFront("com.c");
        bringToFront("com.a");
        assertEquals("App A", textOf(lockScreen(), R.id.txt_app_name));
    }

    @Test
    public void delayModeRelocksOnlyAfterTheStoredDelay() throws Exception {
        setUpPinLock("1234", ";com.a;");
        PrefsUtils.putInt(PrefKeys.LOCK_MODE, 2);
        // Mode 2 relocks only once 5000 ms have passed.
        PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 5000L);
        startLockService();
        bringToFront("com.a");
        enterPin(lockScreen(), "1234");
        bringToFront("com.c");
        bringToFront("com.a");
        assertTrue(windows().isEmpty());
        bringToFront("com.c");
        // Waits out the stored delay in real time, as the service's poll runs on a real thread.
        Thread.sleep(5000);
        bringToFront("com.a");
        assertFalse(windows().isEmpty());
    }

    @Test
    public void everyTimeModeLocksAgainOnReturn() throws Exception {
        // With no LOCK_MODE stored, every return to the app locks it again.
        setUpPinLock("1234", ";com.a;");
        startLockService();
        bringToFront("com.a");
        enterPin(lockScreen(), "1234");
        bringToFront("com.c");
        bringToFront("com.a");
        assertFalse(windows().isEmpty());
    }

    @Test
    public void backGoesHomeAndTheHomeKeyHidesTheLockScreen() throws Exception {
        setUpPinLock("1234", ";com.a;");
        startLockService();
        bringToFront("com.a");
        // Only the key-up event is sent; back both hides the lock screen and starts the home
        // screen.
        lockScreen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        bringToFront("com.c");
        bringToFront("com.a");
        assertFalse(windows().isEmpty());
        // The homekey reason marks this broadcast as the home key being pressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void passwordChangeRebuildsTheLockScreenWithTheNewPin() throws Exception {
        setUpPinLock("1234", ";com.a;");
        startLockService();
        bringToFront("com.a");
        enterPin(lockScreen(), "1234");
        // what the password screen stores and sends
        PrefsUtils.putString(PrefKeys.KEY_PASSWORD, encrypt("5678"));
        sendBroadcast(PrefKeys.ACTION_THEME_CHANGED);
        bringToFront("com.c");
        bringToFront("com.a");
        View lock = lockScreen();
        // The old PIN no longer unlocks the rebuilt screen.
        enterPin(lock, "1234");
        assertFalse(windows().isEmpty());
        enterPin(lock, "5678");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void padSettingsReachTheLockScreenWhenTheSettingsAreLeft() throws Exception {
        setUpPinLock("1234", ";com.a;");
        startLockService();
        bringToFront("com.a");
        // Haptic feedback is off before the setting is stored.
        assertFalse(find(lockScreen(), AppLockNumberButtonView.class, new ArrayList<>()).get(0).isTactileFeedbackEnabled());
        enterPin(lockScreen(), "1234");
        // what the settings store and send when they are left
        PrefsUtils.putBoolean("ClickPasswordVibrate", true);
        sendBroadcast(PrefKeys.SETTINGS_CHANGED_ACTION);
        bringToFront("com.c");
        bringToFront("com.a");
        assertTrue(find(lockScreen(), AppLockNumberButtonView.class, new ArrayList<>()).get(0).isTactileFeedbackEnabled());
    }

    @Test
    public void lockedListReloadsWhenAppSelectionIsDone() throws Exception {
        // An empty list locks nothing until the list is reloaded.
        setUpPinLock("1234", "");
        startLockService();
        bringToFront("com.a");
        assertTrue(windows().isEmpty());
        PrefsUtils.putString(PrefKeys.LOCKED_APPS, ";com.a;");
        // Only after this broadcast does the service pick up the new list.
        sendBroadcast("SelectAppForLockDone");
        bringToFront("com.c");
        bringToFront("com.a");
        assertEquals("App A", textOf(lockScreen(), R.id.txt_app_name));
    }

    @Test
    public void lockSwitchedOffLeavesLockedAppsOpen() throws Exception {
        setUpPinLock("1234", ";com.a;");
        // With the locker switched off before start, a locked app in front gets no window.
        PrefsUtils.putBoolean(PrefKeys.LOCKER_ENABLED, false);
        startLockService();
        bringToFront("com.a");
        assertTrue(windows().isEmpty());
    }
}
