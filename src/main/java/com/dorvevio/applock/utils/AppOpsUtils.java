/*
 * Checks whether this app may draw over other apps. On Android 6 and later it uses
 * Settings.canDrawOverlays; before that it reads the app-op mode for this uid and package.
 */
package com.dorvevio.applock.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * The floating-window (draw over other apps) permission.
 */
public class AppOpsUtils {

    private static final String OP_SYSTEM_ALERT_WINDOW = "android:system_alert_window";

    public static boolean isAppOpsAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Only MODE_ALLOWED counts, so ignored, errored and default modes all read as false.
        return getAppOpsStatus(context) == AppOpsManager.MODE_ALLOWED;
    }

    /** The app-op mode of the floating-window permission. */
    public static int getAppOpsStatus(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOps.checkOpNoThrow(OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            // Any exception, such as a null service, is reported as MODE_ALLOWED.
            return AppOpsManager.MODE_ALLOWED;
        }
    }
}
