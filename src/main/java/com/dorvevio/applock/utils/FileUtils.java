/*
 * Loads Bitmaps from the file system or the APK assets and copies an asset or a file to a
 * destination path. Both copy paths open their source, then share copyTo and copyStream, and
 * report a failure as false after printing the stack trace.
 */
package com.dorvevio.applock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes theme images from files or assets and copies wallpaper files.
 */
public class FileUtils {

    /**
     * Null when the file is missing or can't be decoded.
     */
    public static Bitmap loadBitmap(String absPath) {
        if (absPath == null || !new File(absPath).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(absPath);
    }

    /**
     * assetPath is relative to the assets root, without "assets://". Null when missing.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String assetPath) {
        // AssetManager.open throws IOException for a missing asset; try-with-resources closes the
        // stream after decoding.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyAssetFile(Context context, String assetPath, String destPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return copyTo(in, destPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(File src, String destPath) {
        try (InputStream in = new FileInputStream(src)) {
            return copyTo(in, destPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyTo(InputStream in, String destPath) throws IOException {
        // FileOutputStream creates destPath or truncates it; a missing parent folder makes it
        // throw, which the callers turn into false.
        try (OutputStream out = new FileOutputStream(destPath)) {
            copyStream(in, out);
            return true;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at the end of the stream. Neither stream is
     * closed here because the caller owns both, and ZipUtils.unzip reuses this loop for zip
     * entries.
     */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
