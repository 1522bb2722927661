/*
 * Serializable description of a pattern-lock theme: background path, ids, blur, colors, download
 * and icon URLs, version, and a pattern view style that the constructor fills with
 * AppLockPatternViewInfo's defaults.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;

public class AppLockPatternThemeInfo implements Serializable {

    private static final long serialVersionUID = -7897881724550975450L;

    public AppLockPatternThemeInfo() {
        numberInfo = AppLockPatternViewInfo.createDefaultPatternViewInfo();
    }

    public String bgImagePath;

    public int themeId;

    public int blur;

    public int colorbg;
    
    public int cateId;

    public int fromType;

    public AppLockPatternViewInfo numberInfo;

    public int foreMaskColor = 0;

    public String zipUrl;
    public String iconUrl;
    public String version;

    /**
     * Builds the per-theme folder name, so id 12 gives "theme_12"; AppLockPatternViewInfo uses it
     * to locate images.
     */
    public static String getFolderName(int themeid) {
        return new String("theme_" + themeid);
    }

}
