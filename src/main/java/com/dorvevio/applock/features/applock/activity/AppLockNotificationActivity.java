/*
 * Final onboarding step that offers two permission items, usage access and a window permission
 * checked through AppOpsUtils, and ends the guide once neither item is needed. onResume re-checks
 * both items each time the screen returns, for example from a settings screen. It rebuilds the
 * items that are still needed, or otherwise calls finishGuide. An EventBus subscription,
 * registered in onCreate and removed in onDestroy, lets a "windowError" AdEvent with code 12 hide
 * the window item and possibly finish the guide.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.AppOpsUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.MiuiUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.UsageStatsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockNotificationActivity extends FullscreenActivity {
    private RelativeLayout notificationLayout;
    private RelativeLayout windowLayout;
    private RelativeLayout imageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_notification);
        FirebaseLogUtils.logEvent2("TMP8-Step3");
        EventBus.getDefault().register(this);

        imageLayout = findViewById(R.id.rel_img);
        // A tap on the image goes to the window item when it is visible, or else to the
        // usage-access item. Both fields are assigned in onResume, which runs after onCreate and
        // before the user can tap.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windowLayout.getVisibility() == View.VISIBLE) {
                    windowLayout.callOnClick();
                } else if (notificationLayout.getVisibility() == View.VISIBLE) {
                    notificationLayout.callOnClick();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first clause reduces to: the usage-access settings exist and the permission is
        // missing. The second clause holds when AppOpsUtils does not allow the window permission
        // and the WINDOW_PERMISSION_SET flag is unset. If either clause holds, both items are
        // rebuilt and each hides itself when it is not needed; otherwise the guide ends at once.
        if ((UsageStatsUtils.isUsageAccessSettingsAvailable(this) && (!UsageStatsUtils.isUsageAccessSettingsAvailable(this) || !UsageStatsUtils.hasUsageStatsPermission(this))) || (!AppOpsUtils.isAppOpsAllowed(this) && !PrefsUtils.getBoolean2(PrefKeys.WINDOW_PERMISSION_SET, false))) {
            initWindowItem();
            initNotificationItem();
        } else {
            finishGuide();
        }
    }

    private void initNotificationItem() {
        this.notificationLayout = findViewById(R.id.rel_set_notification);
        // This is the same test as the first clause in onResume. The item stays visible and opens
        // the system usage-access list, so the next onResume decides again.
        if (UsageStatsUtils.isUsageAccessSettingsAvailable(this) && (!UsageStatsUtils.isUsageAccessSettingsAvailable(this) || !UsageStatsUtils.hasUsageStatsPermission(this))) {
            this.notificationLayout.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return;
        }
        this.notificationLayout.setVisibility(View.GONE);
    }

    private void initWindowItem() {
        this.windowLayout = findViewById(R.id.rel_set_window);
        // The item is built without checking WINDOW_PERMISSION_SET, so the click handler checks
        // that flag and hides the item when it is set.
        if (AppOpsUtils.isAppOpsAllowed(this)) {
            this.windowLayout.setVisibility(View.GONE);
            return;
        }
        this.windowLayout.setOnClickListener(v -> {
            if (PrefsUtils.getBoolean2(PrefKeys.WINDOW_PERMISSION_SET, false)) {
                windowLayout.setVisibility(View.GONE);
                return;
            }
            String brand = Build.BRAND;
            // Brands are matched by a lowercase substring of Build.BRAND. The first brand opens
            // its permission screen and, 500 ms later, shows the "openWindowAccess" tip on top of
            // it. The second brand opens a vendor security screen for this package.
            if (brand.toLowerCase().contains("xiaomi")) {
                try {
                    MiuiUtils.openPermissionSettings(AppLockNotificationActivity.this);
                    new Handler().postDelayed(() -> AccessTipActivity.start(AppLockNotificationActivity.this, "openWindowAccess"), 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (brand.toLowerCase().contains("meizu")) {
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
                intent.putExtra("packageName", getPackageName());
                startActivity(intent);
            } else {
                // For any other brand no settings screen opens; the guide ends and the brand is
                // logged.
                finishGuide();
                FirebaseLogUtils.logEventWithParam("引导页悬浮窗权限无法跳转", "type", Build.BRAND);
            }
        });
    }

    /**
     * Marks the guide finished, stops the notice service, opens MainActivity and closes this
     * screen. AppLockService starts 200 ms later with the application context, because this
     * activity is already finishing.
     */
    public void finishGuide() {
        try {
            FirebaseLogUtils.logEvent2("ZS-UnlockPage-Guide-LockSuccess");
            FirebaseLogUtils.logEvent2("TMP8-Step3-finish");
        } catch (Exception e) {
        }

        LockerApplication.initialized = true;
        AppLockNoticeService.stopNoticeService(this);
        PrefsUtils.putBoolean(PrefKeys.GUIDE_FINISHED, true);
        PrefsUtils.putBoolean(PrefKeys.GUIDE_LOCK_SUCCESS, true);
        FirebaseLogUtils.logEvent2("TMP8-FirstShow");
        // This event's message is not "windowError", so this activity's own onMessageEvent ignores
        // it.
        EventBus.getDefault().post(new AdEvent("Guide_finished"));
        startActivity(new Intent(this, MainActivity.class));
        finish();
        new Handler().postDelayed(() -> AppLockService.startService(getApplicationContext()), 200);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent adEvent) {
        // After the window item is hidden, the guide finishes only when usage access is either not
        // offered by the system or already granted. This is the negation of the usage test in
        // onResume.
        if ("windowError".equals(adEvent.message) && adEvent.code == 12) {
            this.windowLayout.setVisibility(View.GONE);
            if (!UsageStatsUtils.isUsageAccessSettingsAvailable(this) || (UsageStatsUtils.isUsageAccessSettingsAvailable(this) && UsageStatsUtils.hasUsageStatsPermission(this))) {
                finishGuide();
            }
        }
    }
}
