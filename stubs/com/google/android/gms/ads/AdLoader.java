// Stand-in for the old Google Mobile Ads com.google.android.gms.ads.AdLoader (not served here). Nothing is
// fetched: loadAd() fills at once with a placeholder native ad (a headline and a body) and reports it on the
// main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    /**
     * The request is ignored and every load succeeds; the SDK can fail through onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        final UnifiedNativeAd ad = new PlaceholderNativeAd(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeAdListener != null) {
                nativeAdListener.onUnifiedNativeAdLoaded(ad);
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    private static class PlaceholderNativeAd extends UnifiedNativeAd {
        private final String adUnitId;

        PlaceholderNativeAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public String getHeadline() {
            return "Sample ad";
        }

        @Override
        public String getBody() {
            return "Placeholder ad for " + adUnitId;
        }

        /**
         * Does nothing; the SDK frees the ad's resources.
         */
        @Override
        public void destroy() {
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /**
         * Options are kept but never applied to the loaded ad, unlike the SDK.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
