/*
 * Shows a list of installed apps during first-run setup so the user can pick which ones to lock,
 * then opens the password setup screen. On create, a background task builds the list. It first
 * collects recommended apps that are installed, preselected and capped at 15. Only if none are
 * found does it fall back to every launcher app except this one, sorted by index letter with
 * selected apps first. A handler message on the main thread then hides the spinner and attaches
 * the adapter. The done button stores the chosen package names as a ";"-delimited string, and an
 * event-bus message or the quit dialog closes the screen.
 */
package com.dorvevio.applock.features.applock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.ad.manager.AppLockInterstitialAdManager;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.model.AppInfo;
import com.dorvevio.applock.lockscreen.theme.AllAppsAdapter;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;
import com.dorvevio.applock.ui.views.CircleProgressBar;
import com.dorvevio.applock.utils.AppOpsUtils;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PinyinUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.UsageStatsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用初始化Activity
 */
public class DefaultToSelectActivity extends FullscreenActivity{
    private ListView listView;
    private CircleProgressBar progressBar;
    /**
     * The list the adapter shows and the done button reads; it is filled on the background thread
     * before the handler message that first attaches it to the adapter.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Installed recommended apps, each preselected; whether it is empty decides if the full
     * launcher list is shown instead.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    /**
     * Every launcher entry with a package name and label, except this app's own package; copied
     * into appList only when no recommended app was found.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    private AllAppsAdapter selectAdapter;
    /**
     * Recomputed from scratch on every done-button click.
     */
    public int selectedCount = 0;
    private Button downButton;
    private boolean guideFinished;
    /**
     * After a click this holds the form ";a;b;", so every package name sits between two ";"
     * delimiters.
     */
    private String selectedPackages = ";";
    /**
     * Created as a field, so it is bound to the main thread; messages sent from the loading task
     * therefore run their UI work on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //应用列表加载完成
                    progressBar.setVisibility(View.GONE);
                    // Exactly one of messages 1 and 2 is sent per load: 1 when recommended apps
                    // were found, 2 when the full list is used instead.
                    initAdapter();
                    break;
                case 2:
                    //应用列表加载完成
                    progressBar.setVisibility(View.GONE);
                    initAdapter();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Non-cancelable dialog: "go on" just dismisses it, and "quit" finishes the activity with a
     * fade. Right after showing it, an interstitial ad is shown if one is loaded.
     */
    private void showInitUnfinishedDialog() {
        CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.init_not_finish));
        builder.setPositiveButton(getResources().getString(R.string.go_on), (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(getResources().getString(R.string.quit), (dialog, which) -> {
            dialog.dismiss();
            DefaultToSelectActivity.this.finish();
            try {
                // Wrapped in try so a failure while clearing the theme still lets the exit
                // transition run.
                ThemeManager.clearInstance();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
        });
        Dialog dialog = builder.create();
        // With cancel disabled, only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // The first ad provider is preferred; the second is checked only when the first has no ad
        // or has not finished loading.
        if(AppLockInterstitialAdManager.instance().getInterstitialAd() != null && AppLockInterstitialAdManager.instance().getInterstitialAd().isAdLoaded()) {
            AppLockInterstitialAdManager.instance().getInterstitialAd().show();
            FirebaseLogUtils.logEventWithParam("FbInterstitialAdD", "state", "show");
        } else {
            if(AppLockInterstitialAdManager.instance().getAdmobInterstitialAd() != null && AppLockInterstitialAdManager.instance().getAdmobInterstitialAd().isLoaded()) {
                AppLockInterstitialAdManager.instance().getAdmobInterstitialAd().show();
                FirebaseLogUtils.logEventWithParam("AdmobInterstitialAdD", "state", "show");
            }
        }
    }

    private void initDownButton() {
        this.downButton = findViewById(R.id.btn_down);
        // The title switches to another guide string while the permissions checked by
        // isSetupIncomplete are missing.
        if (isSetupIncomplete()) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.guide_step_one_3);
        }
        this.downButton.setOnClickListener(view -> {
            // Clicks are disabled while the selection is processed and re-enabled at the end on
            // both branches.
            DefaultToSelectActivity.this.downButton.setClickable(false);
            FirebaseLogUtils.logEvent("TMP8-Step1-click");
            DefaultToSelectActivity.this.selectedCount = 0;
            DefaultToSelectActivity.this.selectedPackages = ";";
            // Count and string are rebuilt on each click so repeated clicks do not accumulate; for
            // example, selected apps a and b give count 2 and ";a;b;".
            for (int i = 0; i < DefaultToSelectActivity.this.appList.size(); i++) {
                if (DefaultToSelectActivity.this.appList.get(i).isSelectState()) {
                    DefaultToSelectActivity.this.selectedCount++;
                    DefaultToSelectActivity.this.selectedPackages = DefaultToSelectActivity.this.selectedPackages + DefaultToSelectActivity.this.appList.get(i).getPackageName() + ";";
                }
            }
            // With nothing selected, only a toast is shown and nothing is stored.
            if (DefaultToSelectActivity.this.selectedCount <= 0 || DefaultToSelectActivity.this.selectedCount > DefaultToSelectActivity.this.appList.size()) {
                Toast.makeText(DefaultToSelectActivity.this, DefaultToSelectActivity.this.getText(R.string.toast_defauletselect), Toast.LENGTH_SHORT).show();
            } else {
                DefaultToSelectActivity.this.openSetupPassword();
                FirebaseLogUtils.logEventWithParam("ZS-UserGuide-LockApp-Mix", "AppLock", "Locked " + DefaultToSelectActivity.this.selectedCount);
                FirebaseLogUtils.logEventWithParam("ZS-UserGuide-LockApp-Mix", "AppLock", "All " + DefaultToSelectActivity.this.appList.size());
                double scale = DefaultToSelectActivity.this.selectedCount;
                double appCount = DefaultToSelectActivity.this.appList.size();
                // The share of apps chosen as a percentage; for example, 3 selected out of 12
                // gives 3 / 12 * 100 = 25.0.
                scale = (((scale * 1.0d) / appCount) * 1.0d) * 100.0d;
                FirebaseLogUtils.logEventWithParam("ZS-UserGuide-LockApp-Mix", "AppLock", "Scale" + scale);
                FirebaseLogUtils.logEventWithParam("ZS-UserGuide-LockApp", "AppLocked", String.valueOf(DefaultToSelectActivity.this.selectedCount));
                FirebaseLogUtils.logEventWithParam("ZS-UserGuide-LockApp", "AppLockAll", String.valueOf(DefaultToSelectActivity.this.appList.size()));
                scale = DefaultToSelectActivity.this.selectedCount;
                appCount = DefaultToSelectActivity.this.appList.size();
                scale = (((scale * 1.0d) / appCount) * 1.0d) * 100.0d;
                FirebaseLogUtils.logEventWithParam("ZS-UserGuide-LockApp", "AppLockScale", String.valueOf(scale));
                // The same string is stored under both the selected and locked keys.
                PrefsUtils.putString(PrefKeys.KEY_SELECTED_PACKAGES, selectedPackages);
                PrefsUtils.putString(PrefKeys.KEY_LOCKED_PACKAGES, selectedPackages);
            }

            DefaultToSelectActivity.this.downButton.setClickable(true);
        });
    }

    /**
     * Returns true when the app-ops check fails, or when the usage access settings exist but
     * permission is not granted. A device without those settings counts as complete once app-ops
     * is allowed.
     */
    private boolean isSetupIncomplete() {
        if (!AppOpsUtils.isAppOpsAllowed(this)) {
            return true;
        }
        if (!UsageStatsUtils.isUsageAccessSettingsAvailable(this)) {
            return false;
        }
        if (!UsageStatsUtils.hasUsageStatsPermission(this)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the adapter only once; its selection listener refreshes the button label and color
     * after each change.
     */
    private void initAdapter() {
        if (this.selectAdapter == null) {
            this.selectAdapter = new AllAppsAdapter(this, this.appList);
            this.selectAdapter.setSelectionListener(() -> DefaultToSelectActivity.this.updateSelectCount());
            this.listView.setAdapter(this.selectAdapter);
            // Darkens the button if any entry is preselected; updateSelectCount below then sets
            // the color again from the actual count.
            if (this.appList != null && this.appList.size() > 0) {
                for (int i = 0; i < this.appList.size(); i++) {
                    if (this.appList.get(i).isSelectState()) {
                        this.downButton.setBackgroundColor(getResources().getColor(R.color.main_bg_black));
                        break;
                    }
                }
            }
            updateSelectCount();
        }
    }

    /**
     * Rebuilds the button label from its base text plus the current count. For example, "Lock ( 2
     * ) " is cut at the first " (" to "Lock" and becomes "Lock ( 3 ) ", so suffixes never stack.
     */
    private void updateSelectCount() {
        if (this.downButton != null) {
            int selectCount = 0;
            String info = this.downButton.getText().toString();
            try {
                if (info.contains(" (")) {
                    info = info.substring(0, info.indexOf(" ("));
                }
            } catch (Exception e) {
                e.printStackTrace();
                info = this.downButton.getText().toString();
            }
            if (this.appList != null && this.appList.size() > 0) {
                for (int i = 0; i < this.appList.size(); i++) {
                    if (this.appList.get(i).isSelectState()) {
                        selectCount++;
                    }
                }
            }
            // The dark color marks at least one selection, and the translucent one marks none.
            if (selectCount > 0) {
                this.downButton.setBackgroundColor(getResources().getColor(R.color.main_bg_black));
            } else {
                this.downButton.setBackgroundColor(getResources().getColor(R.color.transparent_black_30));
            }
            this.downButton.setText(info + " ( " + selectCount + " ) ");
        }
    }

    /**
     * Runs on the background thread. It walks the ";"-split recommended list in order and keeps
     * only installed packages whose label can be read.
     */
    private void loadSelectedApps() {
        long t0 = System.currentTimeMillis();
        PackageManager pkgMgr = getPackageManager();
        String del = ";";
        String label = "";
        for (String packageName : PrefKeys.RECOMMENDED_PACKAGES.split(del)) {
            if (DisplayUtils.isPackageInstalled(this, packageName)) {
                label = "";
                try {
                    // If the label lookup fails, label stays empty and the package is skipped by
                    // the check below.
                    label = pkgMgr.getApplicationLabel(pkgMgr.getApplicationInfo(packageName, 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(label)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(packageName);
                    appInfo.setAppName(label);
                    appInfo.setSelectState(true);
                    this.selectedApps.add(appInfo);
                    // Stops after 15 recommended apps.
                    if (this.selectedApps.size() >= 15) {
                        break;
                    }
                }
            }
        }
        // Only a non-empty result replaces appList and triggers the adapter; otherwise
        // loadLauncherApps supplies the full list.
        if (this.selectedApps.size() != 0) {
            this.appList.clear();
            this.appList.addAll(this.selectedApps);
            this.handler.sendEmptyMessage(1);
        }
    }

    private void openSetupPassword() {
        startActivity(new Intent(this, GuideSetupPasswordActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Two sorts in sequence. Collections.sort is stable, so the second sort by selection state
     * keeps the letter order from the first within each group. The result is selected apps first,
     * each group ordered by index letter.
     */
    private void sortApps() {
        Collections.sort(this.appList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                int compareIndex = 0;
                if ((o1 instanceof AppInfo) && (o2 instanceof AppInfo)) {
                    AppInfo app1 = (AppInfo) o1;
                    AppInfo app2 = (AppInfo) o2;
                    // Elements that are not AppInfo compare as equal and keep their relative
                    // order.
                    compareIndex = app1.indexChar.compareTo(app2.indexChar);
                }
                return compareIndex;
            }
        });
        Collections.sort(this.appList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof AppInfo) && (o2 instanceof AppInfo)) {
                    AppInfo app1 = (AppInfo) o1;
                    AppInfo app2 = (AppInfo) o2;
                    if (app1.isSelectState() && !app2.isSelectState()) {
                        return -1;
                    }
                    if (!app1.isSelectState() && app2.isSelectState()) {
                        return 1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Called from the loading task's background thread, so the UI is touched only through the
     * handler.
     */
    public void loadLauncherApps() {
        loadSelectedApps();
        String messengerPackages = PrefsUtils.getString(PrefKeys.KEY_MESSENGER_PACKAGES, "");
        if (!messengerPackages.equals("")) {
            messengerPackages = "";
        }
        
        PackageManager pm = getPackageManager();
        // A main/launcher query returns one ResolveInfo per activity that has a home-screen entry.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        String telPackage = "";
        String defaultLockPackages = "";
        try {
            // The first activity that handles the call button is taken as the dialer package.
            Intent callIntent = new Intent();
            callIntent.setAction(Intent.ACTION_CALL_BUTTON);
            List<ResolveInfo> callActivities = getPackageManager().queryIntentActivities(callIntent, 0);
            // without a dialer no default lock packages are stored
            if (callActivities != null && callActivities.size() != 0) {
                String callPackage = callActivities.get(0).activityInfo.packageName;
                if (!TextUtils.isEmpty(callPackage) && DisplayUtils.isPackageInstalled(this, callPackage)) {
                    PrefsUtils.putString("TELPackName", callPackage);
                    telPackage = callPackage;
                    // Builds a ";"-terminated list: the dialer, then extra packages that are
                    // installed, for example "dialer;pkg;".
                    defaultLockPackages = telPackage + ";";
                }
                if (DisplayUtils.isPackageInstalled(this, "com.android.mms")) {
                    defaultLockPackages = defaultLockPackages + "com.android.mms;";
                }
                if (DisplayUtils.isPackageInstalled(this, "com.facebook.katana")) {
                    defaultLockPackages = defaultLockPackages + "com.facebook.katana;";
                }
            }
            // Stored even when empty. Being inside the try, any failure above skips only this
            // step, and the app list is still built.
            PrefsUtils.putString(PrefKeys.KEY_DEFAULT_LOCK_PACKAGES, defaultLockPackages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (ResolveInfo ri : apps) {
            String packageName = ri.activityInfo.packageName;
            String label = ri.loadLabel(pm).toString();
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(label)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(packageName);
                appInfo.setAppName(label);
                // Known messaging packages and the dialer are appended to messengerPackages; the
                // contains check avoids adding one twice.
                if (packageName.equalsIgnoreCase("com.tencent.mobileqq") || packageName.equalsIgnoreCase("com.tencent.mm")
                        || packageName.equalsIgnoreCase("com.android.mms") || packageName.equalsIgnoreCase("jp.naver.line.android")
                        || packageName.equalsIgnoreCase("com.facebook.katana") || packageName.equalsIgnoreCase("com.whatsapp")
                        || packageName.equalsIgnoreCase("com.google.android.gm") || packageName.equalsIgnoreCase(telPackage)) {
                    if (!messengerPackages.contains(packageName)) {
                        messengerPackages = messengerPackages + packageName + ";";
                    }
                }
                // The index letter comes from the first character of the trimmed label. Digits
                // become '#', Chinese characters become their first pinyin letter, letters are
                // uppercased, and other types become '?'. For example, "  notes" gives 'N'.
                char currentChar = ' ';
                if (label.trim().length() > 0) {
                    currentChar = label.trim().charAt(0);
                }
                PinyinUtils.CharType currentCharType = PinyinUtils.getCharType(currentChar);
                if (PinyinUtils.CharType.NUM == currentCharType) {
                    currentChar = '#';
                } else if (PinyinUtils.CharType.CHINESE == currentCharType) {
                    currentChar = PinyinUtils.getFirstLetter(currentChar);
                } else if (PinyinUtils.CharType.ELSE == currentCharType) {
                    currentChar = '?';
                } else if (currentCharType == PinyinUtils.CharType.ALPHABET) {
                    currentChar = Character.toUpperCase(currentChar);
                }
                appInfo.indexChar = String.valueOf(currentChar);
                // This app's own launcher entry is left out of the list.
                if (!packageName.equalsIgnoreCase(DisplayUtils.getSelfPackageName(getApplicationContext()))) {
                    this.allApps.add(appInfo);
                }
            }
        }
        // The full sorted list is used only when no recommended app was found, which is why
        // message 2 is sent only here.
        if (this.selectedApps.size() == 0) {
            this.appList.clear();
            this.appList.addAll(this.allApps);
            sortApps();
            this.handler.sendEmptyMessage(2);
        }
        // Stored whether or not anything was added in this pass.
        PrefsUtils.putString(PrefKeys.KEY_MESSENGER_PACKAGES, messengerPackages);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reached only when onKeyDown passes the back key on; it plays the reverse slide
        // animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defaultselect);
        //埋点打印
        FirebaseLogUtils.logEvent("TMP8-Step1");
        AppLockNoticeService.startNoticeService(this);
        // Registered here and unregistered in onDestroy, so AdEvent messages arrive only while the
        // activity exists.
        EventBus.getDefault().register(this);
        this.listView = findViewById(R.id.lv_select);
        this.progressBar = findViewById(R.id.progressWithoutBg);
        this.progressBar.setColorSchemeResources(R.color.text_color);
        // Must run before the task starts, because initAdapter and updateSelectCount use
        // downButton once the handler message arrives.
        initDownButton();
        new LoadAppsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from being called for a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the guide is finished, back shows the quit dialog instead of leaving.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.guideFinished) {
            return super.onKeyDown(keyCode, event);
        }
        showInitUnfinishedDialog();
        // Returning true consumes the key, so onBackPressed and its animation do not run.
        return true;
    }

    /**
     * Delivered on the main thread; only a "Guide_finished" message, compared case-insensitively,
     * closes the screen with a forward slide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        if ("Guide_finished".equalsIgnoreCase(event.message)) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.guideFinished) {
            // The finish runs 200 ms later through a handler created on the main thread.
            new android.os.Handler().postDelayed(() -> DefaultToSelectActivity.this.finish(), 200);
        }
    }

    /**
     * onPreExecute shows the spinner on the main thread, and doInBackground does all package
     * queries. Hiding the spinner is left to the handler message rather than onPostExecute.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        LoadAppsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            DefaultToSelectActivity.this.loadLauncherApps();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DefaultToSelectActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
