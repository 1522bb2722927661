/*
 * Static helpers shared by the lock-input tests. They build the stored form of a password, advance
 * the main looper, synthesise finger paths over a pattern view, press keypad buttons by their
 * value and search view trees. draw and type act on laid-out views located with find. type ends
 * with an idle so the pad's reset has run before the next entry.
 */
package com.dorvevio.applock.lockinput;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevio.applock.LockerKeyStore;
import com.dorvevio.applock.features.applock.view.AppLockCustomButton;
import com.dorvevio.applock.features.applock.view.AppLockNumberButton;
import com.dorvevio.applock.features.applock.view.AppLockPatternView;
import com.dorvevio.applock.utils.DesUtils;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the lock input views the way a finger does. */
final class LockInput {

    /**
     * Cells 0, 1, 2 and 5: the top row from left to right, then down to the middle of the right
     * column.
     */
    static final String PATTERN = "0125";

    /** The stored form of a password: as every caller stores it. */
    static String encrypted(String text) {
        // Spaces and newlines are stripped from the encrypted text so the result equals what the
        // screens store, letting tests compare strings directly.
        return DesUtils.encrypt(LockerKeyStore.getApiValue("PASSWORD_KEY"), text).replace(" ", "").replace("\n", "");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags over the cells (row * 3 + column) and lifts. */
    static void draw(AppLockPatternView view, String cells) {
        // Each cell is a third of the view, and a touch lands on its centre. In a 300 by 300 view,
        // cell 5 (row 1, column 2) is hit at x 250 and y 150.
        float cw = view.getWidth() / 3f, ch = view.getHeight() / 3f;
        // All events share one timestamp: the first cell gets ACTION_DOWN and every later cell
        // gets ACTION_MOVE.
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (char c : cells.toCharArray()) {
            int cell = c - '0';
            x = cw * (cell % 3 + 0.5f);
            y = ch * (cell / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // Lifting at the last point ends the gesture, which is what makes the view judge the drawn
        // pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static AppLockPatternView patternView(Activity activity) {
        AppLockPatternView view = find(activity.getWindow().getDecorView(), AppLockPatternView.class, null);
        assertNotNull(view);
        return view;
    }

    /** Presses the digit keys of a number or custom pad, then lets the pad reset. */
    static void type(Activity activity, String digits) {
        View root = activity.getWindow().getDecorView();
        for (char c : digits.toCharArray()) {
            View key = find(root, AppLockNumberButton.class, String.valueOf(c));
            // Number pads are searched first, and custom pads only when no number button carries
            // that digit.
            if (key == null) {
                key = find(root, AppLockCustomButton.class, String.valueOf(c));
            }
            assertNotNull("key " + c, key);
            key.performClick();
        }
        // The 500 ms idle lets the pad's delayed reset or result run before the caller asserts.
        idle(500);
    }

    static <T extends View> T find(View view, Class<T> type, String value) {
        // The search is depth-first and checks each view before its children; a null value matches
        // any view of the type, and null is returned when nothing matches.
        if (type.isInstance(view) && (value == null || value.equals(valueOf(view)))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String valueOf(View view) {
        if (view instanceof AppLockNumberButton) {
            return ((AppLockNumberButton) view).getValue();
        }
        return view instanceof AppLockCustomButton ? ((AppLockCustomButton) view).getValue() : null;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private LockInput() {
    }
}
