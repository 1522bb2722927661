/*
 * Serializable style of one custom button: frame, text, colour-filter flag, scale and background
 * image paths. getBitmapByFileName loads an image from the folder named by
 * AppLockCustomThemeInfo.getFolderName(themeid), for example theme_3. For a null or empty path it
 * returns null without loading.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeResourceUtils;

import java.io.Serializable;

public class AppLockCustomButtonInfo implements Serializable{
	private static final long serialVersionUID = -4683002889618343580L;
	public RectF frame;
	public int textColor = Color.WHITE;
	public float textSize;
	public boolean isDrawText;
	public String textFontPath;
	public String textValue;
	public int themeid;
	public boolean isColorFilter;
	public float scaleValue;
	public String defaultbgfilePath;
	public String selectedbgfilePath;
	
	public Bitmap getBitmapByFileName(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			String filepath = AppLockCustomThemeInfo.getFolderName(this.themeid);
			return ThemeResourceUtils.loadBitmap(context, filepath, path);
		}
		return null;
	}
}
