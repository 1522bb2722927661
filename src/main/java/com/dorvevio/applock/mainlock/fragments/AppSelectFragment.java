/*
 * Lists the launcher apps so the user can pick which ones to lock, with a search box that swaps in
 * a filtered list. onCreateView starts LoadAppsTask, which fills allApps off the main thread and
 * then passes it to the locked list's adapter. Every selection change goes through applySelection.
 * It writes the chosen packages to preferences, sends a broadcast and, once a password exists,
 * asks for any missing usage permission. The locked list view, the search box and the searching
 * flag are static, so handleBackKey reaches the views from the most recent onCreateView without an
 * instance.
 */
package com.dorvevio.applock.mainlock.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.lockscreen.theme.LockedAppsAdapter;
import com.dorvevio.applock.features.applock.activity.AccessTipActivity;
import com.dorvevio.applock.features.applock.activity.GuideSetupPasswordActivity;
import com.dorvevio.applock.model.AppInfo;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.ui.dialog.Step3Dialog;
import com.dorvevio.applock.ui.views.CircleProgressBar;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PinyinUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.UsageStatsUtils;
import com.dorvevio.applock.utils.permission.UsageAccessHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppSelectFragment extends Fragment {

    /**
     * Static so handleBackKey can use it without an instance; each onCreateView points it at the
     * newly inflated view.
     */
    private static ListView lockedListView;
    private static EditText searchEdit;
    /**
     * Read by handleBackKey: back clears the search text only while this is true.
     */
    private static boolean searching;
    /**
     * Every launcher app except this one, sorted with selected apps first; filteredApps holds
     * references to these same AppInfo objects.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    private ArrayList<AppInfo> filteredApps = new ArrayList<>();
    private LockedAppsAdapter lockedAdapter;
    private ListView appListView;
    /**
     * Stored selection in the form ';pkg1;pkg2;'. It is read in onCreateView before the load task
     * uses it to preset selections.
     */
    private String lockedPackages;
    private LockedAppsAdapter filteredAdapter;
    private CircleProgressBar loadingProgress;
    private Step3Dialog permissionDialog;
    private Context hostContext;
    private View rootView;
    /**
     * Chooses the dialog's message and which screen its button opens: false for the system
     * usage-access settings, true for the helper's settings screen.
     */
    private boolean needsWindowAccess = false;

    /**
     * Shows at most one permission dialog. The usage-stats check comes first and returns, so the
     * helper check only runs once that permission is granted. needsWindowAccess picks which
     * settings screen the dialog's button opens.
     */
    private void checkPermissions() {
        if (getActivity() == null) {
            return;
        }

        if (UsageStatsUtils.isUsageAccessSettingsAvailable(hostContext)) {
            if (!UsageStatsUtils.hasUsageStatsPermission(hostContext)) {
                needsWindowAccess = false;
                showPermissionDialog();
                return;
            }
        }

        if (!UsageAccessHelper.getInstance().hasUsageAccess(getActivity())) {
            needsWindowAccess = true;
            showPermissionDialog();
        }
    }

    /**
     * Shows allApps in the locked list. The footer count check keeps the 5 dp spacer from being
     * added again on later calls. The adapter is built once per view and afterwards only given the
     * list again.
     */
    private void refreshAppList() {
        if (lockedListView.getFooterViewsCount() == 0) {
            LinearLayout footer = new LinearLayout(hostContext);
            int height = DisplayUtils.dpToPx(hostContext, 5.0f);
            footer.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            footer.setEnabled(false);
            lockedListView.addFooterView(footer, null, true);
        }

        if (lockedAdapter == null) {
            lockedAdapter = new LockedAppsAdapter(hostContext, allApps);
            lockedAdapter.setListener(new LockedAppsAdapter.LockListener() {
                @Override
                public void onLockChanged(AppInfo appInfo) {
                    applySelection();
                }
            });
            lockedListView.setAdapter(lockedAdapter);
        } else {
            lockedAdapter.updateList(allApps);
        }
    }

    /**
     * Saves first, so the choice is stored even when no password exists yet. When no password is
     * set, isPasswordSet opens the setup screen and returns false, and the && then skips
     * needsPermissionGrant.
     */
    private void applySelection() {
        saveSelectedApps();

        if (isPasswordSet() && needsPermissionGrant()) {
            // An open dialog is closed before checkPermissions may build a new one, so two never
            // stack.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }

            checkPermissions();
        }
    }

    /**
     * Builds the permission dialog. It is not cancelable, so only its two buttons close it.
     */
    private void showPermissionDialog() {
        if (getActivity() == null) {
            return;
        }

        Step3Dialog.Builder builder = new Step3Dialog.Builder(hostContext);
        builder.setSetNowButton(getResources().getString(R.string.set_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If starting an activity throws, the exception is printed and dismiss is
                        // skipped, so the dialog stays up.
                        try {
                            if (needsWindowAccess) {
                                requestUsageAccess(searchEdit);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                startActivity(intent);
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AccessTipActivity.start(hostContext, "openUsageAccess");
                                    }
                                }, 500L);
                            }
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        builder.setNotSetButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Only the helper case replaces the message; the usage-stats case keeps the builder's own
        // text.
        if (needsWindowAccess) {
            builder.setMessage(getResources().getString(R.string.dialog_open_window_access));
        }

        permissionDialog = builder.create();
        permissionDialog.setCancelable(false);
        Window window = permissionDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 85 percent of the screen width: on a 1080 px wide screen the dialog is 918 px wide.
        params.width = (int) (0.85 * DisplayUtils.getScreenWidth(hostContext));
        window.setAttributes(params);
        permissionDialog.show();
    }

    /**
     * Writes ';' followed by each selected package and ';'. With com.a and com.b selected the
     * result is ';com.a;com.b;', and with none it is ';'. The separators on both sides let
     * loadInstalledApps test for ';' + name + ';', so one package name cannot match inside
     * another.
     */
    private void saveSelectedApps() {
        String packages = ";";
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).isSelectState()) {
                packages += allApps.get(i).getPackageName() + ";";
            }
        }

        PrefsUtils.putString(PrefKeys.LOCKED_APPS, packages);

        Intent intent = new Intent("SelectAppForLockDone");
        hostContext.sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        hostContext = getActivity();
        lockedPackages = PrefsUtils.getString2(PrefKeys.LOCKED_APPS, "");
        // A view made again loads the list afresh and gives its new list view a new adapter.
        allApps.clear();
        lockedAdapter = null;
        lockedListView = rootView.findViewById(R.id.lv_locked);
        lockedListView.setItemsCanFocus(true);
        searchEdit = rootView.findViewById(R.id.edt_search);
        initSearch();
        setupAppList();
        // Must be found before the task runs, because onPreExecute runs on this thread inside
        // executeOnExecutor and shows the spinner.
        loadingProgress = rootView.findViewById(R.id.progressWithoutBg);
        loadingProgress.setColorSchemeResources(android.R.color.holo_red_light);
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a settings screen without granting shows the
        // dialog again.
        checkPermissions();

        // The one_time flag limits this block to the first resume where a grant is still missing.
        // It restarts the lock service, stops the notice service and broadcasts, then stores false
        // so later resumes skip it.
        if (needsPermissionGrant() && PrefsUtils.getBoolean2("one_time", true)) {
            PrefsUtils.putBoolean("one_time", false);

            AppLockService.stopService(hostContext);
            AppLockService.startService(hostContext);

            AppLockNoticeService.stopNoticeService(hostContext);

            Intent intent = new Intent("SelectAppForLockDone");
            hostContext.sendBroadcast(intent);
        }
    }

    /**
     * Has a side effect: when no password is stored, it opens the password setup screen with a
     * slide animation before returning false.
     */
    private boolean isPasswordSet() {
        if (!PrefsUtils.getBoolean2(PrefKeys.PASSWORD_SET, false)) {
            startActivity(new Intent(hostContext, GuideSetupPasswordActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return false;
        } else {
            return true;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden unless the input method is active and the focused view has a window
        // token.
        if (imm.isActive()) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus()
                    .getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The results list refreshes the locked list before saving. filteredApps holds the same
     * AppInfo objects as allApps, so state set on an entry here is what saveSelectedApps reads and
     * what the locked list shows.
     */
    private void setupAppList() {
        appListView = rootView.findViewById(R.id.lis_apps);
        appListView.setItemsCanFocus(true);
        filteredAdapter = new LockedAppsAdapter(hostContext, filteredApps);
        filteredAdapter.setListener(appInfo -> {
            refreshAppList();
            applySelection();
        });
        appListView.setAdapter(filteredAdapter);
    }

    /**
     * setupSearchBox clears searching and it is then set true here, so right after creation
     * handleBackKey treats the box as in search mode.
     */
    private void initSearch() {
        setupSearchBox();
        searching = true;
    }

    /**
     * Mirrors checkPermissions. It returns true when the helper reports no access, or when the
     * usage-access screen exists and usage stats are not granted. Devices without that screen only
     * need the helper's access.
     */
    public boolean needsPermissionGrant() {
        if (!UsageAccessHelper.getInstance().hasUsageAccess(getActivity())) {
            return true;
        }

        return UsageStatsUtils.isUsageAccessSettingsAvailable(hostContext) &&
                !UsageStatsUtils.hasUsageStatsPermission(hostContext);
    }

    /**
     * Runs on LoadAppsTask's worker thread and appends to allApps, which onCreateView cleared;
     * onPostExecute then displays the result.
     */
    public void loadInstalledApps() {
        PackageManager pm = hostContext.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> launcherApps = pm.queryIntentActivities(launchIntent, 0);

        for (ResolveInfo resolveInfo : launcherApps) {
            String packageName = resolveInfo.activityInfo.packageName;
            String appName = resolveInfo.loadLabel(pm).toString();

            // Entries with no package name or an empty label are dropped.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
                continue;
            }

            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(packageName);
            appInfo.setAppName(appName);

            // With ';com.ab;' stored, com.a is not preselected, because the match includes the
            // separators.
            if (lockedPackages.contains(";" + packageName + ";")) {
                appInfo.setSelectState(true);
            }

            // A label made only of spaces passes the empty check, so its key starts from a space.
            char c = ' ';
            if (appName.trim().length() > 0) {
                c = appName.trim().charAt(0);
            }

            // Digits are keyed '#', other characters '?', Chinese characters their pinyin first
            // letter, and Latin letters upper case. So 'mail' is keyed 'M' and '2048' is keyed
            // '#'.
            PinyinUtils.CharType ct = PinyinUtils.getCharType(c);
            if (PinyinUtils.CharType.NUM == ct) {
                c = '#';
            } else if (PinyinUtils.CharType.CHINESE == ct) {
                c = PinyinUtils.getPinyinFirstLetter(c);
            } else if (PinyinUtils.CharType.ELSE == ct) {
                c = '?';
            } else if (PinyinUtils.CharType.ALPHABET == ct) {
                c = Character.toUpperCase(c);
            }

            appInfo.indexChar = String.valueOf(c);

            // The app's own package is left out of the list, so it cannot be selected here.
            if (!packageName.equalsIgnoreCase(DisplayUtils.getOwnPackageName(hostContext))) {
                allApps.add(appInfo);
            }
        }

        // Orders by the index key as a string, so '#' sorts before '?' and both sort before 'A'.
        Collections.sort(allApps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                try {
                    if (o1 instanceof AppInfo && o2 instanceof AppInfo) {
                        AppInfo ia = (AppInfo) o1;
                        AppInfo ib = (AppInfo) o2;
                        return ia.indexChar.compareTo(ib.indexChar);
                    }
                } catch (Throwable ignored) {
                }

                return 0;
            }
        });

        // Second sort, on selection only. Collections.sort is stable, so each group keeps the key
        // order from the first sort. With B selected and A and C not, the result is B, A, C.
        Collections.sort(allApps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                try {
                    if (o1 instanceof AppInfo && o2 instanceof AppInfo) {
                        AppInfo ia = (AppInfo) o1;
                        AppInfo ib = (AppInfo) o2;

                        if (ia.isSelectState() && !ib.isSelectState()) {
                            return -1;
                        } else if (!ia.isSelectState() && ib.isSelectState()) {
                            return 1;
                        }
                    }
                } catch (Throwable ignored) {
                }

                return 0;
            }
        });
    }

    /**
     * Opens the helper's settings screen for the host activity.
     */
    private void requestUsageAccess(View view) {
        UsageAccessHelper.getInstance().openUsageSettings(getActivity());
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500L);
    }

    /**
     * Clears the box before the watcher is attached, so this setText does not run the filter.
     */
    protected void setupSearchBox() {
        searchEdit.setText("");
        searching = false;
        hideKeyboard();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied box drops the results and shows the full locked list again; the
                // setText in handleBackKey also lands here.
                if (s.length() == 0) {
                    filteredApps.clear();
                    appListView.setVisibility(View.INVISIBLE);
                    refreshAppList();
                    lockedListView.setVisibility(View.VISIBLE);
                } else {
                    searching = true;
                    filteredApps.clear();

                    for (int i = 0; i < allApps.size(); i++) {
                        // Case-insensitive substring match on the label using English case rules:
                        // typing 'MA' matches both 'Mail' and 'Email'.
                        if (allApps.get(i).getAppName().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale
                                .ENGLISH))) {
                            filteredApps.add(allApps.get(i));
                        }
                    }

                    // The two lists are swapped only while the results adapter exists.
                    if (filteredAdapter != null) {
                        filteredAdapter.updateList(filteredApps);
                        appListView.setVisibility(View.VISIBLE);
                        lockedListView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Static hook for the host's key handling. For back, it returns true when the box is empty or
     * no search is active. Otherwise it clears the text, which brings the locked list back, and
     * returns false. Any other key returns false.
     */
    public static boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchEdit.getText().toString().equals("")) {
                return true;
            }

            if (!searching) {
                return true;
            }

            searchEdit.setText("");
            searching = false;
        }

        return false;
    }

    /**
     * Inner class, so it uses the fragment's fields. doInBackground fills allApps off the main
     * thread, while onPreExecute and onPostExecute run on the main thread to show and hide the
     * spinner and display the list.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadInstalledApps();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgress.setVisibility(View.GONE);
            refreshAppList();
        }
    }
}
