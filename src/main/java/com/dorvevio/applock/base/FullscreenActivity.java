/*
 * Base activity that starts analytics and sets up a title-less, full-screen window in onCreate. It
 * also lets subclasses ask whether the app's process is still in the foreground. The window setup
 * branches on API level. The foreground check walks the process list that ActivityManager reports.
 * isNavigatingInApp and isInternalJump both end in that one check.
 */
package com.dorvevio.applock.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevio.applock.utils.FirebaseLogUtils;

import java.util.List;

/**
 * Full-screen base activity without a title bar, drawn under a transparent status bar.
 */
public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseLogUtils.initAnalytics(this);
        // This must run before any setContentView call, which a subclass can only make after
        // super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window flags are set only from API 19. From API 21 the status bar colour is also set to
        // transparent; API 19 and 20 add a flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Both translucent flags are cleared first, so the status bar state is decided only by
            // what the branch below adds back.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
            // insets given to the layout from changing when the system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * True only if a running process with foreground importance has this package as its first
     * pkgList entry. Any exception gives false, which counts as background.
     */
    private boolean isAppInforeground() {
        boolean isForeground = false;
        String packageName = getApplicationContext().getPackageName();
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // Only the first package in each process's list is compared, so a process
                        // that lists this package second or later does not count.
                        String processPackage = processInfo.pkgList[0];
                        // The empty checks mean a blank name on either side never counts as a
                        // match.
                        if (!TextUtils.isEmpty(processPackage) && !TextUtils.isEmpty(packageName) && processPackage.equals(packageName)) {
                            isForeground = true;
                            break;
                        }
                    }
                }
            }
            return isForeground;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True while this app's process is still in the foreground, i.e. the user moved to another screen of
     * this app rather than leaving it.
     */
    protected boolean isInternalJump() {
        return isAppInforeground();
    }

    protected boolean isNavigatingInApp() {
        // Gives the same answer as isInternalJump, so a subclass that overrides isInternalJump
        // changes this result too.
        return isInternalJump();
    }
}
