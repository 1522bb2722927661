/*
 * Serializable description of one custom theme, with download URLs, background, category and
 * compose data.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;

public class AppLockCustomThemeInfo implements Serializable {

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
	public TPhotoComposeInfo composeInfo;
	/**
	 * Alpha zero, so the default mask is fully transparent.
	 */
	public int foreMaskColor=0x00000000;
	
	/**
	 * Builds the theme's folder name, so themeid 12 gives theme_12; the custom button and
	 * indicator classes load their images from it.
	 */
	public static String getFolderName(int themeid) {
		return "theme_" + String.valueOf(themeid);
	}

}
