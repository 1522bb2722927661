/*
 * Fills a title and a body text view from a loaded native ad when a matching event arrives on the
 * shared Rx bus, then posts a notice on that same bus. onResume subscribes and onPause
 * unsubscribes. Each event is handled by showAd on the main thread before any view is touched. The
 * only state is the one subscription, which onPause always clears, so onResume can be called
 * repeatedly.
 */
package com.dorvevio.applock.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvevio.applock.ad.manager.AppLockWallAdManager;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.AdEventPublisher;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privacy.applock.plus.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The lock-screen ad. Between onResume and onPause it waits on the Rx bus for AppLockWallAdManager's
 * "LockViewAd_FB" / "LockViewAd_AdMob" events, shows that manager's ad, and then posts adType
 * "Ad2WithViewpagerView", eventType 1, which makes AppLockView show this view in place of the app icon.
 */
public class Ad2AppLockView3 extends FrameLayout {
    private final TextView titleView;
    private final TextView bodyView;
    private Subscription adSubscription;

    public Ad2AppLockView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ad2_app_lock, this, true);
        titleView = findViewById(R.id.tv_ad_title);
        bodyView = findViewById(R.id.tv_ad_body);
    }

    public void onResume() {
        // Drops any earlier subscription first, so two onResume calls in a row leave one listener,
        // not two, and each event is shown once.
        onPause();
        adSubscription = AdEventPublisher.getInstance()
                .toObservable(AdEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdEvent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(AdEvent adEvent) {
                        showAd(adEvent);
                    }
                });
    }

    public void onPause() {
        if (adSubscription != null && !adSubscription.isUnsubscribed()) {
            adSubscription.unsubscribe();
        }
        adSubscription = null;
    }

    private void showAd(AdEvent adEvent) {
        // Only type 1 events are handled. The event this method posts sets eventType, not type, so
        // its type stays 0; when it comes back through the bus it returns here and is not shown
        // again.
        if (adEvent.type != 1) {
            return;
        }
        if ("LockViewAd_FB".equals(adEvent.tag)) {
            NativeAd nativeAd = AppLockWallAdManager.instance().getNativeAd();
            // The NativeAd branch also requires isAdLoaded, while the AdMob branch checks only for
            // null.
            if (nativeAd == null || !nativeAd.isAdLoaded()) {
                return;
            }
            titleView.setText(nativeAd.getAdHeadline());
            bodyView.setText(nativeAd.getAdBodyText());
        } else if ("LockViewAd_AdMob".equals(adEvent.tag)) {
            UnifiedNativeAd admobAd = AppLockWallAdManager.instance().getAdmobBarView();
            if (admobAd == null) {
                return;
            }
            titleView.setText(admobAd.getHeadline());
            bodyView.setText(admobAd.getBody());
        } else {
            return;
        }
        // Reached only after one of the two branches has filled the texts. Unknown tags and
        // missing ads return earlier, so nothing is posted for them.
        AdEvent shownEvent = new AdEvent();
        shownEvent.adType = "Ad2WithViewpagerView";
        shownEvent.eventType = 1;
        AdEventPublisher.getInstance().post(shownEvent);
    }
}
