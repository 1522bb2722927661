/*
 * Checks the main screen once the guide is complete. setUp puts the app in that state: the guide
 * is done, a password is set, three launcher apps are installed and both permissions are granted.
 * Each test then changes only the part it needs. The tests read rows through the list adapters and
 * tap them through MainTestApps.tapRow. They check what each tap writes under
 * PrefKeys.LOCKED_PACKAGES, the broadcasts it sends, and the screens or dialogs it opens.
 */
package com.dorvevio.applock.main;

import static com.dorvevio.applock.main.MainTestApps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockSetUpActivity;
import com.dorvevio.applock.features.applock.activity.GuideSetupPasswordActivity;
import com.dorvevio.applock.features.intruder.IntruderMainActivity;
import com.dorvevio.applock.features.picturehide.PrivateAlbumActivity;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.mainlock.fragments.AppSelectFragment;
import com.dorvevio.applock.model.AppInfo;
import com.dorvevio.applock.ui.dialog.Step3Dialog;
import com.dorvevio.applock.utils.PrefsUtils;
import com.google.android.material.tabs.TabLayout;
import com.privacy.applock.plus.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main screen once the guide is done: its tabs, its title bar, the apps tab and its search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Together with the guide and password flags below, this keeps MainActivity on the main
        // screen instead of forwarding to the guide.
        LockerApplication.initialized = true;
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        PrefsUtils.putBoolean(PrefKeys.PASSWORD_SET, true);
        MainTestApps.installThree();
        // Both permissions are granted so that no Step3Dialog appears at start; only the
        // permission test revokes one.
        MainTestApps.grant(true, true);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Adapter items are AppInfo, so a row's label is read from the model instead of from an
     * inflated view.
     */
    private static String name(ListView list, int position) {
        return ((AppInfo) list.getAdapter().getItem(position)).getAppName();
    }

    @Test
    public void guideDoneShowsBothTabsAndTheTitleBarOpensTheOtherScreens() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Apps", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.findViewById(R.id.lv_locked).isShown());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.tv_album).performClick();
        // The album and intruder screens are started for a result, with request codes 2 and 4,
        // while the set-up screen is started with a plain start.
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(PrivateAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(2, album.requestCode);
        activity.findViewById(R.id.tv_intruder).performClick();
        ShadowActivity.IntentForResult intruder = shadow.getNextStartedActivityForResult();
        assertEquals(IntruderMainActivity.class.getName(), intruder.intent.getComponent().getClassName());
        assertEquals(4, intruder.requestCode);
        activity.findViewById(R.id.tv_setup).performClick();
        assertEquals(AppLockSetUpActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnAppLocksOrUnlocksItWhereTheServiceReadsIt() {
        // Gamma is locked in advance, so it sorts to the top, ahead of Alpha and beta.
        PrefsUtils.putString(PrefKeys.LOCKED_APPS, ";com.c.gamma;");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_locked);
        // locked apps first, then by letter
        assertEquals("Gamma", name(list, 0));
        assertEquals("Alpha", name(list, 1));
        assertEquals("beta", name(list, 2));

        // Tapping Alpha at row 1 appends it after Gamma. Row 0 is still Gamma on the next tap,
        // because the list is not re-sorted between taps, and unlocking Gamma leaves only Alpha.
        tapRow(list, 1);
        assertEquals(";com.c.gamma;com.a.alpha;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));
        tapRow(list, 0);
        assertEquals(";com.a.alpha;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));
        // Each lock or unlock sends one SelectAppForLockDone broadcast, so two taps give exactly
        // two.
        long reloads = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "SelectAppForLockDone".equals(i.getAction())).count();
        assertEquals(2, reloads);

        // the tab's view made again on the same fragment (as when it comes back from the back stack)
        Fragment apps = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppSelectFragment).findFirst().get();
        // Detaching and then attaching the fragment destroys its view and creates it again, which
        // rebuilds the list from the stored locked packages.
        activity.getSupportFragmentManager().beginTransaction().detach(apps).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(apps).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = activity.findViewById(R.id.lv_locked);
        // The adapter count includes the list's footer views, so the expected value is the three
        // apps plus the footers; Alpha, now the only locked app, sorts first.
        assertEquals(3 + again.getFooterViewsCount(), again.getAdapter().getCount());
        assertEquals("Alpha", name(again, 0));
    }

    @Test
    public void searchFiltersByNameAndBackClearsIt() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.edt_search);
        ListView results = activity.findViewById(R.id.lis_apps);
        ListView list = activity.findViewById(R.id.lv_locked);

        // "ETA" matches only "beta", so the name filter ignores case and matches any part of the
        // name.
        search.setText("ETA");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        tapRow(results, 0);
        // Locking from the results list writes to the same stored list as the main list.
        assertEquals(";com.b.beta;", PrefsUtils.getString(PrefKeys.LOCKED_PACKAGES, ""));

        // Back clears the search and shows the main list again. That list keeps Alpha, beta, Gamma
        // order, and beta at row 1 now shows as selected.
        pressBack(activity);
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(((AppInfo) list.getAdapter().getItem(1)).isSelectState());
        // a second search is cleared by back too; back with nothing to clear leaves
        search.setText("MM");
        assertEquals(1, results.getAdapter().getCount());
        pressBack(activity);
        assertEquals("", search.getText().toString());
        assertFalse(activity.isFinishing());
        // With no search text left to clear, back goes to the default handling and finishes the
        // activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends both the down and the up event through dispatchKeyEvent, as the system does, so the
     * back handling works whichever of the two events it reacts to.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void withoutAPasswordATapOpensStepTwo() {
        // Without a password, a tap on an app does not lock it; it opens step two of the guide.
        PrefsUtils.putBoolean(PrefKeys.PASSWORD_SET, false);
        MainActivity activity = start();
        tapRow((ListView) activity.findViewById(R.id.lv_locked), 0);
        assertEquals(GuideSetupPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingPermissionIsOfferedByStep3Dialog() {
        // Usage access is denied and the window permission is granted, so the dialog is shown when
        // the screen starts.
        MainTestApps.grant(false, true);
        MainActivity activity = start();
        Step3Dialog dialog = (Step3Dialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next.getAction());
        // the tip follows over the settings screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("openUsageAccess", shadowOf(activity).getNextStartedActivity().getStringExtra("operationType"));

        // Now only the window permission is missing, so a tap brings the dialog back with the
        // window-access message, and its button opens the overlay-permission settings.
        MainTestApps.grant(true, false);
        tapRow((ListView) activity.findViewById(R.id.lv_locked), 0);
        dialog = (Step3Dialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_open_window_access),
                ((android.widget.TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
