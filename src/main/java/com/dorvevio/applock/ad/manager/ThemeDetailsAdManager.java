/*
 * Loads one Facebook native ad for the theme details screen and fills an ad card from it.
 * requestThemeDetailsAd checks a disable flag and whether ads may be requested. It then either
 * reposts the ready event for a cached ad or starts a new load. The ready event, tag
 * ThemeDetails_FB with type 1, goes out on the default EventBus, after which the screen can call
 * showNativeAd. Two preference timestamps drive this: the request time allows at most one new load
 * per window of 2, and the loaded time permits cache reuse for a window of 10, both in the units
 * of isWithinCacheTime.
 */
package com.dorvevio.applock.ad.manager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

public class ThemeDetailsAdManager{
    private static ThemeDetailsAdManager instance;

    /**
     * Replaced on each new load and read by showNativeAd and the cache check.
     */
    NativeAd nativeAd;

    private final String themeDetilas_fb = "themeDetilas_fb";
    /**
     * Set on a click and cleared on a load; false by default, so a loaded ad can be reused until
     * it is clicked.
     */
    boolean isNeedRelpadAd;

    public ThemeDetailsAdManager() {

    }

    public static ThemeDetailsAdManager instance() {
        if (instance == null) {
            synchronized (ThemeDetailsAdManager.class) {
                if (instance == null) {
                    instance = new ThemeDetailsAdManager();
                }
            }
        }
        return instance;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Shows the loaded ad's headline and body in a details screen's ad card (view_ad2_app_lock),
     * which stays gone until an ad is loaded.
     */
    public void showNativeAd(View adCard) {
        // With no ad, or one still loading, the card is left untouched, so it stays gone.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        ((TextView) adCard.findViewById(R.id.tv_ad_title)).setText(nativeAd.getAdHeadline());
        ((TextView) adCard.findViewById(R.id.tv_ad_body)).setText(nativeAd.getAdBodyText());
        // The card is made visible only after both texts are filled.
        adCard.setVisibility(View.VISIBLE);
    }

    /**
     * Window for reusing a loaded ad, in the units of isWithinCacheTime.
     */
    private final int fbCacheTime = 10;

    /**
     * Reposts the ready event for the held ad without reloading it, so the screen can redraw from
     * it.
     */
    private void reloadCacheFB() {
        AdEvent adEvent = new AdEvent();
        adEvent.tag = "ThemeDetails_FB";
        adEvent.type = 1;
        EventBus.getDefault().post(adEvent);
    }

    private void requestNewFBAD(String placementId, final Context context) {
        try {

            // Throttle: no new load starts when the last request, whether it loaded or not, falls
            // within 2; nativeAd then keeps its earlier value.
            if (DisplayUtils.isWithinCacheTime(PrefKeys.KEY_THEME_DETAILS_AD_REQUEST_TIME, 2, null)) {
                return;
            }
            // Replaced before the thread starts, so the identity check in onAdLoaded drops loads
            // that belong to earlier ads.
            nativeAd = new NativeAd(context, placementId);
            // Runs on a thread of its own with its own Looper; loop() holds the thread until the
            // load has loaded or failed, and setup exceptions are printed and end the thread.
            new Thread(() -> {
                try {
                    Looper.prepare();
                    Looper looper = Looper.myLooper();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("value", "Event_Request");
                    FirebaseLogUtils.logEventWithMap(themeDetilas_fb, hashMap);
                    nativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Quitting the Looper on failure lets loop() return, which ends the
                            // thread.
                            looper.quitSafely();
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("value", "Event_Failed");
                            FirebaseLogUtils.logEventWithMap(themeDetilas_fb, hashMap);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quitSafely();
                            Log.i("aaaa", "theme detail load");
                            // A load for an ad that is no longer nativeAd is ignored, so no ready
                            // event is posted for it.
                            if(ad != nativeAd){
                                return;
                            }
                            try {
                                isNeedRelpadAd = false;
                                AdEvent adEvent = new AdEvent();
                                adEvent.tag = "ThemeDetails_FB";
                                adEvent.type = 1;
                                EventBus.getDefault().post(adEvent);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("value", "Event_Loaded");
                                FirebaseLogUtils.logEventWithMap(themeDetilas_fb, hashMap);
                                // The loaded time starts the fbCacheTime window that
                                // requestThemeDetailsAd checks for reuse.
                                PrefsUtils.putLong(PrefKeys.KEY_THEME_DETAILS_AD_LOADED_TIME, Calendar.getInstance().getTimeInMillis());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            isNeedRelpadAd = true;
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    nativeAd.loadAd();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // Saved right after the thread starts rather than on load, so the 2-unit throttle
            // counts from the request; if the thread fails during setup, new loads stay blocked
            // for that window.
            PrefsUtils.putLong(PrefKeys.KEY_THEME_DETAILS_AD_REQUEST_TIME, Calendar.getInstance().getTimeInMillis());
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing for a null context, when KEY_THEME_DETAILS_AD_DISABLED is true (false by
     * default), or when DisplayUtils.canRequestAd refuses. Any throwable raised by the logging or
     * the request is swallowed.
     */
    public void requestThemeDetailsAd(Context context) {
        if (context == null) {
            return;
        }
        if (PrefsUtils.getBoolean2(PrefKeys.KEY_THEME_DETAILS_AD_DISABLED, false)) {
            return;
        }
        WeakReference<Context> weakReference = new WeakReference<>(context);
        if (weakReference.get() == null) {
            return;
        }
        if (!DisplayUtils.canRequestAd(weakReference.get()))
            return;
        try {
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("Value", "YOUR_FB_THEME_DETAILS_PLACEMENT_ID");
            FirebaseLogUtils.logEventWithMap("theme_details_banner_id", stringStringHashMap);
            // Reuse needs all three: a load inside fbCacheTime, a held ad that reports loaded, and
            // no click since. For example, an unclicked ad loaded 5 units ago is reposted; after a
            // click a new load is tried, still subject to the 2-unit throttle.
            if (DisplayUtils.isWithinCacheTime(PrefKeys.KEY_THEME_DETAILS_AD_LOADED_TIME, fbCacheTime, null)
                    && nativeAd != null && nativeAd.isAdLoaded() && !isNeedRelpadAd) {
                reloadCacheFB();
            } else {
                requestNewFBAD("YOUR_FB_THEME_DETAILS_PLACEMENT_ID", weakReference.get());
            }
        } catch (Throwable e) {
        }
    }

}
