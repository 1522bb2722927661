/*
 * Keeps the app's preference lists consistent as packages are installed, replaced or removed. Each
 * list is a string of package names wrapped in semicolons, such as ";a;b;", so membership is
 * tested by looking for ";name;". On install, once the lock is initialized and its service is on,
 * it either prompts after a delay to lock the new app or records it as a pending recommended app.
 * On removal it rebuilds the locked list from packages still installed, broadcasts a reload, and
 * drops the package from both pending lists.
 */
package com.dorvevio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.UserInstallAppActivity;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;

public class UserInstallAppReceiver extends BroadcastReceiver {
    private String packageName;
    private Context mContext;
    /**
     * Read by the delayed runnable in showInstallPrompt, which launches the prompt only while this
     * is still false when it runs.
     */
    private boolean replaced;
    /**
     * Collects locked packages found still installed while a removal is handled.
     */
    private ArrayList<String> installedLockedApps = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Uri data = intent.getData();
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name.
        packageName = data.getSchemeSpecificPart();

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {

            boolean lockInitialized = PrefsUtils.getBoolean2(PrefKeys.LOCK_INITIALIZED, false);
            boolean serviceOn = PrefsUtils.getBoolean2(PrefKeys.LOCK_SERVICE_ON, true);
            // Keyed by a literal string rather than a PrefKeys constant; with the default false,
            // installs are only recorded as pending.
            boolean openInstalledNotify = PrefsUtils.getBoolean2("OPEN_INSTALLED_NOTIFY", false);

            if (lockInitialized && serviceOn) {
                if (openInstalledNotify) {
                    showInstallPrompt();
                } else {
                    updatePendingPackage(packageName, true);
                }
            }

        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
            replaced = true;
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {

            String pkgNames = PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "");
            String[] app = pkgNames.split(";");
            // For example ";a;b;" splits into "", "a", "b"; the empty piece from the leading
            // semicolon is skipped.
            for (int i = 0; i < app.length; i++) {
                if (!app[i].equals("")) {
                    if (DisplayUtils.isAppInstalled(mContext, app[i])) {
                        installedLockedApps.add(app[i]);
                    }
                }
            }
            // Starting with ";" keeps every name wrapped, e.g. ";a;b;"; the removed package is no
            // longer installed and drops out, and with nothing left the list is just ";".
            String pkg = ";";
            for (int j = 0; j < installedLockedApps.size(); j++) {
                if (DisplayUtils.isAppInstalled(mContext, installedLockedApps.get(j))) {
                    pkg = pkg + installedLockedApps.get(j) + ";";
                }
            }
            PrefsUtils.putString(PrefKeys.LOCKED_APPS, pkg);

            // Implicit broadcast with action SelectAppForLockDone so registered listeners can
            // reload the rewritten locked list.
            Intent reloadIntent = new Intent("SelectAppForLockDone");
            mContext.sendBroadcast(reloadIntent);

            removePendingPackage(packageName);
            updatePendingPackage(packageName, false);
        }
    }

    public void showInstallPrompt() {
        // No prompt is shown for a package that is already locked.
        String pkg = ";" + packageName + ";";
        String pkgNames = PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "");
        if (pkgNames.contains(pkg))  return;

        // Cleared before scheduling; after 2000 ms the runnable opens UserInstallAppActivity in a
        // fresh task, passing the package in "pkg", unless the flag was set in the meantime.
        replaced = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!replaced) {
                    Intent appInstallIntent = new Intent(mContext, UserInstallAppActivity.class);
                    appInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appInstallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    appInstallIntent.putExtra("pkg", packageName);
                    mContext.startActivity(appInstallIntent);
                }
            }
        }, 2000);
    }

    private void removePendingPackage(String packageName) {
        String pkgNames = PrefsUtils.getString2(PrefKeys.PENDING_APPS, ";");
        String pkg = ";" + packageName + ";";
        if (pkgNames.contains(pkg)) {
            // Replacing ";x;" with ";" keeps the neighbours wrapped: ";a;x;b;" becomes ";a;b;".
            pkgNames = pkgNames.replace(pkg, ";");
        }
        PrefsUtils.putString(PrefKeys.PENDING_APPS, pkgNames);
    }

    /**
     * Only touches packages that are not locked but appear in one of the three recommended lists;
     * install=true removes and then re-appends the name, false only removes it.
     */
    private void updatePendingPackage(String pkgName, boolean install) {
        String pkgNames = PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "");
        if (pkgNames.contains(";" + pkgName + ";")) {
            return;
        }

        if (!PrefKeys.RECOMMENDED_APPS_PRIMARY.contains(";" + pkgName + ";")
                && !PrefKeys.RECOMMENDED_APPS_SECONDARY.contains(";" + pkgName + ";")
                && !PrefKeys.RECOMMENDED_APPS_TERTIARY.contains(";" + pkgName + ";")) {
            return;
        }

        String pending = PrefsUtils.getString2(PrefKeys.PENDING_RECOMMENDED_APPS, ";");
        String pkg = ";" + pkgName + ";";
        if (pending.contains(pkg)) {
            pending = pending.replace(pkg, ";");
        }
        if (install) {
            // The default and earlier writes here end in ";", so appending name plus ";" keeps the
            // format: ";a;" with x becomes ";a;x;".
            pending = pending + pkgName + ";";
        }
        PrefsUtils.putString(PrefKeys.PENDING_RECOMMENDED_APPS, pending);
    }
}
