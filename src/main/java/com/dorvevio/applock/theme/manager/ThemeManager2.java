/*
 * Holds two lookup lists of ThemeInfo. One holds archived themes, read from the theme file cache
 * as a JSON string under the key "kMyInfoFileName" and parsed with Gson. The other holds bundled
 * themes built by the DefaultThemes factories. The constructor fills both lists; afterwards
 * hasDefaultTheme and hasArchivedTheme only search them by themeId. Neither list is modified after
 * construction.
 */
package com.dorvevio.applock.theme.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvevio.applock.storage.cache.ObjectSerializer;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.features.applock.theme.model.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager2 {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile ThemeManager2 instance;

	private ArrayList<ThemeInfo> archivedThemes = null;
	private ArrayList<ThemeInfo> defaultThemes = null;

	public static ThemeManager2 getInstance(){
		if (instance == null) {
			synchronized(ThemeManager2.class) {
				if (instance == null) {
					instance = new ThemeManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * The constructor is public, so calling it directly builds a separate manager that reads the
	 * cache again; getInstance always returns the same one.
	 */
	public ThemeManager2() {
		archivedThemes = new ArrayList<ThemeInfo>();
		defaultThemes = new ArrayList<ThemeInfo>();
		loadArchivedThemes();
		// loadArchivedThemes can set the field to null when Gson returns null, for example for an
		// empty JSON string. This check keeps hasArchivedTheme from dereferencing null.
		if (archivedThemes == null) {
			archivedThemes = new ArrayList<ThemeInfo>();
		}
		loadDefaultThemes();
	}
	
	/**
	 * Adds themes in the display order 0, 4, 8, 1, 2, 5, 6, 7 rather than by id.
	 */
	private void loadDefaultThemes() {
		defaultThemes.add(DefaultThemes.createDefaultTheme0());
		defaultThemes.add(DefaultThemes.createDefaultTheme4());
		defaultThemes.add(DefaultThemes.createDefaultTheme8());
		defaultThemes.add(DefaultThemes.createDefaultTheme1());
		defaultThemes.add(DefaultThemes.createDefaultTheme2());
		defaultThemes.add(DefaultThemes.createDefaultTheme5());
		defaultThemes.add(DefaultThemes.createDefaultTheme6());
		defaultThemes.add(DefaultThemes.createDefaultTheme7());
	}
	
	private void loadArchivedThemes() {
		Object data = readCacheObject("kMyInfoFileName");
		if (data != null) {
			try {
				String jsonStr = (String)data;
				Gson gson = new Gson();
				// The TypeToken keeps the element type past erasure. Gson builds an ArrayList for
				// a List target, which is why the result fits this ArrayList field.
				archivedThemes = gson.fromJson(jsonStr, new TypeToken<List<ThemeInfo>>(){}.getType());
				if (archivedThemes != null) {
					Log.v("CallThemeManager", "CallThemeManagerunArchiveMagThemeInfos size:" + archivedThemes.size());
				}
			} catch (JsonSyntaxException ex) {
				Log.v("CallThemeManager", "CallThemeManagerunarchive error:" + ex.toString());
			}
		}
	}
	
	/**
	 * Returns null for an empty key, when ThemeFileManager has no cache, or when reading throws;
	 * each of these cases is logged rather than raised.
	 */
	private Object readCacheObject(String key) {
		Object data = null;
		if (key == null || key.length() == 0) {
			return data;
		}
		try {
			if (ThemeFileManager.getCache() != null) {
				data = ThemeFileManager.getCache().read(key, new ObjectSerializer());
			}
		} catch (Exception e) {
			Log.v("CallThemeManager", "CallThemeManagerdeserializeAblumCacheObject error:" + e.toString());
		}
		if (data == null) {
			Log.v("CallThemeManager", "CallThemeManagerdeserializeAblumCacheObject is null");
		}
		return data;
	}
	
	/**
	 * Linear scan that stops at the first match. For example, id 8 is found at index 2, after 0
	 * and 4.
	 */
	public boolean hasDefaultTheme(int themeId) {
		for (int i = 0, len = defaultThemes.size(); i < len; i++) {
			ThemeInfo tempTheme = defaultThemes.get(i);
			if (tempTheme.themeId == themeId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Relies on the constructor having left archivedThemes non-null.
	 */
	public boolean hasArchivedTheme(int themeId) {
		for (int i = 0, len = archivedThemes.size(); i < len; i++) {
			ThemeInfo tempTheme = archivedThemes.get(i);
			if (tempTheme.themeId == themeId) {
				return true;
			}
		}
		return false;
	}

}
