/*
 * Pattern screen that is either drawn twice to set a new lock pattern or drawn once to check it,
 * chosen by the validate-mode extra. launch packs the extras and starts it for a result. onCreate
 * calls initViews, then readIntentExtras, which loads the theme and builds patternListener, then
 * sets the background and finally setListeners, which attaches that listener. Patterns are turned
 * into digit strings by patternToString and encrypted with DesUtils under the LockerKeyStore key.
 * The same encrypted form is saved to and compared against the PASSWORD preference. A successful
 * set or check ends with RESULT_OK and finish.
 */
package com.dorvevio.applock.features.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerKeyStore;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.parser.BitmapBlurer;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.view.AppLockCommWallpaperView;
import com.dorvevio.applock.features.applock.view.AppLockPatternView;
import com.dorvevio.applock.utils.DesUtils;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.TypefaceUtils;

import java.util.List;

public class PatternThemeDrawActivity extends FullscreenActivity {
    private ImageView bgImage;
    private TextView tipText;
    private ImageView closeButton;
    private AppLockPatternView patternView;
    /**
     * Set true on a successful check and false on a failed one; nothing in this class reads it.
     */
    private boolean patternMatched;
    private Context context;
    private AppLockPatternView.PatternListener patternListener;

    private int styleId;
    private int themeId = -1;


    /**
     * The theme's source type, passed to loadPatternWallpaper when there is no solid color and not
     * in validate mode.
     */
    private int fromType = 0;

    /**
     * True means only check against the stored pattern; false means the two-draw setup flow.
     */
    private boolean validateMode = false;


    private int colorBg = 0;
    private AppLockCommWallpaperView wallpaperView;

    private AppLockPatternThemeInfo themeInfo = null;

    /**
     * Setup progress: 0 waits for the first draw and 1 waits for the confirming draw.
     */
    private int step = 0;
    /**
     * Set to the opposite of validateMode in readIntentExtras.
     */
    private boolean isFirstDraw = true;
    /**
     * Digit string of the first setup draw, kept to compare with the second.
     */
    private String firstPattern = "";
    /**
     * Encrypted pattern read from PASSWORD, used by checkPattern.
     */
    private String storedPattern = "";
    private void initViews() {
        wallpaperView = findViewById(R.id.view_comm_bg);
        patternView = findViewById(R.id.lockPatternView);
        tipText = findViewById(R.id.tv_tips);
        closeButton = findViewById(R.id.iv_cancle);
        bgImage = findViewById(R.id.img_bg);

        // Size of the square pattern view. At 1080px wide and density 3, 260dp is 780, which
        // becomes 300dp = 900 since the width exceeds 720; 1080 is not above 1800, so 900 stays.
        // At 2000px wide and density 2, 300dp is 600 and 2000 > 1200, so the size becomes 1200.
        int limitWidth = DisplayUtils.dpToPx(this, 260);
        int screenWidth = DisplayUtils.getDisplayWidth(this);
        if (screenWidth > 720) {
            limitWidth = DisplayUtils.dpToPx(this, 300);
        }
        if (screenWidth > limitWidth * 2) {
            limitWidth = screenWidth * 3 / 5;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) patternView.getLayoutParams();
        lp.width = limitWidth;
        lp.height = limitWidth;
        lp.bottomMargin = DisplayUtils.dpToPx(this, 70);
        patternView.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_lock_theme_pattern);
        context = this.getApplicationContext();
        initViews();
        readIntentExtras();
        // readIntentExtras has already called finish for an unknown theme, so setup stops here.
        if (themeInfo == null) return;
        if (colorBg != 0) {
            wallpaperView.setBgColor(colorBg);
        } else if (validateMode) {
            wallpaperView.loadThemeWallpaper();
        } else {
            wallpaperView.loadPatternWallpaper(themeId, fromType);
        }
        patternView.setPatternStyleByThemeId(themeId);
        // Vibration on pattern touches follows the saved "ClickPasswordVibrate" flag, off by
        // default.
        boolean isClickPasswordVibrate = PrefsUtils.getBoolean2("ClickPasswordVibrate", false);
        patternView.setTactileFeedbackEnabled(isClickPasswordVibrate);
        setListeners();
        // Theme 4 replaces the wallpaper view with a blurred image.
        if (themeId == 4) {
            loadBackground();
        }
        // Looks up the same pattern theme again into a local; a tipTextColor of 0 falls back to
        // white.
        AppLockPatternThemeInfo themeInfo = ThemeManager.getInstance().getPatternTheme(themeId);
        int tipTextColor = themeInfo.numberInfo.tipTextColor;
        if (tipTextColor != 0)
            tipText.setTextColor(tipTextColor);
        else tipText.setTextColor(Color.WHITE);
        tipText.setTypeface(TypefaceUtils.getLightTypeface(this));
    }

    private void loadBackground() {
        // Runs later on the UI thread. It decodes the icon, blurs it with radius 50 and stops
        // quietly if either step returns null.
        bgImage.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_locker);
                    if (b == null) {
                        return;
                    }
                    b = BitmapBlurer.blurBitmap(PatternThemeDrawActivity.this, b, 50);
                    if (b == null) {
                        return;
                    }
                    int screeWidth = DisplayUtils.getDisplayWidth(PatternThemeDrawActivity.this);
                    int screeHeight = DisplayUtils.getDisplayHeight(PatternThemeDrawActivity.this);
                    // The image is enlarged with negative margins on all sides and center-cropped.
                    // At 1080×1920 this gives 1920×1.5 − 540 = 2340px left and right and 1920px
                    // top and bottom.
                    int imageSize = (int) (screeHeight * 1.5 - screeWidth * 0.5);
                    try {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
                        layoutParams.leftMargin = -imageSize;
                        layoutParams.topMargin = -screeHeight;
                        layoutParams.rightMargin = -imageSize;
                        layoutParams.bottomMargin = -screeHeight;
                        bgImage.setLayoutParams(layoutParams);
                        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        bgImage.setImageBitmap(b);
                        wallpaperView.setVisibility(View.GONE);
                        bgImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the value stored under "PASSWORD_KEY". Saving and checking both pass it to DesUtils,
     * so they produce the same encrypted form.
     */
    private String getStoredPassword() {
        return LockerKeyStore.getApiValue("PASSWORD_KEY");
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null here. Missing keys read as 0 or false, which means setup
        // mode.
        styleId = extras.getInt(INTENT_EXTRA_PATTERN_STYLE_ID);
        themeId = extras.getInt(INTENT_EXTRA_PATTERN_SHOW_THEME_ID);
        validateMode = extras.getBoolean(INTENT_EXTRA_PATTERN_VALIDATEMODE);
        isFirstDraw = !validateMode;
        storedPattern = PrefsUtils.getString2(PrefKeys.PASSWORD, "");
        themeInfo =  ThemeManager.getInstance().getPatternTheme(themeId);
        // An unknown theme closes the screen before colorBg, fromType or patternListener are set.
        if (themeInfo == null) { finish(); return; }
        colorBg = themeInfo.colorbg;
        fromType = themeInfo.fromType;

        patternListener = new AppLockPatternView.PatternListener() {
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
            public void onPatternDetected(List<AppLockPatternView.Cell> pattern) {
                // Setup mode: the pattern is drawn twice to confirm; otherwise it is validated
                if (isFirstDraw) {
                    // Fewer than 4 cells only shows a hint and leaves step unchanged, so the draw
                    // is not counted.
                    if (pattern.size() < 4) {
                        if (patternListener != null) {
                            tipText.setText(getResources().getString(R.string.least_four));
                        }
                    } else if (step == 0) {
                        firstPattern = patternToString(pattern);
                        if (patternListener != null) {
                            tipText.setText(getResources().getString(R.string.again_draw));
                        }
                        step++;
                    } else if (step == 1) {
                        // The confirming draw must give exactly the same digit string as the first
                        // draw.
                        if (firstPattern
                                .equals(patternToString(pattern))) {
                            if (patternListener != null) {
                                tipText.setText(getResources().getString(R.string.draw_password_success));
                                String encryPassword = patternToString(pattern);
                                // Spaces and newlines are stripped from the encrypted text, and
                                // checkPattern strips them the same way, so the stored and
                                // compared forms match.
                                encryPassword = DesUtils.encrypt(getStoredPassword(), encryPassword).replace(" ", "").replace("\n", "");
                                // savePassword saves the encrypted pattern and the theme, sets
                                // RESULT_OK and finishes. The broadcast below is sent after it,
                                // whether or not the theme changed.
                                savePassword(encryPassword);
                                Intent intent = new Intent();
                                intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
                                sendBroadcast(intent);
                                PrefsUtils.putBoolean(PrefKeys.PASSWORD_SET, true);
                            }
                            step = 0;
                        }else {
                            if (patternListener != null) {
                                tipText.setText(getResources().getString(R.string.diff_again_draw));
                            }
                            step = 1;
                        }
                    }
                } else {
                    // Check mode encrypts the drawn pattern and compares it with the stored one; a
                    // match returns RESULT_OK.
                    if (checkPattern(patternToString(pattern))) {
                        if (patternListener != null) {
                            patternMatched = true;
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (patternListener != null) {
                            // A wrong pattern is cleared so the user can draw again.
                            patternView.clearPattern();
                            patternMatched = false;
                        }
                    }
                }
                // Runs after every completed draw in both modes.
                patternView.refreshPattern();
            }
        };

    }


    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        patternView.setOnPatternListener(patternListener);

    }

    /**
     * Returns false when either the stored value or the drawn pattern is empty, so a check can
     * never pass before a pattern has been saved.
     */
    private boolean checkPattern(String pattern) {
        if (!TextUtils.isEmpty(storedPattern) && !TextUtils.isEmpty(pattern)) {
            pattern = DesUtils.encrypt(getStoredPassword(), pattern).replace(" ", "").replace("\n", "");
            return pattern.equals(storedPattern);
        } else {
            return false;
        }
    }

    /**
     * Passes the style, theme id, validate flag and fromAssets flag as extras. It starts the
     * screen for requestCode and applies the center-scale opening transition.
     */
    public static void launch(Activity from, int styleID, boolean validate, int requestCode, int themeID, boolean fromAssets) {
        Intent intent = new Intent(from, PatternThemeDrawActivity.class);
        Bundle b = new Bundle();
        b.putInt(INTENT_EXTRA_PATTERN_STYLE_ID, styleID);
        b.putInt(INTENT_EXTRA_PATTERN_SHOW_THEME_ID, themeID);
        b.putBoolean(INTENT_EXTRA_PATTERN_VALIDATEMODE, validate);
        b.putBoolean(INTENT_EXTRA_FROM_ASSETS, fromAssets);
        intent.putExtras(b);
        from.startActivityForResult(intent, requestCode);
        from.overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    public static final String INTENT_EXTRA_PATTERN_STYLE_ID = "PASSWORD_STYLE_ID";
    public static final String INTENT_EXTRA_PATTERN_SHOW_THEME_ID = "PASSWORD_SHOW_THEME_ID";
    public static final String INTENT_EXTRA_PATTERN_VALIDATEMODE = "PASSWORD_VALIDATEMODE";


    public static final String INTENT_EXTRA_FROM_ASSETS = "FROM_ASSETS";

    // Encodes each cell as row * 3 + column
    public static String patternToString(List<AppLockPatternView.Cell> pattern) {
        // A null list gives "", which checkPattern treats as no match. For example, cells (0,0),
        // (1,1), (2,2) give "048".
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
     * Reads the previous THEME_ID before overwriting it, so the theme-changed broadcast is sent
     * only when the theme really differs. It then applies the wallpaper, shows a toast and
     * finishes with RESULT_OK.
     */
    private void savePassword(String password) {
        int thmeID = PrefsUtils.getInt2(PrefKeys.THEME_ID, -1);
        PrefsUtils.putString(PrefKeys.PASSWORD, password);
        styleId = 1;
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 1);
        PrefsUtils.putInt(PrefKeys.THEME_ID, themeInfo.themeId);
        if (thmeID != themeInfo.themeId) {
            Intent intent = new Intent();
            intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
            sendBroadcast(intent);
        }

        ThemeResourceUtils.applyWallpaper();

        Toast.makeText(context, getResources().getString(R.string.set_pattern_password_success), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

}
