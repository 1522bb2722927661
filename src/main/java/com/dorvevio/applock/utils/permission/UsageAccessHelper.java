/*
 * Holds one eagerly created instance that checks a permission through AppOpsUtils and opens the
 * matching settings screen for this package.
 */
package com.dorvevio.applock.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorvevio.applock.utils.AppOpsUtils;

/**
 * The floating-window access the lock screen needs: whether it is granted, and its settings screen.
 */
public class UsageAccessHelper {

    private static final UsageAccessHelper instance = new UsageAccessHelper();

    public static UsageAccessHelper getInstance() {
        return instance;
    }

    public boolean hasUsageAccess(Activity activity) {
        return AppOpsUtils.isAppOpsAllowed(activity);
    }

    public void openUsageSettings(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        // On API 23 and up this opens the overlay-permission screen for this app; older versions
        // have no such screen, so the app's details page opens instead.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // Not caught: a missing settings activity throws to the caller.
        activity.startActivity(intent);
    }
}
