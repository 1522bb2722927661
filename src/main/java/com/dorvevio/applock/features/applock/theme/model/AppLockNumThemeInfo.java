/*
 * Serializable description of one number-pad theme, with the same fields as AppLockCustomThemeInfo
 * except that it carries an AppLockNumberViewInfo.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;

public class AppLockNumThemeInfo implements Serializable {

	private static final long serialVersionUID = -7897881724550975450L;

	public int themeId;
	public String iconUrl;
	public String zipUrl;
	public int colorbg;
	public int fromType;
	public String version;
	public int blur;
	public String bgImagePath;
	public int cateId;
	/**
	 * Each new instance gets its view info from the default factory at construction.
	 */
	public AppLockNumberViewInfo numberInfo=AppLockNumberViewInfo.createDefaultThemeNumberViewInfo();
	public int foreMaskColor=0x00000000;
	
	/**
	 * Uses the same theme_<id> format as AppLockCustomThemeInfo.getFolderName.
	 */
	public static String getFolderName(int themeid) {
		return "theme_" + String.valueOf(themeid);
	}

}
