/*
 * Drives the first-run guide through Robolectric, one screen at a time. Each test builds the
 * screen it needs, sets the device state through MainTestApps, taps views the way a user would,
 * and then checks three things: the strings written to PrefsUtils, the next activity or service
 * the shadow recorded, and whether the screen finished. The tests follow the order a user meets
 * the screens: the launcher forwards to step one, step one saves the picked apps and opens step
 * two, and step three waits for both permissions before it ends the guide.
 */
package com.dorvevio.applock.main;

import static com.dorvevio.applock.main.MainTestApps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockNotificationActivity;
import com.dorvevio.applock.features.applock.activity.DefaultToSelectActivity;
import com.dorvevio.applock.features.applock.activity.GuideSetupPasswordActivity;
import com.dorvevio.applock.features.applock.view.AppLockPatternTotalView;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** First run: the launcher routes to step 1, step 1 picks the apps, step 3 asks for the permissions. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void setUp() {
        // Runs AsyncTask bodies inline on the calling thread, so any app list loaded in the
        // background is already filled in when the assertions read it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // False puts the launcher on the fresh-install path that the first test expects;
        // MainScreenTest sets it to true for the opposite path.
        LockerApplication.initialized = false;
    }

    /**
     * setup() only takes the activity through create, start and resume; the idle that follows also
     * runs work posted to the main looper, such as filling the list, before the caller reads any
     * views.
     */
    private DefaultToSelectActivity stepOne() {
        DefaultToSelectActivity activity = Robolectric.buildActivity(DefaultToSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void freshInstallLauncherOpensStepOne() {
        // The guide is not marked done here, so the launcher only forwards to step one and
        // finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DefaultToSelectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void stepOneStoresTheTwoPickedAppsAsTheLockedListAndOpensStepTwo() {
        // installThree gives Alpha, beta and Gamma, so rows 0 and 2 are Alpha and Gamma, and the
        // button counts the two picked rows.
        MainTestApps.installThree();
        DefaultToSelectActivity activity = stepOne();
        ListView list = activity.findViewById(R.id.lv_select);
        Button lock = activity.findViewById(R.id.btn_down);
        // every launcher app but this one, by letter
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, 0);
        tapRow(list, 2);
        assertEquals("Lock ( 2 ) ", lock.getText().toString());

        lock.performClick();

        // The picked packages are stored in list order, each one closed by a semicolon, with a
        // leading semicolon before the first.
        assertEquals(";com.a.alpha;com.c.gamma;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));
        assertEquals(GuideSetupPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepOneWithNothingPickedWarnsAndKeepsTheLockedList() {
        MainTestApps.installThree();
        // A locked list saved in advance; the test expects this exact value to still be there
        // after the refused click.
        PrefsUtils.putString(PrefKeys.LOCKED_APPS, ";com.b.beta;");
        DefaultToSelectActivity activity = stepOne();

        activity.findViewById(R.id.btn_down).performClick();

        // With nothing picked, the click only shows a toast: the stored list stays unchanged and
        // no activity is started.
        assertEquals("Select at least one app", ShadowToast.getTextOfLatestToast());
        assertEquals(";com.b.beta;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stepOnePreselectsTheInstalledRecommendedApps() {
        // Three launcher apps are installed but only two rows appear, and both start picked, so
        // the button reads 2; tapping row 1 unpicks it and the count drops to 1.
        MainTestApps.install("com.a.alpha", "Alpha");
        // a styled label, as a launcher app's label resource may be
        MainTestApps.install("com.whatsapp", new SpannedString("WhatsApp"));
        MainTestApps.install("com.android.mms", "Messages");
        DefaultToSelectActivity activity = stepOne();
        ListView list = activity.findViewById(R.id.lv_select);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lock ( 2 ) ", ((Button) activity.findViewById(R.id.btn_down)).getText().toString());
        tapRow(list, 1);
        assertEquals("Lock ( 1 ) ", ((Button) activity.findViewById(R.id.btn_down)).getText().toString());
    }

    @Test
    public void backInStepOneAsksBeforeQuittingTheSetUp() {
        DefaultToSelectActivity activity = stepOne();
        // onKeyDown is called directly, so the activity's own back handling runs and opens the
        // confirm dialog without the system's default back behaviour.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("The set-up is not finished. Quit the set-up?",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        // The positive button means stay: it closes the dialog and leaves step one running, while
        // the negative button on a second back press is the one that quits.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertTrue(!activity.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepThreeShowsOnlyTheMissingPermissionsAndEndsTheGuideOnceGranted() {
        // Both permissions start denied, so both rows are shown and the usage row opens the system
        // usage-access settings.
        MainTestApps.grant(false, false);
        ActivityController<AppLockNotificationActivity> controller =
                Robolectric.buildActivity(AppLockNotificationActivity.class).setup();
        AppLockNotificationActivity activity = controller.get();
        activity.findViewById(R.id.rel_set_notification).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        MainTestApps.grant(true, false);
        // The rows are checked again on resume, so a pause and resume after the grant is what
        // hides the usage row and leaves only the window row.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.rel_set_notification).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_set_window).getVisibility());

        MainTestApps.grant(true, true);
        // Clears the record of services started so far, so the service read below is the one
        // started when the guide ends, not one started at launch.
        shadowOf(activity.getApplication()).clearStartedServices();
        controller.pause().resume();
        // The end of the guide runs after a delay, so the looper is advanced 300 ms before the
        // results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(PrefsUtils.getBoolean(PrefKeys.LOCK_INITIALIZED, false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Ending the guide stops the notice service and starts the lock service.
        assertEquals(AppLockNoticeService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppLockService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepTwoWithNothingMissingEndsTheGuideOnTheMainScreen() {
        MainTestApps.grant(true, true);
        GuideSetupPasswordActivity activity = Robolectric.buildActivity(GuideSetupPasswordActivity.class).setup().get();
        ((AppLockPatternTotalView) activity.findViewById(R.id.patternTotalView)).listener.onPasswordSet("secret");
        // With both permissions already granted, setting the password marks the guide done and
        // goes straight to the main screen, skipping step three.
        assertTrue(PrefsUtils.getBoolean(PrefKeys.GUIDE_DONE, false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
