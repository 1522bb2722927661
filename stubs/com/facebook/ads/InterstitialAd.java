// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (not served here). Nothing is
// fetched: loadAd() fills at once and reports on the main thread; show() uses the ad up and reports it
// displayed and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Both arguments are ignored; the SDK requests by placement ID.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener shownListener = listener;
        // Never reports impressions, clicks or errors, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shownListener != null) {
                shownListener.onInterstitialDisplayed(this);
                shownListener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
