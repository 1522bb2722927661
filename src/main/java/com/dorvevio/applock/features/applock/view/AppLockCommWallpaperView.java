/*
 * Shows a full-screen, center-cropped background image for lock screens, optionally with a colored
 * mask layered above it. The image comes from one of three sources: the current theme wallpaper
 * through ImageLoader, the blurred wallpaper bitmap held by ThemeManager, or the wallpaper inside
 * a given number or pattern theme folder. Each loader records its source in mode. A broadcast
 * receiver registered at construction reloads the image only when the incoming action matches that
 * mode, and it is unregistered when the view leaves its window.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.image.ImageLoader;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;

/**
 * 通用壁纸layout
 */
public class AppLockCommWallpaperView extends FrameLayout {
    /**
     * Theme-folder mode (2) has no matching broadcast, so an image loaded that way is never
     * reloaded automatically.
     */
    private int mode = 0;//0:theme,1:bitmap,2:theme folder
    private ImageView bgImageView;
    private View foreMaskView;
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action reloads only in its own mode, so a blur change does not replace a theme
            // wallpaper and a wallpaper change does not replace a blurred bitmap.
            if (action.equals(PrefKeys.ACTION_THEME_WALLPAPER_CHANGED)) {
                if (mode == 0) {
                    loadThemeWallpaper();
                }
            } else if (action.equals(PrefKeys.ACTION_BLUR_BITMAP_CHANGED)) {
                if (mode == 1) {
                    loadCurrentBitmap();
                }
            }
        }

    };

    public AppLockCommWallpaperView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The image is sized to the full screen and added at index 0 so that a mask added later at
     * index 1 draws on top of it.
     */
    private void initViews() {
        int width = DisplayUtils.getScreenWidth(getContext());
        int height = DisplayUtils.getScreenHeight(getContext());
        bgImageView = new ImageView(getContext());
        bgImageView.setBackgroundColor(Color.TRANSPARENT);
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        bgImageView.setLayoutParams(params);
        // Gravity set after setLayoutParams still applies, because the view keeps the same params
        // object.
        params.gravity = Gravity.CENTER;
        addView(bgImageView, 0);

        // Registration happens only here at construction; onDetachedFromWindow removes it, and
        // nothing adds it back if the view is attached again.
        registerThemeReceiver();
    }

    public void setBgColor(int color) {
        // A color of 0 (fully transparent) is ignored, so the previous background stays.
        if (color != 0) {
            try {
                bgImageView.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerThemeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrefKeys.ACTION_THEME_WALLPAPER_CHANGED);
        filter.addAction(PrefKeys.ACTION_BLUR_BITMAP_CHANGED);
        try {
            // Any failure here is swallowed, which leaves the view without broadcast updates but
            // otherwise usable.
            if (!getContext().isRestricted()) {
                getContext().registerReceiver(themeReceiver, filter);
            }
        } catch (Throwable e) {
        }
    }

    public ImageView getBgImageView() {
        return bgImageView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Wrapped because unregistering a receiver that was never registered, as when
            // registration was skipped or failed above, throws IllegalArgumentException.
            getContext().unregisterReceiver(themeReceiver);
        } catch (Exception e) {
        }

    }

    /**
     * Call only after the mask exists: foreMaskView is created only when addForeMask is called
     * with a non-zero color.
     */
    public void setBlurAlpha(float alpha) {
        bgImageView.setAlpha(alpha);
        foreMaskView.setAlpha(alpha);
    }

    public void setForeMaskColor(int color) {
        foreMaskView.setBackgroundColor(color);
    }

    public void loadThemeWallpaper() {
        // Mode is set first so later wallpaper-change broadcasts reload this view. The blur level
        // (prefs, default 4) and the file's time go to the loader as its cache key, so a new
        // wallpaper under the same path is not served from memory.
        mode = 0;
        String wallpaperUri = ThemeManager.getInstance().getWallpaperPath();
        //模糊程度
        String blur = String.valueOf(PrefsUtils.getInt(PrefKeys.KEY_WALLPAPER_BLUR, 4)) + new java.io.File(wallpaperUri).lastModified();
        if (!TextUtils.isEmpty(wallpaperUri)) {
            if (wallpaperUri.startsWith("assets://")) {
                wallpaperUri = wallpaperUri.replace("assets://", "");
                ImageLoader.loadImageWithCache(getContext(), "file:///android_asset/" + wallpaperUri, bgImageView,
                        blur);
            } else {
                ImageLoader.loadImageWithCache(getContext(), "file://" + wallpaperUri, bgImageView,
                        blur);
            }
        }
    }

    public void loadCurrentBitmap() {
        mode = 1;
        try {
            Bitmap bitmap = ThemeManager.getBlurredWallpaper();
            // A null bitmap leaves the previous image shown.
            if (bitmap != null) {
                bgImageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppLockCommWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Source 1 reads from the theme's asset folder and source 0 from the theme cache directory.
     * Any other source leaves the path empty, so it falls back to the theme_0 asset wallpaper. The
     * empty key is passed unchanged to loadBitmap, and a null result keeps the old image.
     */
    public void loadNumWallpaper(int theme, int source) {
        mode = 2;
        String wallpaperPath = "";
        String key = "";
        if (source == 1) {//assets
            wallpaperPath = "assets://" + AppLockNumThemeInfo.getFolderName(theme) + "/wallpaper.jpg";
        } else if (source == 0) {//cache
            wallpaperPath = ThemeResourceUtils.getCache().getDirectory()
                    + "/" + AppLockNumThemeInfo.getFolderName(theme) + "/wallpaper.jpg";
        }
        if (TextUtils.isEmpty(wallpaperPath)) {
            wallpaperPath = "assets://theme_0/wallpaper.jpg";
        }
        try {
            Bitmap cachedBitmap = ThemeResourceUtils.loadBitmap(getContext(),
                    key, wallpaperPath);

            if (cachedBitmap != null) {
                bgImageView.setImageBitmap(cachedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppLockCommWallpaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each call with a non-zero color adds another mask at index 1, just above the image, and
     * points foreMaskView at the newest one; color 0 adds nothing.
     */
    public void addForeMask(int color) {
        if (color != 0) {
            foreMaskView = new View(getContext());
            foreMaskView.setBackgroundColor(color);
            LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            foreMaskView.setLayoutParams(maskParams);
            maskParams.gravity = Gravity.CENTER;
            addView(foreMaskView, 1);
        }
    }

    /**
     * Works like loadNumWallpaper, except that the cache case takes the file name from the pattern
     * theme's bgImagePath. An unknown theme (null info) or any other source falls back to the
     * theme_3 asset wallpaper.
     */
    public void loadPatternWallpaper(int theme, int source) {
        mode = 2;
        String wallpaperPath = "";
        String key = "";
        if (source == 1) {
            wallpaperPath = "assets://" + AppLockPatternThemeInfo.getFolderName(theme) + "/wallpaper.jpg";
        } else if (source == 0) {//cache

            AppLockPatternThemeInfo info = ThemeManager.getInstance().getPatternTheme(
                    theme);
            if (info != null) {
                wallpaperPath = ThemeResourceUtils.getCache().getDirectory()
                        + "/" + AppLockPatternThemeInfo.getFolderName(theme) + "/"
                        + info.bgImagePath;
            }
        }
        if (TextUtils.isEmpty(wallpaperPath)) {
            wallpaperPath = "assets://theme_3/wallpaper.jpg";
        }
        try {
            Bitmap cachedBitmap = ThemeResourceUtils.loadBitmap(getContext(),
                    key, wallpaperPath);

            if (cachedBitmap != null) {
                bgImageView.setImageBitmap(cachedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
