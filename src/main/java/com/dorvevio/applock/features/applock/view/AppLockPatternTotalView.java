/*
 * A 3x3 pattern lock that either records a new pattern or checks a drawn one. Each completed drag
 * reaches patternListener.onPatternComplete, which turns the cells into a digit string with
 * patternToString. In setup mode, a pattern of at least four cells must be drawn twice
 * identically; it is then encrypted and passed to AppLockCallback.onPasswordSet, with progress
 * shown in both tip texts. After setValidatePassWord receives a non-empty value, drawings are
 * encrypted and compared with it, and onPasswordChecked gets the result. initView also sizes the
 * grid as a square that grows on wide portrait screens.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerKeyStore;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.utils.DesUtils;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.List;

/**
 * 应用锁主界面 包括解锁界面 和 应用锁设置界面
 */
public class AppLockPatternTotalView extends FrameLayout {

    /**
     * Both tip views always receive the same setup message.
     */
    public TextView tipsText;
    public TextView tipsText1;
    /**
     * Setup step: 0 waits for the first drawing and 1 waits for the confirming drawing.
     */
    private int drawCount = 0;
    private AppLockPatternView patternView;
    private boolean settingMode = true;
    /**
     * Digit string of the first accepted drawing, kept until a confirmation matches or
     * resetPattern runs.
     */
    private String firstPattern = "";
    /**
     * Stored pattern in encrypted, whitespace-stripped form.
     */
    private String validatePassword = "";
    public AppLockCallback listener;

    private String getPasswordKey() {
        return LockerKeyStore.getApiValue("PASSWORD_KEY");
    }

    public AppLockPatternTotalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AppLockPatternTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AppLockPatternTotalView(Context context) {
        super(context);
        initView();
    }


    public void setListener(AppLockCallback listener) {
        this.listener = listener;
    }

    public void setStyleByThemeId(int themeId) {
        if (patternView != null) {
            patternView.setPatternStyleByThemeId(themeId);
        }
    }

    /**
     * A color of 0 counts as unset and leaves the white set in initView; only tipsText is
     * recolored.
     */
    public void setTipsColorByThemeId(int themeId) {
        int color = ThemeManager.getInstance().getPatternTheme(themeId).numberInfo.tipTextColor;
        if (color != 0) {
            tipsText.setTextColor(color);
        }
    }

    /**
     * Only a non-empty value switches to verify mode; it is never switched back here.
     */
    public void setValidatePassWord(String password) {
        if (!TextUtils.isEmpty(password)) {
            this.validatePassword = password;
            settingMode = false;
        }
    }

    /**
     * Restarts setup from the first drawing without touching settingMode or validatePassword.
     */
    public void resetPattern() {
        drawCount = 0;
        firstPattern = "";
        tipsText.setText(R.string.reset_passcode);
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_app_lock_pattern, this, true);
        patternView = findViewById(R.id.lockSettingView);
        tipsText = findViewById(R.id.tv_tips);
        tipsText1 = findViewById(R.id.tv_tips1);

        tipsText.setTextColor(Color.WHITE);
        tipsText1.setTextColor(Color.WHITE);

        patternView.setOnPatternListener(patternListener);

        // The side is 260 dp by default, or 320 dp when DisplayUtils reports a width above 720 in
        // portrait; width and height are equal, so the grid stays square.
        int patternWidth = DisplayUtils.dip2px(getContext(), 260);
        if (DisplayUtils.getScreenWidth(getContext()) > 720 && !DisplayUtils.isLandscape(getContext())) {
            patternWidth = DisplayUtils.dip2px(getContext(), 320);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(patternWidth, patternWidth);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = DisplayUtils.dip2px(getContext(), 10);
        patternView.setLayoutParams(lp);

        if (patternView != null) {
            boolean open = PrefsUtils.getBoolean2("ClickPasswordVibrate", false);
            patternView.setTactileFeedbackEnabled(open);
        }
    }

    /**
     * Each cell becomes one digit, row*3+column, in drawing order. For example, top-left (0,0),
     * center (1,1) and bottom-right (2,2) give "048". A null list gives "".
     */
    public static String patternToString(List<AppLockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        StringBuilder res = new StringBuilder(patternSize);
        for (int i = 0; i < patternSize; i++) {
            AppLockPatternView.Cell cell = pattern.get(i);
            res.append(cell.getRow() * 3 + cell.getColumn());
        }
        return res.toString();
    }

    /**
     * Encrypts the digit string and strips spaces and newlines exactly as the setup path does
     * before comparing; an empty stored value or empty pattern returns false.
     */
    private boolean checkPassword(String pattern) {
        boolean matched = false;

        if (!TextUtils.isEmpty(validatePassword)) {
            if (!TextUtils.isEmpty(pattern)) {
                String encryPasswrod = DesUtils.encrypt(getPasswordKey(), pattern)
                        .replace(" ", "").replace("\n", "");
                matched = encryPasswrod.equals(validatePassword);
            }

        }
        return matched;
    }

    /**
     * Only completion is handled; start, clear and cell-added events are ignored.
     */
    private AppLockPatternView.PatternListener patternListener
            = new AppLockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<AppLockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternComplete(List<AppLockPatternView.Cell> pattern) {
            if (settingMode) {
                // A drawing of fewer than four cells is rejected without changing drawCount or
                // firstPattern.
                if (pattern.size() < 4) {
                    if (listener != null) {
                        tipsText.setText(getResources().getString(R.string.least_four));
                        tipsText1.setText(getResources().getString(R.string.least_four));
                    }
                } else if (drawCount == 0) {
                    // The first drawing is stored as digits, so the confirmation is compared by
                    // string equality.
                    firstPattern = patternToString(pattern);
                    if (listener != null) {
                        tipsText.setText(getResources().getString(R.string.again_draw));
                        tipsText1.setText(getResources().getString(R.string.again_draw));
                    }
                    drawCount ++;
                } else if (drawCount == 1) {
                    // The string is compared, so the same cells in a different order do not match.
                    if (firstPattern.equals(patternToString(pattern))) {
                        if (listener != null) {
                            tipsText.setText(getResources().getString(R.string.draw_password_success));
                            tipsText1.setText(getResources().getString(R.string.draw_password_success));
                        }
                        drawCount =0;
                        if (listener != null) {
                            String patternString = patternToString(pattern);
                            String password = DesUtils.encrypt(getPasswordKey(), patternString)
                                    .replace(" ", "").replace("\n", "");
                            listener.onPasswordSet(password);
                        }
                    } else {
                        if (listener != null) {
                            tipsText.setText(getResources().getString(R.string.diff_again_draw));
                            tipsText1.setText(getResources().getString(R.string.diff_again_draw));
                        }
                        // On a mismatch, drawCount stays at 1 and firstPattern is kept, so the
                        // next drawing is compared with the same first pattern.
                        drawCount = 1;
                    }
                }
            } else {
                // Verify mode: no minimum length applies, and a short pattern simply fails the
                // comparison.
                boolean result = checkPassword(patternToString(pattern));
                if (result) {
                    if (listener != null) {
                        listener.onPasswordChecked(true);
                    }
                } else {
                    if (listener != null) {
                        // The pattern view is reset only when a listener is present.
                        patternView.resetPattern();
                        listener.onPasswordChecked(false);
                    }
                }
            }
            // Runs after every completion, in both modes, so the grid is empty for the next
            // drawing.
            patternView.clearPattern();
        }

    };
}
