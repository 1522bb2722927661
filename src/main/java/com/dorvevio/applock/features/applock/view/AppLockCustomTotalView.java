/*
 * Runs a four-digit PIN pad whose digit taps build a string and light the indicator view one slot
 * at a time. By default it is in setting mode: the first four digits are kept, the prompt asks for
 * them again, and a matching second entry is encrypted with the key from LockerKeyStore and handed
 * to listener.onPasswordSet. Once setValidatePassWord gets a non-empty value, each four-digit
 * entry is encrypted the same way, compared with that value, and reported through
 * onPasswordChecked. After every complete entry the input is cleared at once and the indicators
 * are reset 300 ms later. A wrong confirmation or a failed check also starts the indicator
 * animation.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerKeyStore;
import com.dorvevio.applock.features.applock.theme.model.AppLockCusotmViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomButtonInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomIndicatorInfo;
import com.dorvevio.applock.utils.DesUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.List;

/*
 * Four-digit PIN pad for custom lock themes: sets a new password
 * (entered twice) or validates input against a given password. */
public class AppLockCustomTotalView extends FrameLayout {

    private AppLockCusotmButtonView numberView;
    private AppLockCustomIndicatorView indicatorView;
    private Button deleteButton;
    /**
     * Receives prompt text, the encrypted new password and check results; each call is skipped
     * while it is null.
     */
    public AppLockCallback listener;
    private AppLockCusotmViewInfo themeInfo;

    /**
     * Used only in setting mode; a mismatched confirmation leaves it at 1, so the first entry
     * stays the reference until a match.
     */
    private int mode = 0;               // 0 - first entry, 1 - confirmation entry

    /**
     * Digits entered so far, kept between 0 and 4 and in step with the length of inputText.
     */
    private int inputCount = 0;
    private String inputText = "";      // current input
    /**
     * Starts true and is only set false by setValidatePassWord; nothing shown sets it back.
     */
    private boolean isSettingPassword = true;
    private String firstInput = "";     // first entry while setting a password
    /**
     * Compared verbatim with the encrypted, whitespace-stripped input, so it must be made the same
     * way, such as the string passed to onPasswordSet.
     */
    private String expectedPassword = ""; // encrypted password to validate against

//      Constructor
    public AppLockCustomTotalView(Context context) {
        super(context);
        initViews();
    }

    public AppLockCustomTotalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public AppLockCusotmButtonView getButtonView() {
        return numberView;
    }

    public AppLockCustomIndicatorView getIndicatorView() {
        return indicatorView;
    }

    public void setListener(AppLockCallback listener) {
        this.listener = listener;
    }


    /**
     * A null info is stored but leaves the buttons and indicators as they were.
     */
    public void setThemeNumberInfo(AppLockCusotmViewInfo themeInfo) {
        this.themeInfo = themeInfo;
        if (themeInfo != null) {
            List<AppLockCustomButtonInfo> buttonInfos = themeInfo.numberInfos;
            int[] selectColor = themeInfo.selectBgColor;
            numberView.setButtonInfos(buttonInfos,selectColor);

            List<AppLockCustomIndicatorInfo> indicatorInfos = this.themeInfo.indicatorInfos;
            indicatorView.setInfos(indicatorInfos);
        }
    }

    /**
     * A null or empty value is ignored, so the view stays in setting mode.
     */
    public void setValidatePassWord(String pw) {
        if (!TextUtils.isEmpty(pw)) {
            this.expectedPassword = pw;
            this.isSettingPassword = false;
        }
    }

    /**
     * Inflates the layout into this view and wires the delete and digit handlers; the vibration
     * preference is read only here, so later changes need a new view.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_app_lock_custom, this, true);

        numberView = findViewById(R.id.lock_number_view);
        indicatorView = findViewById(R.id.forIndicator);

        deleteButton = findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(new DeleteClickHandler());
        numberView.setItemClickListener(new NumberInputHandler());

        if (numberView != null) {
            boolean isVibrate = PrefsUtils.getBoolean2("ClickPasswordVibrate", false);
            numberView.setTactileFeedbackEnabled(isVibrate);
        }
    }

    public void reset() {
        inputCount = 0;
        inputText = "";
        if (indicatorView != null) indicatorView.resetAll();
    }

    /**
     * Returns false when either string is empty; otherwise it applies the same encrypt-and-strip
     * steps used when setting, so a password set here validates here.
     */
    private boolean checkPassword(String inputPassword) {
        // Only use the password specified by caller (no fallback)
        if (TextUtils.isEmpty(expectedPassword) || TextUtils.isEmpty(inputPassword)) {
            return false; // Fail if no password specified or empty input
        }

        // Encrypt the input and compare with the expected password
        String encryptInput = DesUtils.encrypt(getPasswordKey(), inputPassword).replace(" ", "").replace("\n", "");
        boolean match = encryptInput.equals(expectedPassword);
        return match;
    }

    // Key used to encrypt the password
    private String getPasswordKey() {
        return LockerKeyStore.getApiValue("PASSWORD_KEY");
    }

    /**
     * Removes the last digit and clamps the count to 0..3, for example 3 digits become 2; the
     * indicator view then gets the new count.
     */
    private class DeleteClickHandler implements OnClickListener {
        public void onClick(View view) {
            if (inputCount == 0 ) return;
            inputCount -= 1;
            inputCount = inputCount >  3 ? 3 : inputCount;
            inputCount = inputCount < 0  ? 0 : inputCount;
            if(!inputText.equals("")){
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            indicatorView.resetIndicator(inputCount);
        }
    }

    public class NumberInputHandler implements AppLockCusotmButtonView.ItemClickListener{
        @Override
        public void onItemClick(String number, int color) {
            int  wrongEntry = 0;
            // Taps after the fourth digit are ignored until the entry is cleared.
            if (inputCount < 4) {
                indicatorView.updateIndicator(inputCount, number, color);
                inputText = inputText + number;
                inputCount += 1;
            }
            // Nothing below runs until exactly four digits are in.
            if (inputCount != 4) return;
            if (isSettingPassword) {
                Log.v("setModeNumber", "setModeNumber:" + mode);
                // First pass: keep the digits and move on to confirmation.
                if (mode == 0) {
                    if (listener != null)
                        listener.onPromptChanged(getResources().getString(R.string.enter_password_again));
                    firstInput = inputText;
                    mode += 1;
                } else if (mode ==  1){
                    if (firstInput.equals(inputText)) { // confirmation matches first entry
                        if (listener != null)
                            listener.onPromptChanged(getResources().getString(R.string.set_password_success));
                        mode  = 0;
                        if (listener != null) {
                            // Pass encrypted password back to caller
                            String encryptedPassword = DesUtils.encrypt(getPasswordKey(), inputText).replace(" ", "").replace("\n", "");
                            listener.onPasswordSet(encryptedPassword);
                        }
                    } else {
                        if (listener != null)
                            listener.onPromptChanged(getResources().getString(R.string.dipassword_enter_again));
                        mode  = 1;
                        wrongEntry = 1;
                    }
                }
            } else {
                boolean matched = checkPassword(inputText);
                if (matched == true) {
                    if (listener != null) {
                        // Success is reported 400 ms late, while failure is reported at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPasswordChecked(true);
                            }
                        }, 400);
                    }
                } else {
                    if (listener != null) {
                        listener.onPasswordChecked(false);
                    }
                    wrongEntry = 1;
                }
            }

            // The state is cleared now so the next tap starts a new entry, while the indicator
            // reset waits 300 ms. For example, a fourth tap at t=0 clears the dots at t=300 ms.
            inputCount = 0;
            inputText = "";
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 300);

            if (wrongEntry == 1) {
                indicatorView.startAnimations();
            }

        }
    }

    /**
     * Never intercepts, so touches always reach the child buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
