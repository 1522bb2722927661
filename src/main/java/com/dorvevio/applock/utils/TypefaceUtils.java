/*
 * Lazily creates the lock screens' typefaces and caches them in static fields shared by all
 * callers.
 */
package com.dorvevio.applock.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The thin typefaces of the lock screens: the ultra-light one for the keypad digits comes from the
 * app's assets, the light one for the prompts is the system's light sans-serif. Both are made once.
 */
public class TypefaceUtils {

    private static final String ULTRA_LIGHT_FONT = "fonts/DejaVuSans-ExtraLight.ttf";

    private static Typeface ultraLight;
    private static Typeface light;

    /**
     * synchronized so that concurrent first calls create the face only once; the application
     * context's assets are used because the cached face outlives the caller.
     */
    public static synchronized Typeface getUltraLightTypeface(Context context) {
        if (ultraLight == null) {
            ultraLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ULTRA_LIGHT_FONT);
        }
        return ultraLight;
    }

    public static synchronized Typeface getLightTypeface(Context context) {
        if (light == null) {
            // The Context is not used here; the face comes from the system family by name.
            light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return light;
    }
}
