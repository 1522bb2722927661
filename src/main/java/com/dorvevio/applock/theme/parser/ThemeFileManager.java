/*
 * Reads and writes theme files under the directory of a FileCache named "theme", which is created
 * when the class loads. getThemePath joins relative theme paths onto that directory. loadImage
 * chooses between bundled assets, a theme subfolder and a plain file path, while saveFile and
 * deleteFile work on full paths.
 */
package com.dorvevio.applock.theme.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.storage.cache.FileCache;
import com.dorvevio.applock.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThemeFileManager {

    private static FileCache cache = new FileCache(LockerApplication.getInstance(), "theme");

    /**
     * The cache is rebuilt only when the field is null; getThemeDir reads the field directly and
     * does not go through this method.
     */
    public static FileCache getCache() {
        if (cache == null) {
            cache = new FileCache(LockerApplication.getInstance(), "theme");
        }
        return cache;
    }

    public static String getThemeDir() {
        return cache.getDirectory();
    }

    /**
     * For example, "blue/bg.png" becomes the theme directory plus "/blue/bg.png"; an empty or null
     * path gives null.
     */
    public static String getThemePath(String path){
        if (!TextUtils.isEmpty(path)){
            return getThemeDir() + "/" + path;
        }else {
            return null;
        }
    }

    /**
     * Returns null when the file is missing, when opening or decoding throws, or when
     * BitmapFactory cannot decode the data. Once the stream is opened, it is closed in every case.
     */
    public static Bitmap loadBitmap(String path) {
        File file = new File(path);
        if (file.exists()) {
            BufferedInputStream bufferedInput = null;
            Bitmap bitmap = null;
            try {
                bufferedInput = new BufferedInputStream(
                        new FileInputStream(file));
                bitmap = BitmapFactory.decodeStream(bufferedInput);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedInput != null) {
                    try {
                        bufferedInput.close();
                    } catch (IOException e) {

                    }
                }
            }
            return bitmap;
        }
        return null;
    }

    public static Bitmap loadImage(Context context, String folder, String file) {
        if (!TextUtils.isEmpty(file)) {
            if (file.startsWith("assets://")) {
                return FileUtils.loadBitmapFromAssets(context, file.replace("assets://", ""));
            } else if (!TextUtils.isEmpty(folder)) {
                return loadBitmap(getThemePath(folder + "/" + file));
            } else {
                return FileUtils.loadBitmap(file);
            }
        }
        return null;
    }

    /**
     * The theme directory is created first, even when path lies outside it. An existing file is
     * overwritten. The method gives false if the file cannot be created, opened, written or closed.
     */
    public static boolean saveFile(byte[] content, String path) {
        String themeDirPath = getThemeDir();
        File themeDir = new File(themeDirPath);
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }

        File themeFile = new File(path);
        if (!themeFile.exists()) {
            try {
                themeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // A failed write still reaches close() below; the write result is returned only if close
        // succeeds.
        boolean written = true;
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            try {
                outputStream.write(content);
            } catch (IOException e) {
                e.printStackTrace();
                written = false;
            }

            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return written;
    }

    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            try {
                // The boolean from delete() is discarded, so a file that cannot be removed is not
                // reported.
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
