/*
 * Keeps one AdMob and one Facebook interstitial ad in a lazily created singleton.
 * requestInterstitialAd stores the context and starts a fresh load on both networks. Each load
 * replaces the previous ad object and logs its lifecycle events to Firebase. Showing an ad is left
 * to callers: they get the ads through the getters and must check that they have loaded. onDestroy
 * releases the Facebook ad and drops the AdMob one.
 */
package com.dorvevio.applock.ad.manager;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvevio.applock.utils.FirebaseLogUtils;

public class AppLockInterstitialAdManager {
    private static AppLockInterstitialAdManager instance;

    private InterstitialAd admobInterstitialAd;

    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Set by requestInterstitialAd before both load methods run, since both read it, and replaced
     * on every request.
     */
    private Context context;

    public static AppLockInterstitialAdManager instance() {
        if (instance == null) {
            synchronized (AppLockInterstitialAdManager.class) {
                if (instance == null)
                    instance = new AppLockInterstitialAdManager();
            }
        }
        return instance;
    }

    public InterstitialAd getAdmobInterstitialAd() {
        return admobInterstitialAd;
    }

    public com.facebook.ads.InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Builds a new AdMob ad with its own unit id, listener and request. The listener only logs a
     * failed load (with its error code), a load and an open.
     */
    private void AdmobLoadInterstitialAd() {
        admobInterstitialAd = null;
        admobInterstitialAd = new InterstitialAd(this.context);
        admobInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                FirebaseLogUtils.logEventWithParam("AdmobInterstitialAd", "state", "onAdFailedToLoad" + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                FirebaseLogUtils.logEventWithParam("AdmobInterstitialAd", "state", "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                FirebaseLogUtils.logEventWithParam("AdmobInterstitialAd", "state", "onAdOpened");
            }
        });
        // Requests from the device given to addTestDevice are served test ads instead of live
        // ones.
        AdRequest admobAdRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        admobInterstitialAd.loadAd(admobAdRequest);
    }

    private void FbLoadInterstitialAd() {
        // The earlier Facebook ad is destroyed before it is replaced, so its resources are
        // released; on the first call the field is null and this step is skipped.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new com.facebook.ads.InterstitialAd(context, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                FirebaseLogUtils.logEventWithParam("FBinterstitialAd", "state", "onError" + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                FirebaseLogUtils.logEventWithParam("FBinterstitialAd", "state", "onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                FirebaseLogUtils.logEventWithParam("FBinterstitialAd", "state", "onAdClicked");
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // The load runs asynchronously, and its outcome arrives only through the listener above.
        interstitialAd.loadAd();
    }

    /**
     * After destroy the Facebook field still holds the destroyed object, so getInterstitialAd
     * returns it until the next request; the AdMob ad is only dropped.
     */
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        admobInterstitialAd = null;
    }


    /**
     * Each call starts new loads on both networks without checking for an ad that is already
     * loaded, so a ready ad is replaced by one that has not loaded yet.
     */
    public void requestInterstitialAd(Context context) {
        this.context = context;
        AdmobLoadInterstitialAd();
        FbLoadInterstitialAd();
        FirebaseLogUtils.logEvent2("InterstitialAd--请求Fb和AdMob");
    }
}
