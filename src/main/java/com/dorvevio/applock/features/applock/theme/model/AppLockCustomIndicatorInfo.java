/*
 * Serializable settings of one custom indicator: default colour, background image paths and a
 * colour-filter flag. getBitmapByFileName resolves paths inside the theme_<themeid> folder and
 * returns null for a null or empty path.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeResourceUtils;

import java.io.Serializable;

public class AppLockCustomIndicatorInfo implements Serializable{
	private static final long serialVersionUID = 8066392849269297805L;
	/**
	 * White at alpha 38 of 255, roughly 15 percent opaque.
	 */
	public int defaultColor=Color.argb(38, 255, 255, 255);
	public String defaultbgfilePath;
	public String selectedbgfilePath;
	public int themeid;
	public boolean isColorFilter;
	
	public Bitmap getBitmapByFileName(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			String filepath = AppLockCustomThemeInfo.getFolderName(this.themeid);
			return ThemeResourceUtils.loadBitmap(context, filepath, path);
		}
		return null;
	}
}
