/*
 * Robolectric tests of the intruder-photo feature. Wrong PINs on the overlay lock screen or on the
 * in-app password check take a front-camera picture. That picture is saved as an IntruderModel
 * with a photo file, then shown by the break-in alert, the settings screen, the date-grouped list
 * and the swipeable viewer. Each test stores prefs, then either drives AppLockService through the
 * base class helpers or builds the activities directly, and waits for the background save with
 * awaitIntruders. freshIntruderStore clears the IntruderManager singleton and the theme caches,
 * and the JpegCamera shadow hands back real JPEG bytes so saved photo files are never empty.
 */
package com.dorvevio.applock.intruder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.view.ApplockRootView;
import com.dorvevio.applock.features.intruder.IntruderDetailActivity;
import com.dorvevio.applock.features.intruder.IntruderListActivity;
import com.dorvevio.applock.features.intruder.IntruderMainActivity;
import com.dorvevio.applock.features.intruder.IntruderShowActivity;
import com.dorvevio.applock.features.intruder.model.IntruderManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.features.intruder.view.AppCameraPreview;
import com.dorvevio.applock.lockcore.LockCoreTestBase;
import com.dorvevio.applock.lockscreen.LockOverlayManager;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.storage.cache.FileCache;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntruderTest.JpegCamera.class)
public class IntruderTest extends LockCoreTestBase {

    /** Robolectric's camera shadow, except that its picture is a real JPEG (its own has no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands behind; it is passed back to the picture callback as its
         * camera argument.
         */
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is invoked, and synchronously on the calling thread; the
            // shutter and raw callbacks are never called.
            jpeg.onPictureTaken(jpeg(Color.RED), real);
        }
    }

    @Before
    public void freshIntruderStore() throws Exception {
        // process-wide singletons and caches outlive one test's files dir
        setStatic(IntruderManager.class, "instance", null);
        // A FileCache built on this test's Application replaces the static one, which would
        // otherwise still belong to an earlier test's Application.
        setStatic(ThemeFileManager.class, "cache", new FileCache(app, "theme"));
        setStatic(ThemeResourceUtils.class, "cache", null);
        // A static field, reset for the same reason as the singletons above.
        PrefKeys.currentPackageName = null;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing; without a CameraInfo the shadow has no front
        // camera to report.
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void twoWrongPinsOverALockedAppSaveOnePhotoAndTheRightPinOpensTheBreakInAlert() throws Exception {
        // setUpPinLock turns photos off, so the next line has to come after it to switch them back
        // on.
        setUpPinLock("1234", ";com.a;");
        PrefsUtils.putBoolean(PrefKeys.TAKE_PHOTO_ENABLED, true);
        // A photo is due on the second wrong entry.
        PrefsUtils.putInt(PrefKeys.WRONG_PASSWORD_TIMES, 2);
        startLockService();
        bringToFront("com.a");
        View lock = window(ApplockRootView.class);
        // Robolectric never creates the preview's surface, so its surface callbacks are fired by
        // hand before any wrong entry.
        createSurface(window(AppCameraPreview.class));

        enterPin(lock, "1111");
        // One wrong entry is below the threshold of 2, so nothing is saved yet.
        assertEquals(0, IntruderManager.getInstance().getIntruders().size());
        enterPin(lock, "2222");
        // The photo is saved on a background thread, so this polls instead of reading the list
        // once.
        List<IntruderModel> saved = awaitIntruders(1);
        assertEquals(1, saved.size());
        assertEquals("com.a", saved.get(0).intrudePackageName);
        // A non-empty file shows that JpegCamera's bytes reached disk.
        assertTrue(new File(saved.get(0).photoFilePath).length() > 0);
        assertEquals(1, PrefsUtils.getInt(PrefKeys.BREAK_IN_COUNT, 0));
        enterPin(lock, "3333");   // only the set number of wrong entries takes a photo
        // There is nothing to wait for here; the fixed sleep gives a late, unwanted save time to
        // show up on the next check.
        Thread.sleep(300);
        assertEquals(1, IntruderManager.getInstance().getIntruders().size());

        // The right PIN hides the lock screen, and its camera preview window goes with it.
        enterPin(lock, "1234");
        assertNull(window(AppCameraPreview.class));
        // Showing and hiding again without idling races any work still posted to the main thread;
        // the next check proves the preview is not added back.
        LockOverlayManager.getInstance().show("com.a");   // shown and left again before the main thread runs on
        LockOverlayManager.getInstance().hide();
        idle(10);
        assertNull(window(AppCameraPreview.class));
        Intent alert;
        // Other activities may have been started earlier in the test, so intents are skipped until
        // the IntruderShowActivity one is found.
        do {
            alert = shadowOf(app).getNextStartedActivity();
        } while (alert != null && !IntruderShowActivity.class.getName().equals(alert.getComponent().getClassName()));
        assertNotNull(alert);
        // Starting the alert clears the pending flag.
        assertFalse(PrefsUtils.getBoolean(PrefKeys.intruderPendingKey, false));
        IntruderShowActivity show = Robolectric.buildActivity(IntruderShowActivity.class, alert).setup().get();
        // found_break_in is a format string, filled here with the count of one photo.
        assertEquals(String.format(app.getString(R.string.found_break_in), "1"), textOf(show.getWindow().getDecorView(), R.id.tv_see_phone));
        assertEquals(View.VISIBLE, show.findViewById(R.id.one_intruder_view).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.two_intruder_view).getVisibility());
    }

    @Test
    public void withPhotosOffWrongPinsOpenNoCameraAndSaveNothing() throws Exception {
        setUpPinLock("1234", ";com.a;");
        // The threshold is 1, but TAKE_PHOTO_ENABLED stays false from setUpPinLock.
        PrefsUtils.putInt(PrefKeys.WRONG_PASSWORD_TIMES, 1);
        startLockService();
        bringToFront("com.a");
        // With photos off, no preview window is added over the locked app.
        assertNull(window(AppCameraPreview.class));
        enterPin(window(ApplockRootView.class), "1111");
        Thread.sleep(300);
        assertEquals(0, IntruderManager.getInstance().getIntruders().size());
    }

    @Test
    public void inAppCheckTakesThePhotoOnTheSetWrongEntryAndCountsItOnce() throws Exception {
        setUpPinLock("1234", ";com.a;");
        PrefsUtils.putBoolean(PrefKeys.PASSWORD_SET, true);
        PrefsUtils.putBoolean(PrefKeys.TAKE_PHOTO_ENABLED, true);
        PrefsUtils.putInt(PrefKeys.WRONG_PASSWORD_TIMES, 2);
        // With initialized false, opening IntruderMainActivity first starts the password check in
        // validate mode, as the following assertions show.
        LockerApplication.initialized = false;
        Activity settings = Robolectric.buildActivity(IntruderMainActivity.class).setup().get();
        Intent check = shadowOf(settings).getNextStartedActivity();   // the app's screens ask first
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getBooleanExtra("PASSWORD_VALIDATEMODE", false));
        Activity activity = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, check).setup().get();
        View root = activity.getWindow().getDecorView();
        // The check screen carries its own AppCameraPreview inside the activity's decor view
        // rather than in an overlay window.
        createSurface(find(root, AppCameraPreview.class));

        enterPin(root, "1111");
        enterPin(root, "2222");
        List<IntruderModel> saved = awaitIntruders(1);
        // A capture from the in-app check is recorded under the app's own package.
        assertEquals(app.getPackageName(), saved.get(0).intrudePackageName);
        assertEquals(1, PrefsUtils.getInt(PrefKeys.KEY_INTRUDER_COUNT, 0));
        // No alert is started on this path, so the pending flag stays set.
        assertTrue(PrefsUtils.getBoolean(PrefKeys.intruderPendingKey, false));
    }

    @Test
    public void settingsScreenTogglesPhotosStepsAttemptsWithinOneToFiveAndClearsAll() throws Exception {
        // Four records, at 10:00 through 10:03, each with its own photo file.
        for (int i = 0; i < 4; i++) {
            seed("2026/12/15", "10:0" + i, "com.a");
        }
        // This path matches the one seed builds for the 10:03 record, so the newest photo is
        // replaced by a 64x36 image.
        try (FileOutputStream out = new FileOutputStream(ThemeFileManager.getThemeDir() + "/img_202612151003.jpg")) {
            out.write(jpeg(Color.BLUE, 64, 36));   // the newest is a wide 16:9 capture
        }
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_intruder).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        IntruderMainActivity main = Robolectric.buildActivity(IntruderMainActivity.class, open).setup().get();
        View root = main.getWindow().getDecorView();
        // The newest record fills the single large slot.
        assertEquals("10:03", textOf(main.findViewById(R.id.one_intruder_view), R.id.tv_time));
        assertNotNull(((ImageView) main.findViewById(R.id.one_intruder_view).findViewById(R.id.img_intruder)).getDrawable());
        // With four records, the third slot and the more button are both shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.three_intruder_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_more).getVisibility());

        main.findViewById(R.id.switch_take_photo).performClick();
        // The toggle is read back with getBoolean2 under cameraEnabledKey, not under
        // TAKE_PHOTO_ENABLED.
        assertFalse(PrefsUtils.getBoolean2(PrefKeys.cameraEnabledKey, true));
        assertEquals(app.getString(R.string.take_photo_off), textOf(root, R.id.tv_take_photo));

        main.findViewById(R.id.btn_add).performClick();
        // Two taps reach 5, the upper end of the 1 to 5 range, after which the add button is
        // disabled.
        main.findViewById(R.id.btn_add).performClick();
        assertEquals(5, PrefsUtils.getInt2(PrefKeys.KEY_INTRUDER_ATTEMPTS, 0));
        assertFalse(main.findViewById(R.id.btn_add).isEnabled());
        assertEquals("5", textOf(root, R.id.tv_set_time));

        // The list is kept from before the clear so that its photo files can be checked
        // afterwards.
        List<IntruderModel> before = IntruderManager.getInstance().getIntruders();
        main.findViewById(R.id.img_clean).performClick();
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.confirm));
        assertEquals(0, IntruderManager.getInstance().getIntruders().size());
        // Clearing deletes the photo files as well as the records.
        assertFalse(new File(before.get(0).photoFilePath).exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_intruder_layout).getVisibility());
        // With nothing left, cleaning shows a toast instead of the confirm dialog.
        main.findViewById(R.id.img_clean).performClick();
        assertEquals(app.getString(R.string.no_intruder_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listGroupsByDateAndTheViewerDeletesTheShownPhoto() throws Exception {
        // Three records over two days: one on the earlier day and two on the later one.
        seed("2026/12/14", "09:00", "com.a");
        seed("2026/12/15", "10:00", "com.b");
        seed("2026/12/15", "11:00", "com.a");
        Activity list = Robolectric.buildActivity(IntruderListActivity.class).setup().get();
        // The list is filled after a short real wait plus a main-looper idle, which runs whatever
        // result was posted back.
        Thread.sleep(100);
        idle(10);
        ListView listView = list.findViewById(R.id.listview);
        // One row per day.
        assertEquals(2, listView.getAdapter().getCount());
        // Row 1 is the earlier day, so the newest day comes first.
        View day14 = listView.getChildAt(1);
        assertEquals("2026/12/14", ((TextView) day14.findViewById(R.id.btn_date)).getText().toString());
        View cell = ((GridView) day14.findViewById(R.id.grid_view)).getChildAt(0);
        // A non-zero width shows the grid cells were laid out.
        assertTrue(cell.getWidth() > 0);   // three to a row, as wide as the adapter sizes them
        cell.findViewById(R.id.img_intruder).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The index counts over the manager's list, newest first (11:00, 10:00, 09:00), so the
        // single earlier-day photo is 2.
        assertEquals(2, open.getIntExtra("index", -1));

        ActivityController<IntruderDetailActivity> controller = Robolectric.buildActivity(IntruderDetailActivity.class, open).setup();
        // After the activity is recreated, the pager must still open on item 2.
        controller.recreate();   // as after a rotation: the pager's pages are made again by the system
        IntruderDetailActivity detail = controller.get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        String shown = IntruderManager.getInstance().getIntruders().get(2).photoFilePath;
        detail.findViewById(R.id.img_delete).performClick();
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.confirm));
        idle(10);
        assertFalse(new File(shown).exists());
        // Deleting item 2 leaves two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // A new IntruderManager reads the stored list rather than the singleton's memory.
        assertEquals(2, new IntruderManager().getIntruders().size());   // what a restart reads
        pager.setCurrentItem(0);
        detail.findViewById(R.id.img_delete).performClick();
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.confirm));
        idle(10);
        assertEquals(1, pager.getAdapter().getCount());
        // Every attached page is checked, because a page kept from before the delete would still
        // show 11:00.
        for (View page : pages(pager)) {   // the deleted 11:00 photo has left the pager
            assertEquals("10:00", textOf(page, R.id.tv_time));
        }
        detail.findViewById(R.id.img_delete).performClick();
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.confirm));
        // Deleting the last photo empties the store and finishes the viewer.
        assertEquals(0, IntruderManager.getInstance().getIntruders().size());
        assertTrue(detail.isFinishing());
    }

    private static byte[] jpeg(int color) {
        // Defaults to 64x48, a 4:3 frame.
        return jpeg(color, 64, 48);
    }

    private static byte[] jpeg(int color, int width, int height) {
        // A solid-colour bitmap compressed as JPEG at quality 90, so the bytes are a decodable
        // image.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void seed(String date, String time, String pkg) throws Exception {
        IntruderModel m = new IntruderModel();
        m.intruderLongTime = date;
        m.intruderShortTime = time;
        m.intrudePackageName = pkg;
        // The name is img_ followed by the digits of the date and time; the same date and time
        // therefore always give the same file, and a later write can replace a seeded photo.
        m.photoFilePath = ThemeFileManager.getThemeDir() + "/img_" + date.replace("/", "") + time.replace(":", "") + ".jpg";
        try (FileOutputStream out = new FileOutputStream(m.photoFilePath)) {
            out.write(jpeg(Color.BLUE));
        }
        // Added through the singleton, as the screens read it.
        IntruderManager.getInstance().addIntruder(m);
    }

    /** The photo is saved on a background thread; waits until the list is stored too (what a restart reads). */
    private List<IntruderModel> awaitIntruders(int n) throws InterruptedException {
        // Up to 100 polls of 50 ms, about five seconds in all. A fresh manager reads only what was
        // stored, so the wait ends once the list is persisted. If fewer than n records ever
        // arrive, the current list is returned anyway and the caller's assertions fail.
        for (int i = 0; i < 100 && new IntruderManager().getIntruders().size() < n; i++) {
            Thread.sleep(50);
        }
        return IntruderManager.getInstance().getIntruders();
    }

    /** The platform's part: the window gives the surface view its surface. */
    private static void createSurface(View surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
        // The callbacks are copied first, since a callback may register or remove callbacks while
        // the loop is running.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
            // Reports format 0 and a 1x1 size straight after creation.
            cb.surfaceChanged(holder, 0, 1, 1);
        }
    }

    private View window(Class<?> type) {
        // Searches each overlay window in order and returns the first view of the type found, or
        // null if none has one.
        for (View v : windows()) {
            View found = find(v, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first match, including v itself.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the pages currently attached to the pager, which can be fewer than the adapter's count.
     */
    private static List<View> pages(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        return pages;
    }

    private static void clickText(Dialog dialog, String text) {
        View v = findText(dialog.getWindow().getDecorView(), text);
        // The text doubles as the failure message when no button shows it.
        assertNotNull(text, v);
        v.performClick();
    }

    private static View findText(View v, String text) {
        // contentEquals compares against the CharSequence directly, even if getText returns
        // spanned text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible lets private static fields be overwritten; null is passed as the target
        // because the field is static.
        f.setAccessible(true);
        f.set(null, value);
    }
}
