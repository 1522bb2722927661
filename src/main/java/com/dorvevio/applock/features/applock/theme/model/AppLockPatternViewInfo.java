/*
 * Serializable style for the pattern-drawing view: background image paths, tip and cancel text
 * colors, line color and width, and the theme id that picks the folder getBitmapByFileName reads
 * images from.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeResourceUtils;

import java.io.Serializable;

public class AppLockPatternViewInfo implements Serializable {

    private static final long serialVersionUID = -578712106160347001L;

    /**
     * 默认背景图路径
     */
    public String defaultbgfilePath;
    /**
     * 选中背景图路径
     */
    public String selectedbgfilePath;
    public int tipTextColor;
    public int cancelTextColor;

    public int drawLineColor;

    public int drawLineSize;

    public int themeId;

    /**
     * create default theme pattern view info
     */
    public static AppLockPatternViewInfo createDefaultPatternViewInfo() {
        AppLockPatternViewInfo info = new AppLockPatternViewInfo();
        info.cancelTextColor = Color.WHITE;
        info.tipTextColor = Color.WHITE;
        // Color.parseColor throws IllegalArgumentException on a malformed string, so this literal
        // must stay a valid hex color.
        info.drawLineColor = Color.parseColor("#90e8eb");
        info.drawLineSize = 3;
        return info;
    }

    /**
     * Get the bitmap for the given file name from this theme's folder, or null if the name is empty.
     */
    public Bitmap getBitmapByFileName(Context context, String fileName) {
        // The folder comes from themeId, which is 0 unless assigned, so an unset id reads from
        // "theme_0"; loading goes through ThemeResourceUtils, not the ThemeFileManager the
        // indicator and number classes use.
        if (!TextUtils.isEmpty(fileName)) {
            return ThemeResourceUtils.loadBitmap(context,
                    AppLockPatternThemeInfo.getFolderName(themeId), fileName);
        }
        return null;
    }

}
