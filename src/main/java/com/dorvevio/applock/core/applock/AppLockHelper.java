/*
 * Gives fingerprint availability by forwarding to FingerprintHelper, with no check of its own.
 */
package com.dorvevio.applock.core.applock;

import com.dorvevio.applock.lockscreen.FingerprintHelper;

/**
 * Lock-screen capabilities of the device.
 */
public class AppLockHelper {

    public static boolean isFingerprintAvailable() {
        return FingerprintHelper.isFingerprintAvailable();
    }
}
