/*
 * Serializable style of one number button, with the same fields as AppLockCustomButtonInfo plus
 * scaleDuration. getBitmapByFileName resolves images under
 * AppLockNumThemeInfo.getFolderName(themeid), which gives the same theme_<id> name, and returns
 * null for a null or empty path.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dorvevio.applock.theme.parser.ThemeResourceUtils;

import java.io.Serializable;

public class AppLockNumberButtonInfo implements Serializable{
	private static final long serialVersionUID = -2979954883058106521L;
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
	public long scaleDuration;
	
	public Bitmap getBitmapByFileName(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			String filepath = AppLockNumThemeInfo.getFolderName(this.themeid);
			return ThemeResourceUtils.loadBitmap(context, filepath, path);
		}
		return null;
	}
}
