// Stand-in for the old Google Mobile Ads com.google.android.gms.ads.formats.UnifiedNativeAd (not served here):
// a loaded native ad's headline and body.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
