/*
 * Builds the settings tab: each toggle row mirrors a stored preference, and the other rows open
 * the theme, lock mode, password and store screens. The toggles share one pattern: tapping the row
 * reads the stored value and animates the switch to its opposite, and the switch's listener writes
 * the new value. The vibration, line and random keyboard toggles set settingsChanged, and onStop
 * then broadcasts a settings-changed action. onResume rereads the password state so the label and
 * update row match changes made on another screen.
 */
package com.dorvevio.applock.mainlock.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.core.applock.AppLockHelper;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockSettingLockActivity;
import com.dorvevio.applock.features.applock.activity.AppLockThemesActivity;
import com.dorvevio.applock.features.applock.activity.GuideSetupPasswordActivity;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.ui.CustomToast;
import com.dorvevio.applock.ui.switchbutton.SwitchButton;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

public class SettingsFragment extends Fragment {

    /**
     * Request code handed to the password details screen when the password is updated.
     */
    public static int passwordRequestCode = 102;
    private SwitchButton lockerSwitch;
    private View rootView;
    private RelativeLayout lockerLayout;
    private SwitchButton vibrationSwitch;
    private RelativeLayout vibrationLayout;
    private SwitchButton showLineSwitch;
    private RelativeLayout showLineLayout;
    private SwitchButton randomKeyboardSwitch;
    private RelativeLayout randomKeyboardLayout;

    private RelativeLayout updatePasswordLayout;
    private RelativeLayout reputationLayout;
    private int passwordType;
    private int passwordExtra;
    private TextView passwordTypeText;
    private RelativeLayout privacyLayout;
    private RelativeLayout appLockModeLayout;
    /**
     * Set by the vibration, line and random keyboard toggles and never cleared here. Once set,
     * every later onStop of this fragment broadcasts.
     */
    private boolean settingsChanged;
    private Context context;

    /**
     * Opens the privacy page through DisplayUtils.
     */
    private void setupPrivacyLink() {
        privacyLayout = rootView.findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(v -> DisplayUtils.openWebPage(context, "http://www.vendor.example/privacy.html"));
    }

    /**
     * 随机键盘
     */
    private void setupRandomKeyboard() {
        randomKeyboardSwitch = rootView.findViewById(R.id.switch_random_keyboard);
        randomKeyboardLayout = rootView.findViewById(R.id.rl_random_keyboard);
        boolean randomKeyboard = PrefsUtils.getBoolean2(PrefKeys.RANDOM_KEYBOARD, false);
        randomKeyboardSwitch.setChecked(randomKeyboard);
        // Uses the same false default as the initial check above, so row and switch agree when
        // nothing is stored.
        randomKeyboardLayout.setOnClickListener(v -> {
            boolean isChecked = PrefsUtils.getBoolean2(PrefKeys.RANDOM_KEYBOARD, false);
            randomKeyboardSwitch.setCheckedAnimated(!isChecked);
        });
        randomKeyboardSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.putBoolean(PrefKeys.RANDOM_KEYBOARD, isChecked);
            settingsChanged = true;
        });
    }

    /**
     * 图案项目不同显示相关
     */
    private void setupShowLine() {
        showLineSwitch = rootView.findViewById(R.id.switch_show_line);
        showLineLayout = rootView.findViewById(R.id.rl_show_line);
        // Default true: the line is shown until the user turns it off.
        boolean showLine = PrefsUtils.getBoolean2(PrefKeys.SHOW_LINE, true);
        showLineSwitch.setChecked(showLine);
        showLineLayout.setOnClickListener(v -> {
            boolean isChecked = PrefsUtils.getBoolean2(PrefKeys.SHOW_LINE, true);
            showLineSwitch.setCheckedAnimated(!isChecked);
        });
        showLineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.putBoolean(PrefKeys.SHOW_LINE, isChecked);
            settingsChanged = true;
        });
    }

    private void setupLockerSwitch() {
        lockerSwitch = rootView.findViewById(R.id.switch_view);
        lockerLayout = rootView.findViewById(R.id.switch_layout);
        boolean enabled = PrefsUtils.getBoolean2(PrefKeys.LOCKER_ENABLED, true);
        lockerSwitch.setChecked(enabled);
        lockerLayout.setOnClickListener(v -> {
            boolean isChecked = PrefsUtils.getBoolean2(PrefKeys.LOCKER_ENABLED, true);
            lockerSwitch.setCheckedAnimated(!isChecked);
        });
        // Off stops the lock service and starts the notice service. On restarts the lock service
        // (stop, then start) and stops the notice service. This toggle does not set
        // settingsChanged.
        lockerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                PrefsUtils.putBoolean(PrefKeys.LOCKER_ENABLED, isChecked);
                AppLockService.stopService(context);
                AppLockNoticeService.startNoticeService(context);
            } else {
                PrefsUtils.putBoolean(PrefKeys.LOCKER_ENABLED, isChecked);
                AppLockService.stopService(context);
                AppLockService.startService(context);
                AppLockNoticeService.stopNoticeService(context);
            }

            // Reads the value back after it was written, so the logged parameter is the new state,
            // 'on' or 'off'.
            FirebaseLogUtils.logEventWithParam("ZS-Setting-ActivateLocker", "ActivateLocker",
                    PrefsUtils.getBoolean2(PrefKeys.LOCKER_ENABLED, true) ? "on" : "off");
        });
    }

    private void setupThemeLayout() {
        RelativeLayout themeLayout = rootView.findViewById(R.id.theme_layout);
        themeLayout.setOnClickListener(v -> {
            startActivity(new Intent(context, AppLockThemesActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        });
    }

    /**
     * Called from onResume. Type 0 is a code, 1 (the default) a pattern and 2 a custom password;
     * any other value leaves the label as it was.
     */
    private void refreshPasswordType() {
        passwordType = PrefsUtils.getInt2(PrefKeys.PASSWORD_TYPE, 1);
        passwordExtra = PrefsUtils.getInt2(PrefKeys.PASSWORD_EXTRA, 0);
        passwordTypeText = rootView.findViewById(R.id.tv_password_type);

        if (passwordType == 0) {
            passwordTypeText.setText(getResources().getString(R.string.code_password));
        } else if (passwordType == 1) {
            passwordTypeText.setText(getResources().getString(R.string.unlock_pattern));
        } else if (passwordType == 2) {
            passwordTypeText.setText(getResources().getString(R.string.custom_password));
        }

        //更新密码
        updatePasswordLayout = rootView.findViewById(R.id.update_password_layout);
        // The update row is hidden until a password is set.
        if (PrefsUtils.getBoolean2(PrefKeys.PASSWORD_SET, false)) {
            updatePasswordLayout.setVisibility(View.VISIBLE);
        } else {
            updatePasswordLayout.setVisibility(View.GONE);
        }
        updatePasswordLayout.setOnClickListener(v -> {
            // Rechecked on click; without a password the guide screen opens instead of the details
            // screen.
            if (PrefsUtils.getBoolean2(PrefKeys.PASSWORD_SET, false)) {
                AppLockPasswordDetailsActivity.launch(getActivity(), passwordType,
                        false, passwordRequestCode, passwordExtra, true, false, false);
            } else {
                startActivity(new Intent(context, GuideSetupPasswordActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    private void setupVibration() {
        vibrationSwitch = rootView.findViewById(R.id.vibration_switch_view);
        vibrationLayout = rootView.findViewById(R.id.vibration_layout);
        // Stored under its own literal key, off by default.
        boolean enabled = PrefsUtils.getBoolean2("ClickPasswordVibrate", false);
        vibrationSwitch.setChecked(enabled);
        vibrationLayout.setOnClickListener(v -> {
            boolean isChecked = PrefsUtils.getBoolean2("ClickPasswordVibrate", false);
            vibrationSwitch.setCheckedAnimated(!isChecked);
        });
        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtils.putBoolean("ClickPasswordVibrate", isChecked);
            settingsChanged = true;
            // Turning vibration on plays one keypress haptic. The flags make it play even when the
            // view or the system has haptics turned off.
            if (isChecked) {
                vibrationSwitch.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING |
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        });
    }

    /**
     * Checks whether the store app's package is installed; setupReputation uses this to choose how
     * to open the store page.
     */
    private boolean isPlayStoreInstalled() {
        return DisplayUtils.isPackageInstalled(context, "com.android.vending");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_lockapp_set_up, container, false);
        // The back arrow of the shared layout belongs to the set-up screen; a tab has nothing to go back to.
        rootView.findViewById(R.id.ivBack).setVisibility(View.GONE);
        // The activity replaces the context from onAttach; all the setup calls below use it.
        context = getActivity();
        setupLockerSwitch();
        setupVibration();
        setupReputation();
        setupLockModeLayout();
        setupShowLine();
        setupRandomKeyboard();
        setupFingerprint();
        setupPrivacyLink();
        setupThemeLayout();

        ((TextView) rootView.findViewById(R.id.version_number)).setText("v" + DisplayUtils
                .getVersionName(
                        context));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPasswordType();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Only the three flagged toggles lead to this broadcast; the locker and fingerprint
        // toggles do not.
        if (settingsChanged) {
            Intent intent = new Intent();
            intent.setAction(PrefKeys.SETTINGS_CHANGED_ACTION);
            context.sendBroadcast(intent);
        }
    }

    private void setupLockModeLayout() {
        appLockModeLayout = rootView.findViewById(R.id.app_lock_mode_layout);
        appLockModeLayout.setOnClickListener(v -> {
            startActivity(new Intent(context, AppLockSettingLockActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        });
    }

    /**
     * 指纹解锁
     */
    private void setupFingerprint() {
        SwitchButton fingerprintSwitch = rootView.findViewById(R.id.switch_open_finger_unlock);
        RelativeLayout fingerprintLayout = rootView.findViewById(R.id.rl_open_finger_unlock);
        // Without fingerprint support the row is hidden and no listeners are attached.
        if (!AppLockHelper.isFingerprintAvailable()) {
            fingerprintLayout.setVisibility(View.GONE);
            return;
        }
        // On by default when nothing is stored.
        boolean openFingerprint = PrefsUtils.getBoolean2("KEY_OPEN_FINGERPRINT", true);
        fingerprintSwitch.setChecked(openFingerprint);
        fingerprintLayout.setOnClickListener(v -> {
            boolean isChecked = PrefsUtils.getBoolean2("KEY_OPEN_FINGERPRINT", true);
            fingerprintSwitch.setCheckedAnimated(!isChecked);
        });
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Does not set settingsChanged.
            PrefsUtils.putBoolean("KEY_OPEN_FINGERPRINT", isChecked);
        });
    }

    private void setupReputation() {
        reputationLayout = rootView.findViewById(R.id.best_reputation);
        reputationLayout.setOnClickListener(v -> {
            // With the store app present, the toast appears only if opening the page succeeded.
            // Without it, the link opens through openPlayStoreLink and the toast always follows.
            String url = DisplayUtils.getPlayStoreUrl(context);

            if (isPlayStoreInstalled()) {
                boolean canOpen = DisplayUtils.openInPlayStore(url, context);
                if (canOpen) {
                    showDelayedToast(context);
                }
            } else {
                DisplayUtils.openPlayStoreLink(url, context);
                showDelayedToast(context);
            }
        });
    }

    private void showDelayedToast(Context context) {
        // Posted to the calling thread's looper, here the main thread, so the toast shows one
        // second after the tap.
        new Handler().postDelayed(() -> {
            new CustomToast(context).show();
        }, 1000L);
    }
}
