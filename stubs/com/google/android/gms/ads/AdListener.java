// Stand-in for the old Google Mobile Ads com.google.android.gms.ads.AdListener (not served here): a class whose
// callbacks do nothing until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
