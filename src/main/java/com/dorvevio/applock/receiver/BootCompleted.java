/*
 * Raises the app's reminder notice after boot, either when the lock was never initialized or when
 * it was initialized but the lock service preference is off. It does this by setting the pending
 * flag that AppLockNoticeService reads in onCreate, then starting that service.
 */
package com.dorvevio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.utils.PrefsUtils;

public class BootCompleted extends BroadcastReceiver {
    /**
     * Flags the notice, restarts the dismissal count from zero and starts the notice service,
     * which shows the flagged notice.
     */
    private void putNoticeValue(Context context) {
        PrefsUtils.putBoolean(PrefKeys.SHOW_NOTICE_PENDING, true);
        PrefsUtils.putInt(PrefKeys.NOTICE_CANCEL_COUNT, 0);
        AppLockNoticeService.startNoticeService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service flag defaults to true, so a missing preference counts as on and suppresses
        // the notice once the lock is initialized.
        boolean serviceOn = PrefsUtils.getBoolean2(PrefKeys.LOCK_SERVICE_ON, true);
        boolean lockInitialized = PrefsUtils.getBoolean2(PrefKeys.LOCK_INITIALIZED, false);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (lockInitialized) {
                if (!serviceOn) {
                    putNoticeValue(context);
                }

            } else {
                putNoticeValue(context);
            }

        }

    }
}
