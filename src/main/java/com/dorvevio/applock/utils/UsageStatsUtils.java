/*
 * Checks the API level for usage access and the usage-stats app op for this app.
 */
package com.dorvevio.applock.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Usage access: whether the device has it and whether this app holds it.
 */
public class UsageStatsUtils {

    public static boolean isUsageAccessSettingsAvailable(Context context) {
        // Only the SDK level is checked: API 22 and up counts as available, whatever the device
        // offers.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as held; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give
        // false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
