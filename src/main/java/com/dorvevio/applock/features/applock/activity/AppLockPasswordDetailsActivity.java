/*
 * Shows a full-screen password screen that either checks the user's stored password or records a
 * new one, in one of three input styles chosen by an integer style: 0 for a number pad, 1 for a
 * pattern and 2 for a custom keypad. onCreate reads the launch extras, looks up the theme for that
 * style, builds the matching input view and hands it a callback. The callback then stores the
 * password, theme and style in preferences or reports a check result, and finishes with a result
 * code. In check mode, fingerprint verification feeds the same callback, and a hidden camera
 * preview can take a photo after a set number of failed attempts. The background is a blurred
 * drawable, a solid theme colour or a theme wallpaper, optionally covered by a colour mask.
 */
package com.dorvevio.applock.features.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.lockscreen.FingerprintHelper;
import com.dorvevio.applock.theme.manager.LockThemeFactory;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.BitmapBlurer;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockCusotmViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternViewInfo;
import com.dorvevio.applock.features.applock.view.AppLockCallback;
import com.dorvevio.applock.features.applock.view.AppLockCommWallpaperView;
import com.dorvevio.applock.features.applock.view.AppLockCustomTotalView;
import com.dorvevio.applock.features.applock.view.AppLockNumberTotalView;
import com.dorvevio.applock.features.applock.view.AppLockPatternTotalView;
import com.dorvevio.applock.features.intruder.view.AppCameraPreview;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.TypefaceUtils;

import java.util.HashMap;

/**
 * Started for a result through launch; the caller gets RESULT_OK after a successful check or set,
 * and RESULT_CANCELED after a failed check.
 */
public class AppLockPasswordDetailsActivity extends FullscreenActivity {
    /**
     * Set to true only by a successful check, before finish, so onStop can tell a real unlock from
     * leaving the screen.
     */
    private boolean unlocked;
    /**
     * Stays -1 when the intent has no extras; the theme lookup for that id then decides whether
     * the screen can open at all.
     */
    private int themeId = -1;
    private FrameLayout contentLayout;
    private boolean goHome = false;
    /**
     * True means the entered input is compared against the stored password; false means the input
     * becomes the new password.
     */
    private boolean validateMode = false;
    private Context context;
    /**
     * Selects the branch in onCreate and is also written to preferences when a new password is
     * saved.
     */
    private int passwordStyle;
    private AppLockNumberTotalView numberView;
    private AppLockPatternTotalView patternView;
    private AppLockCustomTotalView customView;
    private TextView promptText;
    private AppLockCommWallpaperView wallpaperView;
    /**
     * Counts failed checks for this activity instance only; it is never reset, so captureIntruder
     * can fire at most once per screen.
     */
    private int failCount = 0;
    private String styleName;
    private AppCameraPreview intruderCapture;
    /**
     * Copied from whichever theme object was found; used to pick the wallpaper when setting a
     * password.
     */
    private int fromType = 0;
    private AppLockNumThemeInfo numberTheme = null;
    private AppLockPatternThemeInfo patternTheme = null;
    private AppLockCustomThemeInfo customTheme = null;
    /**
     * Zero means no colour in both fields: no solid background and no fore mask.
     */
    private int bgColor = 0;
    private int maskColor = 0;

    /**
     * Receives results from the pattern view and from the fingerprint helper when the pattern
     * style is checked in place.
     */
    private class PatternPasswordCallback implements AppLockCallback {
        PatternPasswordCallback() {
        }

        @Override
        public void onPasswordChecked(boolean unlocked) {
            // Success path: the shared unlocked flag is raised before finishing, so onStop leaves
            // it alone.
            if (unlocked) {
                AppLockPasswordDetailsActivity.this.unlocked = true;
                LockerApplication.initialized = true;
                AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                AppLockPasswordDetailsActivity.this.finish();
                PrefsUtils.putBoolean(PrefKeys.KEY_PASSWORD_SET, true);
                AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                return;
            }
            // Failure keeps the screen open so the user can retry; each failure moves failCount
            // toward the intruder threshold.
            AppLockPasswordDetailsActivity.this.setResult(RESULT_CANCELED);
            AppLockPasswordDetailsActivity.this.failCount = AppLockPasswordDetailsActivity.this.failCount + 1;
            AppLockPasswordDetailsActivity.this.captureIntruder();
        }

        @Override
        public void onPasswordSet(String password) {
            // The previous theme id is read before overwriting it, so the theme-changed broadcast
            // is only sent when the id really changes.
            int preThemeId = PrefsUtils.getInt2(PrefKeys.KEY_THEME_ID, -1);
            PrefsUtils.putString(PrefKeys.KEY_PASSWORD, password);
            PrefsUtils.putInt(PrefKeys.KEY_PASSWORD_STYLE, AppLockPasswordDetailsActivity.this.passwordStyle);
            PrefsUtils.putInt(PrefKeys.KEY_THEME_ID, AppLockPasswordDetailsActivity.this.patternTheme.themeId);
            if (preThemeId != AppLockPasswordDetailsActivity.this.patternTheme.themeId) {
                Intent intent = new Intent();
                intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
                AppLockPasswordDetailsActivity.this.sendBroadcast(intent);
            }
            // Runs after the new theme id is stored, so the wallpaper it applies follows the
            // chosen theme.
            ThemeResourceUtils.applyWallpaper();
            Toast.makeText(AppLockPasswordDetailsActivity.this.context, AppLockPasswordDetailsActivity.this.getResources().getString(R.string.set_pattern_password_success), Toast.LENGTH_SHORT).show();
            AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
            AppLockPasswordDetailsActivity.this.finish();
            PrefsUtils.putBoolean(PrefKeys.KEY_PASSWORD_SET, true);
            AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }

        @Override
        public void onPromptChanged(String message) {
            // Null or empty prompts are ignored, so the current text stays on screen.
            if (!TextUtils.isEmpty(message)) {
                AppLockPasswordDetailsActivity.this.promptText.setText(message);
            }
        }
    }

    /**
     * Check mode builds the pattern view inside this screen; set mode opens a separate drawing
     * screen with request code 1, whose result onActivityResult passes straight back to the
     * caller. In set mode patternView stays null, which is why onCreate tests it before starting
     * fingerprint.
     */
    private void setupPatternPassword(boolean validateMode) {
        if (validateMode) {
            this.patternView = new AppLockPatternTotalView(this.context);
            this.patternView.setStyleByThemeId(this.themeId);
            this.patternView.setTipsColorByThemeId(this.themeId);
            this.contentLayout.addView(this.patternView);
            this.patternView.setClickable(true);
            if (validateMode) {
                this.patternView.setValidatePassWord(PrefsUtils.getString2(PrefKeys.KEY_PASSWORD, ""));
            }
            // Only the tip colour and typeface come from the theme; the prompt text itself arrives
            // later through onPromptChanged.
            if (this.patternTheme != null) {
                AppLockPatternViewInfo numberInfo = this.patternTheme.numberInfo;
                if (numberInfo != null) {
                    this.promptText.setTextColor(numberInfo.tipTextColor);
                    this.promptText.setTypeface(TypefaceUtils.getLightTypeface(this));
                }
            }
            this.patternView.setListener(new PatternPasswordCallback());
        } else {
            // A new pattern is drawn on a separate screen; its result is handed on in onActivityResult
            PatternThemeDrawActivity.launch(this, 1, false, 1, this.patternTheme.themeId, this.patternTheme.fromType == 1);
        }
    }

    /**
     * Any returned result, whatever the request code, is copied as this screen's own result, and
     * the screen closes, so the caller sees the drawing screen's outcome directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    /**
     * Same contract as the pattern callback, but used for the custom keypad. When a password is
     * set, it also records which style was saved.
     */
    private class CustomPasswordCallback implements AppLockCallback {
        CustomPasswordCallback() {
        }

        @Override
        public void onPasswordChecked(boolean unlocked) {
            if (unlocked) {
                AppLockPasswordDetailsActivity.this.unlocked = true;
                LockerApplication.initialized = true;
                AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                AppLockPasswordDetailsActivity.this.finish();
                AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                return;
            }
            // On failure the screen stays open; the transition override has no visible effect
            // until a later finish.
            AppLockPasswordDetailsActivity.this.setResult(RESULT_CANCELED);
            AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            AppLockPasswordDetailsActivity.this.failCount = AppLockPasswordDetailsActivity.this.failCount + 1;
            AppLockPasswordDetailsActivity.this.captureIntruder();
        }

        @Override
        public void onPasswordSet(String password) {
            // Style, password and theme id are written together, so a later check reads a matching
            // set.
            PrefsUtils.putString(PrefKeys.KEY_PASSWORD, password);
            PrefsUtils.putInt(PrefKeys.KEY_PASSWORD_STYLE, AppLockPasswordDetailsActivity.this.passwordStyle);
            PrefsUtils.putInt(PrefKeys.KEY_THEME_ID, AppLockPasswordDetailsActivity.this.customTheme.themeId);
            // Unlike the pattern callback, this broadcast is sent every time, even if the theme id
            // did not change.
            Intent intent = new Intent();
            intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
            AppLockPasswordDetailsActivity.this.sendBroadcast(intent);
            ThemeResourceUtils.applyWallpaper();
            AppLockPasswordDetailsActivity.this.styleName = null;
            // The name is chosen by the stored style: for example style 2 gives "CustomTheme". A
            // style outside 0 to 2 leaves it null and shows no toast.
            if (AppLockPasswordDetailsActivity.this.passwordStyle == 0) {
                Toast.makeText(AppLockPasswordDetailsActivity.this.context, AppLockPasswordDetailsActivity.this.getResources().getString(R.string.set_number_password_success), Toast.LENGTH_SHORT).show();
                AppLockPasswordDetailsActivity.this.styleName = "NumTheme";
            } else if (AppLockPasswordDetailsActivity.this.passwordStyle == 1) {
                Toast.makeText(AppLockPasswordDetailsActivity.this.context, AppLockPasswordDetailsActivity.this.getResources().getString(R.string.set_pattern_password_success), Toast.LENGTH_SHORT).show();
                AppLockPasswordDetailsActivity.this.styleName = "PatternTheme";
            } else if (AppLockPasswordDetailsActivity.this.passwordStyle == 2) {
                Toast.makeText(AppLockPasswordDetailsActivity.this.context, AppLockPasswordDetailsActivity.this.getResources().getString(R.string.set_custom_password_success), Toast.LENGTH_SHORT).show();
                AppLockPasswordDetailsActivity.this.styleName = "CustomTheme";
            }
            // The event value joins the theme id and the stored label: for example id 12 with no
            // stored label gives "12 - 0".
            FirebaseLogUtils.logEventWithParam("ZS-Themes-Selected", AppLockPasswordDetailsActivity.this.styleName, AppLockPasswordDetailsActivity.this.customTheme.themeId + " - " + PrefsUtils.getString2(PrefKeys.KEY_THEME_LABEL, "0"));
            FirebaseLogUtils.logEvent2("ZS-Themes-Change");
            PrefsUtils.putBoolean(PrefKeys.KEY_PASSWORD_SET, true);
            AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
            AppLockPasswordDetailsActivity.this.finish();
            AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }

        @Override
        public void onPromptChanged(String message) {
            if (!TextUtils.isEmpty(message)) {
                AppLockPasswordDetailsActivity.this.promptText.setText(message);
            }
        }
    }

    public AppLockPasswordDetailsActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int storedPasswordStyle = PrefsUtils.getInt2(PrefKeys.KEY_PASSWORD_STYLE, -1);
                if (msg.what <= 0) {
                    if (storedPasswordStyle == 1) {
                        if (AppLockPasswordDetailsActivity.this.patternView != null) {
                            AppLockPasswordDetailsActivity.this.patternView.tipsText.setText(AppLockPasswordDetailsActivity.this.getResources().getString(R.string.draw_password));
                        }
                    } else {
                        AppLockPasswordDetailsActivity.this.promptText.setText(AppLockPasswordDetailsActivity.this.getResources().getString(R.string.present_password));
                    }
                }
            }
        };
    }

    /**
     * With goHome set, back opens the launcher home screen instead of returning to the calling
     * screen; in both cases this screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (this.goHome) {
            goToHomeScreen();
        } else {
            finish();
        }
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_password_detail);
        this.wallpaperView = findViewById(R.id.blur_bg);
        this.contentLayout = findViewById(R.id.fra_content);
        this.promptText = findViewById(R.id.information_prompt);
        this.context = this;
        // The extra keys must match the ones written by launch. Without extras, the style stays 0
        // (number pad) and check mode stays off.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.passwordStyle = bundle.getInt("PASSWORD_STYLE_ID");
            this.themeId = bundle.getInt("PASSWORD_SHOW_THEME_ID");
            this.goHome = bundle.getBoolean("IS_GO_HOME");
            this.validateMode = bundle.getBoolean("PASSWORD_VALIDATEMODE");
        }
        // The prompt is shown when setting a password.
        if (!this.validateMode) {
            this.promptText.setVisibility(View.VISIBLE);
        }
        // Intruder capture defaults to enabled when the preference was never written, and it is
        // only prepared in check mode.
        if (this.validateMode && PrefsUtils.getBoolean2(PrefKeys.KEY_INTRUDER_ENABLED, true)) {
            // Hidden 1x1 front-camera surface for captureIntruder; the record names this app.
            PrefKeys.currentPackageName = getPackageName();
            this.intruderCapture = new AppCameraPreview(this);
            this.contentLayout.addView(this.intruderCapture, new FrameLayout.LayoutParams(1, 1));
        }
        // Each style branch looks up its own theme type. If the lookup returns null, it logs the
        // id and finishes before any view is built, so the later setup methods can rely on a
        // non-null theme.
        if (this.passwordStyle == 1) {
            this.patternTheme = ThemeManager.getInstance().getPatternTheme(this.themeId);
            if (this.patternTheme != null) {
                this.fromType = this.patternTheme.fromType;
                this.bgColor = this.patternTheme.colorbg;
                this.maskColor = this.patternTheme.foreMaskColor;
            } else {
                // Logging failures are swallowed so that finish is still reached.
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("themeID", String.valueOf(this.themeId));
                    FirebaseLogUtils.logEventWithMap("CrashThemeIsNull", params);
                } catch (Throwable t) {
                }
                finish();
                return;
            }
            setupPatternPassword(this.validateMode);
            // No pattern view exists when the pattern is set on its own screen
            if (this.patternView != null) {
                startFingerprint(this.patternView.listener);
            }
        } else if (this.passwordStyle == 0) {
            this.numberTheme = ThemeManager.getInstance().getNumTheme(this.themeId);
            if (this.numberTheme != null) {
                this.fromType = this.numberTheme.fromType;
                this.bgColor = this.numberTheme.colorbg;
                this.maskColor = this.numberTheme.foreMaskColor;
            } else {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("themeID", String.valueOf(this.themeId));
                    FirebaseLogUtils.logEventWithMap("CrashThemeIsNull", params);
                } catch (Throwable t) {
                }
                finish();
                return;
            }
            this.fromType = this.numberTheme.fromType;
            setupNumberPassword(this.validateMode);
            // In set mode no fingerprint is started: a fingerprint can confirm an existing
            // password but cannot create one.
            if (this.validateMode) startFingerprint(this.numberView.listener);
        } else if (this.passwordStyle == 2) {
            this.customTheme = ThemeManager.getInstance().getCustomTheme(this.themeId);
            if (this.customTheme != null) {
                this.bgColor = this.customTheme.colorbg;
                this.fromType = this.customTheme.fromType;
                this.maskColor = this.customTheme.foreMaskColor;
            } else {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("themeID", String.valueOf(this.themeId));
                    FirebaseLogUtils.logEventWithMap("CrashThemeIsNull", params);
                } catch (Throwable t) {
                }
                finish();
                return;
            }
            setupCustomPassword(this.validateMode);
            if (this.validateMode) startFingerprint(this.customView.listener);
        }
        // Ids 0 and 4 always get the blurred drawable, whatever the mode or theme colours.
        if (this.themeId == 0 || this.themeId == 4) {
            loadBlurredBackground();
        } else if (this.validateMode) {
            if (this.bgColor != 0) {
                this.wallpaperView.setBgColor(this.bgColor);
            } else {
                this.wallpaperView.loadThemeWallpaper();
            }
        } else if (this.bgColor != 0) {
            this.wallpaperView.setBgColor(this.bgColor);
        } else {
            this.wallpaperView.loadNumWallpaper(this.themeId, this.fromType);
        }
        // The mask is drawn over whichever background was chosen above, including the blurred one.
        if (this.maskColor != 0) {
            this.wallpaperView.addForeMask(this.maskColor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releaseViews();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * When checking, leaving the screen without unlocking clears the shared flag that a successful
     * check set to true.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.validateMode && !this.unlocked) {
            LockerApplication.initialized = false;
        }
    }

    /**
     * Relies on onCreate having finished early when numberTheme is null, so the dereference below
     * always has a theme.
     */
    private void setupNumberPassword(boolean validateMode) {
        this.numberView = new AppLockNumberTotalView(this.context);
        if (this.numberTheme != null) {
            AppLockNumberViewInfo numberInfo = this.numberTheme.numberInfo;
            if (numberInfo != null) {
                this.promptText.setTextColor(numberInfo.tipTextColor);
                this.promptText.setTypeface(TypefaceUtils.getLightTypeface(this));
                this.promptText.setText(R.string.enter_password);
            }
        }
        this.numberView.setThemeNumberInfo(this.numberTheme.numberInfo);
        this.numberView.setClickable(true);
        this.contentLayout.addView(this.numberView);
        // In check mode the view gets the stored password to compare against; an unset password is
        // read as the empty string.
        if (validateMode) {
            this.numberView.setValidatePassWord(PrefsUtils.getString2(PrefKeys.KEY_PASSWORD, ""));
        }
        this.numberView.setListener(new NumberPasswordCallback());
    }

    /**
     * Fires only when failCount equals the stored threshold exactly. For example, with a threshold
     * of 3 the third failure takes a photo and the fourth does not. It also requires check mode
     * and the intruder setting on.
     */
    private void captureIntruder() {
        if (this.validateMode && this.failCount == PrefsUtils.getInt2(PrefKeys.KEY_INTRUDER_ATTEMPTS, PrefKeys.DEFAULT_INTRUDER_ATTEMPTS) && PrefsUtils.getBoolean2(PrefKeys.KEY_INTRUDER_ENABLED, true)) {
            // The picture is taken off the UI thread; if no preview was added in onCreate, nothing
            // happens.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (AppLockPasswordDetailsActivity.this.intruderCapture != null) {
                        // The saved photo is counted once, by IntruderManager.addIntruder.
                        AppLockPasswordDetailsActivity.this.intruderCapture.takePicture();
                    }
                }
            }).start();
        }
    }

    /**
     * Clears the shared unlocked flag before leaving, so returning to the locked app asks again.
     */
    private void goToHomeScreen() {
        try {
            LockerApplication.initialized = false;
            Intent i = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK with the HOME category brings up the launcher as its own task. Errors are
            // only printed, and then this screen may stay open.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the background image view, so it runs on the UI thread after the view is attached.
     * If decoding or blurring yields null, it returns and no image is shown.
     */
    public void loadBlurredBackground() {
        this.wallpaperView.getBgImageView().post(new Runnable() {
            @Override
            public void run() {
                Bitmap rawImage;
                try {
                    rawImage = BitmapFactory.decodeResource(AppLockPasswordDetailsActivity.this.getResources(), R.drawable.icon_locker);
                    if (rawImage == null) {
                        return;
                    }
                    Bitmap blurredImage = BitmapBlurer.blur(AppLockPasswordDetailsActivity.this, rawImage, 50);
                    if (blurredImage == null) {
                        return;
                    }
                    // With a 1080 x 1920 screen, horizontalMargin is 1.5*1920 - 0.5*1080 = 2340.
                    // The side margins become -2340 and the top and bottom margins -1920, so the
                    // view reaches far past the screen on every side.
                    int wallpaperW = DisplayUtils.getScreenWidth(AppLockPasswordDetailsActivity.this);
                    int wallpaperH = DisplayUtils.getScreenHeight(AppLockPasswordDetailsActivity.this);
                    // Negative margins let the centre-cropped image reach past the screen edges
                    int horizontalMargin = (int) ((1.5d * wallpaperH) - (0.5d * wallpaperW));
                    FrameLayout.LayoutParams bgImageLP = (FrameLayout.LayoutParams) AppLockPasswordDetailsActivity.this.wallpaperView.getBgImageView().getLayoutParams();
                    bgImageLP.leftMargin = -horizontalMargin;
                    bgImageLP.rightMargin = bgImageLP.leftMargin;
                    bgImageLP.topMargin = -wallpaperH;
                    bgImageLP.bottomMargin = bgImageLP.topMargin;
                    AppLockPasswordDetailsActivity.this.wallpaperView.getBgImageView().setLayoutParams(bgImageLP);
                    AppLockPasswordDetailsActivity.this.wallpaperView.getBgImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    AppLockPasswordDetailsActivity.this.wallpaperView.getBgImageView().setImageBitmap(blurredImage);
                    AppLockPasswordDetailsActivity.this.wallpaperView.getBgImageView().setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the number view has its own release step; the pattern and custom views are just
     * dropped.
     */
    public void releaseViews() {
        try {
            if (this.numberView != null) {
                this.numberView.releaseViews();
                this.numberView = null;
            }
            if (this.patternView != null) {
                this.patternView = null;
            }
            if (this.customView != null) {
                this.customView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears unlockCallback so the fingerprint result goes only to the given input callback, the
     * same one the password view uses. Any error while starting is logged instead of thrown, so
     * the password views stay usable.
     */
    public void startFingerprint(AppLockCallback listener) {
        try {
            FingerprintHelper helper = FingerprintHelper.getInstance();
            helper.unlockCallback = null;
            helper.verifyListener = listener;
            helper.startAuthentication();
        } catch (Throwable e) {
            FirebaseLogUtils.logEventWithParam("fingerprint", "err", "1");
        }
    }

    /**
     * appLockStyle uses the same 0/1/2 style values as onCreate; requestCode is returned to the
     * caller's onActivityResult.
     */
    public static void launch(Activity activity, int appLockStyle, boolean validateMode, int requestCode, int showThemeId, boolean fromAssets, boolean goHome, boolean showAd) {
        Intent intent = new Intent(activity, AppLockPasswordDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PASSWORD_STYLE_ID", appLockStyle);
        bundle.putInt("PASSWORD_SHOW_THEME_ID", showThemeId);
        bundle.putBoolean("PASSWORD_VALIDATEMODE", validateMode);
        bundle.putBoolean("FROM_ASSETS", fromAssets);
        bundle.putBoolean("IS_GO_HOME", goHome);
        bundle.putBoolean("SHOW_AD", showAd);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in_scale, R.anim.hold);
    }

    /**
     * The keypad layout comes from LockThemeFactory by theme id, not from the customTheme object
     * itself.
     */
    private void setupCustomPassword(boolean validateMode) {
        this.customView = new AppLockCustomTotalView(this.context);
        // Relies on onCreate having finished early when customTheme is null.
        AppLockCusotmViewInfo info = LockThemeFactory.getInstance().getKeypadInfo(this.customTheme.themeId);
        this.customView.setThemeNumberInfo(info);
        if (this.promptText != null) {
            this.promptText.setText(R.string.enter_password);
        }
        this.customView.setClickable(true);
        this.contentLayout.addView(this.customView);
        if (validateMode) {
            this.customView.setValidatePassWord(PrefsUtils.getString2(PrefKeys.KEY_PASSWORD, ""));
        }
        this.customView.setListener(new CustomPasswordCallback());
    }

    /**
     * Callback for the number pad. Its set path stores the password, style and number theme id,
     * then always broadcasts a theme change.
     */
    private class NumberPasswordCallback implements AppLockCallback {
        NumberPasswordCallback() {
        }

        @Override
        public void onPasswordChecked(boolean unlocked) {
            // Success raises both the local and shared unlocked flags before finish, so onStop
            // does not clear them.
            if (unlocked) {
                AppLockPasswordDetailsActivity.this.unlocked = true;
                LockerApplication.initialized = true;
                AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                AppLockPasswordDetailsActivity.this.finish();
                AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                return;
            }
            AppLockPasswordDetailsActivity.this.setResult(RESULT_CANCELED);
            AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            AppLockPasswordDetailsActivity.this.failCount = AppLockPasswordDetailsActivity.this.failCount + 1;
            AppLockPasswordDetailsActivity.this.captureIntruder();
        }

        /**
         * KEY_PASSWORD_SET is written after finish is requested; finish only schedules the close,
         * so the write still happens in this call.
         */
        @Override
        public void onPasswordSet(String password) {
            PrefsUtils.putString(PrefKeys.KEY_PASSWORD, password);
            PrefsUtils.putInt(PrefKeys.KEY_PASSWORD_STYLE, AppLockPasswordDetailsActivity.this.passwordStyle);
            PrefsUtils.putInt(PrefKeys.KEY_THEME_ID, AppLockPasswordDetailsActivity.this.numberTheme.themeId);
            Intent intent = new Intent();
            intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
            AppLockPasswordDetailsActivity.this.sendBroadcast(intent);
            ThemeResourceUtils.applyWallpaper();
            Toast.makeText(AppLockPasswordDetailsActivity.this.context, AppLockPasswordDetailsActivity.this.getResources().getString(R.string.set_number_password_success), Toast.LENGTH_SHORT).show();
            AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
            AppLockPasswordDetailsActivity.this.finish();
            PrefsUtils.putBoolean(PrefKeys.KEY_PASSWORD_SET, true);
            AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }

        @Override
        public void onPromptChanged(String message) {
            if (!TextUtils.isEmpty(message)) {
                AppLockPasswordDetailsActivity.this.promptText.setText(message);
            }
        }
    }
}
