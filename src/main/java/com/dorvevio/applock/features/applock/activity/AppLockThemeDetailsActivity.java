/*
 * Shows a full-screen preview of one lock theme and lets the user download or apply it with a
 * single button. The theme is chosen by the "type" and "themeId" intent extras. onCreate loads the
 * matching number, pattern or custom theme info from ThemeManager, wires the button, builds the
 * preview and wires the back arrow. The preview setup and the download callbacks share the button
 * label, the download icon and the progress bar, and a visible progress bar marks a running
 * download. Applying a theme either saves it as current and broadcasts ACTION_THEME_CHANGED, or
 * first opens a password set-up screen when the saved lock type differs; an interstitial ad
 * follows each button press and each back press.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.ad.manager.AppLockInterstitialAdManager;
import com.dorvevio.applock.ad.manager.ThemeDetailsAdManager;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.theme.manager.NumThemeDownloader;
import com.dorvevio.applock.theme.manager.PatternThemeDownloader;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.image.ImageLoader;
import com.dorvevio.applock.ui.dialog.CustomStyleDialog;
import com.dorvevio.applock.ui.views.progressbar.RoundCornerProgressBar;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockThemeDetailsActivity extends FullscreenNeedPasswordActivity {

    /**
     * Built anew on each showConfirmDialog call; the field only keeps the last dialog shown.
     */
    private CustomStyleDialog confirmDialog;
    private AppLockCustomThemeInfo customTheme;
    private ImageView downloadIcon;
    private TextView downOrUseText;
    private FrameLayout buttonBgLayout;
    /**
     * Read from the "isFromGift" extra; it matters only for stored custom themes (type 2), where
     * it opens GiftThemeToDIYPasswordActivity instead of the password set-up.
     */
    private boolean isFromGift = false;
    /**
     * Preview size in pixels, set by loadPreview before any preview setup runs; zero until then.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * onCreate sets only the theme field that matches themeType (numTheme, patternTheme or
     * customTheme); the other two stay null.
     */
    private AppLockNumThemeInfo numTheme;
    /**
     * Preview image view that the setup methods add to previewLayout; onDetachedFromWindow
     * recycles its bitmap.
     */
    private ImageView packThemeThumbView;
    private AppLockPatternThemeInfo patternTheme;
    /**
     * Its visibility also serves as the running-download flag: VISIBLE while a download is in
     * progress, INVISIBLE otherwise.
     */
    private RoundCornerProgressBar progressBar;
    private RelativeLayout previewLayout;
    private ScrollView scrollView;
    /**
     * Reset to null on every button press and set to "NumTheme" or "PatternTheme" only on an
     * apply; onActivityResult sends it as the event parameter.
     */
    private String selectedThemeType;
    private TextView descriptionText;
    private Button themeDetailButton;
    /**
     * From the "themePosition" extra (default 0); saved on every press and logged as "id -
     * position", e.g. theme 12 at position 3 gives "12 - 3".
     */
    private int themePosition = 0;
    private boolean themeFlag;
    private int themeId = -1;
    /**
     * 0 is a number theme, 1 a pattern theme and 2 a custom theme; when the extra is missing it
     * stays -1, so no preview is built and a press only shows the ad.
     */
    private int themeType = -1;
    private ImageView mBack;

    /**
     * Switches the button to its "use it" state. View.GONE means the download icon takes no
     * space.
     */
    private void showUseState() {
        this.downOrUseText.setText(getResources().getString(R.string.use_it));
        this.downloadIcon.setVisibility(View.GONE);
    }

    // Asks whether running theme downloads should be cancelled
    private void showConfirmDialog() {

        // The dialog is made non-cancelable, so only its two buttons close it; any exception from
        // cancelAllDownloads is printed and the dialog is still dismissed.
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.confirm_cancel));

        builder.setNegativeButton(getResources().getString(R.string.cance), (dialog, which) -> dialog.dismiss());

        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            try {
                NumThemeDownloader.getInstance().cancelAllDownloads();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });

        this.confirmDialog = builder.create();
        this.confirmDialog.setCancelable(false);
        this.confirmDialog.show();
    }

    /**
     * Starts a number theme download, or shows a toast when there is no network, or opens the
     * cancel dialog when a download is already running.
     */
    private void downloadNumTheme() {
        if (!DisplayUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The event is logged before the running check, so a press that only opens the cancel
        // dialog is logged as well.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("value", "THEME_TYPE_NUM");
        hashMap.put("ThemeID", String.valueOf(this.numTheme.themeId));
        FirebaseLogUtils.logEventWithMap("DLoadTheme", hashMap);
        // A visible progress bar means a download is already running: ask whether to cancel it.
        if (this.progressBar != null && this.progressBar.getVisibility() == View.VISIBLE) {
            showConfirmDialog();
            return;
        }

        // The listener callbacks drive the button: onStart shows the bar at 0 of 100, onProgress
        // advances it, and onSuccess or onFailure hide it again and set the label.
        NumThemeDownloader.getInstance().download(this.numTheme, new NumThemeDownloader.NumThemeDownloadListener() {
            @Override
            public void onStart(AppLockNumThemeInfo themeInfo) {
                AppLockThemeDetailsActivity.this.downOrUseText.setText(R.string.downloading);
                AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.GONE);
                AppLockThemeDetailsActivity.this.progressBar.setVisibility(View.VISIBLE);
                AppLockThemeDetailsActivity.this.progressBar.setProgress(0.0f);
                AppLockThemeDetailsActivity.this.progressBar.setMax(100.0f);
            }

            @Override
            public void onSuccess(AppLockNumThemeInfo themeInfo) {
                // A null themeInfo on success is handled like a failure: the label goes back to
                // Download and the icon reappears.
                if (themeInfo != null) {
                    // Registers the downloaded theme with ThemeManager, then broadcasts
                    // ACTION_THEME_DOWNLOADED with its id under "downloadThemeId".
                    ThemeManager.getInstance().addNumTheme(themeInfo);
                    Intent intent = new Intent();
                    intent.putExtra("downloadThemeId", themeInfo.themeId);
                    intent.setAction(PrefKeys.ACTION_THEME_DOWNLOADED);
                    AppLockThemeDetailsActivity.this.sendBroadcast(intent);
                    AppLockThemeDetailsActivity.this.downOrUseText.setText(AppLockThemeDetailsActivity.this.getResources().getString(R.string.use_it));
                    AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.GONE);
                    AppLockThemeDetailsActivity.this.showUseState();
                } else {
                    AppLockThemeDetailsActivity.this.downOrUseText.setText(R.string.download);
                    AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.VISIBLE);
                }
                // INVISIBLE rather than GONE, so the bar keeps its layout space for the next download.
                AppLockThemeDetailsActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(AppLockNumThemeInfo themeInfo) {
                // A failed download resets the button to its download state so the user can press
                // it again.
                AppLockThemeDetailsActivity.this.progressBar.setVisibility(View.INVISIBLE);
                AppLockThemeDetailsActivity.this.downOrUseText.setText(R.string.download);
                AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(AppLockNumThemeInfo themeInfo, float progress) {

                // progress is taken as a 0 to 1 fraction and scaled to the 100 maximum set in
                // onStart, so 0.42 becomes 42.
                AppLockThemeDetailsActivity.this.progressBar.setProgress(progress * 100.0f);
            }
        });

    }

    /**
     * Works like downloadNumTheme but uses PatternThemeDownloader and addPatternTheme; here any
     * Throwable from the event logging is swallowed so it cannot stop the download.
     */
    private void downloadPatternTheme() {
        if (!DisplayUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value", "THEME_TYPE_PATTERN");
            hashMap.put("ThemeID", String.valueOf(this.patternTheme.themeId));
            FirebaseLogUtils.logEventWithMap("DLoadTheme", hashMap);
        } catch (Throwable th) {
        }
        // Same running-download check as for number themes: while the bar is visible, a press only
        // opens the cancel dialog.
        if (this.progressBar != null && this.progressBar.getVisibility() == View.VISIBLE) {
            showConfirmDialog();
            return;
        }
        PatternThemeDownloader.getInstance().download(this.patternTheme, new PatternThemeDownloader.PatternThemeDownloadListener() {
            @Override
            public void onStart(AppLockPatternThemeInfo themeInfo) {
                AppLockThemeDetailsActivity.this.downOrUseText.setText(R.string.downloading);
                AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.GONE);
                AppLockThemeDetailsActivity.this.progressBar.setVisibility(View.VISIBLE);
                AppLockThemeDetailsActivity.this.progressBar.setProgress(0.0f);
                AppLockThemeDetailsActivity.this.progressBar.setMax(100.0f);
            }

            @Override
            public void onSuccess(AppLockPatternThemeInfo themeInfo) {
                if (themeInfo != null) {
                    ThemeManager.getInstance().addPatternTheme(themeInfo);
                    Intent intent = new Intent();
                    intent.putExtra("downloadThemeId", themeInfo.themeId);
                    intent.setAction(PrefKeys.ACTION_THEME_DOWNLOADED);
                    AppLockThemeDetailsActivity.this.sendBroadcast(intent);
                    AppLockThemeDetailsActivity.this.downOrUseText.setText(AppLockThemeDetailsActivity.this.getResources().getString(R.string.use_it));
                    AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.GONE);
                    AppLockThemeDetailsActivity.this.showUseState();
                } else {
                    AppLockThemeDetailsActivity.this.downOrUseText.setText(R.string.download);
                    AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.VISIBLE);
                }
                AppLockThemeDetailsActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(AppLockPatternThemeInfo themeInfo) {
                AppLockThemeDetailsActivity.this.progressBar.setVisibility(View.INVISIBLE);
                AppLockThemeDetailsActivity.this.downOrUseText.setText(R.string.download);
                AppLockThemeDetailsActivity.this.downloadIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(AppLockPatternThemeInfo themeInfo, float progress) {

                AppLockThemeDetailsActivity.this.progressBar.setProgress(progress * 100.0f);
            }
        });

    }

    private void setupApplyButton() {
        // The one button either downloads or applies, depending on themeType and on whether
        // ThemeManager already stores the theme.
        this.themeDetailButton.setOnClickListener(view -> {
            // Clearing the type first means a press that only downloads leaves it null for
            // onActivityResult.
            AppLockThemeDetailsActivity.this.selectedThemeType = null;
            // The position is saved as a string on every press, downloads included.
            PrefsUtils.putString(PrefKeys.KEY_THEME_POSITION, String.valueOf(AppLockThemeDetailsActivity.this.themePosition));
            if (AppLockThemeDetailsActivity.this.themeType == 0) {
                if (!ThemeManager.getInstance().hasNumTheme(AppLockThemeDetailsActivity.this.themeId)) {
                    FirebaseLogUtils.logEvent("ZS-Themes-Detail-Download");
                    AppLockThemeDetailsActivity.this.downloadNumTheme();
                } else {
                    FirebaseLogUtils.logEvent("ZS-Themes-Detail-Apply");
                    AppLockThemeDetailsActivity.this.selectedThemeType = "NumTheme";
                    int currentThemeId = PrefsUtils.getInt(PrefKeys.KEY_CURRENT_THEME_ID, -1);
                    // When the saved lock type (KEY_PASSWORD_TYPE, -1 if unset) is not 0, the
                    // number password set-up screen opens with this theme's id and a flag for
                    // fromType 1, instead of applying the theme here.
                    if (AppLockThemeDetailsActivity.this.numTheme != null && PrefsUtils.getInt(PrefKeys.KEY_PASSWORD_TYPE, -1) != 0) {
                        AppLockPasswordDetailsActivity.launch(AppLockThemeDetailsActivity.this, 0, false, 1, AppLockThemeDetailsActivity.this.numTheme.themeId, AppLockThemeDetailsActivity.this.numTheme.fromType == 1, false, false);
                    } else if (AppLockThemeDetailsActivity.this.numTheme != null) {
                        // The preference is written, the broadcast sent and the wallpaper
                        // re-applied only when the theme differs. For example, with current id 5,
                        // pressing on theme 5 only shows the toast and sets the applied flag.
                        if (currentThemeId != AppLockThemeDetailsActivity.this.numTheme.themeId) {
                            PrefsUtils.putInt(PrefKeys.KEY_CURRENT_THEME_ID, AppLockThemeDetailsActivity.this.numTheme.themeId);
                            Intent successIntent = new Intent();
                            successIntent.setAction(PrefKeys.ACTION_THEME_CHANGED);
                            AppLockThemeDetailsActivity.this.sendBroadcast(successIntent);
                            ThemeResourceUtils.applyWallpaper();
                            FirebaseLogUtils.logEventWithParam("ZS-Themes-Selected", AppLockThemeDetailsActivity.this.selectedThemeType, String.valueOf(AppLockThemeDetailsActivity.this.themeId) + " - " + String.valueOf(AppLockThemeDetailsActivity.this.themePosition));
                            FirebaseLogUtils.logEvent("ZS-Themes-Change");
                        }

                        Toast.makeText(AppLockThemeDetailsActivity.this, R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putBoolean(PrefKeys.KEY_THEME_APPLIED, true);

                    }
                }
            } else if (AppLockThemeDetailsActivity.this.themeType == 1) {
                if (!ThemeManager.getInstance().hasPatternTheme(AppLockThemeDetailsActivity.this.themeId)) {
                    FirebaseLogUtils.logEvent("ZS-Themes-Detail-Download");
                    AppLockThemeDetailsActivity.this.downloadPatternTheme();
                } else {
                    FirebaseLogUtils.logEvent("ZS-Themes-Detail-Apply");
                    AppLockThemeDetailsActivity.this.selectedThemeType = "PatternTheme";
                    int currentThemeId = PrefsUtils.getInt(PrefKeys.KEY_CURRENT_THEME_ID, -1);
                    // Pattern themes need lock type 1; otherwise PatternThemeDrawActivity opens so
                    // the user can draw a pattern with this theme.
                    if (AppLockThemeDetailsActivity.this.patternTheme != null && PrefsUtils.getInt(PrefKeys.KEY_PASSWORD_TYPE, -1) != 1) {
                        PatternThemeDrawActivity.launch(AppLockThemeDetailsActivity.this, 1, false, 1, AppLockThemeDetailsActivity.this.patternTheme.themeId, AppLockThemeDetailsActivity.this.patternTheme.fromType == 1);
                    } else if (AppLockThemeDetailsActivity.this.patternTheme != null) {
                        if (currentThemeId != AppLockThemeDetailsActivity.this.patternTheme.themeId) {
                            PrefsUtils.putInt(PrefKeys.KEY_CURRENT_THEME_ID, AppLockThemeDetailsActivity.this.patternTheme.themeId);
                            Intent successIntent = new Intent();
                            successIntent.setAction(PrefKeys.ACTION_THEME_CHANGED);
                            AppLockThemeDetailsActivity.this.sendBroadcast(successIntent);
                            ThemeResourceUtils.applyWallpaper();
                            FirebaseLogUtils.logEventWithParam("ZS-Themes-Selected", AppLockThemeDetailsActivity.this.selectedThemeType, String.valueOf(AppLockThemeDetailsActivity.this.themeId) + " - " + String.valueOf(AppLockThemeDetailsActivity.this.themePosition));
                            FirebaseLogUtils.logEvent("ZS-Themes-Change");
                        }

                        Toast.makeText(AppLockThemeDetailsActivity.this, R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putBoolean(PrefKeys.KEY_THEME_APPLIED, true);

                    }
                }
            } else if (AppLockThemeDetailsActivity.this.themeType == 2) {
                // A custom theme that is not stored only logs the event; no download is started
                // for type 2.
                if (!ThemeManager.getInstance().hasCustomTheme(AppLockThemeDetailsActivity.this.themeId)) {
                    FirebaseLogUtils.logEvent("ZS-Themes-Detail-Download");
                } else {
                    FirebaseLogUtils.logEvent("ZS-Themes-Detail-Apply");
                    if (AppLockThemeDetailsActivity.this.isFromGift) {
                        Intent intent = new Intent(AppLockThemeDetailsActivity.this, GiftThemeToDIYPasswordActivity.class);
                        intent.putExtra("themeId", AppLockThemeDetailsActivity.this.themeId);
                        AppLockThemeDetailsActivity.this.startActivity(intent);
                    } else {
                        // Make: set up the custom PIN pad of this theme, as the other types open their set-up.
                        AppLockPasswordDetailsActivity.launch(AppLockThemeDetailsActivity.this, 2, false, 1, AppLockThemeDetailsActivity.this.themeId, true, false, false);
                    }
                }
            }
            // The ad attempt runs after every press, whichever branch was taken.
            AppLockThemeDetailsActivity.this.showInterstitialAd();
        });
    }

    private void setupBackButton() {
        // The back arrow goes through onBackPressed, so it gets the same exit animation and ad as
        // the system back key.
        this.mBack = findViewById(R.id.ivBack);

        this.mBack.setOnClickListener(view -> onBackPressed());
    }

    /**
     * A custom theme that is not stored shows its remote icon with a Download label. A stored one
     * shows the local image with a Make label.
     */
    private void setupCustomThemePreview() {
        if (this.customTheme == null) {
            return;
        }

        if (!ThemeManager.getInstance().hasCustomTheme(this.customTheme.themeId)) {
            this.packThemeThumbView = new ImageView(this);
            // Centred in previewLayout at itemWidth by itemHeight; FIT_XY stretches the image to
            // fill that 9:16 box.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.packThemeThumbView.setLayoutParams(layoutParams);
            this.packThemeThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            loadImage(this.packThemeThumbView, this.customTheme.iconUrl);
            this.previewLayout.addView(this.packThemeThumbView);
            this.downOrUseText.setText(getResources().getString(R.string.download));
            return;
        }
        this.packThemeThumbView = new ImageView(this);
        try {
            String backgroundPath = "";
            if (!TextUtils.isEmpty(this.customTheme.iconUrl)) {
                backgroundPath = "file:///" + ThemeResourceUtils.resolvePath(AppLockCustomThemeInfo.getFolderName(this.customTheme.themeId)) + "/" + this.customTheme.iconUrl;
            }
            // For fromType 1, iconUrl is used as it stands and replaces the folder path; loadImage
            // then maps a value that starts with "assets".
            if (this.customTheme.fromType == 1) {
            backgroundPath = this.customTheme.iconUrl;
            }
            // With an empty path no image view is added, but the label still changes to Make.
            if (!TextUtils.isEmpty(backgroundPath)) {
                loadImage(this.packThemeThumbView, backgroundPath);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.packThemeThumbView.setLayoutParams(layoutParams);
                this.packThemeThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.previewLayout.addView(this.packThemeThumbView);
            }
            this.downOrUseText.setText(getResources().getString(R.string.make));
            this.downloadIcon.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Remote themes show their icon from iconUrl with a Download label and visible icon; stored
     * ones load from the local folder and switch to the "use it" state.
     */
    private void setupNumThemePreview() {
        if (this.numTheme != null && !ThemeManager.getInstance().hasNumTheme(this.numTheme.themeId)) {
            this.packThemeThumbView = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.packThemeThumbView.setLayoutParams(layoutParams);
            this.packThemeThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            loadImage(this.packThemeThumbView, this.numTheme.iconUrl);
            this.previewLayout.addView(this.packThemeThumbView);
            this.downOrUseText.setText(getResources().getString(R.string.download));
            this.downloadIcon.setVisibility(View.VISIBLE);
            return;
        }
        // The path built below follows the same rules as for custom themes: a local folder file,
        // or iconUrl as it stands for fromType 1.
        this.packThemeThumbView = new ImageView(this);
        try {
            String backgroundPath = "";
            if (!TextUtils.isEmpty(this.numTheme.iconUrl)) {
                backgroundPath = "file:///" + ThemeResourceUtils.resolvePath(AppLockNumThemeInfo.getFolderName(this.numTheme.themeId)) + "/" + this.numTheme.iconUrl;
            }
            if (this.numTheme.fromType == 1) {
                backgroundPath = this.numTheme.iconUrl;
            }
            if (!TextUtils.isEmpty(backgroundPath)) {
                loadImage(this.packThemeThumbView, backgroundPath);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.packThemeThumbView.setLayoutParams(layoutParams);
                this.packThemeThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.previewLayout.addView(this.packThemeThumbView);
            }
            // Reached for stored themes, even when no image could be added, so the button always
            // offers to apply.
            showUseState();
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors setupNumThemePreview, using the pattern theme, its folder name and hasPatternTheme.
     */
    private void setupPatternThemePreview() {

        if (this.patternTheme != null && !ThemeManager.getInstance().hasPatternTheme(this.patternTheme.themeId)) {
            this.packThemeThumbView = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.packThemeThumbView.setLayoutParams(layoutParams);
            this.packThemeThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            loadImage(this.packThemeThumbView, this.patternTheme.iconUrl);
            this.previewLayout.addView(this.packThemeThumbView);
            this.downOrUseText.setText(getResources().getString(R.string.download));
            this.downloadIcon.setVisibility(View.VISIBLE);
            return;
        }

        // Any exception below is swallowed, which leaves the button label as the layout defines
        // it.
        this.packThemeThumbView = new ImageView(this);
        try {
            String backgroundPath = "";
            if (!TextUtils.isEmpty(this.patternTheme.iconUrl)) {
                backgroundPath = "file:///" + ThemeResourceUtils.resolvePath(AppLockPatternThemeInfo.getFolderName(this.patternTheme.themeId)) + "/" + this.patternTheme.iconUrl;
            }

            if (this.patternTheme.fromType == 1) {
                backgroundPath = this.patternTheme.iconUrl;
            }
            if (!TextUtils.isEmpty(backgroundPath)) {
                loadImage(this.packThemeThumbView, backgroundPath);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.packThemeThumbView.setLayoutParams(layoutParams);
                this.packThemeThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.previewLayout.addView(this.packThemeThumbView);
            }
            showUseState();
        } catch (Exception e) {
        }
    }

    private void loadPreview() {
        // Preview fills the screen width at a 9:16 ratio
        this.itemWidth = DisplayUtils.getScreenWidth(this);
        // Float division, then truncation: a 1080 px wide screen gives 1080 / 9 * 16 = 1920 px.
        this.itemHeight = (int) (this.itemWidth / 9.0f * 16.0f);
        // Any themeType other than 0, 1 or 2 builds no preview.
        if (this.themeType == 0) {
            setupNumThemePreview();
        } else if (this.themeType == 1) {
            setupPatternThemePreview();
        } else if (this.themeType == 2) {
            setupCustomThemePreview();
        }
    }

    private void showInterstitialAd() {
        // At most one ad is shown: the getInterstitialAd one if it has loaded, otherwise the Admob
        // one if it has loaded.
        if (AppLockInterstitialAdManager.instance().getInterstitialAd() != null && AppLockInterstitialAdManager.instance().getInterstitialAd().isAdLoaded()) {
            AppLockInterstitialAdManager.instance().getInterstitialAd().show();
            FirebaseLogUtils.logEventWithParam("FbInterstitialAd", "state", "show");
        } else if (AppLockInterstitialAdManager.instance().getAdmobInterstitialAd() != null && AppLockInterstitialAdManager.instance().getAdmobInterstitialAd().isLoaded()) {
            AppLockInterstitialAdManager.instance().getAdmobInterstitialAd().show();
            FirebaseLogUtils.logEventWithParam("AdmobInterstitialAd", "state", "show");
        }
        // A new ad request is made on every call, whether or not an ad was shown, using the
        // application rather than this activity.
        AppLockInterstitialAdManager.instance().requestInterstitialAd(LockerApplication.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted; the logged type and position are those saved by the last
        // button press.
        if (resultCode == RESULT_OK) {
            FirebaseLogUtils.logEventWithParam("ZS-Themes-Selected", this.selectedThemeType, String.valueOf(this.themeId) + " - " + String.valueOf(this.themePosition));
            FirebaseLogUtils.logEvent("ZS-Themes-Change");
            PrefsUtils.putBoolean(PrefKeys.KEY_THEME_APPLIED, true);

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_theme_details);

        try {
            // Registration errors are swallowed; onDestroy unregisters the same way.
            EventBus.getDefault().register(this);
        } catch (Throwable th) {
        }
        // The native ad is shown by onMessageEvent once an AdEvent tagged "ThemeDetails_FB" with
        // type 1 arrives.
        ThemeDetailsAdManager.instance().requestThemeDetailsAd(this);

        this.themeFlag = PrefsUtils.getBoolean(PrefKeys.KEY_THEME_FLAG, false);

        this.progressBar = findViewById(R.id.round_corner_progressbar);
        this.themeDetailButton = findViewById(R.id.btn_down_or_use);
        this.buttonBgLayout = findViewById(R.id.fl_button_bg);
        this.previewLayout = findViewById(R.id.linearLayout);
        this.scrollView = findViewById(R.id.scrollView_theme);
        this.descriptionText = findViewById(R.id.tv_theme_scrollview);
        this.downOrUseText = findViewById(R.id.tv_down_or_use);
        this.downloadIcon = findViewById(R.id.iv_theme_download);
        Intent intent = getIntent();
        // Missing extras give type and id -1 and position 0; with type -1 no theme info is loaded.
        this.themeType = intent.getIntExtra("type", -1);
        this.themeId = intent.getIntExtra("themeId", -1);
        this.themePosition = intent.getIntExtra("themePosition", 0);
        this.isFromGift = intent.getBooleanExtra("isFromGift", false);
        if (this.themeType == 0) {
            this.numTheme = ThemeManager.getInstance().getCachedNumTheme(this.themeId);
        } else if (this.themeType == 1) {
            this.patternTheme = ThemeManager.getInstance().getPatternThemeCopy(this.themeId);
        } else if (this.themeType == 2) {
            this.customTheme = ThemeManager.getInstance().getCustomTheme(this.themeId);
        }
        // loadPreview needs the views found above and the theme field set just before, so this
        // order has to stay.
        setupApplyButton();
        loadPreview();
        setupBackButton();
        // Posted 50 ms later so the scroll runs after the first layout pass, moving the scroll
        // view down 70 dp converted to pixels.
        new Handler().postDelayed(() -> AppLockThemeDetailsActivity.this.scrollView.scrollTo(0, DisplayUtils.dp2px(AppLockThemeDetailsActivity.this, 70.0f)), 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable th) {
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the preview bitmap when the window goes away; a recycled bitmap cannot be drawn
        // again.
        recycleImage(this.packThemeThumbView);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // TextUtils.isEmpty also rejects a null tag; the tag is compared ignoring case.
        if (!TextUtils.isEmpty(event.tag) && event.tag.equalsIgnoreCase("ThemeDetails_FB")) {
            if (event.type == 1) {
                ThemeDetailsAdManager.instance().showNativeAd(findViewById(R.id.ad_theme_details));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseLogUtils.logEvent("ZS-Themes-Detail-Show");
    }

    private void loadImage(ImageView imageView, String imagePath) {
        // A null view, or a null or empty path, clears the image instead of loading one.
        if (imageView == null || imagePath == null || imagePath.length() <= 0) {
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            return;
        }
        // "assets..." paths are mapped to the android_asset file URI
        if (imagePath.startsWith("assets")) {
            imagePath = "file:///android_asset/" + imagePath.substring(imagePath.indexOf("//") + 2);
        }
        ImageLoader.loadImage(this, imagePath, imageView);
    }

    /**
     * Only a BitmapDrawable whose bitmap is not yet recycled is freed; other drawables and null
     * views are left alone.
     */
    public static void recycleImage(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }
}
