package com.dorvevio.applock.theme.manager;

import com.dorvevio.applock.features.applock.theme.model.ThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.ThemeNumberViewInfo;

/**
 * Built-in themes shipped in the app's assets (fromType 1).
 */
public class DefaultThemes {

	/**
	 * Builds a new ThemeInfo on every call, so a caller that edits the returned theme does not
	 * change what later calls return.
	 */
	public static ThemeInfo createDefaultTheme0() {
		ThemeInfo theme = new ThemeInfo();
		// ThemeManager2.hasDefaultTheme matches on this id, so each factory must use a different
		// one.
		theme.themeId = 0;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_0/theme_0_icon.jpg";
		return theme;
	}

	public static ThemeInfo createDefaultTheme1() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 1;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_1/theme_1_icon.jpg";
		return theme;
	}

	public static ThemeInfo createDefaultTheme2() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 2;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_2/theme_2_icon.jpg";
		return theme;
	}
	
	/**
	 * Same pattern as the other factories: the id N, the folder theme_N and the icon
	 * theme_N_icon.jpg must all agree.
	 */
	public static ThemeInfo createDefaultTheme4() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 4;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_4/theme_4_icon.jpg";
		return theme;
	}
	
	public static ThemeInfo createDefaultTheme5() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 5;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_5/theme_5_icon.jpg";
		return theme;
	}
	
	public static ThemeInfo createDefaultTheme6() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 6;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_6/theme_6_icon.jpg";
		return theme;
	}
	
	public static ThemeInfo createDefaultTheme7() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 7;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_7/theme_7_icon.jpg";
		return theme;
	}
	
	public static ThemeInfo createDefaultTheme8() {
		ThemeInfo theme = new ThemeInfo();
		theme.themeId = 8;
		theme.themeType = 1;
		theme.numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
		theme.fromType = 1;
		theme.iconUrl = "assets://theme_8/theme_8_icon.jpg";
		return theme;
	}

}
