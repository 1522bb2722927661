/*
 * Serializable description of a full lock theme: image paths, lock view type, text colors,
 * decoration controls as TBaseInfo entries, a number keypad style, URLs, display names, mask
 * color, blur and category data. The constructor gives every instance a default keypad style from
 * ThemeNumberViewInfo and a zero mask color.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;
import java.util.List;

public class ThemeInfo implements Serializable {
    public String cameraFilePath;
    public String toolFilePath;
    public String settingFilePath;
    public int themeType;
    public String userbgFilePath;
    public int tLockViewType;
    public int tipTextColor;
    public int cancelTextColor;

    public List<TBaseInfo> decorateInfos;
    public ThemeNumberViewInfo numberInfo;
    public String magZipUrl;
    public int magid;

    public String version;

    public String zipUrl;
    
    public String iconUrl;

    public String displayName;
    public String displayNameEN;
    
    public String passwordUrl;

    public int foreMaskColor;
    
    public int blur;
    public int themeId;
    /**
     * theme cate
     */
    public int cateId;
    /**
     * theme from type
     */
    public int fromType;
    
    public String appStoreUrl;

    /**
     * Same "theme_" plus id scheme as AppLockPatternThemeInfo; ThemeIndicatorInfo and
     * ThemeNumberInfo call this one to find their image folders.
     */
    public static String getFolderName(int themeid) {
        return new String("theme_" + themeid);
    }

    public ThemeInfo() {
        numberInfo = ThemeNumberViewInfo.createDefaultThemeNumberViewInfo();
        foreMaskColor = 0x0;
    }

    private static final long serialVersionUID = -5682688624760933912L;

}
