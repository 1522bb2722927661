// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (not served here). Nothing is fetched:
// loadAd() fills the ad at once with a placeholder title and body and reports it on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private volatile boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onError or onMediaDownloaded, which the SDK does.
     */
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

    public String getAdHeadline() {
        return "Sample ad";
    }

    public String getAdBodyText() {
        return "Placeholder ad for " + placementId;
    }
}
