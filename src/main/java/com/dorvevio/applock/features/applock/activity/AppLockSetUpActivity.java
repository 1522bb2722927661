/*
 * Builds the app-lock settings screen: onCreate inflates one layout and runs an init method per
 * row, and each method finds its views, loads the saved value from PrefsUtils and wires click
 * handlers. The toggle rows share one pattern: tapping the row flips the switch against the stored
 * preference, and the switch's change listener writes the new value back, so preferences stay the
 * source of truth. The vibration, pattern-line and random-keyboard toggles set settingsChanged,
 * and onStop broadcasts a settings-changed action when that flag is set. The lock switch starts or
 * stops the lock and notice services directly, and onActivityResult can turn it off.
 */
package com.dorvevio.applock.features.applock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.ui.CustomToast;
import com.dorvevio.applock.ui.switchbutton.SwitchButton;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.MiuiUtils;
import com.dorvevio.applock.utils.PrefsUtils;

public class AppLockSetUpActivity extends FullscreenNeedPasswordActivity {

    /**
     * Request code passed to the password details screen when the change-password row is tapped.
     */
    public static int passwordRequestCode = 102;

    private RelativeLayout randomKeyboardLayout, showLineLayout, appLockModeLayout, bestReputationLayout;
    private RelativeLayout updatePasswordLayout, vibrationLayout, lockSwitchLayout, bootStartLayout, openWindowLayout, privacyLayout;
    private LinearLayout specialTotalLayout;
    private SwitchButton vibrationSwitch, showLineSwitch, randomKeyboardSwitch, lockSwitch;
    private TextView passwordTypeText;
    private ImageView backButton;
    private int passwordType, passwordProtectionMode;
    /**
     * Chooses the pop-up window row's action: true opens the MiuiUtils permission screen, and
     * false opens the other brand's security activity.
     */
    private boolean xiaomiSpecialAccess = false;

    /**
     * Set by the vibration, show-line and random-keyboard toggles and read by onStop. Nothing
     * resets it, so once it is set, every later onStop in this instance broadcasts again.
     */
    private boolean settingsChanged;

    private void initTitleBar() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.set_up);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void initPrivacyLayout() {
        privacyLayout = findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(v -> {
            DisplayUtils.openUrl(this, "http://www.privacy-policy.example/privacy.html");
        });
    }

    /**
     * setChecked runs before the listener is attached, so restoring the saved value neither writes
     * it back nor marks settings as changed.
     */
    private void initRandomKeyboardSwitch() {
        randomKeyboardSwitch = findViewById(R.id.switch_random_keyboard);
        randomKeyboardLayout = findViewById(R.id.rl_random_keyboard);
        boolean isRandomKeyboard = PrefsUtils.getBoolean(PrefKeys.RANDOM_KEYBOARD, false);
        randomKeyboardSwitch.setChecked(isRandomKeyboard);
        // Row taps go through the switch, so the listener below is the only place this preference
        // is written.
        randomKeyboardLayout.setOnClickListener(view -> {
            boolean isRandomKeyboardNow = PrefsUtils.getBoolean(PrefKeys.RANDOM_KEYBOARD, false);
            randomKeyboardSwitch.setCheckedAnimated(!isRandomKeyboardNow);
        });
        randomKeyboardSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.putBoolean(PrefKeys.RANDOM_KEYBOARD, isChecked);
            settingsChanged = true;
        });
    }

    private void initAppLockModeLayout() {
        appLockModeLayout = findViewById(R.id.app_lock_mode_layout);
        appLockModeLayout.setOnClickListener(view -> {
            startActivity(new Intent(AppLockSetUpActivity.this, AppLockSettingLockActivity.class));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        });
    }

    private void initShowLineSwitch() {
        showLineSwitch = findViewById(R.id.switch_show_line);
        showLineLayout = findViewById(R.id.rl_show_line);
        // Show-line defaults to true when unset, while random keyboard and vibration default to
        // false.
        boolean isShowLine = PrefsUtils.getBoolean(PrefKeys.SHOW_LINE, true);
        showLineSwitch.setChecked(isShowLine);
        showLineLayout.setOnClickListener(view -> {
            boolean isShowLineNow = PrefsUtils.getBoolean(PrefKeys.SHOW_LINE, true);
            showLineSwitch.setCheckedAnimated(!isShowLineNow);
        });
        showLineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.putBoolean(PrefKeys.SHOW_LINE, isChecked);
            settingsChanged = true;
        });
    }

    private void initLockSwitch() {
        lockSwitch = findViewById(R.id.switch_view);
        lockSwitchLayout = findViewById(R.id.switch_layout);
        boolean isLockAppOpen = PrefsUtils.getBoolean(PrefKeys.LOCK_ENABLED, true);
        lockSwitch.setChecked(isLockAppOpen);
        lockSwitchLayout.setOnClickListener(view -> {
            boolean isLockAppOpenNow = PrefsUtils.getBoolean(PrefKeys.LOCK_ENABLED, true);
            lockSwitch.setCheckedAnimated(!isLockAppOpenNow);
        });
        lockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the lock off stops both the lock service and the notice service.
            if (!isChecked) {
                AppLockService.stopService(AppLockSetUpActivity.this);

                AppLockNoticeService.stopNoticeService(AppLockSetUpActivity.this);
            } else {
                // Restart the lock service so it starts from a clean state
                AppLockService.stopService(AppLockSetUpActivity.this);
                AppLockService.startService(AppLockSetUpActivity.this);

                AppLockNoticeService.startNoticeService(AppLockSetUpActivity.this);
            }
            // The preference is written after the services change state. This toggle does not set
            // settingsChanged, so onStop sends no broadcast for it alone.
            PrefsUtils.putBoolean(PrefKeys.LOCK_ENABLED, isChecked);
            // Reads back the value just written, so the logged parameter is "on" when isChecked is
            // true and "off" otherwise.
            FirebaseLogUtils.logEventWithParam("ZS-Setting-ActivateLocker", "ActivateLocker", PrefsUtils.getBoolean(PrefKeys.LOCK_ENABLED, true) ? "on" : "off");
        });
    }

    private void initPasswordType() {
        // Type 0, 1 and 2 select the code, pattern and custom labels below. The default -1, or any
        // other value, leaves the label as the layout set it.
        passwordType = PrefsUtils.getInt(PrefKeys.PASSWORD_TYPE, -1);
        passwordProtectionMode = PrefsUtils.getInt(PrefKeys.PASSWORD_PROTECTION_MODE, 0);
        passwordTypeText = findViewById(R.id.tv_password_type);
        if (passwordType == 0) {
            passwordTypeText.setText(getResources().getString(R.string.code_password));
        } else if (passwordType == 1) {
            passwordTypeText.setText(getResources().getString(R.string.unlock_pattern));
        } else if (passwordType == 2) {
            passwordTypeText.setText(getResources().getString(R.string.custom_password));
        }
        updatePasswordLayout = findViewById(R.id.update_password_layout);
        // The lambda captures passwordType and passwordProtectionMode as read in onCreate, and
        // nothing here refreshes them while the activity lives.
        updatePasswordLayout.setOnClickListener(view -> AppLockPasswordDetailsActivity.launch(AppLockSetUpActivity.this, passwordType, false, passwordRequestCode, passwordProtectionMode, true, false, false));
    }

    private void initVibrationSwitch() {
        vibrationSwitch = findViewById(R.id.vibration_switch_view);
        vibrationLayout = findViewById(R.id.vibration_layout);
        // This preference key is a literal string rather than a PrefKeys constant, so any code
        // that reads the vibration setting must use the same text.
        boolean isVibrate = PrefsUtils.getBoolean("ClickPasswordVibrate", false);
        vibrationSwitch.setChecked(isVibrate);
        vibrationLayout.setOnClickListener(view -> {
            boolean isVibrateNow = PrefsUtils.getBoolean("ClickPasswordVibrate", false);
            vibrationSwitch.setCheckedAnimated(!isVibrateNow);
        });
        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.putBoolean("ClickPasswordVibrate", isChecked);
            settingsChanged = true;
            // Enabling the toggle gives one haptic pulse as a preview. The two flags make it play
            // even when view-level or system haptic feedback is turned off.
            if (isChecked)
                vibrationSwitch.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        });
    }

    @SuppressLint("DefaultLocale")
    private void initSpecialPermissions() {
        specialTotalLayout = findViewById(R.id.special_total_layout);
        openWindowLayout = findViewById(R.id.special_open_window_layout);
        bootStartLayout = findViewById(R.id.special_boot_start_layout);
        String brand = Build.BRAND;
        // Build.BRAND is lowercased before the substring check, so case does not matter. The
        // special-permissions section stays hidden unless one of these two checks matches.
        if (brand.toLowerCase().contains("xiaomi")) {
            specialTotalLayout.setVisibility(View.VISIBLE);
            xiaomiSpecialAccess = true;
        }
        // The second brand qualifies only when Build.DISPLAY starts with the given prefix. That
        // brand hides the boot-start row and clears xiaomiSpecialAccess, and if both checks
        // matched, this later block wins.
        if (brand.toLowerCase().contains("meizu") && Build.DISPLAY.startsWith("Flyme OS 4")) {
            specialTotalLayout.setVisibility(View.VISIBLE);
            bootStartLayout.setVisibility(View.GONE);
            xiaomiSpecialAccess = false;
        }
        openWindowLayout.setOnClickListener(v -> {
            try {
                if (xiaomiSpecialAccess) {
                    MiuiUtils.openPopupWindowPermission(AppLockSetUpActivity.this);
                } else {
                    Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                    intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
                    intent.putExtra("packageName", getPackageName());
                    startActivity(intent);
                }
                // The tip activity starts 500 ms after the system screen is launched, with a tag
                // naming which permission to explain.
                new Handler().postDelayed(() -> AccessTipActivity.start(AppLockSetUpActivity.this, "openWindowAccess"), 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        bootStartLayout.setOnClickListener(v -> {
            try {
                MiuiUtils.openAutoStartPermission(AppLockSetUpActivity.this);
                new Handler().postDelayed(() -> AccessTipActivity.start(AppLockSetUpActivity.this, "bootStartAccess"), 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    private boolean isGooglePlayInstalled() {
        return DisplayUtils.isAppInstalled(this, "com.android.vending");
    }

    /**
     * For request code 101, a non-OK result puts the lock switch back on. An OK result stores the
     * lock as disabled, updates the switch, broadcasts an intent whose action is the LOCK_ENABLED
     * key, and stops the lock service.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode != Activity.RESULT_OK) {
                lockSwitch.setCheckedAnimated(true);
            } else {
                PrefsUtils.putBoolean(PrefKeys.LOCK_ENABLED, false);
                lockSwitch.setCheckedAnimated(false);
                sendBroadcast(new Intent(PrefKeys.LOCK_ENABLED));
                AppLockService.stopService(AppLockSetUpActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs first, and the transition override then replaces the default exit with a
        // slide back.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockapp_set_up);
        // Every init must run here before any click or result arrives, because fields such as
        // lockSwitch, used in onActivityResult, stay null until their init runs.
        initTitleBar();
        initPasswordType();
        initSpecialPermissions();
        initLockSwitch();
        initVibrationSwitch();
        initBestReputation();
        initAppLockModeLayout();
        initShowLineSwitch();
        initRandomKeyboardSwitch();
        initPrivacyLayout();
        // The layout is shared with the settings tab, whose fingerprint and theme rows this screen does not handle.
        findViewById(R.id.rl_open_finger_unlock).setVisibility(View.GONE);
        findViewById(R.id.theme_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends at most one broadcast per stop, and only after a flagged toggle changed.
        if(settingsChanged) {
            Intent intent = new Intent();
            intent.setAction(PrefKeys.SETTINGS_CHANGED_ACTION);
            sendBroadcast(intent);
        }
    }

    private void showToast(Context context) {
        // The toast appears 1000 ms after the store or browser launch, posted through a Handler
        // bound to the calling thread's looper.
        new Handler().postDelayed(() -> {
            CustomToast toast = new CustomToast(context);
            toast.show();
        }, 1000);
    }

    private void initBestReputation() {
        bestReputationLayout = findViewById(R.id.best_reputation);
        bestReputationLayout.setOnClickListener(view -> {
            String url = DisplayUtils.getAppMarketUrl(AppLockSetUpActivity.this);
            // With the store app installed, the URL opens there, and the toast shows only if that
            // call returns true. Otherwise the URL opens in a browser and the toast always shows.
            if (isGooglePlayInstalled()) {
                if (DisplayUtils.openWithGooglePlay(url, AppLockSetUpActivity.this)) {
                    showToast(AppLockSetUpActivity.this);
                }
            } else {
                DisplayUtils.openWithBrowser(url, AppLockSetUpActivity.this);
                showToast(AppLockSetUpActivity.this);
            }
        });
    }

}
