package com.dorvevio.applock.theme.parser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.storage.cache.FileCache;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.utils.FileUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThemeResourceUtils {

	/**
	 * Created on the first getCache call and reused for the life of the process.
	 */
	private static FileCache cache;

	/**
	 * Example: rootDir "theme_12" and imgName "bg.png" decode <cache dir>/theme_12/bg.png. Returns
	 * null for an empty imgName.
	 */
	public static Bitmap loadBitmap(Context context, String rootDir, String imgName) {
		if (TextUtils.isEmpty(imgName)) {
			return null;
		}
		if (imgName.startsWith("assets://")) {
			return FileUtils.loadBitmapFromAssets(context, imgName.replace("assets://", ""));
		}
		if (TextUtils.isEmpty(rootDir)) {
			return FileUtils.loadBitmap(imgName);
		}else {
			return decodeBitmap(resolvePath(rootDir + "/" + imgName));
		}
	}

	/**
	 * Chooses paths the same way as loadBitmap, but returns a Drawable built by
	 * ThemeDrawableUtils.
	 */
	public static Drawable loadDrawable(Context context, String rootDir, String imgName) {
		if (TextUtils.isEmpty(imgName)) {
			return null;
		}
		if (imgName.startsWith("assets://")) {
			return ThemeDrawableUtils.loadDrawableFromAssets(context, imgName.replace("assets://", ""));
		}
		if (TextUtils.isEmpty(rootDir)) {
			return ThemeDrawableUtils.loadDrawable(imgName);
		}else {
			return ThemeDrawableUtils.loadDrawable(resolvePath(rootDir + "/" + imgName));
		}
	}
	
	/**
	 * Returns null when the file does not exist, when decodeStream cannot decode it, or when
	 * reading throws; errors are printed, not raised.
	 */
	public static Bitmap decodeBitmap(String imgPath) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		Bitmap bitmap = null ;
		File file = new File(imgPath);
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				bitmap = BitmapFactory.decodeStream(bis);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
        	e.printStackTrace();
		}finally{
			try {
				if (bis!=null) {
					bis.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	public static String getThemeDir() {
		return getCache().getDirectory();
	}

	/**
	 * Returns null for a null or empty path; otherwise joins the path onto the cache directory.
	 */
	public static String resolvePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			return getThemeDir() + "/" + path;
		}
		return null;
	}

	public static FileCache getCache() {
		if (cache == null) {
			cache = new FileCache(LockerApplication.getInstance(), "applocktheme");
		}
		return cache;
	}

	public static void applyWallpaper() {
		boolean wallpaperFromAssets = PrefsUtils.getBoolean2(PrefKeys.WALLPAPER_FROM_ASSETS, false);
		boolean setWallpaperSuccess = false;
		int themeId = PrefsUtils.getInt2(PrefKeys.CURRENT_THEME_ID, -1);
		int themeType = PrefsUtils.getInt2(PrefKeys.CURRENT_THEME_TYPE, -1);
		// fromType 1: theme bundled in assets, 0: theme downloaded into the cache directory
		int fromType = 0;
		// Themes of type 2 are always treated as bundled, without a lookup.
		if (themeType == 2) {
			fromType = 1;
		}else if (themeType == 0) {
			AppLockNumThemeInfo numTheme =  ThemeManager.getInstance().getNumTheme(themeId);
			if (numTheme != null ) {
				fromType = numTheme.fromType;
			}
		}else if (themeType == 1) {
			AppLockPatternThemeInfo patternTheme =  ThemeManager.getInstance().getPatternTheme(themeId);
			if (patternTheme != null) {
				fromType = patternTheme.fromType;
			}
		}
		String dirPath = getCache().getDirectory();
		String destPath = dirPath + "/wallpaper.jpg";
		if (fromType == 1) {
			String srcPath = AppLockNumThemeInfo.getFolderName(themeId) + "/wallpaper.jpg";
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			File img = new File(destPath);
			// Any earlier wallpaper.jpg is deleted first, so a failed copy leaves no stale image
			// behind.
			if (img.exists()) {
				img.delete();
			}
			if (!wallpaperFromAssets) {
				setWallpaperSuccess = FileUtils.copyAssetFile(LockerApplication.getInstance(), srcPath, destPath) ;
			}else {
				String wallpaperUrl = "assets://" + AppLockNumThemeInfo.getFolderName(themeId) + "/wallpaper.jpg";
				ThemeManager.saveWallpaperAsync(wallpaperUrl, 28);
				setWallpaperSuccess = true;
			}
		}else if (fromType == 0) {
			String srcPath = getCache().getDirectory() + "/" + AppLockNumThemeInfo.getFolderName(themeId) + "/wallpaper.jpg";
			File img = new File(srcPath);
			// A downloaded theme without a wallpaper.jpg in its folder leaves setWallpaperSuccess
			// false, so no broadcast is sent.
			if (img.exists()) {
				File dirFile = new File(dirPath);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				File destImg = new File(destPath);
				if (destImg.exists()) {
					destImg.delete();
				}
				if (!wallpaperFromAssets) {
					setWallpaperSuccess = FileUtils.copyFile(img, destPath) ;
				}else {
					ThemeManager.saveWallpaperAsync(srcPath, 28);
					setWallpaperSuccess = true;
				}
			}
		}
		// The broadcast goes out only when the copy succeeded or was handed off, so receivers are
		// not told about a change that did not happen.
		if (setWallpaperSuccess) {
			Intent intent = new Intent();
			intent.setAction(PrefKeys.WALLPAPER_CHANGED_ACTION);
			LockerApplication.getInstance().sendBroadcast(intent);
		}
	}

}
