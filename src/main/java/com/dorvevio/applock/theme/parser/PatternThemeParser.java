/*
 * Does the same job as NumThemeParser, but for pattern (draw-a-line) lock themes, producing
 * AppLockPatternThemeInfo objects. installTheme writes the zip bytes, unzips them into a per-theme
 * folder and loads that folder's conf.json through loadThemeInfo and parseThemeInfo.
 * parseThemeInfo fills the common fields and delegates line and colour styling to
 * parsePatternViewInfo. mergeThemeList combines a server list response with the caller's local
 * list and removes matched entries from that local list.
 */
package com.dorvevio.applock.theme.parser;

import android.graphics.Color;
import android.util.Log;

import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternViewInfo;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.JsonSafeUtils;
import com.dorvevio.applock.utils.JsonUtils;
import com.dorvevio.applock.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatternThemeParser {
    /**
     * Reads the same THEME_SERVER property key as NumThemeParser, so one setting redirects both
     * the number list and the pattern list; only the file name in the path differs.
     */
    public static String buildListUrl() {
        final String url = String.format("%s/applocker/theme/theme_pattern_list.json",
                System.getProperty(NumThemeParser.THEME_SERVER, "https://cdn." +
                        (DisplayUtils.getCountryCode().equalsIgnoreCase("CN") ?
                                "dl.themecdn-cn.example"
                                : "dl.themecdn.example"))
        );
        return url;
    }


    /**
     * Null when the file is missing, unreadable, empty or not valid JSON; otherwise it is
     * parseThemeInfo's non-null result.
     */
    public static AppLockPatternThemeInfo loadThemeInfo(String confPath) {
        AppLockPatternThemeInfo themeInfo = null;
        JSONObject jsonObject = null;
        if (new File(confPath).exists()) {
            String fileStr = null;
            try {
                fileStr = readFileText(confPath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (fileStr != null && fileStr.length() > 0) {
                try {
                    jsonObject = new JSONObject(fileStr);
                } catch (Exception e) {
                }
            }
            if (jsonObject != null) {
                themeInfo = parseThemeInfo(jsonObject);
            }
        }
        return themeInfo;
    }

    /**
     * Always returns a new instance, and missing keys take the same fallbacks as the number
     * parser. The pattern view info is stored in the field named numberInfo, and it is null when
     * the JSON has no "numberInfo" object.
     */
    public static AppLockPatternThemeInfo parseThemeInfo(JSONObject jObj) {
        AppLockPatternThemeInfo themeInfo = new AppLockPatternThemeInfo();
        if (jObj != null) {
            themeInfo.fromType = JsonUtils.getInt(jObj, "fromType", 0);
            themeInfo.cateId = JsonUtils.getInt(jObj, "cateId", 0);
            themeInfo.themeId = JsonUtils.getInt(jObj, "themeId", 0);
            themeInfo.iconUrl = JsonUtils.getString(jObj, "iconUrl", "");
            themeInfo.zipUrl = JsonUtils.getString(jObj, "zipUrl", "");
            themeInfo.version = JsonUtils.getString(jObj, "version", "");
            themeInfo.bgImagePath = JsonUtils.getString(jObj, "bgImagePath", null);
            themeInfo.numberInfo = parsePatternViewInfo(jObj);

            if (jObj.has("colorbg")) {
                JSONObject colorbgJson = JsonUtils.getJSONObject(jObj, "colorbg", null);
                if (colorbgJson != null) {
                    themeInfo.colorbg = parseColor(colorbgJson);
                }
            }

            // An absent foreMaskColor, or one that is not an object, becomes transparent 0, which
            // disables the mask.
            if (jObj.has("foreMaskColor")) {
                JSONObject foreMaskJson = JsonUtils.getJSONObject(jObj, "foreMaskColor", null);
                if (foreMaskJson != null){
                    themeInfo.foreMaskColor = parseColor(foreMaskJson);
                }
                else{
                    themeInfo.foreMaskColor = Color.argb(0,0,0,0);
                }
            }
            else{
                themeInfo.foreMaskColor = Color.argb(0,0,0,0);
            }

            // blur stays at the model default unless the key is present.
            if (jObj.has("blur")) {
                themeInfo.blur = JsonUtils.getInt(jObj, "blur", 18);
            }
        }
        return themeInfo;
    }

    /**
     * Null for null data or a failed extraction; otherwise the result of loading conf.json from
     * the cache directory's folder for this themeId.
     */
    public static AppLockPatternThemeInfo installTheme(byte[] data, AppLockPatternThemeInfo tm) {
        if (data == null) {
            return null;
        }
        boolean isExtract = PatternThemeParser.extractTheme(data, tm);
        if (isExtract) {
            String themeConfPath = ThemeResourceUtils.getCache().getDirectory()
                    + "/" + AppLockPatternThemeInfo.getFolderName(tm.themeId) + "/conf.json";
            return PatternThemeParser.loadThemeInfo(themeConfPath);
        }
        return null;
    }

    /**
     * 解压缩专用执行函数
     *
     * @param data byte[]
     * @return boolean
     */
    private static boolean extractTheme(byte[] data, AppLockPatternThemeInfo tm) {
        // The zip is written to themeDir/folderName.zip, extracted to themeDir/folderName and
        // deleted only when the unzip succeeds; a failed write or unzip leaves it on disk.
        boolean isSuccess = false;
        final String themeDir = ThemeResourceUtils.getThemeDir();
        final String unZipPath = AppLockPatternThemeInfo.getFolderName(tm.themeId);
        final String zipFilePath = themeDir + "/" + unZipPath + ".zip";
        Log.v("TParsePatternThemeInfoUtils", "TParsePatternThemeInfoUtils zipFilePath:" + zipFilePath);
        final File themeDirFile = new File(themeDir);
        if (!themeDirFile.exists()) {
            themeDirFile.mkdirs();
        }
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        isSuccess = ZipUtils.writeToFile(data, zipFilePath);
        Log.v("TParsePatternThemeInfoUtils",
                "TParsePatternThemeInfoUtils zipDatatoFile:"
                        + isSuccess);

        if (isSuccess) {
            try {
                // 解压缩
                ZipUtils.unzip(zipFile, themeDir + "/" + unZipPath);
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
            if (isSuccess && zipFile.exists()) {
                zipFile.delete();
            }
        }

        return isSuccess;
    }


    /**
     * Truncates float channels to int and packs them as ARGB. For example, alpha 128.6, R 10, G
     * 20, B 30 gives argb(128,10,20,30). A null object gives 0 (transparent).
     */
    private static int parseColor(JSONObject jObj) {
        float R = 0;
        float G = 0;
        float B = 0;
        float alpha = 0;
        if (jObj != null) {
            try {
                R = JsonSafeUtils.getFloat(jObj, "R");
                G = JsonSafeUtils.getFloat(jObj, "G");
                B = JsonSafeUtils.getFloat(jObj, "B");
                alpha = JsonSafeUtils.getFloat(jObj, "alpha");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.argb((int) alpha, (int) R, (int) G, (int) B);
    }

    /**
     * Concatenates lines with no separator; IOExceptions reach the caller.
     */
    public static String readFileText(String filePathStr) throws IOException {
        StringBuffer sb = new StringBuffer();
        FileReader fr = new FileReader(filePathStr);
        BufferedReader br = new BufferedReader(fr);
        String line = null;

        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        br.close();
        fr.close();
        return sb.toString();
    }

    /**
     * Linear scan by themeId; a null list gives false.
     */
    public static boolean containsTheme(ArrayList<AppLockPatternThemeInfo> themeList, int themeId) {
        if (themeList != null) {
            for (AppLockPatternThemeInfo theme : themeList) {
                if (theme.themeId == themeId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no "numberInfo" object. Sources are mixed: tipTextColor,
     * drawlineColor (lower-case l) and drawLineSize are read from the top-level theme object,
     * while cancelTextColor and both background paths come from "numberInfo".
     */
    private static AppLockPatternViewInfo parsePatternViewInfo(JSONObject jObj) {
        AppLockPatternViewInfo pInfo = null;
        JSONObject numberInfoJson = JsonUtils.getJSONObject(jObj, "numberInfo", null);
        int themeId = JsonUtils.getInt(jObj, "themeId", 0);
        if (numberInfoJson != null) {
            pInfo = new AppLockPatternViewInfo();
            pInfo.themeId = themeId;
            pInfo.tipTextColor = parseColor(JsonUtils.getJSONObject(jObj, "tipTextColor", null));
            pInfo.cancelTextColor = parseColor(JsonUtils.getJSONObject(numberInfoJson, "cancelTextColor", null));
            pInfo.drawLineColor = parseColor(JsonUtils.getJSONObject(jObj, "drawlineColor", null));
            // drawLineSize falls back to 10 when the key is absent.
            pInfo.drawLineSize = JsonUtils.getInt(jObj, "drawLineSize", 10);
            pInfo.defaultbgfilePath = JsonUtils.getString(numberInfoJson, "defaultbgfilePath", "");
            pInfo.selectedbgfilePath = JsonUtils.getString(numberInfoJson, "selectedbgfilePath", "");
        }
        return pInfo;
    }

    /**
     * Null unless status is 1 and data holds objects. A themeId already in myList is replaced by
     * ThemeManager's installed pattern theme and removed from myList; any other id becomes a
     * metadata-only stub with fromType 0. Exceptions end processing silently and return the
     * partial result.
     */
    public static ArrayList<AppLockPatternThemeInfo> mergeThemeList(ArrayList<AppLockPatternThemeInfo> myList, JSONObject jObj) {
        int status = 0;
        ArrayList<AppLockPatternThemeInfo> result = null;
        try {
            status = JsonSafeUtils.getInt(jObj, "status");
            if (status == 1) {
                JSONArray data = JsonSafeUtils.getJSONArray(jObj, "data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject themeObj = JsonSafeUtils.getJSONObject(data, i);
                        if (themeObj != null) {
                            if (result == null) {
                                result = new ArrayList<AppLockPatternThemeInfo>();
                            }
                            // This id decides whether the entry is treated as installed or as a
                            // new stub.
                            int themeId = JsonSafeUtils.getInt(themeObj, "themeId");
                            if (containsTheme(myList, themeId)) {
                                AppLockPatternThemeInfo appLockThemeInfo = ThemeManager.getInstance().getPatternTheme(themeId);
                                removeTheme(myList, themeId);
                                result.add(appLockThemeInfo);
                            } else {

                                AppLockPatternThemeInfo tm = new AppLockPatternThemeInfo();
                                tm.themeId = themeId;
                                tm.fromType = 0;
                                tm.cateId = JsonUtils.getInt(themeObj, "cateId", 0);
                                tm.themeId = JsonUtils.getInt(themeObj, "themeId", 0);
                                tm.iconUrl = JsonUtils.getString(themeObj, "iconUrl", "");
                                tm.zipUrl = JsonUtils.getString(themeObj, "zipUrl", "");
                                tm.version = JsonUtils.getString(themeObj, "version", "");

                                result.add(tm);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Removes only the first entry with the id; breaking straight after remove avoids
     * ConcurrentModificationException from the for-each iterator.
     */
    public static void removeTheme(
            ArrayList<AppLockPatternThemeInfo> themeList,
            int themeId) {
        if (themeList != null) {
            for (AppLockPatternThemeInfo theme : themeList) {
                if (theme.themeId == themeId) {
                    themeList.remove(theme);
                    break;
                }
            }
        }
    }

}
