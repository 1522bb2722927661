/*
 * Builds explicit intents for two MIUI Security Center screens, one that edits this app's
 * permissions and one that manages autostart, and starts them from the given Activity.
 */
package com.dorvevio.applock.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * MIUI's own permission screens. startActivity throws where they do not exist; callers catch it.
 */
public class MiuiUtils {

    private static final String SECURITY_CENTER = "com.miui.securitycenter";

    public static void openPopupWindowPermission(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName(SECURITY_CENTER, "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void openPermissionSettings(Activity activity) {
        openPopupWindowPermission(activity);
    }

    /**
     * Sets only a component, with no action, so the intent targets that activity directly; no
     * package name or extra is passed, unlike the permission editor.
     */
    public static void openAutoStartPermission(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SECURITY_CENTER, "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        activity.startActivity(intent);
    }
}
