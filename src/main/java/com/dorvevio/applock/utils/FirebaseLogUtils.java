/*
 * Writes analytics events to the Android log under one tag instead of sending them, and keeps the
 * init and session calls as empty hooks.
 */
package com.dorvevio.applock.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Analytics events. The analytics service is not part of this build: each event is written with its
 * parameters to the Android log.
 */
public class FirebaseLogUtils {

    private static final String TAG = "FirebaseLogUtils";

    public static void logEvent2(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event) {
        logEvent2(event);
    }

    public static void logEventWithParam(String event, String param, String value) {
        // Messages take the shape "event {param=value}", the exact text AdsTest matches in the
        // log, so changing this format breaks those checks.
        Log.i(TAG, event + " {" + param + "=" + value + "}");
    }

    public static void logEventWithParam(String event, String param, int value) {
        logEventWithParam(event, param, String.valueOf(value));
    }

    public static void logEventWithMap(String event, HashMap<String, String> params) {
        // HashMap.toString prints the pairs inside braces in no fixed order.
        Log.i(TAG, event + " " + params);
    }

    public static void initAnalytics(Context context) {
    }

    public static void startSession(Context context) {
    }

    public static void endSession(Context context) {
    }
}
