/*
 * Shows one lock-screen theme, picked by the "type", "themeId" and "themePosition" intent extras,
 * as a full-width 9:16 preview with a single action button. onCreate loads the matching info
 * object from ThemeManager, wires the button, then builds the preview. The button label set there
 * (download, use it or make) follows the same installed-or-not check the click handler uses to
 * choose between downloading and applying. Downloads report through listener callbacks that drive
 * a progress bar, and the bar's visibility also serves as the in-progress flag. Applying either
 * stores the theme id in preferences and broadcasts a change, or opens a password, pattern or DIY
 * setup screen.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dorvevio.applock.ad.manager.ThemeDetailsAdManager;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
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

public class GiftThemeDetailsActivity extends FullscreenNeedPasswordActivity {
    /**
     * Request code for the DIY password screen started from the custom-theme branch of the click
     * handler; onActivityResult matches on it.
     */
    private static final int DIY_REQUEST = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from that DIY screen goes on to the password details screen for
        // the same themeId; a cancel or any other request code does nothing here.
        if (requestCode == DIY_REQUEST && resultCode == RESULT_OK) {
            AppLockPasswordDetailsActivity.launch(this, 2, false, 1, themeId, true, false, false);
        }
    }


    /**
     * Made VISIBLE in a download's onStart and INVISIBLE when it ends; downloadNumTheme and
     * downloadPatternTheme check that visibility to tell whether a download is already running.
     */
    private RoundCornerProgressBar progressBar;
    private Button downloadButton;
    private TextView actionText;
    private ImageView downloadIcon;
    private FrameLayout rootLayout;
    private FrameLayout buttonBgLayout;
    private ImageView backButton;
    private CustomStyleDialog confirmDialog = null;

    private RelativeLayout previewLayout;

    /**
     * Preview size in pixels, set in initPreview before any preview ImageView is built: the screen
     * width and a 9:16 height.
     */
    private int itemWidth, itemHeight;

    /**
     * onCreate loads at most one of these three, chosen by themeType; the other two stay null.
     */
    private AppLockNumThemeInfo numThemeInfo;
    private AppLockPatternThemeInfo patternThemeInfo;
    private AppLockCustomThemeInfo customThemeInfo;

    /**
     * 0 selects the number-theme code, 1 the pattern code and 2 the custom code. It is -1 when the
     * extra is missing, and then no preview is built and clicks do nothing.
     */
    private int themeType = -1;
    private int themeId = -1;

    /**
     * Taken from the "themePosition" extra; it is used only in analytics parameters and saved as
     * DIY_THEME_POSITION.
     */
    public int themePosition = 0;

    private ScrollView themeScrollView;
    private TextView descriptionText;
    /**
     * Cleared on every click and set only on the number and pattern apply paths, where it becomes
     * the parameter name of the ZS-Themes-Selected event.
     */
    private String themeTypeName;

    /**
     * Holds the last preview ImageView built, so that onDetachedFromWindow can recycle its bitmap.
     */
    private ImageView previewImage;
    private boolean tipShown;

    /**
     * Registered in onCreate and unregistered in onDestroy; these calls must stay paired, because
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private CloseSystemDialogsReceiver closeReceiver;

    private void initBackButton() {
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the on-screen arrow gets the same hold and
                // fade-out exit animation as the system back key.
                onBackPressed();
            }
        });

    }

    private void showCustomThemePreview() {
        // A custom theme that ThemeManager does not hold is previewed from its raw iconUrl under a
        // download label. An installed one is read from its local theme folder and labelled make.
        if (!ThemeManager.getInstance().hasCustomTheme(customThemeInfo.themeId)) {
            previewImage = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                    itemHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            previewImage.setLayoutParams(layoutParams);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            String picPath = customThemeInfo.iconUrl;
            loadImage(previewImage, picPath);
            previewLayout.addView(previewImage);
            actionText.setText(getResources().getString(R.string.download));
            downloadIcon.setVisibility(View.VISIBLE);
        } else {
            previewImage = new ImageView(this);
            // Exceptions in this block are caught and ignored, so a failure before setText leaves
            // the button label as the layout defines it.
            try {
                // Stays empty when iconUrl is empty; then no ImageView is added, but the label
                // still switches to make.
                String picPath = "";
                if (!TextUtils.isEmpty(customThemeInfo.iconUrl)) {
                    picPath = "file:///" + ThemeResourceUtils.resolvePath(AppLockCustomThemeInfo.getFolderName(customThemeInfo.themeId)) + "/" + customThemeInfo.iconUrl;

                    if (customThemeInfo.fromType == 1) {
                        picPath = customThemeInfo.iconUrl;
                    }
                }
                if (!TextUtils.isEmpty(picPath)) {
                    loadImage(previewImage, picPath);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                            itemHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    previewImage.setLayoutParams(layoutParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewLayout.addView(previewImage);
                }
                actionText.setText(getResources().getString(R.string.make));
                downloadIcon.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    private void showNumThemePreview() {
        // Unlike the custom case, the installed branch comes first here: it reads the icon from
        // the local folder and shows the use-it label, while the else branch previews a theme that
        // is not yet downloaded.
        if (numThemeInfo == null || ThemeManager.getInstance().hasNumTheme(numThemeInfo.themeId)) {
            previewImage = new ImageView(this);
            try {
                String picPath = "";
                if (!TextUtils.isEmpty(numThemeInfo.iconUrl)) {
                    picPath = "file:///" + ThemeResourceUtils.resolvePath(AppLockNumThemeInfo.getFolderName(numThemeInfo.themeId)) + "/" + numThemeInfo.iconUrl;

                    if (numThemeInfo.fromType == 1) {
                        picPath = numThemeInfo.iconUrl;
                    }
                }
                if (!TextUtils.isEmpty(picPath)) {
                    loadImage(previewImage, picPath);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                            itemHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    previewImage.setLayoutParams(layoutParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewLayout.addView(previewImage);
                }
                showUseButton();
            } catch (Exception e) {
            }
        } else {
            previewImage = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                    itemHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            previewImage.setLayoutParams(layoutParams);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // For a theme that is not installed, the raw iconUrl is loaded directly, with no local
            // folder prefix, under the download label.
            String picPath = numThemeInfo.iconUrl;
            loadImage(previewImage, picPath);
            previewLayout.addView(previewImage);
            actionText.setText(getResources().getString(R.string.download));
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showPatternThemePreview() {
        // Same flow as showNumThemePreview, with pattern folder names and the hasPatternTheme
        // check.
        if (patternThemeInfo == null || ThemeManager.getInstance().hasPatternTheme(patternThemeInfo.themeId)) {

            previewImage = new ImageView(this);
            try {
                String picPath = "";
                if (!TextUtils.isEmpty(patternThemeInfo.iconUrl)) {
                    picPath = "file:///" + ThemeResourceUtils.resolvePath(AppLockPatternThemeInfo.getFolderName(patternThemeInfo.themeId)) + "/" + patternThemeInfo.iconUrl;

                    if (patternThemeInfo.fromType == 1) {
                        picPath = patternThemeInfo.iconUrl;
                    }
                }
                if (!TextUtils.isEmpty(picPath)) {
                    loadImage(previewImage, picPath);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                            itemHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    previewImage.setLayoutParams(layoutParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    previewLayout.addView(previewImage);
                }
                showUseButton();
            } catch (Exception e) {
            }
        } else {
            previewImage = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
                    itemHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            previewImage.setLayoutParams(layoutParams);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // A pattern theme that is not installed is previewed from its raw iconUrl, like the
            // number case.
            String picPath = patternThemeInfo.iconUrl;
            loadImage(previewImage, picPath);
            previewLayout.addView(previewImage);
            actionText.setText(getResources().getString(R.string.download));
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initPreview() {
        itemWidth = DisplayUtils.getScreenWidth(this);
        // A width of 1080 gives 1080 / 9 * 16 = 1920 px. The int cast truncates, so a width not
        // divisible by 9 rounds the height down.
        float height = itemWidth / 9.0f * 16.0f;
        itemHeight = (int) height;
        // A themeType outside 0..2 builds no preview.
        if (themeType == 0) {
            showNumThemePreview();
        } else if (themeType == 1) {
            showPatternThemePreview();
        } else if (themeType == 2) {
            showCustomThemePreview();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that hold and fade_out replace the default exit animation.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_theme_details);
        // Registration errors are ignored so the screen still opens; in that case onMessageEvent
        // receives no ad events.
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable tr) {
        }
        // onMessageEvent shows the native ad once an AdEvent tagged ThemeDetails_FB with code 0
        // arrives.
        ThemeDetailsAdManager.instance().requestThemeDetailsAd(this);
        closeReceiver = new CloseSystemDialogsReceiver();
        // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS on actions such as pressing home; the
        // receiver uses its reason extra to decide whether to finish.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(closeReceiver, filter);

        progressBar = findViewById(
                R.id.round_corner_progressbar);
        downloadButton = findViewById(R.id.btn_down_or_use);
        rootLayout = this.findViewById(R.id.ly_root);
        buttonBgLayout = findViewById(R.id.fl_button_bg);
        themeScrollView = this.findViewById(R.id.scrollView_theme);
        descriptionText = this.findViewById(R.id.tv_theme_scrollview);
        actionText = this.findViewById(R.id.tv_down_or_use);
        downloadIcon = this
                .findViewById(R.id.iv_theme_download);
        previewLayout = findViewById(R.id.linearLayout);
        Intent intent = this.getIntent();
        // Missing extras fall back to type -1, id -1 and position 0.
        themeType = intent.getIntExtra("type", -1);
        themeId = intent.getIntExtra("themeId", -1);
        themePosition = intent.getIntExtra("themePosition", 0);
        if (themeType == 0) {  // 数字
            numThemeInfo = ThemeManager.getInstance().getCachedNumTheme(themeId);
        } else if (themeType == 1) {
            patternThemeInfo = ThemeManager.getInstance().getPatternThemeCopy(themeId);
        } else if (themeType == 2) {
            customThemeInfo = ThemeManager.getInstance().getCustomTheme(themeId);
        }
        // The listener and the preview both read themeType and the info object, so the lookups
        // above must run before these calls.
        setupActionButton();
        initPreview();
        initBackButton();
        tipShown = PrefsUtils.getBoolean2(PrefKeys.TIP_SHOWN, false);
        // Posted 50 ms later instead of run at once, so the scroll happens after onCreate returns;
        // it moves the scroll view down by 70 dp, converted to pixels.
        new Handler().postDelayed(() -> themeScrollView.scrollTo(0, DisplayUtils.dp2px(this, 70.0f)), 50L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        this.unregisterReceiver(closeReceiver);
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable tr) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the preview bitmap once the window is gone, so that ImageView must not draw it
        // again.
        recycleBitmap(previewImage);
    }

    /**
     * Delivered on the main thread, so the ad view can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // The tag is compared case-insensitively and only code 0 is acted on; any other code falls
        // through the switch.
        if (!TextUtils.isEmpty(event.tag) && event.tag.equalsIgnoreCase("ThemeDetails_FB")) {
            switch (event.code) {
                case 0:
                    ThemeDetailsAdManager.instance().showNativeAd(findViewById(R.id.ad_theme_details));
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the setup screens launched here.
        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Show");
    }

    /**
     * Shared by the preview builders and the download success callbacks to put the button into its
     * use-it state.
     */
    private void showUseButton() {
        actionText.setText(getResources().getString(R.string.use_it));
        downloadIcon.setVisibility(View.GONE);
    }

    /**
     * Shown when the button is tapped during a running download. The positive button, using the
     * cance string, only dismisses; the negative one, using the confirm string, calls
     * NumThemeDownloader.cancelAllDownloads.
     */
    private void showConfirmDialog() {
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.confirm_cancel));
        builder.setPositiveButton(getResources().getString(R.string.cance),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            NumThemeDownloader.getInstance().cancelAllDownloads();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        confirmDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close it; one of the two buttons has to
        // be pressed.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void downloadNumTheme() {
        // The offline check comes first, so without a network no analytics event is logged and the
        // cancel dialog cannot appear.
        if (!DisplayUtils.isNetworkAvailable(GiftThemeDetailsActivity.this)) {
            Toast.makeText(GiftThemeDetailsActivity.this, getResources().getString(R.string.network_connect_error)
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        // Analytics failures are swallowed so they cannot stop the download.
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("value", "THEME_TYPE_NUM");
            map.put("ThemeID", String.valueOf(numThemeInfo.themeId));
            FirebaseLogUtils.logEventWithMap("DLoadTheme", map);
        } catch (Throwable tr) {
        }
        // A visible progress bar marks a download in progress. The dialog offers to cancel all
        // number-theme downloads.
        if (progressBar != null
                && progressBar.getVisibility() == View.VISIBLE) {
            showConfirmDialog();
            return;
        }
        // The callbacks update the button in place. onStart shows an empty bar with max 100,
        // onProgress scales a 0..1 fraction to that max (0.42 becomes 42), and success or failure
        // hides the bar again.
        NumThemeDownloader.getInstance().download(numThemeInfo, new NumThemeDownloader.NumThemeDownloadListener() {
            @Override
            public void onStart(AppLockNumThemeInfo numTheme) {
                actionText.setText(R.string.downloading);
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0.0f);
                progressBar.setMax(100.0f);
            }

            @Override
            public void onSuccess(AppLockNumThemeInfo numTheme) {
                // A null theme on success is treated like a failure and restores the download
                // label.
                if (numTheme != null) {
                    // The theme is added to ThemeManager before ACTION_THEME_DOWNLOADED goes out,
                    // so receivers that look it up by downloadThemeId find it already registered.
                    ThemeManager.getInstance().addNumTheme(numTheme);
                    Intent intent = new Intent();
                    intent.putExtra("downloadThemeId", numTheme.themeId);
                    intent.setAction(PrefKeys.ACTION_THEME_DOWNLOADED);
                    sendBroadcast(intent);
                    actionText.setText(getResources().getString(R.string.use_it));
                    downloadIcon.setVisibility(View.GONE);
                    showUseButton();
                } else {
                    actionText.setText(R.string.download);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
                // INVISIBLE keeps the bar's space and also clears the in-progress flag checked at
                // the top of the method.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(AppLockNumThemeInfo numTheme) {
                progressBar.setVisibility(View.INVISIBLE);
                actionText.setText(R.string.download);
                downloadIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(AppLockNumThemeInfo numTheme, float percent) {
                progressBar.setProgress(percent * 100.0f);
            }
        });
    }

    /**
     * Same steps as downloadNumTheme for pattern themes, using PatternThemeDownloader and
     * addPatternTheme.
     */
    private void downloadPatternTheme() {
        if (!DisplayUtils.isNetworkAvailable(GiftThemeDetailsActivity.this)) {
            Toast.makeText(GiftThemeDetailsActivity.this, getResources().getString(R.string.network_connect_error)
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("value", "THEME_TYPE_PATTERN");
            map.put("ThemeID", String.valueOf(patternThemeInfo.themeId));
            FirebaseLogUtils.logEventWithMap("DLoadTheme", map);
        } catch (Throwable tr) {
        }
        // A tap during a running download opens the cancel dialog instead of starting a second
        // download.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            showConfirmDialog();
            return;
        }
        PatternThemeDownloader.getInstance().download(patternThemeInfo, new PatternThemeDownloader.PatternThemeDownloadListener() {

            @Override
            public void onStart(AppLockPatternThemeInfo patternTheme) {
                actionText.setText(R.string.downloading);
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0.0f);
                progressBar.setMax(100.0f);
            }

            @Override
            public void onFailure(AppLockPatternThemeInfo patternTheme) {
                progressBar.setVisibility(View.INVISIBLE);
                actionText.setText(R.string.download);
                downloadIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(AppLockPatternThemeInfo patternTheme) {
                if (patternTheme != null) {
                    ThemeManager.getInstance().addPatternTheme(patternTheme);
                    Intent intent = new Intent();
                    intent.putExtra("downloadThemeId", patternTheme.themeId);
                    intent.setAction(PrefKeys.ACTION_THEME_DOWNLOADED);
                    sendBroadcast(intent);
                    actionText.setText(getResources().getString(R.string.use_it));
                    downloadIcon.setVisibility(View.GONE);
                    showUseButton();
                } else {
                    actionText.setText(R.string.download);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(AppLockPatternThemeInfo patternTheme, float percent) {
                progressBar.setProgress(percent * 100.0f);
            }
        });
    }

    private void setupActionButton() {
        downloadButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared on every click so an earlier apply cannot carry its type name into this
                // event.
                themeTypeName = null;
                if (themeType == 0) {
                    // This uses the same ThemeManager check as the preview, so the action taken
                    // matches the label shown.
                    if (!ThemeManager.getInstance().hasNumTheme(themeId)) {
                        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Download");
                        downloadNumTheme();
                    } else {

                        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Apply");

                        themeTypeName = "NumTheme";

                        int currentThemeId = PrefsUtils.getInt2(
                                PrefKeys.CURRENT_THEME_ID, -1);
                        int lockType = PrefsUtils.getInt2(
                                PrefKeys.LOCK_TYPE, -1);
                        // When LOCK_TYPE is anything but 0, including the default -1, the theme is
                        // not applied here; the password details screen is launched for it
                        // instead.
                        if (numThemeInfo != null && lockType != 0) {
                            AppLockPasswordDetailsActivity.launch(GiftThemeDetailsActivity.this,
                                    0, false,
                                    1,
                                    numThemeInfo.themeId, numThemeInfo.fromType == 1, false, false);
                        } else {
                            if (numThemeInfo != null) {
                                // The preference and the broadcast change only when the theme
                                // differs from CURRENT_THEME_ID, but the success toast shows
                                // either way.
                                if (currentThemeId != numThemeInfo.themeId) {
                                    PrefsUtils.putInt(
                                            PrefKeys.CURRENT_THEME_ID,
                                            numThemeInfo.themeId);
                                    Intent intent = new Intent();
                                    intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
                                    GiftThemeDetailsActivity.this
                                            .sendBroadcast(intent);
                                    ThemeResourceUtils.applyWallpaper();
                                    // The value joins id and position with " - "; for example, id
                                    // 7 at position 3 gives "7 - 3".
                                    FirebaseLogUtils.logEventWithParam("ZS-Themes-Selected", themeTypeName, String.valueOf(themeId) + " - " + themePosition);
                                    FirebaseLogUtils.logEvent2("ZS-Themes-Change");
                                }
                                Toast.makeText(GiftThemeDetailsActivity.this,
                                        R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (themeType == 1) {
                    if (!ThemeManager.getInstance().hasPatternTheme(themeId)) {
                        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Download");
                        downloadPatternTheme();
                    } else {
                        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Apply");
                        themeTypeName = "PatternTheme";
                        int currentThemeId = PrefsUtils.getInt2(
                                PrefKeys.CURRENT_THEME_ID, -1);
                        int lockType = PrefsUtils.getInt2(
                                PrefKeys.LOCK_TYPE, -1);
                        // For pattern themes the test is LOCK_TYPE != 1. Any other lock type,
                        // including the default -1, opens the pattern drawing screen instead of
                        // applying the theme directly.
                        if (patternThemeInfo != null && lockType != 1) {
                            PatternThemeDrawActivity.launch(
                                    GiftThemeDetailsActivity.this,
                                    1, false,
                                    1,
                                    patternThemeInfo.themeId, patternThemeInfo.fromType == 1);
                        } else {
                            if (patternThemeInfo != null) {
                                if (currentThemeId != patternThemeInfo.themeId) {
                                    PrefsUtils.putInt(
                                            PrefKeys.CURRENT_THEME_ID,
                                            patternThemeInfo.themeId);
                                    Intent intent = new Intent();
                                    intent.setAction(PrefKeys.ACTION_THEME_CHANGED);
                                    GiftThemeDetailsActivity.this
                                            .sendBroadcast(intent);
                                    ThemeResourceUtils.applyWallpaper();
                                    // Produces the same "id - position" string as the number
                                    // branch, built inside String.valueOf.
                                    FirebaseLogUtils.logEventWithParam("ZS-Themes-Selected", themeTypeName, String.valueOf(themeId + " - " + themePosition));
                                    FirebaseLogUtils.logEvent2("ZS-Themes-Change");
                                }
                                Toast.makeText(GiftThemeDetailsActivity.this,
                                        R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (themeType == 2) {
                    // A custom theme that ThemeManager does not hold only logs the event; the DIY
                    // flow starts only for one it holds.
                    if (!ThemeManager.getInstance().hasCustomTheme(themeId)) {
                        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Apply");
                    } else {
                        FirebaseLogUtils.logEvent2("ZS-Themes-Detail-Apply");
                        Intent intent = new Intent(GiftThemeDetailsActivity.this, GiftThemeToDIYPasswordActivity.class);
                        intent.putExtra("themeId", themeId);
                        // Make: once the current PIN is confirmed, the custom PIN of this theme is set up
                        startActivityForResult(intent, DIY_REQUEST);
                        // Written right after the DIY screen is started, with the position stored
                        // as a string.
                        PrefsUtils.putString(PrefKeys.DIY_THEME_POSITION, String.valueOf(themePosition));
                    }
                }
            }
        });
    }

    private void loadImage(ImageView imageView, String imagePath) {
        // A null or empty path clears the image instead of loading anything.
        if (imageView != null && imagePath != null && imagePath.length() > 0) {
            // Bundled themes' "assets://" paths are read as android_asset file URIs.
            if (imagePath.startsWith("assets://")) {
                imagePath = "file:///android_asset/" + imagePath.substring(9);
            }
            ImageLoader.loadImage(this, imagePath, imageView);
        } else if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Static and tolerant of null; it skips drawables that are not bitmaps and bitmaps that are
     * already recycled.
     */
    public static void recycleBitmap(ImageView imageView) {
        if (imageView == null)
            return;
        Drawable d = imageView.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * Declared as an inner, non-static class so onReceive can call the activity's finish.
     */
    class CloseSystemDialogsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The "reason" extra tells which system action closed the dialogs. Only "homekey"
                // closes this screen; "recentapps" and any other reason leave it open.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        finish();
                    } else if (reason.equals("recentapps")) {

                    }
                }
            }
        }
    }
}
