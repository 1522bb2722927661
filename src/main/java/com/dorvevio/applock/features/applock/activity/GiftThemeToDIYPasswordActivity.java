/*
 * Shows a theme's custom keypad over the theme background and asks for the saved password,
 * finishing with RESULT_OK once it matches. onCreate reads the "themeId" extra and looks up the
 * custom theme to pick a solid background color or the wallpaper. It then builds the keypad in
 * setupPasswordView and wires the menu in bindViews and setListeners. The keypad reports back
 * through AppLockCallback, which sets the result and updates the prompt text. The menu button
 * toggles menuLayout and menuOpen records the current state. The activity finishes itself in
 * onStop, so it never stays behind another screen.
 */
package com.dorvevio.applock.features.applock.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.manager.LockThemeFactory;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.features.applock.theme.model.AppLockCusotmViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.features.applock.view.AppLockCallback;
import com.dorvevio.applock.features.applock.view.AppLockCommWallpaperView;
import com.dorvevio.applock.features.applock.view.AppLockCustomTotalView;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;

public class GiftThemeToDIYPasswordActivity extends FullscreenActivity {
    private ImageView bgImage;
    private FrameLayout contentFrame;
    private AppLockCommWallpaperView blurBg;
    private AppLockCustomTotalView themeView;
    private Context context;
    /**
     * Filled in onCreate from the saved THEME_ID preference, with 8 when nothing is saved.
     */
    private int currentThemeId = -1;
    private int themeId;
    /**
     * When true, back sends the user to the launcher through goHome; nothing in this class sets
     * it, so back normally just finishes.
     */
    private boolean goHomeOnBack = false;
    private boolean isDiy = false;
    private AppLockCustomThemeInfo themeInfo = null;
    private TextView promptText;
    private ImageView menuButton;
    private LinearLayout menuLayout;
    /**
     * Tracks whether menuLayout is expanded, so a tap on menuButton runs the opposite animation.
     */
    boolean menuOpen = false;
    private RelativeLayout rootLayout;
    private RelativeLayout titleBar;
    private LinearLayout forgetPasswordLayout;
    /**
     * A value of 0 means the theme has no solid color, and onCreate loads the theme wallpaper
     * instead.
     */
    private int colorBg = 0;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * Starts the launcher's home screen in a new task and then finishes this activity. It clears
     * LockerApplication.initialized first, and any failure is only printed.
     */
    private void goHome() {
        try {
            LockerApplication.initialized = false;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after onCreate has found promptText, because the DIY branch writes the prompt
     * string into it. In DIY mode the menu button is hidden and the title bar shown.
     */
    private void bindViews() {
        forgetPasswordLayout = findViewById(R.id.lin_forget_password);
        menuLayout = findViewById(R.id.lin_menu);
        rootLayout = findViewById(R.id.ly_root);
        menuButton = this.findViewById(R.id.img_menu);
        titleBar = findViewById(R.id.title_bar);
        if (isDiy) {
            menuButton.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            promptText.setText(R.string.present_password);
        }
    }

    private void setListeners() {

        menuButton.setOnClickListener(v -> {
            if (menuOpen) {
                animateMenu(false, menuLayout);
                menuOpen = false;
            } else {
                animateMenu(true, menuLayout);
                menuOpen = true;
            }
        });
        // A tap anywhere on the root runs the closing animation even when the menu is already
        // closed.
        rootLayout.setOnClickListener(v -> {
            animateMenu(false, menuLayout);
            menuOpen = false;
        });

    }

    @Override
    public void onBackPressed() {
        if (goHomeOnBack) {
            goHome();
        } else {
            finish();
        }
        // Applied after both branches, so going home and a plain finish use the same fade-out.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_to_diy_password);
        blurBg = findViewById(R.id.blur_bg);
        bgImage = findViewById(R.id.img_bg);
        contentFrame = findViewById(R.id.fra_content);
        promptText = findViewById(R.id.information_prompt);
        context = this;
        currentThemeId = PrefsUtils.getInt2(PrefKeys.THEME_ID, 8);
        // getExtras() must not be null or this line throws; a missing "themeId" key gives 0.
        themeId = getIntent().getExtras().getInt("themeId");
        // Forced to true, so every DIY branch below and in bindViews always runs.
        isDiy = true;
        themeInfo = ThemeManager.getInstance().getCustomTheme(themeId);
        // An unknown theme leaves colorBg at 0, which selects the wallpaper path below.
        if (themeInfo != null) {
            colorBg = themeInfo.colorbg;
        }
        // Needs contentFrame and context set above, because the keypad view is created with
        // context and added to that frame.
        setupPasswordView(isDiy);
        if (isDiy) {
            if (colorBg != 0) {
                blurBg.setBgColor(colorBg);
            } else {
                blurBg.loadThemeWallpaper();
            }
        }
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here means a user who leaves this screen must reopen it to try again.
        finish();
    }


    /**
     * Opening scales the view from 0 to 1 over 300 ms while moving X from screenWidth−90dp to
     * screenWidth−160dp and Y from 25dp to 50dp. On a 1080px-wide screen at density 3, X goes from
     * 810 to 600 and Y from 75 to 150. Closing plays these in reverse, though its translations set
     * no duration. Errors are only printed.
     */
    private void animateMenu(boolean state, View v) {
        try {

            if (state) {
                v.setVisibility(View.VISIBLE);

                ObjectAnimator scale = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f);
                scale.setInterpolator(new AccelerateDecelerateInterpolator());
                scale.setDuration(300);
                scale.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f);
                scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleY.setDuration(300);
                scaleY.start();

                int scrWidth = DisplayUtils.getScreenWidth(getApplicationContext());

                ObjectAnimator translation = ObjectAnimator.ofFloat(v, "X", scrWidth - DisplayUtils.dpToPx(getApplicationContext(), 90), scrWidth - DisplayUtils.dpToPx(getApplicationContext(), 160));
                translation.setInterpolator(new AccelerateDecelerateInterpolator());
                translation.setDuration(300);
                translation.start();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(v, "Y", DisplayUtils.dpToPx(getApplicationContext(), 25), DisplayUtils.dpToPx(getApplicationContext(), 50));
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.setDuration(300);
                translationY.start();
            } else {
                ObjectAnimator scale = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
                scale.setInterpolator(new AccelerateDecelerateInterpolator());
                scale.setDuration(300);
                scale.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
                scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleY.setDuration(300);
                scaleY.start();
                int scrWidth = DisplayUtils.getScreenWidth(getApplicationContext());
                ObjectAnimator translation = ObjectAnimator.ofFloat(v, "X", scrWidth - DisplayUtils.dpToPx(getApplicationContext(), 160), scrWidth - DisplayUtils.dpToPx(getApplicationContext(), 90));
                translation.setInterpolator(new AccelerateDecelerateInterpolator());
                translation.start();
                ObjectAnimator translationY = ObjectAnimator.ofFloat(v, "Y", DisplayUtils.dpToPx(getApplicationContext(), 50), DisplayUtils.dpToPx(getApplicationContext(), 25));
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());
                translationY.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the keypad view with the layout info for themeId and adds it to contentFrame. In DIY
     * mode it gives the view the saved PASSWORD string to check entries against, or "" when none
     * is saved.
     */
    @SuppressLint("HandlerLeak")
    private void setupPasswordView(boolean isDiy) {

        themeView = new AppLockCustomTotalView(context);
        AppLockCusotmViewInfo numberInfo = LockThemeFactory.getInstance().getKeypadInfo(themeId);
        themeView.setThemeNumberInfo(numberInfo);
        themeView.setClickable(true);
        contentFrame.addView(themeView);
        if (isDiy) {
            String validatePwd = PrefsUtils.getString2(PrefKeys.PASSWORD, "");
            themeView.setValidatePassWord(validatePwd);
        }
        themeView.setListener(new AppLockCallback() {

            @Override
            public void onPasswordSet(String password) {
            }

            @Override
            public void onPasswordChecked(boolean isPass) {
                // On a match the result is RESULT_OK and getPhotoComposeInfo is called for the
                // theme, its return value unused, before finishing.
                if (isPass) {
                    setResult(RESULT_OK);
                    LockThemeFactory.getInstance().getPhotoComposeInfo(themeId);

                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.fade_out);
                } else {
                    // A wrong entry sets RESULT_CANCELED but keeps the screen open, so the user
                    // can try again.
                    setResult(RESULT_CANCELED);
                    overridePendingTransition(R.anim.hold, R.anim.fade_out);
                }
            }

            @Override
            public void onPromptChanged(String message) {
                // Empty messages are ignored, so the previous prompt stays on screen.
                if (!TextUtils.isEmpty(message)) {
                    promptText.setText(message);
                }
            }
        });
    }
}
