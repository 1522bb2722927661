/*
 * Null-tolerant wrappers over org.json's opt getters: a null object, a missing key or a mismatched
 * type all return the caller's default.
 */
package com.dorvevio.applock.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reads that never throw: a missing key, or a value of another type, gives the default.
 */
public class JsonUtils {

    public static int getInt(JSONObject obj, String key, int def) {
        return obj != null ? obj.optInt(key, def) : def;
    }

    public static String getString(JSONObject obj, String key, String def) {
        // has and isNull are checked first so an explicit JSON null gives def; optString alone
        // would turn that null into text.
        return obj != null && obj.has(key) && !obj.isNull(key) ? obj.optString(key, def) : def;
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject def) {
        // optJSONObject returns null for a missing key or a non-object value, which the next line
        // maps to def; getJSONArray below does the same for arrays.
        JSONObject value = obj != null ? obj.optJSONObject(key) : null;
        return value != null ? value : def;
    }

    public static JSONArray getJSONArray(JSONObject obj, String key, JSONArray def) {
        JSONArray value = obj != null ? obj.optJSONArray(key) : null;
        return value != null ? value : def;
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean def) {
        return obj != null ? obj.optBoolean(key, def) : def;
    }

    public static double getDouble(JSONObject obj, String key, double def) {
        return obj != null ? obj.optDouble(key, def) : def;
    }
}
