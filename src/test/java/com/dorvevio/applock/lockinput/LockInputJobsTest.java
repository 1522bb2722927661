/*
 * Robolectric tests for each job of the lock input, walked through the screens as the app chains
 * them. The jobs are the first-run guide, setting a number, custom or pattern lock, checking a
 * lock, relock on return, relock timing and fingerprint unlock. Screens are opened through their
 * own launch methods from a plain caller activity, and the started intent is handed back to
 * Robolectric, so the extras are the ones the app writes. Most tests end by reading the PASSWORD,
 * LOCK_STYLE and THEME_ID preferences, the result code and whether the screen is finishing. The
 * stored password is compared against LockInput.encrypted.
 */
package com.dorvevio.applock.lockinput;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockSettingLockActivity;
import com.dorvevio.applock.features.applock.activity.GuideSetupPasswordActivity;
import com.dorvevio.applock.features.applock.activity.PatternThemeDrawActivity;
import com.dorvevio.applock.features.applock.view.AppLockPatternTotalView;
import com.dorvevio.applock.features.applock.view.AppLockPatternView;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static com.dorvevio.applock.lockinput.LockInput.PATTERN;
import static com.dorvevio.applock.lockinput.LockInput.draw;
import static com.dorvevio.applock.lockinput.LockInput.encrypted;
import static com.dorvevio.applock.lockinput.LockInput.nextStarted;
import static com.dorvevio.applock.lockinput.LockInput.patternView;
import static com.dorvevio.applock.lockinput.LockInput.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each job of the lock input (issue 3), run as the app joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class LockInputJobsTest {

    /** Opens the details screen the way the app does, through launch() from a calling screen. */
    private static AppLockPasswordDetailsActivity details(int style, boolean validate, int themeId) {
        // launch receives the style, validate flag and theme id from the test; the remaining
        // arguments are fixed as 1 and three false flags.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockPasswordDetailsActivity.launch(caller, style, validate, 1, themeId, false, false, false);
        return Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, nextStarted(caller)).setup().get();
    }

    /**
     * Writes the same three preferences a set screen writes, so a test can start with a lock
     * already in place.
     */
    private static void storeLock(String password, int style, int themeId) {
        PrefsUtils.putString(PrefKeys.PASSWORD, encrypted(password));
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, style);
        PrefsUtils.putInt(PrefKeys.THEME_ID, themeId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Dispatching down and up sends the touch through the view's touch handling, not only its
     * click listener as performClick would.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void guideStoresTheConfirmedPatternAndGoesOn() {
        GuideSetupPasswordActivity guide = Robolectric.buildActivity(GuideSetupPasswordActivity.class).setup().get();
        AppLockPatternTotalView total = guide.findViewById(R.id.patternTotalView);
        AppLockPatternView view = patternView(guide);

        // Three cells is below the four-cell minimum, so the tip must ask for at least four.
        draw(view, "012");
        assertEquals(guide.getString(R.string.least_four), total.tipsText.getText().toString());
        draw(view, "0124");
        // Reset after a first drawing returns the guide to its first step and shows the reset
        // text.
        tap(guide.findViewById(R.id.tv_reset));
        assertEquals(guide.getString(R.string.reset_passcode), total.tipsText1.getText().toString());
        draw(view, PATTERN);
        assertEquals(guide.getString(R.string.again_draw), total.tipsText.getText().toString());
        // A second drawing that differs is rejected and nothing is stored yet.
        draw(view, "0124");
        assertEquals(guide.getString(R.string.diff_again_draw), total.tipsText.getText().toString());
        assertEquals("", PrefsUtils.getString2(PrefKeys.PASSWORD, ""));
        // After the mismatch, drawing the first pattern again completes the set, so the first
        // drawing is kept across the mismatch.
        draw(view, PATTERN);

        assertEquals(encrypted(PATTERN), PrefsUtils.getString2(PrefKeys.PASSWORD, ""));
        // The guide always stores style 1 (pattern) with theme 4 and marks the password as set.
        assertEquals(1, PrefsUtils.getInt2(PrefKeys.LOCK_STYLE, -1));
        assertEquals(4, PrefsUtils.getInt2(PrefKeys.THEME_ID, -1));
        assertTrue(PrefsUtils.getBoolean2(PrefKeys.PASSWORD_SET, false));
        assertNotNull("the guide goes on to its next step", nextStarted(guide));
    }

    @Test
    public void numberPinIsEnteredTwiceAndStoredWithStyleAndTheme() {
        AppLockPasswordDetailsActivity set = details(0, false, 0);
        type(set, "1234");
        assertEquals(set.getString(R.string.enter_password_again), text(set, R.id.information_prompt));
        // A confirming entry that differs shows the retry prompt and keeps the screen open.
        type(set, "1243");
        assertEquals(set.getString(R.string.dipassword_enter_again), text(set, R.id.information_prompt));
        assertFalse(set.isFinishing());
        // Retyping the first PIN completes the set, so after a mismatch only the confirmation is
        // repeated.
        type(set, "1234");

        assertEquals(encrypted("1234"), PrefsUtils.getString2(PrefKeys.PASSWORD, ""));
        assertEquals(0, PrefsUtils.getInt2(PrefKeys.LOCK_STYLE, -1));
        assertEquals(0, PrefsUtils.getInt2(PrefKeys.THEME_ID, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        boolean lockViewRebuilt = false;
        // Every broadcast the application sent is scanned for the refresh-lock-view action.
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            lockViewRebuilt |= PrefKeys.ACTION_REFRESH_LOCK_VIEW.equals(sent.getAction());
        }
        assertTrue("the lock overlay is told to rebuild", lockViewRebuilt);
    }

    @Test
    public void customPinIsEnteredTwiceAndStoredWithItsTheme() {
        // Style 2 is the custom pad; the theme passed to launch (9) is the one stored.
        AppLockPasswordDetailsActivity set = details(2, false, 9);
        type(set, "5678");
        type(set, "5678");

        assertEquals(encrypted("5678"), PrefsUtils.getString2(PrefKeys.PASSWORD, ""));
        assertEquals(2, PrefsUtils.getInt2(PrefKeys.LOCK_STYLE, -1));
        assertEquals(9, PrefsUtils.getInt2(PrefKeys.THEME_ID, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    @Test
    public void patternSetFromTheDetailsScreenReachesItsCaller() {
        ActivityController<AppLockPasswordDetailsActivity> detailsController;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Style 1 makes the details screen forward to the pattern screen instead of drawing a pad
        // itself.
        AppLockPasswordDetailsActivity.launch(caller, 1, false, 1, 3, false, false, false);
        detailsController = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, nextStarted(caller)).setup();
        AppLockPasswordDetailsActivity forward = detailsController.get();
        Intent drawIntent = nextStarted(forward);
        assertEquals(PatternThemeDrawActivity.class.getName(), drawIntent.getComponent().getClassName());

        PatternThemeDrawActivity drawScreen = Robolectric.buildActivity(PatternThemeDrawActivity.class, drawIntent).setup().get();
        // Cells 3, 6, 7 and 8 are the middle-left cell and then the whole bottom row.
        draw(patternView(drawScreen), "3678");
        assertEquals(drawScreen.getString(R.string.again_draw), text(drawScreen, R.id.tv_tips));
        draw(patternView(drawScreen), "3678");
        assertEquals(encrypted("3678"), PrefsUtils.getString2(PrefKeys.PASSWORD, ""));
        assertEquals(1, PrefsUtils.getInt2(PrefKeys.LOCK_STYLE, -1));
        assertEquals(3, PrefsUtils.getInt2(PrefKeys.THEME_ID, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(drawScreen).getResultCode());

        // The details screen finishes only after it receives the pattern screen's RESULT_OK, which
        // it then passes on to its own caller.
        assertFalse("the details screen waits for the pattern screen", forward.isFinishing());
        shadowOf(forward).receiveResult(drawIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
        assertTrue(forward.isFinishing());

        // in validate mode the pattern screen checks the drawn pattern and stores none
        PatternThemeDrawActivity.launch(caller, 1, true, 1, 3, false);
        PatternThemeDrawActivity check = Robolectric.buildActivity(PatternThemeDrawActivity.class, nextStarted(caller)).setup().get();
        // Two wrong drawings keep the check screen open, and the stored password is never changed
        // in validate mode.
        draw(patternView(check), "0124");
        draw(patternView(check), "0124");
        assertFalse(check.isFinishing());
        assertEquals(encrypted("3678"), PrefsUtils.getString2(PrefKeys.PASSWORD, ""));
        draw(patternView(check), "3678");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    @Test
    public void relockOnReturnAsksForThePasswordAndLetsOnlyTheRightOneIn() {
        storeLock(PATTERN, 1, 4);
        PrefsUtils.putBoolean(PrefKeys.KEY_RELOCK_ON_RETURN, true);
        // With initialized cleared and relock on return set, opening a settings screen must first
        // start the details screen to check the password.
        LockerApplication.initialized = false;
        Activity returned = Robolectric.buildActivity(AppLockSettingLockActivity.class).setup().get();
        Intent ask = nextStarted(returned);
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), ask.getComponent().getClassName());

        AppLockPasswordDetailsActivity check = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, ask).setup().get();
        // A wrong pattern leaves the check screen open with RESULT_CANCELED.
        draw(patternView(check), "0124");
        assertFalse(check.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        draw(patternView(check), PATTERN);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // A second check screen built from the same intent: backing out of it must start the home
        // screen and finish, so the settings are not reached.
        AppLockPasswordDetailsActivity left = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, ask).setup().get();
        left.onBackPressed();
        assertTrue(nextStarted(left).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(left.isFinishing());
    }

    @Test
    public void relockTimeIsStoredWhereTheLockServiceReadsIt() {
        AppLockSettingLockActivity settings = Robolectric.buildActivity(AppLockSettingLockActivity.class).setup().get();
        // Choosing delayed relock writes mode 2 and shows the list of delays.
        settings.findViewById(R.id.rel_lock_delay).performClick();
        assertEquals(2, PrefsUtils.getInt2(PrefKeys.LOCK_MODE, 0));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_lock_items).getVisibility());
        settings.findViewById(R.id.rel_lock_3m).performClick();
        // The 3-minute row is stored in milliseconds: 3 × 60 × 1000 = 180000. The read default of
        // 30000 would fail the assertion if nothing were written.
        assertEquals(180000L, PrefsUtils.getLong2(PrefKeys.LOCK_DURATION, 30000L));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_lock_3m).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.img_lock_30s).getVisibility());

        settings.findViewById(R.id.rel_lock_screen_off).performClick();
        // Relock at screen off writes mode 1 and hides the delay list.
        assertEquals(1, PrefsUtils.getInt2(PrefKeys.LOCK_MODE, 0));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_lock_items).getVisibility());
        settings.findViewById(R.id.rel_lock_every).performClick();
        // The default here is -1, so the 0 of relock-every-time must actually be written.
        assertEquals(0, PrefsUtils.getInt2(PrefKeys.LOCK_MODE, -1));
    }

    @Test
    public void fingerprintUnlocksACheckScreenButNeverASetScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Fingerprint hardware, one enrolled print and a secure keyguard are all reported, and a
        // number lock is stored.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        storeLock("1234", 0, 0);

        AppLockPasswordDetailsActivity check = details(0, true, 0);
        AppLockPasswordDetailsActivity set = details(0, false, 0);
        // Both screens are open when one successful authentication arrives; only the validate
        // screen may accept it.
        fingerprints.authenticationSucceeds();

        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertFalse(set.isFinishing());
    }
}
