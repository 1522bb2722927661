/*
 * Robolectric tests of the three ad managers, driven through the lock service and the theme
 * details, gift and guide screens, with the shared test base supplying lock setup and looper
 * idling. Before each test the manager singletons are cleared by reflection so no ad survives from
 * one test to the next. Assertions compare the manager's current NativeAd or interstitial by
 * identity and check exact FirebaseLogUtils log lines. The loaded and requested times in
 * PrefsUtils are moved into the past to select each age branch.
 */
package com.dorvevio.applock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dorvevio.applock.ad.manager.AppLockInterstitialAdManager;
import com.dorvevio.applock.ad.manager.AppLockWallAdManager;
import com.dorvevio.applock.ad.manager.ThemeDetailsAdManager;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockThemeDetailsActivity;
import com.dorvevio.applock.features.applock.activity.DefaultToSelectActivity;
import com.dorvevio.applock.features.applock.activity.GiftThemeDetailsActivity;
import com.dorvevio.applock.lockcore.LockCoreTestBase;
import com.dorvevio.applock.utils.PrefsUtils;
import com.facebook.ads.NativeAd;
import com.privacy.applock.plus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The lock-screen ad, the theme-details native ad and the interstitials, over the stand-in ad networks. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends LockCoreTestBase {

    /**
     * Threads alive when the test began; noLoadHoldsAThread looks only at threads started after
     * this snapshot.
     */
    private Set<Thread> earlierThreads;

    @Before
    public void resetAdManagers() throws Exception {
        earlierThreads = Thread.getAllStackTraces().keySet();
        // Each manager class must declare a static field named instance; clearing it means no
        // manager object, and no ad it holds, carries over from an earlier test.
        for (Class<?> c : new Class<?>[]{AppLockWallAdManager.class, AppLockInterstitialAdManager.class, ThemeDetailsAdManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Facebook loads run on pool threads with their own Looper; waits until they have reported. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks once before sleeping, then polls up to 1000 times with a 10 ms sleep plus
        // idle(10) each round, about ten seconds of sleep, and fails the test if done never held.
        boolean reached = done.getAsBoolean();
        for (int i = 0; i < 1000 && !reached; i++) {
            Thread.sleep(10);
            idle(10);
            reached = done.getAsBoolean();
        }
        assertTrue(reached);
    }

    private static String fbBody() {
        // null when the manager holds no native ad, so waitFor conditions can poll before the
        // first load.
        NativeAd ad = AppLockWallAdManager.instance().getNativeAd();
        return ad == null ? null : ad.getAdBodyText();
    }

    /**
     * Each Facebook load runs on a thread with its own Looper; a finished load leaves no thread behind. Threads
     * from earlier tests are not counted: their loads report to a main looper that is gone.
     */
    private boolean noLoadHoldsAThread() {
        // Any new thread with a frame in the ad.manager package counts as a load still running,
        // which makes the result false.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> !earlierThreads.contains(e.getKey()))
                .flatMap(e -> Arrays.stream(e.getValue()))
                .noneMatch(frame -> frame.getClassName().startsWith("com.dorvevio.applock.ad.manager."));
    }

    private static long minutesAgo(int minutes) {
        // minutes * 60 is int arithmetic before widening to long; 45 gives now minus 2,700,000 ms.
        return System.currentTimeMillis() - minutes * 60 * 1000L;
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseLogUtils")) {
            // The match is exact on the message text, so the case of the parameter name counts, as
            // with Value in the Admob line below.
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lockScreenShowsTheLoadedAdInPlaceOfTheIconAndReusesItNextTime() throws Exception {
        // com.a and com.b are the packages listed here; com.c, used below, is not among them.
        setUpPinLock("1234", ";com.a;com.b;");
        startLockService();
        bringToFront("com.a");
        View lock = lockScreen();
        // Polls because the Facebook load reports from its own thread; done once the lock view's
        // body text equals the loaded ad's body.
        waitFor(() -> fbBody() != null && fbBody().equals(textOf(lock, R.id.tv_ad_body)));
        NativeAd shown = AppLockWallAdManager.instance().getNativeAd();
        assertEquals(shown.getAdHeadline(), textOf(lock, R.id.tv_ad_title));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ad2vpapplockview).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.img_app_icon).getVisibility());

        // Unlocking, then switching to com.c before com.b, brings the lock screen back for a
        // locked app; the same NativeAd object must return, with a cache event logged for both
        // networks.
        enterPin(lock, "1234");
        bringToFront("com.c");
        bringToFront("com.b");
        View again = lockScreen();
        waitFor(() -> fbBody().equals(textOf(again, R.id.tv_ad_body))
                && again.findViewById(R.id.ad2vpapplockview).getVisibility() == View.VISIBLE);
        assertSame(shown, AppLockWallAdManager.instance().getNativeAd());
        assertTrue(logged("LockViewAd_FB {value=Event_Cache}"));
        assertTrue(logged("LockViewAd_Admob {Value=Event_Cache}"));
    }

    @Test
    public void lockScreenAdAgeDecidesBetweenReuseReplacementAndNewLoad() throws Exception {
        // Calls requestAd directly on the manager; app is the application from the test base.
        AppLockWallAdManager manager = AppLockWallAdManager.instance();
        manager.requestAd(app);
        // Needs both conditions: the ad reports loaded, and the manager has stored its load time.
        waitFor(() -> manager.getNativeAd().isAdLoaded() && PrefsUtils.getLong2(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, 0L) > 0);
        NativeAd first = manager.getNativeAd();

        // between 30 and 60 minutes: still shown, while a replacement loads and takes over next time
        PrefsUtils.putLong(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, minutesAgo(45));
        manager.requestAd(app);
        // Checked right after the request, before any idling: the 45-minute-old ad is still the
        // one returned.
        assertSame(first, manager.getNativeAd());
        // A stored time within the last minute shows that the replacement finished loading and
        // recorded its own time.
        waitFor(() -> PrefsUtils.getLong2(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, 0L) > minutesAgo(1));
        manager.requestAd(app);
        NativeAd replacement = manager.getNativeAd();
        assertNotSame(first, replacement);

        // over 60 minutes: a new ad is loaded
        PrefsUtils.putLong(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, minutesAgo(61));
        manager.requestAd(app);
        // Unlike the 45-minute case, the ad returned right after the request already differs, so
        // the old one is not shown in the meantime.
        assertNotSame(replacement, manager.getNativeAd());
        waitFor(() -> PrefsUtils.getLong2(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, 0L) > minutesAgo(1));
        // Ends only when no load thread from this test remains, so a later test does not see it.
        waitFor(this::noLoadHoldsAThread);
    }

    @Test
    public void themeDetailsShowItsNativeAdAndReuseItWithinTenMinutes() throws Exception {
        AppLockThemeDetailsActivity details = Robolectric.buildActivity(AppLockThemeDetailsActivity.class).setup().get();
        View card = details.findViewById(R.id.ad_theme_details);
        // The card becomes visible, and the loaded time is stored, only after the asynchronous
        // load reports.
        waitFor(() -> card.getVisibility() == View.VISIBLE
                && PrefsUtils.getLong2(PrefKeys.KEY_THEME_DETAILS_AD_LOADED_TIME, 0L) > 0);
        NativeAd loaded = ThemeDetailsAdManager.instance().getNativeAd();
        assertEquals(loaded.getAdHeadline(), textOf(card, R.id.tv_ad_title));
        assertEquals(loaded.getAdBodyText(), textOf(card, R.id.tv_ad_body));

        // the gift screen gets the same ad from the cache
        GiftThemeDetailsActivity gift = Robolectric.buildActivity(GiftThemeDetailsActivity.class).setup().get();
        // No waitFor here: the gift screen must take the cached ad without a new load.
        idle(10);
        assertSame(loaded, ThemeDetailsAdManager.instance().getNativeAd());
        assertEquals(loaded.getAdHeadline(), textOf(gift.findViewById(R.id.ad_theme_details), R.id.tv_ad_title));

        // an old ad is not reused, but a request within 2 minutes of the last one is not repeated
        PrefsUtils.putLong(PrefKeys.KEY_THEME_DETAILS_AD_LOADED_TIME, minutesAgo(11));
        // The request time was set by the first load only moments ago, so the 2-minute guard holds
        // and the same ad is kept.
        Robolectric.buildActivity(AppLockThemeDetailsActivity.class).setup();
        assertSame(loaded, ThemeDetailsAdManager.instance().getNativeAd());
        // Three minutes is past that guard, so the next screen's request replaces the ad.
        PrefsUtils.putLong(PrefKeys.KEY_THEME_DETAILS_AD_REQUEST_TIME, minutesAgo(3));
        Robolectric.buildActivity(AppLockThemeDetailsActivity.class).setup();
        assertNotSame(loaded, ThemeDetailsAdManager.instance().getNativeAd());
        waitFor(() -> PrefsUtils.getLong2(PrefKeys.KEY_THEME_DETAILS_AD_LOADED_TIME, 0L) > minutesAgo(1));
        waitFor(this::noLoadHoldsAThread);
    }

    @Test
    public void themeDetailsShowsTheLoadedInterstitialAfterItsButtonAndOnBack() throws Exception {
        AppLockThemeDetailsActivity details = Robolectric.buildActivity(AppLockThemeDetailsActivity.class).setup().get();
        // The first click only loads: both networks log onAdLoaded, but no show is logged.
        details.findViewById(R.id.btn_down_or_use).performClick();
        idle(10);
        assertTrue(logged("FBinterstitialAd {state=onAdLoaded}"));
        assertTrue(logged("AdmobInterstitialAd {state=onAdLoaded}"));
        assertFalse(logged("FbInterstitialAd {state=show}"));

        com.facebook.ads.InterstitialAd first = AppLockInterstitialAdManager.instance().getInterstitialAd();
        // The second click shows the loaded Facebook interstitial, and the manager then holds a
        // different interstitial object.
        details.findViewById(R.id.btn_down_or_use).performClick();
        idle(10);
        assertTrue(logged("FbInterstitialAd {state=show}"));
        assertNotSame(first, AppLockInterstitialAdManager.instance().getInterstitialAd());

        // Cleared so the next show check can only match a show caused by onBackPressed.
        ShadowLog.clear();
        details.onBackPressed();
        idle(10);
        assertTrue(logged("FbInterstitialAd {state=show}"));
        // A replacement has already loaded within idle(10) after the show on back press.
        assertTrue(AppLockInterstitialAdManager.instance().getInterstitialAd().isAdLoaded());
    }

    @Test
    public void quittingTheUnfinishedGuideShowsAnInterstitialLoadedEarlier() throws Exception {
        DefaultToSelectActivity stepOne = Robolectric.buildActivity(DefaultToSelectActivity.class).setup().get();
        // Pressing back on the first guide step with nothing loaded shows no interstitial; this
        // event name ends in D, unlike the theme-details one.
        stepOne.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(logged("FbInterstitialAdD {state=show}"));

        // Requests directly, with no idle before the next back press, so the test relies on the
        // request having a loaded ad by then.
        AppLockInterstitialAdManager.instance().requestInterstitialAd(app);
        stepOne.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The show comes with a dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged("FbInterstitialAdD {state=show}"));
        // After this show the manager's interstitial reports not loaded, unlike the theme-details
        // case, where a new one loads.
        assertFalse(AppLockInterstitialAdManager.instance().getInterstitialAd().isAdLoaded());
    }
}
