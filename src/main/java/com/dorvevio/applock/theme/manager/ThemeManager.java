/*
 * Holds the lock screen's theme descriptions in memory as three lists: numeric keypad themes,
 * pattern themes and custom themes, all served from one shared instance that getInstance creates.
 * The constructor first restores the keypad and pattern lists from JSON strings kept in the theme
 * cache. It then appends each built-in theme whose id is not already stored, so a stored theme
 * overrides the default with the same id. Add and update calls replace entries by themeId and
 * write the whole keypad or pattern list back as JSON; this class writes no other list. Static
 * methods separately downscale and blur a wallpaper on a delayed Handler task, write it as
 * wallpaper.jpg in the cache directory, and serve it from a static field or from that file.
 */
package com.dorvevio.applock.theme.manager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.storage.cache.ObjectSerializer;
import com.dorvevio.applock.theme.parser.BitmapBlurer;
import com.dorvevio.applock.core.lock.theme.parser.FileCacheManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberButtonInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberIndicatorInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternViewInfo;
import com.dorvevio.applock.utils.FileUtils;
import com.dorvevio.applock.utils.NoOpTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
    /**
     * Built lazily by getInstance; clearInstance resets it so that the next getInstance call reads
     * the cache again.
     */
    private static ThemeManager instance = null;
    /**
     * Static, so it outlives clearInstance; saveWallpaperAsync fills it and getBlurredWallpaper
     * reads it.
     */
    private static Bitmap blurredWallpaper = null;

    /**
     * Keypad themes, kept in order: addNumTheme inserts new ids at index 0, while built-ins are
     * appended at the end. saveNumThemes persists this list and loadNumThemes replaces it.
     */
    private ArrayList<AppLockNumThemeInfo> numThemes;
    /**
     * Starts empty and nothing here fills it. getCachedNumThemes hands out the live list for
     * callers to fill, and getCachedNumTheme searches it before numThemes.
     */
    private ArrayList<AppLockNumThemeInfo> cachedNumThemes;
    private ArrayList<AppLockPatternThemeInfo> patternThemes;
    /**
     * Only ever holds the built-in ids 8 to 11, added in the constructor; nothing here loads or
     * saves it.
     */
    private ArrayList<AppLockCustomThemeInfo> customThemes;
    /**
     * One reusable list that getPatternThemes clears and refills on every call, so any holder of
     * an earlier result sees it change.
     */
    private ArrayList<AppLockPatternThemeInfo> patternThemesCopy;

    /**
     * All five lists are allocated before loading, so the fields hold empty lists even when the
     * cache has nothing or a load throws.
     */
    public ThemeManager(){
        numThemes = new ArrayList<AppLockNumThemeInfo>();
        patternThemes = new ArrayList<AppLockPatternThemeInfo>();
        customThemes = new ArrayList<AppLockCustomThemeInfo>();
        cachedNumThemes = new ArrayList<AppLockNumThemeInfo>();
        patternThemesCopy = new ArrayList<AppLockPatternThemeInfo>();
        // Loading must come before addDefaultThemes so that hasNumTheme and hasPatternTheme see
        // the stored ids, and a stored theme 2 is kept instead of a fresh default.
        loadNumThemes();
        loadPatternThemes();
        // Gson can return null, for example when the stored text is the JSON literal null. These
        // checks restore an empty list so the later loops and add calls cannot fail on null.
        if (numThemes == null) {
            numThemes = new ArrayList<AppLockNumThemeInfo>();
        }
        if (patternThemes == null) {
            patternThemes = new ArrayList<AppLockPatternThemeInfo>();
        }
        // Runs after loading and before fixDefaultTipColor, so the tip-colour rule also covers any
        // theme 100 that came from storage.
        addDefaultThemes();
        // Theme 100 is not among the built-ins, so this only affects a theme 100 restored from the
        // cache.
        fixDefaultTipColor();
    }

    /**
     * Drops the shared instance but not blurredWallpaper. In-memory changes that were never saved,
     * such as the contents of cachedNumThemes, are lost with it.
     */
    public static void clearInstance(){
        if(instance != null){
            instance = null;
        }
    }

    public static Bitmap getBlurredWallpaper() {
        // The cached bitmap is reused until something recycles it. After that it is reloaded from
        // the wallpaper file saveWallpaperAsync writes, and null is returned when there is none.
        Bitmap bm = blurredWallpaper;
        if (bm != null && !bm.isRecycled()) {
            return blurredWallpaper;
        }
        // The same file name that saveWallpaperAsync writes and getWallpaperPath checks; the path
        // is rebuilt from the cache directory on each call.
        String bgPath =  ThemeResourceUtils.getCache().getDirectory() + "/wallpaper.jpg";
        boolean exist = new File(bgPath).exists();
        if (!exist) {
            return null;
        }
        // The result of FileUtils.loadBitmap is cached as is, so later calls return it directly
        // while it stays unrecycled.
        blurredWallpaper = FileUtils.loadBitmap(bgPath);
        return blurredWallpaper;
    }

    /**
     * customThemes is still empty when the constructor calls this, so all four entries are
     * appended in the order 8, 9, 10, 11. The hasCustomTheme checks only matter on a repeat call.
     */
    private void addDefaultCustomThemes() {
        // predefined custom themes (IDs 8-11)
        if (!hasCustomTheme(8)) {
            AppLockCustomThemeInfo theme8Info = new AppLockCustomThemeInfo();
            theme8Info.themeId = 8;
            theme8Info.iconUrl = "assets://theme_8/theme_icon.jpg";
            theme8Info.fromType = 1;
            customThemes.add(theme8Info);
        }
        if (!hasCustomTheme(9)) {
            AppLockCustomThemeInfo theme9Info = new AppLockCustomThemeInfo();
            theme9Info.themeId = 9;
            theme9Info.iconUrl = "assets://theme_9/theme_icon.jpg";
            theme9Info.fromType = 1;
            customThemes.add(theme9Info);
        }

        if (!hasCustomTheme(10)) {
            AppLockCustomThemeInfo theme10Info = new AppLockCustomThemeInfo();
            theme10Info.themeId = 10;
            theme10Info.iconUrl = "assets://theme_10/theme_icon.jpg";
            theme10Info.fromType = 1;
            customThemes.add(theme10Info);
        }

        if (!hasCustomTheme(11)) {
            AppLockCustomThemeInfo theme11Info = new AppLockCustomThemeInfo();
            theme11Info.themeId = 11;
            theme11Info.iconUrl = "assets://theme_11/theme_icon.jpg";
            theme11Info.fromType = 1;
            customThemes.add(theme11Info);
        }
    }

    /**
     * Fills in the view info that a new AppLockNumThemeInfo already carries, overwriting only
     * image paths and flags. It reads indices 0 to 3 of indicatorInfos and 0 to 9 of numberInfos,
     * so those lists must have at least that many entries or get throws IndexOutOfBoundsException.
     */
    private AppLockNumThemeInfo createNumThemeOne() {
        AppLockNumThemeInfo svrThemeInfo = new AppLockNumThemeInfo();
        svrThemeInfo.themeId = 1;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_1/theme_1_icon.jpg";

        AppLockNumberViewInfo numberViewInfo = svrThemeInfo.numberInfo;

        if (numberViewInfo != null) {
            List<AppLockNumberIndicatorInfo> indicatorInfos = numberViewInfo.indicatorInfos;
            if (indicatorInfos != null) {
                // Each of the four indicator slots gets the same pair of images, with colour
                // filtering turned off.
                for (int i = 0; i < 4; i++) {
                    AppLockNumberIndicatorInfo indicateInfo = indicatorInfos.get(i);
                    indicateInfo.defaultbgfilePath = "assets://theme_1/password_bg.png";
                    indicateInfo.selectedbgfilePath = "assets://theme_1/password_selected.png";
                    indicateInfo.isColorFilter = false;
                }
            }
            for (int i = 0; i < 10; i++) {
                AppLockNumberButtonInfo numberInfo = numberViewInfo.numberInfos.get(i);
                numberInfo.themeid = 1;
                // Button index i shows digit i + 1 for i from 0 to 8; for example, i = 4 gives
                // num_5_bg.png and num_5_selected.png. The last index, 9, is the 0 key.
                if (i < 9) {
                    String number = String.valueOf(i + 1);
                    numberInfo.defaultbgfilePath = "assets://theme_1/num_" + number + "_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_1/num_" + number + "_selected.png";
                }
                else if (i == 9) {
                    numberInfo.defaultbgfilePath = "assets://theme_1/num_0_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_1/num_0_selected.png";
                }
                // Digits come from the images, so the button must not draw text on top of them.
                numberInfo.isDrawText = false;
            }
            numberViewInfo.cancelNormalfilePath = "assets://theme_1/del_normal.png";
            numberViewInfo.cancelPressfilePath = "assets://theme_1/del_press.png";
        }
        return svrThemeInfo;
    }

    /**
     * Double-checked locking. The first caller pays for the constructor's cache read and JSON
     * parsing on its own thread.
     */
    public static ThemeManager getInstance(){

        if(instance == null){
            synchronized(ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keypad built-ins are appended in the order 2, 1, 0, 5, and pattern built-ins in the order 3,
     * 4, 6, 7, after any stored entries. Each default object is built even when its id is already
     * present, and is then discarded. Pattern theme 1000 is not added here.
     */
    private void addDefaultThemes() {
        // predefined num and pattern themes
        AppLockNumThemeInfo svrThemeTwo = createNumThemeTwo();
        if (!hasNumTheme(svrThemeTwo.themeId)) {
            numThemes.add(svrThemeTwo);
        }
        AppLockNumThemeInfo svrThemeOne = createNumThemeOne();
        if (!hasNumTheme(svrThemeOne.themeId)) {
            numThemes.add(svrThemeOne);
        }
        AppLockNumThemeInfo svrThemeZero = createNumThemeZero();
        if (!hasNumTheme(svrThemeZero.themeId)) {
            numThemes.add(svrThemeZero);
        }
        AppLockNumThemeInfo svrThemeFive = createNumThemeFive();
        if (!hasNumTheme(svrThemeFive.themeId)) {
            numThemes.add(svrThemeFive);
        }

        AppLockPatternThemeInfo svrThemeThree = createPatternThemeThree();
        if (!hasPatternTheme(svrThemeThree.themeId)) {
            patternThemes.add(svrThemeThree);
        }
        AppLockPatternThemeInfo svrThemeFour = createPatternThemeFour();
        if (!hasPatternTheme(svrThemeFour.themeId)) {
            patternThemes.add(svrThemeFour);
        }
        AppLockPatternThemeInfo svrThemeSix = createPatternThemeSix();
        if (!hasPatternTheme(svrThemeSix.themeId)) {
            patternThemes.add(svrThemeSix);
        }

        AppLockPatternThemeInfo svrThemeSeven = createPatternThemeSeven();
        if (!hasPatternTheme(svrThemeSeven.themeId)) {
            patternThemes.add(svrThemeSeven);
        }

        addDefaultCustomThemes();
    }

    /**
     * Forces black tip text on theme 100 when it exists. addNumTheme applies the same rule to
     * themes added later.
     */
    private void fixDefaultTipColor() {
        AppLockNumThemeInfo themeZero = getNumTheme(100);
        if (themeZero != null) {
            AppLockNumberViewInfo numInfo = themeZero.numberInfo;
            if (numInfo != null) {
                numInfo.tipTextColor = Color.BLACK;
            }
        }
    }

    /**
     * Reads the stored JSON under the key that saveNumThemes writes. On a JsonSyntaxException the
     * assignment never happens, so numThemes keeps the empty list from the constructor.
     */
    private void loadNumThemes() {
        Object object = readCacheObject("kMyNumInfoFileName");
        if (object != null) {
            try {
                String jsonStr = (String) object;
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // AppLockNumThemeInfo entries. For a List target Gson creates an ArrayList, which
                // is what lets the result sit in this ArrayList field.
                numThemes = gson.fromJson(jsonStr, new TypeToken<List<AppLockNumThemeInfo>>() {}.getType());
                if (numThemes != null) {
                    // Only a size event is reported; parse failures are reported in the catch
                    // below.
                    NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerunArchiveMagThemeInfos size:" + numThemes.size());
                }
            } catch (JsonSyntaxException e) {
                NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerunarchive error:" + e.toString());
            }
        }
    }

    /**
     * Mirrors loadNumThemes for pattern themes, using the key that savePatternThemes writes.
     */
    private void loadPatternThemes() {
        Object object = readCacheObject("kMyPatternInfoFileName");
        if (object != null) {
            try {
                String jsonStr = (String) object;
                Gson gson = new Gson();
                patternThemes = gson.fromJson(jsonStr, new TypeToken<List<AppLockPatternThemeInfo>>() {}.getType());
                if (patternThemes != null) {
                    NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerunArchiveMagThemeInfos size:" + patternThemes.size());
                }
            } catch (JsonSyntaxException e) {
                NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerunarchive error:" + e.toString());
            }
        }
    }

    /**
     * Returns the live list, not a copy. A caller's changes become part of the manager's state and
     * of the next saveNumThemes.
     */
    public ArrayList<AppLockNumThemeInfo> getNumThemes() {
        return numThemes;
    }

    /**
     * Returns the live list, which callers fill; getCachedNumTheme then looks up ids in it.
     */
    public ArrayList<AppLockNumThemeInfo> getCachedNumThemes() {
        return cachedNumThemes;
    }
    
    /**
     * Linear scan that returns the first match by id, or null when the id is absent.
     */
    public AppLockNumThemeInfo getNumTheme(int themeId) {
        for (int i = 0; i < numThemes.size(); i++) {
            AppLockNumThemeInfo numThemInfo = numThemes.get(i);
            if (numThemInfo.themeId == themeId) {
                return numThemInfo;
            }
        }
        return null;
    }

    /**
     * Same layout as theme 1, but all ten buttons share a single num_selected.png for the pressed
     * state.
     */
    public AppLockNumThemeInfo createNumThemeTwo() {
        AppLockNumThemeInfo svrThemeInfo = new AppLockNumThemeInfo();
        svrThemeInfo.themeId = 2;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_2/theme_2_icon.jpg";

        AppLockNumberViewInfo numberViewInfo = svrThemeInfo.numberInfo;

        if (numberViewInfo != null) {
            List<AppLockNumberIndicatorInfo> indicatorInfos = numberViewInfo.indicatorInfos;
            if (indicatorInfos != null) {
                for (int i = 0; i < 4; i++) {
                    AppLockNumberIndicatorInfo indicateInfo = indicatorInfos.get(i);
                    indicateInfo.defaultbgfilePath = "assets://theme_2/password_bg.png";
                    indicateInfo.selectedbgfilePath = "assets://theme_2/password_selected.png";
                    indicateInfo.isColorFilter = false;
                }
            }
            for (int i = 0; i < 10; i++) {
                AppLockNumberButtonInfo numberInfo = numberViewInfo.numberInfos.get(i);
                numberInfo.themeid = 2;
                if (i < 9) {
                    String number = String.valueOf(i + 1);
                    numberInfo.defaultbgfilePath = "assets://theme_2/num_" + number + "_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_2/num_selected.png";
                }
                else if (i == 9) {
                    numberInfo.defaultbgfilePath = "assets://theme_2/num_0_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_2/num_selected.png";
                }
                numberInfo.isDrawText = false;
            }
            numberViewInfo.cancelNormalfilePath = "assets://theme_2/del_normal.png";
            numberViewInfo.cancelPressfilePath = "assets://theme_2/del_press.png";
        }
        return svrThemeInfo;
    }

    /**
     * Same structure as createNumThemeTwo, using the theme_5 asset folder and a PNG icon.
     */
    public AppLockNumThemeInfo createNumThemeFive() {
        AppLockNumThemeInfo svrThemeInfo = new AppLockNumThemeInfo();
        svrThemeInfo.themeId = 5;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_5/theme_5_icon.png";

        AppLockNumberViewInfo numberViewInfo = svrThemeInfo.numberInfo;

        if (numberViewInfo != null) {
            List<AppLockNumberIndicatorInfo> indicatorInfos = numberViewInfo.indicatorInfos;
            if (indicatorInfos != null) {
                for (int i = 0; i < 4; i++) {
                    AppLockNumberIndicatorInfo indicateInfo = indicatorInfos.get(i);
                    indicateInfo.defaultbgfilePath = "assets://theme_5/password_bg.png";
                    indicateInfo.selectedbgfilePath = "assets://theme_5/password_selected.png";
                    indicateInfo.isColorFilter = false;
                }
            }
            for (int i = 0; i < 10; i++) {
                AppLockNumberButtonInfo numberInfo = numberViewInfo.numberInfos.get(i);
                numberInfo.themeid = 2;
                if (i < 9) {
                    String number = String.valueOf(i + 1);
                    numberInfo.defaultbgfilePath = "assets://theme_5/num_" + number + "_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_5/num_selected.png";
                }
                else if (i == 9) {
                    numberInfo.defaultbgfilePath = "assets://theme_5/num_0_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_5/num_selected.png";
                }
                numberInfo.isDrawText = false;
            }
            numberViewInfo.cancelNormalfilePath = "assets://theme_5/del_normal.png";
            numberViewInfo.cancelPressfilePath = "assets://theme_5/del_press.png";
        }
        return svrThemeInfo;
    }

    /**
     * No background image: colorbg is transparent, and foreMaskColor is black at alpha 60 of 255
     * (about 24% opacity). The pattern line is 5 units wide, and #ccffffff is white at alpha 0xcc,
     * which is 204.
     */
    public AppLockPatternThemeInfo createPatternThemeFour() {
        AppLockPatternThemeInfo svrThemeInfo = new AppLockPatternThemeInfo();
        svrThemeInfo.themeId = 4;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_4/theme_4_icon.png";
        
        // Setting colorbg to transparent here distinguishes this theme from 3, 6 and 7, which set
        // bgImagePath instead.
        svrThemeInfo.colorbg = Color.TRANSPARENT;
        svrThemeInfo.foreMaskColor = Color.argb(60,0,0,0);
        AppLockPatternViewInfo patternViewInfo = svrThemeInfo.numberInfo;
        if (patternViewInfo != null) {
           patternViewInfo.defaultbgfilePath = "assets://theme_4/num_bg.png";
           patternViewInfo.selectedbgfilePath = "assets://theme_4/num_press.png";
           patternViewInfo.drawLineSize = 5;
           patternViewInfo.drawLineColor = Color.parseColor("#ccffffff");
        }
        return svrThemeInfo;
    }
    
    /**
     * Uses a wallpaper asset as its background. A six-digit colour such as #EEAEEE is parsed by
     * Color.parseColor as fully opaque.
     */
    public AppLockPatternThemeInfo createPatternThemeSix() {
        AppLockPatternThemeInfo svrThemeInfo = new AppLockPatternThemeInfo();
        svrThemeInfo.themeId = 6;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_6/theme_6_icon.jpg";
                
        svrThemeInfo.bgImagePath = "assets://theme_6/wallpaper.jpg";
        svrThemeInfo.foreMaskColor = Color.argb(60,0,0,0);
        AppLockPatternViewInfo patternViewInfo = svrThemeInfo.numberInfo;
        if (patternViewInfo != null) {
            patternViewInfo.defaultbgfilePath = "assets://theme_6/num_bg.png";
            patternViewInfo.selectedbgfilePath = "assets://theme_6/num_press.png";
            patternViewInfo.drawLineSize = 5;
            patternViewInfo.drawLineColor = Color.parseColor("#EEAEEE");
        }
        return svrThemeInfo;
    }
    
    /**
     * Same shape as theme 6, with its own asset folder and line colour.
     */
    public AppLockPatternThemeInfo createPatternThemeSeven() {
        AppLockPatternThemeInfo svrThemeInfo = new AppLockPatternThemeInfo();
        svrThemeInfo.themeId = 7;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_7/theme_7_icon.jpg";
                
        svrThemeInfo.bgImagePath = "assets://theme_7/wallpaper.jpg";
        svrThemeInfo.foreMaskColor = Color.argb(60,0,0,0);
        AppLockPatternViewInfo patternViewInfo = svrThemeInfo.numberInfo;
        if (patternViewInfo != null) {
            patternViewInfo.defaultbgfilePath = "assets://theme_7/num_bg.png";
            patternViewInfo.selectedbgfilePath = "assets://theme_7/num_press.png";
            patternViewInfo.drawLineSize = 5;
            patternViewInfo.drawLineColor = Color.parseColor("#A2CD5A");
        }
        return svrThemeInfo;
    }
    
    /**
     * Unlike 4, 6 and 7, this theme sets no foreMaskColor, so it keeps whatever the new object
     * starts with, and its line is 3 wide rather than 5.
     */
    public AppLockPatternThemeInfo createPatternThemeThree() {
        AppLockPatternThemeInfo svrThemeInfo = new AppLockPatternThemeInfo();
        svrThemeInfo.themeId = 3;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_3/theme_3_icon.jpg";
        
        svrThemeInfo.bgImagePath = "assets://theme_3/wallpaper.jpg";
        AppLockPatternViewInfo patternViewInfo = svrThemeInfo.numberInfo;
        if (patternViewInfo != null) {
           patternViewInfo.defaultbgfilePath = "assets://theme_3/num_bg.png";
           patternViewInfo.selectedbgfilePath = "assets://theme_3/num_press.png";
           patternViewInfo.drawLineSize = 3;
           patternViewInfo.drawLineColor = Color.parseColor("#90e8eb");
        }
        return svrThemeInfo;
    }
    
    /**
     * Theme 0 differs from the other keypad themes: it sets a transparent background with a black
     * mask at alpha 40, white cancel and tip text, and a scale animation on every button. It also
     * sets no per-button themeid.
     */
    public AppLockNumThemeInfo createNumThemeZero() {
        AppLockNumThemeInfo svrThemeInfo = new AppLockNumThemeInfo();
        svrThemeInfo.themeId = 0;
        svrThemeInfo.iconUrl = "assets://theme_0/theme_0_icon.jpg";
        svrThemeInfo.fromType = 1;
        svrThemeInfo.colorbg = Color.TRANSPARENT;
        svrThemeInfo.foreMaskColor = Color.argb(40,0,0,0);

        AppLockNumberViewInfo numberViewInfo = svrThemeInfo.numberInfo;

        if (numberViewInfo != null) {
            numberViewInfo.cancelTextColor = Color.WHITE;
            numberViewInfo.tipTextColor = Color.WHITE;
            List<AppLockNumberIndicatorInfo> indicatorInfos = numberViewInfo.indicatorInfos;
            if (indicatorInfos != null) {
                for (int i = 0; i < 4; i++) {
                    AppLockNumberIndicatorInfo indicateInfo = indicatorInfos.get(i);
                    indicateInfo.defaultbgfilePath = "assets://theme_0/password_bg.png";
                    indicateInfo.selectedbgfilePath = "assets://theme_0/password_selected.png";
                    indicateInfo.isColorFilter = false;
                }
            }
            for (int i = 0; i < 10; i++) {
                AppLockNumberButtonInfo numberInfo = numberViewInfo.numberInfos.get(i);
                if (i < 9) {
                    String number = String.valueOf(i + 1);
                    numberInfo.defaultbgfilePath = "assets://theme_0/num_" + number + "_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_0/num_" + number + "_selected.png";
                    // Both branches set a duration of 150, so all ten buttons animate the same
                    // way, with scaleValue 1.0f set below.
                    numberInfo.scaleDuration = 150;
                }
                else if (i == 9) {
                    numberInfo.defaultbgfilePath = "assets://theme_0/num_0_bg.png";
                    numberInfo.selectedbgfilePath = "assets://theme_0/num_0_selected.png";
                    numberInfo.scaleDuration = 150;
                }
                numberInfo.isDrawText = false;
                numberInfo.scaleValue = 1.0f;
            }
            // These delete images sit at the asset root, not in the theme_0 folder.
            numberViewInfo.cancelNormalfilePath = "assets://del_normal.png";
            numberViewInfo.cancelPressfilePath = "assets://del_press.png";
        }
        return svrThemeInfo;
    }
    
    /**
     * Public builder for pattern theme 1000. addDefaultThemes does not call it, so this theme
     * appears only if a caller adds the result, for example through addPatternTheme.
     */
    public AppLockPatternThemeInfo createPatternThemeThousand() {
        AppLockPatternThemeInfo svrThemeInfo = new AppLockPatternThemeInfo();
        svrThemeInfo.themeId = 1000;
        svrThemeInfo.fromType = 1;
        svrThemeInfo.iconUrl = "assets://theme_1000/theme_1000_icon.png";
        
        // A solid white background with no image or mask; the line colour #01c5b3 is six digits,
        // so it is opaque.
        svrThemeInfo.colorbg = Color.WHITE;
        AppLockPatternViewInfo patternViewInfo = svrThemeInfo.numberInfo;
        if (patternViewInfo != null) {
           patternViewInfo.defaultbgfilePath = "assets://theme_1000/num_bg.png";
           patternViewInfo.selectedbgfilePath = "assets://theme_1000/num_press.png";
           patternViewInfo.drawLineSize = 5;
           patternViewInfo.drawLineColor = Color.parseColor("#01c5b3");
        }
        return svrThemeInfo;
    }
    
    /**
     * Serialises the entire keypad list, built-ins included, to JSON and stores it under the key
     * loadNumThemes reads. Any exception is swallowed, so a failed write leaves the change only in
     * memory.
     */
    public void saveNumThemes() {
        if (numThemes != null && ThemeResourceUtils.getCache()!= null) {
            try {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(numThemes);
                ThemeResourceUtils.getCache().write("kMyNumInfoFileName", jsonStr,new ObjectSerializer());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as saveNumThemes for the pattern list and its own key.
     */
    public void savePatternThemes() {
        if (patternThemes != null && ThemeResourceUtils.getCache()!= null) {
            try {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(patternThemes);
                ThemeResourceUtils.getCache().write("kMyPatternInfoFileName", jsonStr, new ObjectSerializer());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the first entry with a matching id at the same index, which keeps the list order.
     * An unknown id changes nothing and is not added, and nothing is saved here.
     */
    public void updatePatternTheme(final AppLockPatternThemeInfo patternThemeInfo) {
        if (patternThemeInfo == null) return;
        if (patternThemes == null) return;
        if (patternThemes.size() <= 0) return;
        for (int i = 0; i < patternThemes.size(); i++) {
            AppLockPatternThemeInfo patternInfo = patternThemes.get(i);
            if ( patternInfo.themeId == patternThemeInfo.themeId) {
                patternThemes.set(i, patternThemeInfo);
                return;
            }
        }
    }

    /**
     * Live list of the built-in custom themes 8 to 11.
     */
    public ArrayList<AppLockCustomThemeInfo> getCustomThemes() {
        return customThemes;
    }

    /**
     * Linear scan by id that returns null when the id is absent.
     */
    public AppLockCustomThemeInfo getCustomTheme(int themeId) {
        for (int i = 0; i < customThemes.size(); i++) {
            AppLockCustomThemeInfo customThemeInfo = customThemes.get(i);
            if (customThemeInfo.themeId == themeId) {
                return customThemeInfo;
            }
        }
        return null;
    }

    /**
     * Refills the shared copy list from patternThemes. The entries are the same objects, so
     * editing an entry edits the stored theme, but adding to or removing from the returned list
     * leaves patternThemes unchanged.
     */
    public ArrayList<AppLockPatternThemeInfo> getPatternThemes() {
        if (patternThemesCopy.size() > 0 ) {
            patternThemesCopy.clear();
        }
        patternThemesCopy.addAll(patternThemes);
        return patternThemesCopy;
    }

    /**
     * The list the pattern gallery mirrors its entries into, as it stands; getPatternThemeCopy
     * searches it.
     */
    public ArrayList<AppLockPatternThemeInfo> getCachedPatternThemes() {
        // Empty until getPatternThemes has run at least once.
        return patternThemesCopy;
    }

    public String getWallpaperPath() {
        String bgPath = ThemeResourceUtils.getCache().getDirectory() + "/wallpaper.jpg";
        boolean exist = new File(bgPath).exists();
        if (exist) {
            return bgPath;
        }
        return "assets://theme_0/wallpaper.jpg";
    }

    /**
     * Returns null for a null or empty key, when FileCacheManager has no cache, when the read
     * throws, or when nothing is stored. Both the failure and the null case are reported to
     * NoOpTracker.
     */
    private Object readCacheObject(String fileName) {
        Object object = null;
        if (fileName == null || fileName.length() == 0) {
            return object;
        }
        try {
            if (FileCacheManager.getCache() != null) {
                object = ThemeResourceUtils.getCache().read(fileName,new ObjectSerializer());
            }
        } catch (Exception e) {
            NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerdeserializeAblumCacheObject error:" + e.toString());
        }
        if (object == null) {
            NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerdeserializeAblumCacheObject is null");
        }
        return object;
    }

    /**
     * Same in-place replacement as updatePatternTheme, for the keypad list; an unknown id is
     * ignored and nothing is saved.
     */
    public void updateNumTheme(final AppLockNumThemeInfo numThemeInfo) {
        if (numThemeInfo == null) return;
        if (numThemes == null) return;
        if (numThemes.size() <= 0) return;
        for (int i = 0; i < numThemes.size(); i++) {
            AppLockNumThemeInfo pwdInfo = numThemes.get(i);
            if ( pwdInfo.themeId == numThemeInfo.themeId) {
                numThemes.set(i, numThemeInfo);
                return;
            }
        }
    }
    
    /**
     * The tip colour is forced before the theme is inserted, so theme 100 is stored with black tip
     * text. A new id goes to the front of the list and a known id replaces the old entry where it
     * stands. Either way, the whole list is then saved.
     */
    public void addNumTheme(final AppLockNumThemeInfo numThemeInfo) {
        if (numThemeInfo == null) return;
        if (numThemeInfo.themeId == 100) {
            AppLockNumberViewInfo numInfo = numThemeInfo.numberInfo;
            if (numInfo != null) {
                numInfo.tipTextColor = Color.BLACK;
            }
        }
        if (!hasNumTheme(numThemeInfo.themeId)) {
            numThemes.add(0, numThemeInfo);
        } else {
            updateNumTheme(numThemeInfo);
        }
        saveNumThemes();
    }

    public AppLockPatternThemeInfo getPatternThemeCopy(int themeId) {
        // Searches the gallery's list first (it holds the server entries), then the stored themes.
        if (patternThemesCopy == null) return null;
        for (int i = 0; i < patternThemesCopy.size(); i++) {
           AppLockPatternThemeInfo patternInfo =  patternThemesCopy.get(i);
            if (patternInfo.themeId == themeId) {
                return patternInfo;
            }
        }
        // Reached when the copy lacks the id, which includes the case where getPatternThemes has
        // not been called yet and the copy is still empty.
        return getPatternTheme(themeId);
    }

    /**
     * Used to block duplicate ids. The constructor relies on it to skip built-ins that were
     * already loaded.
     */
    public boolean hasNumTheme(int themeId) {
        for (int i = 0; i < numThemes.size(); i++) {
            AppLockNumThemeInfo numThemeInfo = numThemes.get(i);
            if (numThemeInfo.themeId == themeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pattern-list counterpart of hasNumTheme; addPatternTheme uses it to choose between insert
     * and update.
     */
    public boolean hasPatternTheme(int themeId) {
        for (int i = 0; i < patternThemes.size(); i++) {
            AppLockPatternThemeInfo patternThemeInfo = patternThemes.get(i);
            if (patternThemeInfo.themeId == themeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shrinks the longest side to ivWidth while keeping the aspect ratio, then rounds each side
     * down to an even number. With a 1080x1920 image and ivWidth 180: the ratio is 0.5625, so the
     * height becomes 180 and the width (int)(180 * 0.5625) = 101, which is then evened to 100. A
     * 151x100 image needs no shrinking but still comes out as 150x100.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int ivWidth) {
        if (origin == null) {
            return null;
        }
        int cropWidth = origin.getWidth();
        int cropHeight = origin.getHeight();
        NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagerori cropWidth:" + cropWidth + "ori cropHeight:" + cropHeight);
        int newWidth = cropWidth;
        int newHeight = cropHeight;
        if (origin != null && Math.max(origin.getWidth(), origin.getHeight()) > ivWidth) {
            float ratio = (float) origin.getWidth() / origin.getHeight();
            // A square image has a ratio of exactly 1 and takes the else branch, so 500x500
            // becomes 180x180.
            if (ratio > 1) {
                newWidth = ivWidth < cropWidth ? ivWidth : cropWidth;
                // The cast truncates toward zero, so the derived side can lose up to one pixel
                // before the even rounding.
                newHeight = (int) (newWidth / ratio);
            } else {
                newHeight = ivWidth < cropHeight ? ivWidth : cropHeight;
                newWidth = (int) (newHeight * ratio);
            }
            cropWidth = newWidth;
            cropHeight = newHeight;
        }
        // keep both dimensions even
        if (cropWidth % 2 != 0 || cropHeight % 2 != 0) {
            if (cropWidth % 2 != 0) {
                cropWidth--;
            }
            if (cropHeight % 2 != 0) {
                cropHeight--;
            }
        }
        // Filtering is on, so the downscale is smoothed rather than nearest-neighbour.
        Bitmap result = Bitmap.createScaledBitmap(origin, cropWidth, cropHeight, true);
        NoOpTracker.onEventWithValue("AppLockThemeManager", "AppLockThemeManagercropWidth:" + cropWidth + "cropHeight:" + cropHeight);
        return result;
    }

    /**
     * Pattern-list counterpart of addNumTheme, without a tip-colour rule: a new id goes to index
     * 0, a known id is replaced in place, and the list is saved either way.
     */
    public void addPatternTheme(final AppLockPatternThemeInfo patternThemeInfo) {
        if (patternThemeInfo == null) return;
        if (!hasPatternTheme(patternThemeInfo.themeId)) {
            patternThemes.add(0, patternThemeInfo);
        } else {
            updatePatternTheme(patternThemeInfo);
        }
        savePatternThemes();
    }

    /**
     * Linear scan of the stored pattern list only; getPatternThemeCopy falls back to this.
     */
    public AppLockPatternThemeInfo getPatternTheme(int themeId) {
        for (int i = 0; i < patternThemes.size(); i++) {
            AppLockPatternThemeInfo patternThemeInfo = patternThemes.get(i);
            if (patternThemeInfo.themeId == themeId) {
                return patternThemeInfo;
            }
        }
        return null;
    }
    /**
     * Only the ids 8 to 11 can ever match, since those are the only custom themes added.
     */
    public boolean hasCustomTheme(int themeId) {
        for (int i = 0; i < customThemes.size(); i++) {
            AppLockCustomThemeInfo customThemeInfo = customThemes.get(i);
            if (customThemeInfo.themeId == themeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks caller-filled cachedNumThemes first, then falls back to numThemes, so an entry in the
     * cache wins over a stored theme with the same id.
     */
    public AppLockNumThemeInfo getCachedNumTheme(int themeId) {
        if (cachedNumThemes == null) return null;
        for (int i = 0; i < cachedNumThemes.size(); i++) {
            AppLockNumThemeInfo numThemInfo = cachedNumThemes.get(i);
            if (numThemInfo.themeId == themeId) {
                return numThemInfo;
            }
        }
        return getNumTheme(themeId);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
     * has one. After 1500 ms the decode, scale, blur and file write all run on that same thread.
     */
    public static void saveWallpaperAsync(final String wallpaperPath, final int blurValue) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String path = wallpaperPath;
                // A null or empty path does nothing, and the previous wallpaper is left in place.
                if (!TextUtils.isEmpty(path)) {
                    try {
                        Bitmap ori;
                        if (path.startsWith("assets://")) {
                            path = path.replace("assets://", "");
                            ori = FileUtils.loadBitmapFromAssets(LockerApplication.getInstance(), path);
                        } else {
                            ori = FileUtils.loadBitmap(path);
                        }
                        if (ori != null) {
                            // Shrinking to at most 180 pixels on the longest side before blurring
                            // keeps the blur and the saved file small.
                            Bitmap bitmap = scaleBitmap(ori, 180);
                            if (bitmap != null) {
                                // The full-size original is released only after a scaled result
                                // exists.
                                if (ori != null && !ori.isRecycled()) {
                                    ori.recycle();
                                }
                                // The static field is set before the file is written, so
                                // getBlurredWallpaper returns the new bitmap even if the write
                                // below fails.
                                blurredWallpaper = BitmapBlurer.blur(LockerApplication.getInstance(), bitmap, blurValue);
                                if (blurredWallpaper != null) {
                                    String savePath = ThemeResourceUtils.getCache().getDirectory() + "/wallpaper.jpg";
                                    File file = new File(savePath);
                                    FileOutputStream outputStream = null;
                                    try {
                                        outputStream = new FileOutputStream(file);
                                        // PNG is lossless, so the quality value of 100 has no
                                        // effect. The bytes go into the file name that
                                        // getBlurredWallpaper and getWallpaperPath look up.
                                        blurredWallpaper.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //ignore
                    }

                }
            }
        }, 1500);
    }
}
