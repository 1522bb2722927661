/*
 * Serializable settings of one number-pad indicator, with the same fields as
 * AppLockCustomIndicatorInfo. Images come from the theme_<themeid> folder via
 * AppLockNumThemeInfo.getFolderName, and a null or empty path yields null.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeResourceUtils;

import java.io.Serializable;

public class AppLockNumberIndicatorInfo implements Serializable{
	private static final long serialVersionUID = -8706709571703034081L;
	/**
	 * Semi-transparent white, alpha 38 of 255.
	 */
	public int defaultColor=Color.argb(38, 255, 255, 255);
	public String defaultbgfilePath;
	public String selectedbgfilePath;
	public int themeid;
	public boolean isColorFilter;
	
	public Bitmap getBitmapByFileName(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			String filepath = AppLockNumThemeInfo.getFolderName(this.themeid);
			return ThemeResourceUtils.loadBitmap(context, filepath, path);
		}
		return null;
	}
}
