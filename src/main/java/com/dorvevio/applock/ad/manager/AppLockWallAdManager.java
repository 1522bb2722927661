/*
 * Loads native ads for the lock screen from AdMob and Facebook. When an ad is ready it posts an
 * AdEvent with type 1 and a per-network tag through AdEventPublisher. requestAd runs both paths.
 * Each path reuses its cached ad when the load time saved in preferences is inside a cache window
 * and the ad has not been clicked or opened; otherwise it starts a new load. On the Facebook side
 * a second "assist" ad can load in the background while the current one stays shown, and it is
 * swapped in on the next request. All of this state lives in fields of the singleton, which loader
 * threads and listeners write.
 */
package com.dorvevio.applock.ad.manager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.AdEventPublisher;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class AppLockWallAdManager {
    private static AppLockWallAdManager instance;

    NativeAd assistNativeAd;
    NativeAd nativeAd;
    private final String LockViewAd_FB = "LockViewAd_FB";
    private final String AssistNewAD_Fb = "AssistNewAD_Fb";
    /**
     * Set on a click so the next request loads a new ad instead of reusing a clicked one; cleared
     * when a Facebook ad loads.
     */
    boolean isNeedRelpadAd = false;
    /**
     * True once the assist ad has loaded; requestFBAd then moves it into nativeAd and clears the
     * flag.
     */
    boolean isHasNewAssAd = false;
    /**
     * Start time of the main Facebook load in milliseconds, used to log how long the load took.
     */
    long longStartRqueFb = 0;

    public AppLockWallAdManager() {
    }

    public static AppLockWallAdManager instance() {
        if (instance == null) {
            synchronized (AppLockWallAdManager.class) {
                if (instance == null) {
                    instance = new AppLockWallAdManager();
                }
            }
        }
        return instance;
    }

    private String LockViewAd_Admob = "LockViewAd_Admob";

    private UnifiedNativeAd admobNativeAd;
    /**
     * Set when the AdMob ad is opened, which blocks cache reuse until a new ad loads and clears
     * it.
     */
    private boolean isAdmobNeedRelpad;
    /**
     * adLoader and builder are only checked for non-null by the cache test; a new pair is built
     * for each real request.
     */
    private AdLoader adLoader;
    private AdLoader.Builder builder;


    public UnifiedNativeAd getAdmobBarView() {
        return admobNativeAd;
    }


    public NativeAd getNativeAd() {
        return nativeAd;
    }

    private static final int CACHESZIE = 4;
    private static final int CACHESZIELIST = 10;

    /**
     * Reuses the held Facebook ad: its listener is replaced by one that reacts only to clicks, and
     * the ready event is posted again so the lock view can show it. A click marks the ad for
     * replacement and starts an assist load, so a fresh ad is waiting for the next request. Both
     * callers check first that nativeAd is not null.
     */
    private void reloadAdFromAdManager(final Context context) {
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                isNeedRelpadAd = true;
                FirebaseLogUtils.logEvent2("AppLockViewClick_悬浮窗点击广告");
                initAssistAd(context,"YOUR_FB_LOCK_VIEW_PLACEMENT_ID");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Exceptions from posting or logging are swallowed, so a failing listener cannot break the
        // reuse path.
        try{
            AdEvent event = new AdEvent();
            event.tag = LockViewAd_FB;
            event.type = 1;
            AdEventPublisher.getInstance().post(event);
            FirebaseLogUtils.logEvent2(LockViewAd_FB + " onAdLoaded");
        }catch(Exception e){

        }
    }


    private void requestAdForAdMob(Context context) {
        // The cache window comes from preferences, 30 when nothing is stored, and is read in the
        // units that isWithinCacheTime uses.
        int adMobCacheTime = PrefsUtils.getInt2("KEY_CACHE_ADMOB_TIME", 30);
        // Reuse needs every condition: a saved load time inside the window, a loader built
        // earlier, a held ad, and no open since that ad loaded. For example, with the default 30
        // and an ad that loaded and was then opened, isAdmobNeedRelpad is true and a new load
        // starts.
        if (DisplayUtils.isWithinCacheTime(PrefKeys.KEY_LOCK_VIEW_ADMOB_AD_TIME, adMobCacheTime, context)
                && adLoader != null && builder != null && admobNativeAd != null && !isAdmobNeedRelpad) {
            AdEvent adEvent = new AdEvent();
            adEvent.tag = "LockViewAd_AdMob";
            adEvent.type = 1;
            AdEventPublisher.getInstance().post(adEvent);
            FirebaseLogUtils.logEventWithParam(LockViewAd_Admob, "Value", "Event_Cache");
            return;
        }
        FirebaseLogUtils.logEventWithParam(LockViewAd_Admob, "Value", "Event_Request");
        builder = new AdLoader.Builder(context, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        // The earlier ad is not destroyed when the request starts, only when the next ad arrives
        // here, so a failed load leaves the old ad in place.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroying the previous ad before replacing it keeps only one AdMob ad held at a
                // time.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }
                admobNativeAd = unifiedNativeAd;
                isAdmobNeedRelpad = false;
                AdEvent adEvent = new AdEvent();
                adEvent.tag = "LockViewAd_AdMob";
                adEvent.type = 1;
                AdEventPublisher.getInstance().post(adEvent);
                // This saved time is what the cache check at the top of the method compares
                // against.
                PrefsUtils.putLong(PrefKeys.KEY_LOCK_VIEW_ADMOB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                FirebaseLogUtils.logEventWithParam(LockViewAd_Admob, "Value", "Event_Loaded");

            }
        });
        // Video in these ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                FirebaseLogUtils.logEventWithParam(LockViewAd_Admob, "Value", "Event_Fail");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad counts as using it, so the next request loads a new one.
                isAdmobNeedRelpad = true;
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The ad is created on the caller's thread, then set up and loaded on a thread of its own with
     * its own Looper, which is quit once the load has loaded or failed, so the thread ends.
     */
    private void initAd(Context context, String id) {
        // nativeAd is replaced right away, so it reports not loaded until this load completes, and
        // callbacks from older loads fail the identity check below.
        nativeAd = new NativeAd(context, id);
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            FirebaseLogUtils.logEventWithParam(LockViewAd_FB, "value", "Event_Request");
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    looper.quitSafely();
                    FirebaseLogUtils.logEventWithParam(LockViewAd_FB, "value", "Event_Failed:" + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    looper.quitSafely();
                    // A load that finishes after nativeAd has been replaced, by a newer load or by
                    // a swapped-in assist ad, is logged and dropped.
                    if (ad != nativeAd) {
                        FirebaseLogUtils.logEvent2("AppLockViewNativeAdDif_广告对象不一致");
                        return;
                    }
                    try {
                        isNeedRelpadAd = false;
                        // Saving the load time starts a new cache window for requestFBAd.
                        PrefsUtils.putLong(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                        AdEvent adEvent = new AdEvent();
                        adEvent.tag = LockViewAd_FB;
                        adEvent.type = 1;
                        try {
                            AdEventPublisher.getInstance().post(adEvent);
                        } catch (Exception e) {
                        }
                        FirebaseLogUtils.logEventWithParam(LockViewAd_FB, "value", "Event_Loaded");
                        // Elapsed seconds by integer division; for example, 2500 ms logs 2.
                        FirebaseLogUtils.logEventWithParam("ResTimeForFB_请求FB时间", "value", String.valueOf((Calendar.getInstance().getTimeInMillis() - longStartRqueFb) / 1000));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // A click marks this ad for replacement on the next request.
                    isNeedRelpadAd = true;
                    FirebaseLogUtils.logEvent2("AppLockViewClick_悬浮窗点击广告");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            nativeAd.loadAd();
            longStartRqueFb = Calendar.getInstance().getTimeInMillis();
            Looper.loop();
        }).start();
    }

    /**
     * Loads a second Facebook ad into assistNativeAd the same way as initAd, on its own Looper
     * thread, without touching the ad being shown. When it loads, it only sets flags and the load
     * time and posts no ready event, so the ad appears only after the next requestFBAd swaps it
     * in.
     */
    private void initAssistAd(Context context, String id) {
        assistNativeAd = new NativeAd(context, id);
        new Thread(() -> {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            FirebaseLogUtils.logEventWithParam(AssistNewAD_Fb, "value", "Event_Request");
            assistNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    looper.quitSafely();
                    FirebaseLogUtils.logEventWithParam(AssistNewAD_Fb, "value", "Event_Failed:" + adError.getErrorCode());
                    FirebaseLogUtils.logEventWithParam(AssistNewAD_Fb, "value", "Event_Failed:getErrorMessage" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    looper.quitSafely();
                    // A stale assist load, one whose ad is no longer assistNativeAd, is logged and
                    // ignored.
                    if (ad != assistNativeAd) {
                        FirebaseLogUtils.logEvent2("AssistNativeAdDif_广告对象不一致");
                        return;
                    }
                    isNeedRelpadAd = false;
                    isHasNewAssAd = true;
                    // This writes the same load-time key as the main ad, so the swapped-in ad
                    // starts a fresh cache window.
                    PrefsUtils.putLong(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                    FirebaseLogUtils.logEventWithParam(AssistNewAD_Fb, "value", "Event_Loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            assistNativeAd.loadAd();
            Looper.loop();
        }).start();

    }

    /**
     * Chooses by the age of the last Facebook load. Within 30, the held ad is only reused. Within
     * 60, it is reused while an assist ad loads in the background. Anything older, or no loaded
     * and unclicked ad, starts a new main load.
     */
    private void requestFBAd(Context context) {
        if (context == null) {
            return;
        }
        // A loaded assist ad becomes the main ad first, so the checks below test it against its
        // own saved load time.
        if (isHasNewAssAd) {
            nativeAd = assistNativeAd;
            isHasNewAssAd = false;
        }
        Log.i("newApp", "requestFBAd: ");
        // A fresh cached ad is reused; an older one is reused while a replacement loads
        if (DisplayUtils.isWithinCacheTime(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, 30, context)
                && nativeAd != null && nativeAd.isAdLoaded() && !isNeedRelpadAd) {
            FirebaseLogUtils.logEventWithParam("LockViewAd_FB", "value", "Event_Cache");
            reloadAdFromAdManager(context);
            return;
        }
        // Example: an ad loaded 45 units ago fails the 30 check and passes this one, so it is
        // shown again and a replacement is loaded for the next request.
        if (DisplayUtils.isWithinCacheTime(PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME, 60, context)
                && nativeAd != null && nativeAd.isAdLoaded() && !isNeedRelpadAd) {
            FirebaseLogUtils.logEventWithParam("LockViewAd_FB", "value", "Event_Cache");
            reloadAdFromAdManager(context);
            initAssistAd(context,"YOUR_FB_LOCK_VIEW_PLACEMENT_ID");
            return;
        }
        // Reached when no loaded, unclicked ad is held or the last load is older than 60.
        initAd(context,"YOUR_FB_LOCK_VIEW_PLACEMENT_ID");
    }

    /**
     * AdMob is requested before Facebook, and each path posts its own ready event with its own
     * tag, so listeners can get two events from one call.
     */
    public void requestAd(Context context) {
        if (context == null) {
            return;
        }
        WeakReference<Context> weakReference = new WeakReference<>(context);
        if (weakReference.get() == null) {
            return;
        }
        requestAdForAdMob(weakReference.get());
        requestFBAd(weakReference.get());
    }

}
