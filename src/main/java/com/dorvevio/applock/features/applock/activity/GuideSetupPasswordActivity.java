/*
 * First-run step where the user draws the lock pattern. When the pattern is set, onPasswordSet
 * saves it with theme 4 and lock style 1. It then either opens AppLockNotificationActivity when
 * usage access still has to be granted, or calls finishGuide directly. finishGuide records that
 * the guide is done, opens MainActivity, starts the lock service and posts a "Guide_finished"
 * AdEvent. This activity is registered on EventBus from onCreate to onDestroy and finishes on that
 * event. onResume resets the pattern, so returning from the notification screen starts a fresh
 * draw.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.view.AppLockCallback;
import com.dorvevio.applock.features.applock.view.AppLockPatternTotalView;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.AppOpsUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.UsageStatsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideSetupPasswordActivity extends FullscreenActivity {
    private AppLockPatternTotalView patternView;
    private TextView resetText;

    /**
     * Marks the guide done in preferences and opens MainActivity with a slide transition. It then
     * starts AppLockService, stops the notice service and broadcasts "SelectAppForLockDone".
     */
    private void finishGuide() {
        LockerApplication.initialized = true;
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);

        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        AppLockService.startService(GuideSetupPasswordActivity.this);
        AppLockNoticeService.stopNoticeService(GuideSetupPasswordActivity.this);
        Intent done = new Intent("SelectAppForLockDone");
        sendBroadcast(done);

        FirebaseLogUtils.logEvent2("ZS-UnlockPage-Guide-LockSuccess");
        FirebaseLogUtils.logEvent2("TMP8-Step2-finish");

        FirebaseLogUtils.logEvent2("TMP8-FirstShow");
        // Any subscriber receiving this event, including this activity's onMessageEvent, sees
        // "Guide_finished".
        EventBus.getDefault().post(new AdEvent("Guide_finished"));
    }

    private void setListeners() {
        patternView.setListener(new AppLockCallback() {
            @Override
            public void onPasswordSet(String password) {
                // The pattern is stored as received from the view, together with the default theme
                // and lock style.
                PrefsUtils.putBoolean(PrefKeys.PASSWORD_SET, true);
                PrefsUtils.putString(PrefKeys.PASSWORD, password);
                PrefsUtils.putInt(PrefKeys.THEME_ID, 4);
                PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 1);

                // When the notification guide is shown, this activity stays open underneath and
                // finishGuide is not called here.
                if (shouldShowNotificationGuide()) {
                    Intent intent = new Intent(GuideSetupPasswordActivity.this, AppLockNotificationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    finishGuide();
                }
            }

            @Override
            public void onPasswordChecked(boolean isPass) {

            }

            @Override
            public void onPromptChanged(String message) {

            }
        });

        // Shows a pressed color on touch-down. On release it restores black, clears the drawn
        // pattern and shows the reset prompt.
        resetText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        resetText.setTextColor(getResources().getColor(R.color.app_lock_comm_bar_bg));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        resetText.setTextColor(Color.BLACK);
                        patternView.resetPattern();
                        patternView.tipsText1.setText(R.string.reset_passcode);
                        break;
                    }
                }
                // Every touch is consumed. An ACTION_CANCEL without ACTION_UP leaves the pressed
                // color in place.
                return true;
            }
        });
    }

    private void applyPatternStyle() {
        // 1000 is the style id passed to the pattern view for this guide screen.
        patternView.setStyleByThemeId(1000);
        patternView.tipsText1.setTextColor(getResources().getColor(R.color.app_lock_txt_color));
    }

    private void initViews() {
        resetText = findViewById(R.id.tv_reset);
        patternView = findViewById(R.id.patternTotalView);
        patternView.tipsText1.setVisibility(View.VISIBLE);
        patternView.tipsText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        applyPatternStyle();
    }

    private boolean shouldShowNotificationGuide() {
        // Returns true when app-ops access is not allowed. Otherwise it returns true only if the
        // usage-access settings screen exists and usage-stats permission is missing.
        if (!AppOpsUtils.isAppOpsAllowed(this)) return true;
        return UsageStatsUtils.isUsageAccessSettingsAvailable(this) &&
                !UsageStatsUtils.hasUsageStatsPermission(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_guide_set_password);
        // Registered before the views are set up and removed in onDestroy, so a "Guide_finished"
        // event can close this screen while it is alive.
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
        FirebaseLogUtils.logEvent2("TMP8-Step2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // The match ignores case; every other event source is ignored.
        if ("Guide_finished".equalsIgnoreCase(event.source)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, clearing any half-drawn pattern and restoring both
        // prompts.
        patternView.resetPattern();
        patternView.tipsText.setText(R.string.draw_password);
        patternView.tipsText1.setText(R.string.draw_password);
    }

}
