/*
 * Blurs a mutable ARGB_8888 copy of the bitmap and never the source itself. It runs an
 * edge-clamped moving average along every row and then every column, three times over. blurBitmap
 * is the same call under another name.
 */
package com.dorvevio.applock.theme.parser;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of bitmaps for the lock backgrounds. Three box-blur passes in each direction come
 * close to a Gaussian blur; the radius (28 to 50 here) is in pixels and has no upper limit.
 */
public class BitmapBlurer {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || radius < 1) {
            // A null source or a radius below 1 returns the source object itself, not a copy.
            return source;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[Math.max(w, h)];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each of the three passes uses a third of the radius. Radius 30 gives boxRadius 10, a
        // 21-pixel window; radius 1 or 2 rounds to 0 and is raised to 1.
        int boxRadius = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                boxBlur(pixels, buffer, y * w, 1, w, boxRadius);
            }
            for (int x = 0; x < w; x++) {
                boxBlur(pixels, buffer, x, w, h, boxRadius);
            }
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        return blur(context, source, radius);
    }

    /** Moving average over one row or column (count pixels, step apart), edges clamped. */
    private static void boxBlur(int[] pixels, int[] buffer, int start, int step, int count, int r) {
        int a = 0, red = 0, green = 0, blue = 0;
        int window = 2 * r + 1;
        for (int i = -r; i <= r; i++) {
            // The first window is centred on pixel 0. Indices below 0 clamp to 0, so the edge
            // pixel counts r + 1 times in it.
            int c = pixels[start + clamp(i, count) * step];
            a += c >>> 24;
            red += (c >> 16) & 0xFF;
            green += (c >> 8) & 0xFF;
            blue += c & 0xFF;
        }
        for (int i = 0; i < count; i++) {
            // Integer division rounds each channel down. Alpha is read with >>>, so it stays in 0
            // to 255.
            buffer[i] = ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
            // The window slides by dropping the pixel leaving at i - r and adding the one entering
            // at i + r + 1, both clamped to the line.
            int out = pixels[start + clamp(i - r, count) * step];
            int in = pixels[start + clamp(i + r + 1, count) * step];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            blue += (in & 0xFF) - (out & 0xFF);
        }
        // Results wait in buffer until the whole line is done, so the reads above always see the
        // values from before this line was blurred.
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
