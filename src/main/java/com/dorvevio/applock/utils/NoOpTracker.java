/*
 * Accepts tracking calls with a tag and a value and discards them.
 */
package com.dorvevio.applock.utils;

/**
 * Event tracker that does nothing.
 */
public class NoOpTracker {

    public static void onEventWithValue(String tag, String value) {
    }
}
