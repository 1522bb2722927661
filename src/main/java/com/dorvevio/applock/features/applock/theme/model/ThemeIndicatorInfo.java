/*
 * Serializable style for one passcode indicator: default and selected image paths, a color-filter
 * flag, a default color and the theme id whose folder supplies its images.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeFileManager;

import java.io.Serializable;

public class ThemeIndicatorInfo implements Serializable {

    private static final long serialVersionUID = -8706709571703034081L;

    public ThemeIndicatorInfo() {
        // White at alpha 38 of 255, about 15% opaque.
        defaultColor = Color.argb(38, 255, 255, 255);
    }

    public String defaultbgfilePath;

    public String selectedbgfilePath;

    public int themeid;

    public boolean isColorFilter;

    public int defaultColor;

    /**
     * Get the bitmap for the given file name from this theme's folder, or null if the name is empty.
     */
    public Bitmap getBitmapByFileName(Context context, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // Reads from the "theme_<themeid>" folder built by ThemeInfo.getFolderName through
            // ThemeFileManager; an empty or null name returns null without any load.
            return ThemeFileManager.loadImage(context,
                    ThemeInfo.getFolderName(themeid), fileName);
        }
        return null;
    }
}
