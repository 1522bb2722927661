/*
 * Builds the remote theme-list URL and turns number-keypad lock themes from JSON into
 * AppLockNumThemeInfo objects, either from a conf.json on disk or from a downloaded zip.
 * installTheme writes the zip bytes under the theme directory, unzips them into a per-theme folder
 * and then reads that folder's conf.json through loadThemeInfo and parseThemeInfo. parseThemeInfo
 * fills the top-level fields and delegates the keypad layout to parseNumberViewInfo, which uses
 * parseColor and parseRect for nested colour and frame objects. mergeThemeList combines a server
 * list response with the caller's local list, and it mutates that local list as it goes. All
 * methods are static and keep no state between calls.
 */
package com.dorvevio.applock.theme.parser;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberButtonInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberIndicatorInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberViewInfo;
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
import org.json.JSONException;
import org.json.JSONObject;

public class NumThemeParser {
    /**
     * System property holding the theme server's base URL, e.g. "http://127.0.0.1:8080". Unset, the
     * CDN host for the country is used; runs and tests point it at the local stand-in server.
     */
    public static final String THEME_SERVER = "applock.theme.server";

    /**
     * The base comes from the THEME_SERVER system property. If that is unset, a CDN host is used,
     * and it is picked by a case-insensitive match of the country code against "CN". The base is
     * used verbatim as a prefix before "/applocker/...", so a property value ending in a slash
     * produces a double slash.
     */
    public static String buildListUrl() {
        final String url = String.format("%s/applocker/theme/theme_num_list.json",
                System.getProperty(THEME_SERVER, "https://cdn." +
                        (DisplayUtils.getCountryCode().equalsIgnoreCase("CN") ?
                                "dl.themecdn-cn.example"
                                : "dl.themecdn.example"))
        );
        return url;
    }

    /**
     * Returns null if the file does not exist, cannot be read, is empty or is not a JSON object.
     * Otherwise it returns whatever parseThemeInfo builds, and that is never null.
     */
    public static AppLockNumThemeInfo loadThemeInfo(String confPath) {
        AppLockNumThemeInfo themeInfo = null;
        JSONObject jsonObject = null;
        if (new File(confPath).exists()) {
            String fileStr = null;
            try {
                fileStr = readFileText(confPath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // An empty file is treated like a missing one, so no empty JSONObject is ever passed
            // to the parser.
            if (fileStr != null && fileStr.length() > 0) {
                try {
                    // A parse failure is swallowed here, which leaves jsonObject null and makes
                    // the method return null.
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
     * Always returns a new instance. A null argument yields one holding only the model's own field
     * defaults. Missing keys fall back to 0 or an empty string, except bgImagePath, which falls
     * back to null so that callers can tell "no image" apart from an empty path.
     */
    public static AppLockNumThemeInfo parseThemeInfo(JSONObject jObj) {
        AppLockNumThemeInfo themeInfo = new AppLockNumThemeInfo();
        if (jObj != null) {
            themeInfo.fromType = JsonUtils.getInt(jObj, "fromType", 0);
            themeInfo.cateId = JsonUtils.getInt(jObj, "cateId", 0);
            themeInfo.themeId = JsonUtils.getInt(jObj, "themeId", 0);
            themeInfo.iconUrl = JsonUtils.getString(jObj, "iconUrl", "");
            themeInfo.zipUrl = JsonUtils.getString(jObj, "zipUrl", "");
            themeInfo.version = JsonUtils.getString(jObj, "version", "");
            themeInfo.bgImagePath = JsonUtils.getString(jObj, "bgImagePath", null);
            themeInfo.numberInfo = parseNumberViewInfo(jObj);
            // colorbg is assigned only when the key holds an object, so otherwise it keeps the
            // model's default value.
            if (jObj.has("colorbg")) {
                JSONObject colorbgJson = JsonUtils.getJSONObject(jObj, "colorbg", null);
                if (colorbgJson != null) {
                    themeInfo.colorbg = parseColor(colorbgJson);
                }
            }

            // A missing foreMaskColor, or one that is not an object, becomes fully transparent
            // (argb 0,0,0,0 = 0), so a mask is never drawn unless the theme asks for one.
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

            // blur is set only when the key exists; 18 is merely the fallback handed to
            // JsonUtils.getInt for a present but unusable value.
            if (jObj.has("blur")) {
                themeInfo.blur = JsonUtils.getInt(jObj, "blur", 18);
            }
        }
        return themeInfo;
    }

    /**
     * Reads the "numberInfo" object into indicator and button lists plus the tip and cancel
     * styling. If "numberInfo" is absent, an empty AppLockNumberViewInfo is returned with none of
     * these fields assigned.
     */
    private static AppLockNumberViewInfo parseNumberViewInfo(JSONObject jObj) {
        JSONObject numberInfoJson = JsonUtils.getJSONObject(jObj, "numberInfo", null);
        AppLockNumberViewInfo numViewinfo = new AppLockNumberViewInfo();
        if (numberInfoJson != null) {
            // Defaulting to empty arrays lets both loops run zero times instead of testing for
            // null.
            JSONArray indicatorJson = JsonUtils.getJSONArray(numberInfoJson, "indicatorInfos", new JSONArray());
            JSONArray numInfosJson = JsonUtils.getJSONArray(numberInfoJson, "numberInfos", new JSONArray());
            ArrayList<AppLockNumberIndicatorInfo> indicatorInfos = new ArrayList<AppLockNumberIndicatorInfo>();
            for (int i = 0; i < indicatorJson.length(); i++) {
                try {
                    JSONObject indicatorInfoJson = (JSONObject) indicatorJson.get(i);
                    AppLockNumberIndicatorInfo indicatorInfo = new AppLockNumberIndicatorInfo();
                    // Each indicator and button carries the themeId of the enclosing theme object
                    // (jObj), not a value from its own entry.
                    indicatorInfo.themeid = JsonUtils.getInt(jObj, "themeId", 0);
                    indicatorInfo.defaultColor = parseColor(JsonUtils.getJSONObject(indicatorInfoJson, "defaultColor", null));
                    indicatorInfo.isColorFilter = JsonUtils.getBoolean(indicatorInfoJson, "isColorFilter", false);
                    indicatorInfo.defaultbgfilePath = JsonUtils.getString(indicatorInfoJson, "defaultbgfilePath", "");
                    indicatorInfo.selectedbgfilePath = JsonUtils.getString(indicatorInfoJson, "selectedbgfilePath", "");
                    // A JSONException on one entry only skips that entry, so the lists can be
                    // shorter than the JSON arrays.
                    indicatorInfos.add(indicatorInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            numViewinfo.indicatorInfos = indicatorInfos;
            ArrayList<AppLockNumberButtonInfo> butInfos = new ArrayList<AppLockNumberButtonInfo>();
            for (int i = 0; i < numInfosJson.length(); i++) {
                try {
                    JSONObject buttonJson = (JSONObject) numInfosJson.get(i);
                    AppLockNumberButtonInfo buttonInfo = new AppLockNumberButtonInfo();
                    buttonInfo.themeid = JsonUtils.getInt(jObj, "themeId", 0);
                    buttonInfo.textColor = parseColor(JsonUtils.getJSONObject(buttonJson, "textColor", null));
                    // textSize and scaleValue default to 0 when absent; they are read as doubles
                    // and narrowed to float.
                    buttonInfo.textSize = (float) JsonUtils.getDouble(buttonJson, "textSize", 0);
                    buttonInfo.textValue = JsonUtils.getString(buttonJson, "textValue", "");
                    buttonInfo.textFontPath = JsonUtils.getString(buttonJson, "textFontPath", "");

                    buttonInfo.defaultbgfilePath = JsonUtils.getString(buttonJson, "defaultbgfilePath", "");
                    buttonInfo.selectedbgfilePath = JsonUtils.getString(buttonJson, "selectedbgfilePath", "");

                    buttonInfo.isDrawText = JsonUtils.getBoolean(buttonJson, "isDrawText", false);
                    buttonInfo.scaleValue = (float) JsonUtils.getDouble(buttonJson, "scaleValue", 0);
                    buttonInfo.isColorFilter = JsonUtils.getBoolean(buttonJson, "isColorFilter", false);
                    butInfos.add(buttonInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            numViewinfo.numberInfos = butInfos;
            // A missing colour object makes parseColor return 0, which is transparent black.
            numViewinfo.tipTextColor = parseColor(JsonUtils.getJSONObject(numberInfoJson, "tipTextColor", null));
            numViewinfo.cancelTextColor = parseColor(JsonUtils.getJSONObject(numberInfoJson, "cancelTextColor", null));
            // cancelBtnframe is null when cancelFrame is missing or has a zero width or height.
            numViewinfo.cancelBtnframe = parseRect(JsonUtils.getJSONObject(numberInfoJson, "cancelFrame", null));
            numViewinfo.cancelNormalfilePath = JsonUtils.getString(numberInfoJson, "cancelNormalfilePath", null);
            numViewinfo.cancelPressfilePath = JsonUtils.getString(numberInfoJson, "cancelPressfilePath", null);

        }

        return numViewinfo;
    }

    /**
     * Returns null when data is null or extraction fails. Otherwise it returns the result of
     * loadThemeInfo, which is itself null if conf.json is missing or invalid.
     */
    public static AppLockNumThemeInfo installTheme(byte[] data, AppLockNumThemeInfo tm) {
        if (data == null) {
            return null;
        }
        boolean isExtract = NumThemeParser.extractTheme(data, tm);
        if (isExtract) {
            // Extraction writes under ThemeResourceUtils.getThemeDir(), but the config is read
            // from ThemeResourceUtils.getCache().getDirectory(). Loading works only when both
            // resolve to the same folder for getFolderName(themeId).
            String themeConfPath = ThemeResourceUtils.getCache().getDirectory()
                    + "/" + AppLockNumThemeInfo.getFolderName(tm.themeId) + "/conf.json";
            return NumThemeParser.loadThemeInfo(themeConfPath);
        }
        return null;
    }


    /**
     * 解压缩专用执行函数
     *
     * @param data byte[]
     * @return boolean
     */
    private static boolean extractTheme(byte[] data, AppLockNumThemeInfo tm) {
        // Steps run in a fixed order: ensure the theme directory exists, create the zip file,
        // write the bytes, unzip into themeDir/folderName, then delete the zip.
        boolean isSuccess = false;
        final String themeDir = ThemeResourceUtils.getThemeDir();
        final String unZipPath = AppLockNumThemeInfo.getFolderName(tm.themeId);
        final String zipFilePath = themeDir + "/" + unZipPath + ".zip";
        Log.v("TParseThemeInfoUtils.java", "TParseThemeInfoUtils.java zipFilePath:" + zipFilePath);
        final File themeDirFile = new File(themeDir);
        // The result of mkdirs is not checked; a directory that cannot be created shows up later
        // as a failed write.
        if (!themeDirFile.exists()) {
            themeDirFile.mkdirs();
        }
        File zipFile = new File(zipFilePath);
        // Failing to create the empty zip file aborts with false before anything is written.
        if (!zipFile.exists()) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // When the write fails, unzipping is skipped and the (possibly empty) zip file is left in
        // place.
        isSuccess = ZipUtils.writeToFile(data, zipFilePath);
        Log.v("TParseThemeInfoUtils.java", "TParseThemeInfoUtils.java zipDatatoFile:" + isSuccess);

        if (isSuccess) {
            try {
                // 解压缩
                ZipUtils.unzip(zipFile, themeDir + "/" + unZipPath);
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
            // The zip is deleted only after a successful unzip, so a failed unzip leaves the
            // archive on disk.
            if (isSuccess && zipFile.exists()) {
                zipFile.delete();
            }
        }

        return isSuccess;
    }


    /**
     * Lines are joined with no separator, so "a\nb" reads as "ab". That is harmless for JSON,
     * where line breaks are only whitespace between tokens. Any IOException from opening or
     * reading the file goes to the caller.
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
     * Linear scan by themeId. A null list yields false.
     */
    public static boolean containsTheme(ArrayList<AppLockNumThemeInfo> themeList, int themeId) {
        if (themeList != null) {
            for (AppLockNumThemeInfo theme : themeList) {
                if (theme.themeId == themeId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads float R, G, B and alpha, truncates each to int and packs them with Color.argb. A null
     * object, or an exception partway through reading, leaves the remaining channels at 0.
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
        // Casting truncates, so {"R":255,"G":127.9,"B":0,"alpha":255} gives argb(255,255,127,0).
        return Color.argb((int) alpha, (int) R, (int) G, (int) B);
    }

    /**
     * Converts {x, y, w, h} into left/top/right/bottom form. For example, x=10, y=20, w=100, h=50
     * gives RectF(10, 20, 110, 70).
     */
    private static RectF parseRect(JSONObject jObj) {
        RectF rectF = null;
        if (jObj == null) {
            return null;
        }
        float x = 0;
        float y = 0;
        float w = 0;
        float h = 0;
        try {
            x = JsonSafeUtils.getFloat(jObj, "x");
            y = JsonSafeUtils.getFloat(jObj, "y");
            w = JsonSafeUtils.getFloat(jObj, "w");
            h = JsonSafeUtils.getFloat(jObj, "h");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero width or height, which includes keys missing before an exception, yields null
        // instead of an empty rectangle.
        if (w != 0 && h != 0) {
            rectF = new RectF(x, y, x + w, y + h);
        }

        return rectF;
    }


    /**
     * Returns null unless status is 1 and data contains at least one object. For each server entry
     * whose themeId is already in myList, it takes the installed theme from ThemeManager and
     * removes that entry from myList; other entries become stub infos holding only list metadata.
     * After the call, myList holds just the local themes that the server did not list. Any
     * exception ends the loop silently and returns what was gathered up to that point.
     */
    public static ArrayList<AppLockNumThemeInfo> mergeThemeList(ArrayList<AppLockNumThemeInfo> myList, JSONObject jObj) {
        int status = 0;
        ArrayList<AppLockNumThemeInfo> result = null;
        try {
            status = JsonSafeUtils.getInt(jObj, "status");
            if (status == 1) {
                JSONArray data = JsonSafeUtils.getJSONArray(jObj, "data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject themeObj = JsonSafeUtils.getJSONObject(data, i);
                        if (themeObj != null) {
                            // The list is created lazily, so a response with no object entries
                            // still returns null rather than an empty list.
                            if (result == null) {
                                result = new ArrayList<AppLockNumThemeInfo>();
                            }
                            int themeId = JsonSafeUtils.getInt(themeObj, "themeId");
                            if (containsTheme(myList, themeId)) {
                                AppLockNumThemeInfo appLockThemeInfo = ThemeManager.getInstance().getNumTheme(themeId);
                                removeTheme(myList, themeId);
                                result.add(appLockThemeInfo);
                            } else {

                                // Stub entries have fromType 0 and carry only the download
                                // metadata (iconUrl, zipUrl, version); they have no view info yet.
                                AppLockNumThemeInfo tm = new AppLockNumThemeInfo();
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
     * Removes only the first match. The break is required because continuing a for-each after
     * remove would throw ConcurrentModificationException.
     */
    public static void removeTheme(
            ArrayList<AppLockNumThemeInfo> themeList,
            int themeId) {
        if (themeList != null) {
            for (AppLockNumThemeInfo theme : themeList) {
                if (theme.themeId == themeId) {
                    themeList.remove(theme);
                    break;
                }
            }
        }
    }


}
