/*
 * Thin wrappers over org.json's throwing getters, so one try block around several reads fails as a
 * whole on the first bad value.
 */
package com.dorvevio.applock.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reads that throw JSONException when the value is missing or of another type; callers catch.
 */
public class JsonSafeUtils {

    public static float getFloat(JSONObject obj, String key) throws JSONException {
        // Reads a double and narrows it to float, so any precision beyond float is lost.
        return (float) obj.getDouble(key);
    }

    public static int getInt(JSONObject obj, String key) throws JSONException {
        return obj.getInt(key);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) throws JSONException {
        return obj.getJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) throws JSONException {
        return array.getJSONObject(index);
    }
}
