/*
 * Builds a Drawable either from a stream opened on the APK assets or from a file path. Both give
 * null on failure instead of throwing.
 */
package com.dorvevio.applock.theme.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads theme images as drawables from the APK assets or from a file.
 */
public class ThemeDrawableUtils {

	/**
	 * assetPath is relative to the assets root. Null when missing.
	 */
	public static Drawable loadDrawableFromAssets(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				// The stream is closed once decoding ends. createFromStream can itself return null
				// for data it cannot decode, and an IOException from open or close also gives
				// null.
				return Drawable.createFromStream(in, assetPath);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Null when the file is missing or can't be decoded.
	 */
	public static Drawable loadDrawable(String absPath) {
		return Drawable.createFromPath(absPath);
	}
}
