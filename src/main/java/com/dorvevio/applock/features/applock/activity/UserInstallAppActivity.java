/*
 * Shows a prompt for a newly installed package, with its icon and its name colored blue, and
 * stores the user's answer in preferences. The package comes from the launching intent's "pkg"
 * extra, and the saved LOCKED_APPS list is read into lockedApps while the views are set up. OK
 * adds the package to that list, moves it to the end of INSTALL_LOCKED_APPS, writes the list back
 * filtered to installed packages, and broadcasts "SelectAppForLockDone". Cancel adds the package
 * to INSTALL_UNLOCKED_APPS only when it is not already locked and appears in one of the
 * recommended lists. Both buttons close the activity.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;

/**
 * 用户下载安装了新的应用，弹出对话框提示用户是否对新安装的应用上锁
 */
public class UserInstallAppActivity extends FullscreenActivity {

    /**
     * 取消按钮
     */
    private TextView cancelText;
    /**
     * OK按钮
     */
    private TextView okText;
    /**
     * 应用图标
     */
    private ImageView appIcon;
    /**
     * 提示信息TextView
     */
    private TextView titleText;

    private Context context;

    /**
     * 被用户安装的应用
     */
    private String packageName;

    /**
     * 用户已上锁的应用列表
     */
    private ArrayList<String> lockedApps = new ArrayList<String>();


    private void setListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogUtils.logEventWithParam("UserInstallAppActivity_lock_state_新安装应用上锁状态", "lock_state", "unlocked");
                recordUnlockedApp(packageName);
                finish();
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中，则添加
                if (!lockedApps.contains(packageName)) {
                    // The contains check keeps the package from appearing twice in the list, and
                    // so twice in the saved string.
                    lockedApps.add(packageName);
                }
                // This list is separate from LOCKED_APPS, which saveLockedApps writes next before
                // it broadcasts the change.
                recordLockedApp(packageName);
                FirebaseLogUtils.logEventWithParam("UserInstallAppActivity_lock_state_新安装应用上锁状态", "lock_state", "locked");
                saveLockedApps();
                finish();
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
            }
        });
    }

    private void initViews() {
        titleText = findViewById(R.id.txt_title);
        cancelText = findViewById(R.id.txt_cacel);
        okText = findViewById(R.id.txt_ok);
        appIcon = findViewById(R.id.img_app);
        context = this;
        // 读取用户已上锁的应用列表
        loadLockedApps();

        // The launching intent must carry extras with a "pkg" string, because a null getExtras()
        // would throw here.
        packageName = getIntent().getExtras().getString("pkg");
        // 应用名称
        String appName = DisplayUtils.getAppName(context, packageName);
        // 获取指定包的图标
        Drawable drawable;
        // If the package cannot be found, the exception is only printed and the icon view keeps
        // whatever the layout gives it.
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
            appIcon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String title = String.format(getResources().getString(R.string.installed_lock_reminder), appName);
        // st and ed mark the first occurrence of the app name in the formatted text. For example,
        // the title "Lock Maps?" with the name "Maps" gives st 5 and ed 9, so only "Maps" turns
        // blue.
        int st = title.indexOf(appName);
        int ed = appName.length() + st;

        SpannableStringBuilder ss = new SpannableStringBuilder(title);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(ss);
    }

    /**
     * 读取用户已上锁的应用列表
     */
    private void loadLockedApps() {
        if (lockedApps != null) {
            lockedApps.clear();
        }
        // Entries are stored as ";a;b;", so the split gives ["", "a", "b"]. The empty leading
        // piece is skipped, and packages that are no longer installed are dropped.
        String savedApps = PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "");
        String[] apps = savedApps.split(";");
        for (int i = 0; i < apps.length; i++) {
            if (!apps[i].equals("")) {
                //已经安装的应用
                if (DisplayUtils.isAppInstalled(this, apps[i])) {
                    lockedApps.add(apps[i]);
                }
            }
        }
    }

    /**
     * 保存那些应用需要被上锁
     */
    private void saveLockedApps() {
        // Starting with ";" and ending each entry with ";" keeps every package wrapped in
        // semicolons, so [a, b] becomes ";a;b;". Other code can then test membership with
        // contains(";" + pkg + ";") without matching part of a longer name.
        String apps = ";";
        //遍历应用列表，然后选择需要上锁的应用
        for (int i = 0; i < lockedApps.size(); i++) {
            //已经安装的应用
            if (DisplayUtils.isAppInstalled(context, lockedApps.get(i))) {
                apps += lockedApps.get(i) + ";";
            }
        }
        //保存应用列表

        PrefsUtils.putString(PrefKeys.LOCKED_APPS, apps);
        // 应用列表变动更新
        sendBroadcast(new Intent("SelectAppForLockDone"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinstallapp);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void recordUnlockedApp(String packageName) {
        // The decline is recorded only when the package is not in the saved locked list and
        // appears in at least one of the three recommended-app strings. Each check matches a whole
        // entry by wrapping the name in semicolons.
        if (!PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "").contains(";" + packageName + ";")
                && (PrefKeys.RECOMMEND_APPS_PRIMARY.contains(";" + packageName + ";") || PrefKeys.RECOMMEND_APPS_SECONDARY.contains(";" + packageName + ";") || PrefKeys.RECOMMEND_APPS_TERTIARY.contains(";" + packageName + ";"))) {
            // 记录用户点击不上锁的新安装应用
            String s = PrefsUtils.getString2(PrefKeys.INSTALL_UNLOCKED_APPS, ";");
            // Removing an existing entry before appending moves the package to the end instead of
            // listing it twice. With the default ";", the first entry gives ";pkg;".
            if (s.contains(";" + packageName + ";")) {
                s = s.replace(";" + packageName + ";", ";");
            }
            s += packageName + ";";
            PrefsUtils.putString(PrefKeys.INSTALL_UNLOCKED_APPS, s);
        }

    }

    private void recordLockedApp(String packageName) {
        String s = PrefsUtils.getString2(PrefKeys.INSTALL_LOCKED_APPS, ";");
        // Same move-to-end step as for declined apps: ";x;p;y;" becomes ";x;y;" and then
        // ";x;y;p;".
        if (s.contains(";" + packageName + ";")) {
            s = s.replace(";" + packageName + ";", ";");
        }
        s += packageName + ";";
        PrefsUtils.putString(PrefKeys.INSTALL_LOCKED_APPS, s);
    }
}
