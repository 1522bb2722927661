/*
 * Serializable style for one keypad button: image paths, frame rectangle, label text, color, size
 * and font path, draw and color-filter flags, a scale value and the theme id whose folder supplies
 * its images.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeFileManager;

import java.io.Serializable;

public class ThemeNumberInfo implements Serializable {

    private static final long serialVersionUID = -2979954883058106521L;

    public ThemeNumberInfo() {
        // Only text color gets a non-default value; isDrawText stays false and frame null until
        // assigned.
        textColor = Color.WHITE;
    }

    public String defaultbgfilePath;

    public String selectedbgfilePath;
    public RectF frame;

    public String textValue;

    public int textColor;

    public float textSize;

    public String textFontPath;

    public boolean isDrawText;

    public int themeid;

    public float scaleValue;

    public boolean isColorFilter;

    /**
     * Get the bitmap for the given file name from this theme's folder, or null if the name is empty.
     */
    public Bitmap getBitmapByFileName(Context context, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // Resolves the folder through ThemeInfo.getFolderName and ThemeFileManager, so themeid
            // must be assigned first or the lookup uses "theme_0".
            return ThemeFileManager.loadImage(context,
                    ThemeInfo.getFolderName(themeid), fileName);
        }
        return null;
    }
    
}
