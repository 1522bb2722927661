/*
 * Command-line launcher that runs one Robolectric test to boot the app as a launcher would. It
 * installs fake launcher apps, starts the theme server, then follows the chain of activities from
 * the launcher activity until one starts nothing further. Finally it prints the visible texts and
 * saves a screenshot of the last screen.
 */
package com.dorvevio.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.parser.NumThemeParser;
import com.dorvevio.applock.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import themeserver.ThemeServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host. Android is the host that starts this app; here Robolectric stands in for it, and this
 * class does the host's part only: it resolves the manifest's MAIN/LAUNCHER activity, starts it (and each activity
 * the app then starts), prints the texts the screen shows and saves a PNG of the screen. The theme server's stand-in
 * runs beside it on this machine, as the tests run it.
 * Arguments: "guide-done" starts as an install whose first-run guide is marked done; the PNG goes to -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: hand the argument on as a property
        for (String arg : args) if (arg.equals("guide-done")) System.setProperty("start.guideDone", "true");
        // JUnitCore runs start() under the class's RobolectricTestRunner; the exit code is 0 only
        // when it passes.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Runs before the launch so that the app's package queries already see the other apps.
        installLauncherApps("Messages", "Gallery", "Browser", "Mail");
        // Serves themes from stubs/themeserver/themes; its base URL is published under the
        // property key that NumThemeParser defines, before any activity starts.
        ThemeServer themes = ThemeServer.start(0, new File("stubs/themeserver/themes"));
        System.setProperty(NumThemeParser.THEME_SERVER, themes.baseUrl());
        // Boolean.getBoolean reads the system property set in main, and the pref is written before
        // the launch so the first activity already sees the guide as done.
        if (Boolean.getBoolean("start.guideDone")) {
            PrefsUtils.putBoolean(PrefKeys.GUIDE_FINISHED, true);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the MAIN/LAUNCHER activity within this app's own package; if the manifest
        // declares none, info is null and the next lines throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity activity = null;
        Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Each pass builds the activity the previous one started, runs it through setup and idles
        // the main looper so posted work and startActivity calls happen, then takes the next
        // started intent; a null intent or one with no component ends the loop.
        while (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        // activity is the last one started, the screen the user would end up on.
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(screen);
        // The qualifiers give a 360x640dp screen at xhdpi, density 2, so the decor view is about
        // 720x1280 pixels; native graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Defaults to target/screen.png when -Dstart.png is not given; the folder must already
        // exist.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        themes.stop();
    }

    /** The device's part: a few other launcher apps, as a phone has. */
    private static void installLauncherApps(String... labels) {
        // Each label, for example Messages, becomes package com.example.messages with activity
        // com.example.messages.Main, a launcher intent filter and an icon colour.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String label : labels) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example." + label.toLowerCase();
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            app.applicationInfo.nonLocalizedLabel = label;
            packages.installPackage(app);
            // OR-ing with 0xFF000000 forces full alpha so every icon is visible, coloured by the
            // label's hash.
            packages.setApplicationIcon(app.packageName, new ColorDrawable(0xFF000000 | label.hashCode()));
            ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    private static void printTexts(View view) {
        // isShown is also false when an ancestor is hidden, so hidden subtrees are skipped whole;
        // texts print depth-first in child order, and empty ones are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
