/*
 * Robolectric tests for the keypad options read from preferences, for how the pin pad and its dots
 * are built and drawn, and for screens asked to show a theme they cannot load. Pads are opened
 * through the app's launch path. Drawing is checked by handing views a Canvas subclass that counts
 * or records the calls of interest instead of reading pixels.
 */
package com.dorvevio.applock.lockinput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.GiftThemeToDIYPasswordActivity;
import com.dorvevio.applock.features.applock.view.AppLockNumberButton;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberViewInfo;
import com.dorvevio.applock.features.applock.view.AppLockNumberButtonView;
import com.dorvevio.applock.features.applock.view.AppLockNumberIndicator;
import com.dorvevio.applock.features.applock.view.AppLockPatternView;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.dorvevio.applock.lockinput.LockInput.encrypted;
import static com.dorvevio.applock.lockinput.LockInput.find;
import static com.dorvevio.applock.lockinput.LockInput.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keypad options the settings write, and the screens' rules for unknown themes. */
@RunWith(RobolectricTestRunner.class)
public class LockInputRulesTest {

    private static AppLockPasswordDetailsActivity details(int style, boolean validate, int themeId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockPasswordDetailsActivity.launch(caller, style, validate, 1, themeId, false, false, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, intent).setup().get();
    }

    /**
     * Each key's place is packed as left × 10000 + top, for example left 120 and top 45 give
     * 1200045; this stays unique while top is under 10000. The list follows digits 1 to 0, so any
     * reshuffle changes it.
     */
    private static List<Integer> keyPlaces(Activity pad) {
        List<Integer> places = new ArrayList<>();
        for (char c : "1234567890".toCharArray()) {
            View key = find(pad.getWindow().getDecorView(), AppLockNumberButton.class, String.valueOf(c));
            places.add(key.getLeft() * 10000 + key.getTop());
        }
        return places;
    }

    /** Counts the lines a pattern view draws while a finger joins cells 0 and 1. */
    private static int linesDrawn(Activity context) {
        AppLockPatternView view = new AppLockPatternView(context);
        // A 300 by 300 layout gives 100 pixel cells, so (50, 50) is the centre of cell 0 and (150,
        // 50) the centre of cell 1.
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 50, 0));
        // A one-element array lets the anonymous Canvas count drawPath calls.
        final int[] paths = {0};
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths[0]++;
            }
        });
        return paths[0];
    }

    @Test
    public void keypadOptionsFromTheSettingsReachThePads() {
        // The baseline key places come from a pad built with default preferences.
        List<Integer> ordered = keyPlaces(details(0, false, 0));
        // Both options are written before the second pad is built.
        PrefsUtils.putBoolean("ClickPasswordVibrate", true);
        PrefsUtils.putBoolean(PrefKeys.RANDOM_KEYBOARD, true);
        AppLockPasswordDetailsActivity pad = details(0, false, 0);
        assertNotEquals("random keyboard moves the keys", ordered, keyPlaces(pad));
        assertTrue("vibrate on press", find(pad.getWindow().getDecorView(), AppLockNumberButtonView.class, null)
                .isTactileFeedbackEnabled());

        // Joining two cells draws exactly one path, and none once SHOW_LINE is false; each call
        // builds a fresh view.
        assertEquals(1, linesDrawn(pad));
        PrefsUtils.putBoolean(PrefKeys.SHOW_LINE, false);
        assertEquals(0, linesDrawn(pad));
    }

    @Test
    public void aPinPadSetAgainHoldsOneKeypadAndDrawsItsDotsInsideTheirCells() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockNumberViewInfo info = ThemeManager.getInstance().getNumTheme(0).numberInfo;
        AppLockNumberButtonView pad = new AppLockNumberButtonView(context);
        pad.setInfo(info, info.selectBgColor);
        // The first child holds the keys; calling setInfo a second time must leave its child count
        // unchanged instead of adding a second keypad.
        int keys = ((ViewGroup) pad.getChildAt(0)).getChildCount();
        pad.setInfo(info, info.selectBgColor);
        assertEquals(keys, ((ViewGroup) pad.getChildAt(0)).getChildCount());

        // a default dot in a cell wider than it is tall
        AppLockNumberIndicator dot = new AppLockNumberIndicator(context);
        // A 100 by 40 cell: the dot must be centred vertically at 40 / 2 = 20 within half a pixel,
        // and the Canvas records the last circle's centre.
        dot.layout(0, 0, 100, 40);
        float[] centreY = {-1};
        dot.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                centreY[0] = cy;
            }
        });
        assertEquals(20f, centreY[0], 0.5f);
    }

    @Test
    public void aThemeThatIsNotThereClosesTheScreenInsteadOfCrashing() {
        // Style and theme pairs for themes the screens cannot load: in both set and check mode the
        // screen must finish instead of crashing.
        int[][] styleAndTheme = {{1, 0}, {0, 3}, {2, 0}};
        for (int[] pair : styleAndTheme) {
            assertTrue(details(pair[0], false, pair[1]).isFinishing());
            assertTrue(details(pair[0], true, pair[1]).isFinishing());
        }
    }

    @Test
    public void giftThemePinIsCheckedWhateverTheCurrentLockType() {
        PrefsUtils.putString(PrefKeys.PASSWORD, encrypted("2580"));
        // The stored lock uses theme 4 while the gift screen is opened for theme 9; the typed PIN
        // is still checked against the stored password.
        PrefsUtils.putInt(PrefKeys.THEME_ID, 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftThemeToDIYPasswordActivity.class)
                .putExtra("themeId", 9);
        GiftThemeToDIYPasswordActivity gift = Robolectric.buildActivity(GiftThemeToDIYPasswordActivity.class, intent).setup().get();
        // A wrong PIN keeps the screen open with RESULT_CANCELED, and the right one finishes it
        // with RESULT_OK.
        type(gift, "2581");
        assertFalse(gift.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gift).getResultCode());
        type(gift, "2580");
        assertTrue(gift.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
    }
}
