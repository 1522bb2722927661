/*
 * A four-digit PIN pad that either sets up a new passcode or checks one against a stored value.
 * Each key press goes through NumberButtonClickHandler, which lights one indicator and appends the
 * digit to inputText. The fourth digit triggers evaluation. In setup mode, two matching entries
 * are encrypted and handed to AppLockCallback.onPasswordSet. Once setValidatePassWord receives a
 * non-empty value, entries are instead encrypted and compared with it, and the result goes to
 * onPasswordChecked. Call setValidatePassWord and setThemeNumberInfo after construction and before
 * the user types.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerKeyStore;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberIndicatorInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberViewInfo;
import com.dorvevio.applock.utils.DesUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.List;

/**
 * 应用锁主界面 包括解锁界面 和 应用锁设置界面
 */
public class AppLockNumberTotalView extends FrameLayout {
    /**
     * Setup step: 0 waits for the first entry and 1 waits for the confirming entry; it is only
     * read while settingMode is true.
     */
    private int mode = 0;
    /**
     * Digits typed in the current round, kept in 0..4 and put back to 0 as soon as it reaches 4.
     */
    private int inputCount = 0;
    private String inputText = "";
    private boolean settingMode = true;
    /**
     * Plaintext of the first setup entry, compared with the second entry; it is kept across a
     * failed confirmation.
     */
    private String firstPassword = "";
    /**
     * Stored passcode in its encrypted, whitespace-stripped form; an entry matches only if
     * encrypting it gives this exact string.
     */
    private String validatePassword = "";
    private AppLockNumberButtonView buttonView;
    private AppLockNumberIndicatorView indicatorView;
    private AppLockNumberViewInfo viewInfo;
    public AppLockCallback listener;

    /**
     * Looked up again on each call, so setup and checking always encrypt with whatever value
     * LockerKeyStore returns at that moment.
     */
    private String getPasswordKey() {
        return LockerKeyStore.getApiValue("PASSWORD_KEY");
    }

    public AppLockNumberTotalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AppLockNumberTotalView(Context context) {
        super(context);
        initView();
    }

    public AppLockNumberButtonView getButtonView() {
        return buttonView;
    }

    public AppLockNumberIndicatorView getIndicatorView() {
        return indicatorView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so every touch reaches the child number buttons.
        return false;
    }

    public void setListener(AppLockCallback listener) {
        this.listener = listener;
    }

    /**
     * A null info leaves the current button and indicator styling as it is.
     */
    public void setThemeNumberInfo(AppLockNumberViewInfo info) {
        this.viewInfo = info;
        if(viewInfo != null) {
            int[] selectColor = viewInfo.selectBgColor;
            buttonView.setInfo(viewInfo, selectColor);
            List<AppLockNumberIndicatorInfo> indicatorInfos = viewInfo.indicatorInfos;
            indicatorView.setInfos(indicatorInfos);
        }
    }

    /**
     * Empty or null input keeps setup mode; nothing in this class sets settingMode back to true.
     */
    public void setValidatePassWord(String password) {
        if (!TextUtils.isEmpty(password)) {
            this.validatePassword = password;
            settingMode = false;
        }

    }

    public void resetButtonView() {
        if (buttonView != null) {
            buttonView.refresh();
        }
    }

    /**
     * Both child fields are null afterwards, and the click handler uses indicatorView without a
     * check, so call this only once the pad no longer takes input.
     */
    public void releaseViews() {
        if (buttonView != null) {
            buttonView.removeButtons();
            buttonView = null;
        }
        if (indicatorView != null) {
            indicatorView.recycleIndicators();
            indicatorView = null;
        }
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_app_lock_number, this, true);
        buttonView = findViewById(R.id.lock_number_view);
        indicatorView = findViewById(R.id.forIndicator);
        buttonView.setItemClickListener(new NumberButtonClickHandler());

        if (buttonView != null) {
            // The vibration preference is read only here, so a later change applies only to newly
            // built views.
            boolean open = PrefsUtils.getBoolean2("ClickPasswordVibrate", false);
            buttonView.setTactileFeedbackEnabled(open);
        }
    }

    /**
     * Compares ciphertexts, not plaintexts, stripping spaces and newlines in the same way as the
     * setup path, so both produce the same stored format; an empty stored value or empty input
     * returns false.
     */
    private boolean checkPassword(String inputPassword) {
        boolean matched = false;
        if (!TextUtils.isEmpty(validatePassword)) {
            if (!TextUtils.isEmpty(inputPassword)) {
                String encryPasswrod = DesUtils.encrypt(getPasswordKey(), inputPassword)
                        .replace(" ", "").replace("\n", "");
                matched = encryPasswrod.equals(validatePassword);
            }
        }
        return matched;
    }

    /**
     * 重置到初始状态
     */
    public void resetInput() {
        // Clears only the current entry; mode and firstPassword are kept, so a pending setup
        // confirmation survives.
        inputCount = 0;
        inputText = "";
        if (indicatorView != null) {
            indicatorView.clearIndicators();
        }
    }

    /**
     * 实现了点击事件的处理回调接口
     */
    public class NumberButtonClickHandler implements AppLockNumberButtonView.OnNumberClickListener {
        @Override
        public void onNumberClick(String key, int color) {
            // Taps past the fourth digit are ignored. The indicator index is the count before it
            // is incremented, so the third digit fills indicator 2.
            if (inputCount < 4) {
                indicatorView.selectIndicator(inputCount, key, color);
                inputText = inputText + key;
                inputCount ++;

            }

            // For example, keys 1, 2, 3, 4 give inputText "1234", and evaluation runs on that tap.
            if (inputCount == 4) {
                boolean result = true;
                if (settingMode) {
                    Log.v("setModeNumber", "setModeNumber:" + mode);
                    // First setup entry: remember it and ask for it again.
                    if (mode == 0) {
                        if (listener != null) {
                            listener.onPromptChanged(getResources().getString(R.string.enter_password_again));
                        }
                        firstPassword = inputText;
                        mode++;
                    } else if (mode == 1) {
                        // On a match, the stored form is the encrypted string; on a mismatch, mode
                        // stays 1 so the next four digits are compared with the same
                        // firstPassword.
                        if (firstPassword.equals(inputText)) {
                            if (listener != null) {
                                listener.onPromptChanged(getResources().getString(R.string.set_password_success));
                            }
                            mode = 0;
                            if (listener != null) {
                                String password = DesUtils.encrypt(getPasswordKey(), inputText)
                                        .replace(" ", "").replace("\n", "");
                                listener.onPasswordSet(password);
                            }
                        } else {
                            result = false;
                            if (listener != null) {
                                listener.onPromptChanged(getResources().getString(R.string.dipassword_enter_again));
                            }
                            mode = 1;
                        }
                    }
                } else {
                    // In verify mode, success is reported 400 ms later, while failure is reported
                    // at once.
                    result = checkPassword(inputText);
                    if (result) {
                        if (listener != null) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    listener.onPasswordChecked(true);
                                }
                            }, 400);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPasswordChecked(false);
                        }
                    }
                }
                // The counters are cleared at once so further taps start a fresh entry, but the
                // dots are cleared only 300 ms later so the fourth dot is briefly visible. The
                // Handler posts to the looper of the thread handling the click.
                inputCount = 0;
                inputText = "";
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resetInput();
                    }
                }, 300);

                // result stays true in setup mode except on a confirmation mismatch, so only a
                // mismatch or a wrong passcode shakes the dots.
                if (!result) {
                    indicatorView.shakeIndicators();
                }
            }
        }

        @Override
        public void onCancelClick() {
            // Decrement, then clamp to 0..3. With 2 digits the count becomes 1 and indicator 1,
            // the second digit, is cleared. With 0 digits it becomes -1, is clamped to 0, and
            // indicator 0 is cleared again.
            inputCount --;
            inputCount = inputCount <= 3 ? inputCount : 3;
            inputCount = inputCount < 0 ? 0 : inputCount;
            if(!inputText.equals("")) {
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            indicatorView.clearIndicator(inputCount);
        }

    }
}
