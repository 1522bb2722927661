/*
 * Sets up the device state that the main-screen tests need, through Robolectric shadows. install
 * registers a package with its label and icon, and adds it to the launcher query, so code that
 * lists launcher apps finds it. grant sets the usage-stats app-op and the overlay flag, which are
 * the two permission checks. tapRow clicks a row's root view, the way a user taps it.
 */
package com.dorvevio.applock.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.text.SpannedString;
import android.view.View;
import android.widget.ListView;

import com.privacy.applock.plus.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Test set-up of the device: installed launcher apps and the two permissions the lock needs. */
final class MainTestApps {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same label is set on both the ApplicationInfo and the ResolveInfo, so code gets the same
     * name whichever object it reads the label from.
     */
    static void install(String pkg, CharSequence label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
        // Gives each package an icon, so building a row has a drawable to load.
        shadowOf(context().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = app;
        launcher.nonLocalizedLabel = label;
        // The package is only returned by queries for the MAIN action with the LAUNCHER category;
        // other intents do not find it.
        Intent intent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, launcher);
    }

    static void installThree() {
        install("com.a.alpha", "Alpha");
        // a styled label, as a launcher app's label resource may be
        install("com.b.beta", new SpannedString("beta"));
        install("com.c.gamma", "Gamma");
    }

    static void grant(boolean usageAccess, boolean floatingWindow) {
        AppOpsManager ops = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is controlled by the GET_USAGE_STATS app-op mode for this app's uid and
        // package; a denial is stored as MODE_IGNORED.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(floatingWindow);
    }

    /** Taps the row at a position of a list of apps, as the user does. */
    static void tapRow(ListView list, int position) {
        // A null convertView makes the adapter build a new row. The click then goes to rel_root,
        // the row's own click target, rather than through the ListView's item click.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.rel_root).performClick();
    }
}
