package com.dorvevio.applock.features.applock.view;

/**
 * Receives lock-state changes and package removal or selection events.
 */
public interface AppLockCallback {
    void onLockStateChanged(boolean applied);
    void onPackageRemoved(String packageName);
    void onPackageSelected(String packageName);
}
