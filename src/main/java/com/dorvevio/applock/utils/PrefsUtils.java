/*
 * Every read and write goes to one private SharedPreferences file named by PREFS_NAME, fetched
 * from the LockerApplication instance on each call, so that instance must exist before any
 * preference is used.
 */
package com.dorvevio.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvevio.applock.LockerApplication;

/**
 * The app's one preference store. getX and getX2 read the same value.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "applock_prefs";

    /**
     * getSharedPreferences returns the same cached object for the same name, so repeated lookups
     * share state.
     */
    private static SharedPreferences prefs() {
        return LockerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean2(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getBoolean2(key, def);
    }

    public static int getInt2(String key, int def) {
        // Reading a key that was stored with another type throws ClassCastException; the default
        // applies only when the key is absent.
        return prefs().getInt(key, def);
    }

    public static int getInt(String key, int def) {
        return getInt2(key, def);
    }

    public static long getLong2(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static long getLong(String key, long def) {
        return getLong2(key, def);
    }

    public static String getString2(String key, String def) {
        return prefs().getString(key, def);
    }

    public static String getString(String key, String def) {
        return getString2(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once, so a following get sees the value, and writes it to disk
        // in the background.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
