/*
 * Base class for the theme tests. Before each test it drops the ThemeManager singleton and the
 * static caches of ThemeResourceUtils and CacheManager, starts a ThemeServer over the stubs themes
 * folder on a free port, and points NumThemeParser at it through a system property; after each
 * test it stops the server and clears the property. It also provides helpers to start activities,
 * follow started intents, switch the network, find views, and pump the main looper while HTTP work
 * completes.
 */
package com.dorvevio.applock.themes;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorvevio.applock.common.CacheManager;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.NumThemeParser;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.privacy.applock.plus.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the theme server stand-in and clears the theme singletons a test's Application outlives. */
abstract class ThemesTestBase {
    Application app;
    ThemeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ThemeManager.clearInstance();
        // The fields are cleared by reflection using their names, so renaming either field makes
        // every test fail with NoSuchFieldException.
        clearStatic(ThemeResourceUtils.class, "cache");
        clearStatic(CacheManager.class, "instance");
        // Port 0 picks a free port, and baseUrl reports the one actually used.
        server = ThemeServer.start(0, new File("stubs/themeserver/themes"));
        System.setProperty(NumThemeParser.THEME_SERVER, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(NumThemeParser.THEME_SERVER);
    }

    static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // setAccessible lets this reach private fields, and the null receiver restricts it to
        // static ones.
        f.setAccessible(true);
        f.set(null, null);
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Reports a connected or disconnected Wi-Fi network as the active one. This method sends
        // no broadcast itself, so tests that need the app to notice the change send
        // CONNECTIVITY_ACTION separately.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on the main thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 s of wall time. Each round advances the looper 20 ms and sleeps 20 ms
        // so background threads get real time. A final idle runs whatever is already due, and a
        // timeout fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the HTTP client and the main looper run for a while. */
    static void settle(long ms) throws InterruptedException {
        // The same loop without a condition, for checks that something stayed unchanged.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity is fully
        // shown when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        // Each call takes the intent off the shadow's queue, so calling again returns the next
        // started intent, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String buttonText(Activity details) {
        return ((TextView) details.findViewById(R.id.tv_down_or_use)).getText().toString();
    }

    /** All views of a type under a view, depth first. */
    static <T extends View> java.util.List<T> views(View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // Includes the root itself and visits children in order, which gives the depth-first order
        // that the tests' index-based picks rely on.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
